/*
 * Splash screen that slides in a title, a subtitle and a play image. After delayMillis (4000 ms,
 * or four seconds) it opens MainActivity, calls showAd on its AdManager and closes itself.
 */
package com.prilanix.photo.movie.maker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class LoadingActivity extends Activity {

    private TextView titleView, subtitleView;
    private ImageView playImage;
    private Animation slideLeftAnim, slideRightAnim, slideUpAnim;
    /**
     * Because this is static, every instance of the splash shares the same value.
     */
    private static int delayMillis = 4000;
    AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        slideLeftAnim = AnimationUtils.loadAnimation(LoadingActivity.this, R.anim.slide_left);
        slideRightAnim = AnimationUtils.loadAnimation(LoadingActivity.this, R.anim.slide_right);
        slideUpAnim = AnimationUtils.loadAnimation(LoadingActivity.this, R.anim.slide_up);

        titleView = (TextView) findViewById(R.id.t1);
        subtitleView = (TextView) findViewById(R.id.t2);
        playImage = (ImageView) findViewById(R.id.playimg);

        titleView.startAnimation(slideLeftAnim);
        subtitleView.startAnimation(slideRightAnim);
        playImage.startAnimation(slideUpAnim);

        // Created here so that it already exists when the delayed task calls showAd.
        adManager = new AdManager(getApplicationContext());

        // The Handler is tied to the main looper, so run() executes on the UI thread; it does
        // nothing if the user closed the splash during the delay.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // MainActivity is started before finish(), so it becomes the visible screen and
                // the splash leaves the back stack; Back therefore does not return here.
                Intent mainIntent = new Intent(LoadingActivity.this, MainActivity.class);
                startActivity(mainIntent);
                adManager.showAd();
                finish();
            }
        }, delayMillis);
    }
}
