/*
 * Shows the album folders under the app's Albums directory on external storage as a grid and lets
 * the user open or delete them. onCreate scans that directory once. It keeps each folder whose
 * name albumStore.hasAlbumName accepts, deletes the rest from disk, and binds the kept list to the
 * grid through AlbumAdapter. A tap sends the album name and grid position to ViewSlides. A long
 * press asks for confirmation, removes the folder with deleteRecursive, deletes the matching
 * albumStore record and closes the screen. The albums list is shared by the adapter and both
 * listeners, so its order is the grid's order.
 */
package com.prilanix.photo.movie.maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AlbumListExplorer extends Activity {

    private GridView albumGrid;
    /**
     * Holds the folders in the order listFiles returned them, so index i here is grid position i;
     * both click listeners rely on that.
     */
    ArrayList<File> albums;
    Dialog dialog = null;
    /**
     * Holds the folder picked by the latest long press; the dialog's yes button deletes whatever
     * this holds when it is tapped.
     */
    File selectedFile = null;
    AlbumStore albumStore;
    private File albumsDir;
    private AlbumAdapter albumAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_album);

        albumGrid = (GridView) findViewById(R.id.allFolder);
        albumStore = new AlbumStore(AlbumListExplorer.this);
        albums = new ArrayList<File>();


        // Resolves to the external storage root followed by the app_name string and /Albums/, and
        // the same base is reused when building selectedFile.
        albumsDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/Albums/");

        // listFiles returns null when the path is not a directory or cannot be read; in that case
        // albums stays empty and so does the grid.
        if (albumsDir.listFiles() != null) {

            for (File f : albumsDir.listFiles()) {
                Log.i("check", "" + albumStore.hasAlbumName(f.getName()));
                Log.i("check", "" + f.getName());
                if (albumStore.hasAlbumName(f.getName())) {
                    albums.add(f);
                } else {
                    // folders the store doesn't know about are removed
                    try {
                        // A folder whose deletion fails is still left out of the grid, because it
                        // is never added to albums.
                        deleteRecursive(f);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (albums != null) {
            // The adapter reads albums directly, so it is created only after the scan has filled
            // the list.
            albumAdapter = new AlbumAdapter(AlbumListExplorer.this);
            albumGrid.setAdapter(albumAdapter);
        }

        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(final AdapterView<?> parent, final View view,
                                          final int position, final long id) {
                Intent slidesIntent = new Intent(AlbumListExplorer.this, ViewSlides.class);
                // Tapping the third tile, for example, sends that folder's name together with
                // position 2.
                slidesIntent.putExtra("albumName", albums.get(position).getName());
                slidesIntent.putExtra("position", position);
                startActivity(slidesIntent);
            }
        });

        albumGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public final boolean onItemLongClick(final AdapterView<?> parent, final View view,
                                                 final int position, final long id) {
                String folderName = albums.get(position).getName();
                // Rebuilds the path from albumsDir and the folder name, which points at the same
                // folder as albums.get(position).
                selectedFile = new File(albumsDir + "/" + folderName);
                Log.i("check", "directory/" + selectedFile);
                final String itemName = albums.get(position).getName();
                dialog = new Dialog(AlbumListExplorer.this, R.style.TemplateDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_album_save);
                // Because the dialog is not cancelable, only the yes and no buttons close it.
                dialog.setCancelable(false);
                ((TextView) dialog.findViewById(R.id.saveMessage)).setText("Do  you want to delete" + itemName + "?");
                dialog.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(final View v) {
                        try {
                            deleteRecursive(selectedFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The store record is looked up by the same folder name and removed even
                        // if the disk deletion threw.
                        albumStore.deleteAlbum(albumStore.getAlbumByName(itemName));

                        dialog.cancel();
                        // Ends this screen after the deletion; neither albums nor the adapter is
                        // updated here.
                        finish();
                    }
                });
                dialog.findViewById(R.id.noBtn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(final View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
                // Consumes the long press, so the grid does not also treat it as a click.
                return true;
            }
        });
    }

    /**
     * Deletes depth first: files are removed directly, and directories only after their children,
     * so for a/b/c.jpg it removes c.jpg, then b, then a. The results of File.delete are ignored. A
     * child that survives leaves its parent non-empty, and the second list() check then skips
     * deleting that parent. Nothing in the body throws IOException itself.
     */
    public static void deleteRecursive(File fileOrDirectory) throws IOException {
        if (fileOrDirectory.isDirectory()) {
            if (fileOrDirectory.list().length != 0) {
                for (String child : fileOrDirectory.list())
                    deleteRecursive(new File(fileOrDirectory, child));
                if (fileOrDirectory.list().length == 0) {
                    fileOrDirectory.delete();
                    System.out.println("Directory is deleted : "
                            + fileOrDirectory.getAbsolutePath());
                }

            } else {

                // delete directory
                fileOrDirectory.delete();
                System.out.println("Directory is deleted : "
                        + fileOrDirectory.getAbsolutePath());
            }

        } else {
            // delete file
            fileOrDirectory.delete();
            System.out.println("File is deleted : " + fileOrDirectory.getAbsolutePath());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reads the enclosing activity's albums list on every call instead of keeping its own copy.
     */
    final class AlbumAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ImageView icon;
        TextView nameView;

        public AlbumAdapter(Context c) {
            this.context = c;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final int getCount() {
            return albums.size();
        }

        @Override
        public final Object getItem(final int position) {
            return albums.get(position);
        }

        @Override
        public final long getItemId(final int position) {
            // Uses the position as the id, since no separate album id is held here.
            return position;
        }

        @Override
        public final View getView(final int position, View row, final ViewGroup parent) {
            // Inflates only when the grid offers no recycled row. Recycled rows keep their old
            // content, so the icon and name are set again below on every call.
            if (row == null) {
                row = inflater.inflate(R.layout.folder_row, null);
            }
            icon = (ImageView) row.findViewById(R.id.folderImage);
            nameView = (TextView) row.findViewById(R.id.folderName);
            icon.setBackgroundResource(R.drawable.album_icon);
            nameView.setText(albums.get(position).getName());
            return row;
        }

    }

}
