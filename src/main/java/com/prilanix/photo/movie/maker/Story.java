/*
 * Holds one album's settings as MasterActivity saves them and ViewSlides reads them: title, audio
 * path, audio source (1 for a device file, 0 for a bundled asset) and transformer.
 */
package com.prilanix.photo.movie.maker;

public final class Story {
	private String folderName;
	private String title;
	private String audioPath;
	/**
	 * transformer is the row index picked in the transition list.
	 */
	private int transformer, audioSource;

	public final int getAudioSource() {
		return audioSource;
	}

	public final void setAudioSource(int audioSource) {
		this.audioSource = audioSource;
	}

	public final String getFolderName() {
		return folderName;
	}

	public final void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getAudioPath() {
		return audioPath;
	}

	public final void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public final int getTransformer() {
		return transformer;
	}

	public final void setTransformer(int transformer) {
		this.transformer = transformer;
	}
}
