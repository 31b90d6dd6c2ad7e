package com.developer.android.rich.bsm.self_learningoflanguages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**This activity is the apps splash activity responsible for showing the splash video.*/
public class ASplashActivity extends AppCompatActivity {
    private Thread timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //to hide the status and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.a_splash_activity);
        VideoView videoView = findViewById(R.id.splash_video);
        SharedPreferences sharedPreferences = getSharedPreferences("Self_Database", MODE_PRIVATE);
        boolean splash = sharedPreferences.getBoolean("splash", true);

        if (splash) {
            // The resource URI is built from the package name and the raw resource id, so renaming
            // the package or the raw file changes it without further edits.
            String videoPath = "android.resource://" + getPackageName() + "/" + R.raw.splash;
            videoView.setVideoURI(Uri.parse(videoPath));
            videoView.requestFocus();
            videoView.start();
            // The timer thread keeps the UI thread free while the video plays; after about 2.5
            // seconds it opens the main screen and finishes this one, so Back does not return to
            // the splash. Leaving the splash before then interrupts it in onDestroy.
            timer = new Thread() {
                public void run() {
                    try {
                        // If the thread is interrupted during the sleep, the catch below only
                        // prints the trace and the main screen is never opened.
                        sleep(2467);
                        Intent intent = new Intent(getApplicationContext(), CMainActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            timer.start();
        } else {
            Intent intent = new Intent(getApplicationContext(), CMainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.interrupt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //to hide the status and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
