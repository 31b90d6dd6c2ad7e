/*
 * Lets the user choose how often a repeating notification broadcast to MyReceiverNotifications
 * fires (hourly, every 6 or 12 hours, or daily from 20:00), switch it off, or flip a sound flag.
 * Each click handler cancels the existing alarm, schedules a new one, rewrites the boolean flags
 * in the "Self_Database" preferences and then calls loadSettings, which redraws the buttons and
 * description from those stored flags alone. An AdMob interstitial is loaded once the SDK
 * initialises, using the stored consent state. It is shown after an interval change and on back
 * presses when a persisted counter is a multiple of 5, and a fresh one is loaded after each
 * dismissal.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Calendar;

public class FNotificationsActivity extends AppCompatActivity {

    /**
     * Preferences file "Self_Database", shared with the ad counter and consent keys read elsewhere
     * in this class.
     */
    private SharedPreferences data;
    private Button btn_hour, btn_hour6, btn_hour12, btn_day, btn_stop, btn_sound;
    /**
     * Cached copies of the "notifications_state" and "notifications_sound" flags; handlers re-read
     * them from preferences before acting, so the stored values are authoritative.
     */
    private boolean state_notifications, state_sound;
    /**
     * Explicit broadcast target reused for every PendingIntent; because each uses the same intent
     * and request code 0, cancel always matches the alarm set by any button.
     */
    private Intent intent;
    private TextView txt;
    private AlarmManager alarm;
    private static final String NOTIFICATION_ACTIVITY_TAG = "NOTIFICATION_TAG";
    /**
     * Holds a loaded interstitial until it is shown; null means nothing is ready, and
     * showInterstitialAd then only logs.
     */
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the navigation bar in sticky immersive mode; repeated in onResume so it is
        // restored whenever the activity comes back to the foreground.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.f_notifications_activity);

        txt = findViewById(R.id.notifications_descriptions);
        btn_hour = findViewById(R.id.notifications_hour);
        btn_hour6 = findViewById(R.id.notifications_hour6);
        btn_hour12 = findViewById(R.id.notifications_hour12);
        btn_day = findViewById(R.id.notifications_day);
        btn_stop = findViewById(R.id.notifications_stop);
        btn_sound = findViewById(R.id.notifications_sound);
        // Views and services must be bound before loadSettings, which reads the flags and paints
        // every button.
        data = getSharedPreferences("Self_Database", MODE_PRIVATE);
        alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        intent = new Intent(getApplicationContext(), MyReceiverNotifications.class);

        loadSettings();

        // The ad request is chosen only after SDK initialisation completes. Consent 0 or 1 loads a
        // personalized ad, 2 or 3 a non-personalized one, and any other stored value loads none.
        MobileAds.initialize(this, initializationStatus -> {
            switch (getAdMobEUConsentState()) {
                case 0:
                case 1:
                    createPersonalizedInterstitialAd();
                    break;
                case 2:
                case 3:
                    createNonPersonalizedInterstitialAd();
                    break;
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The counter is read before replaceAdsNum increments it. With no stored value this reads
        // 1, so no ad shows, and replaceAdsNum then stores 1 from its own default 0.
        int adsNum = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt("Show Ad num", 1);
        // Shows an ad when the counter is 5, 10, … 95, that is on one back press in five within
        // each 1–99 cycle.
        if (adsNum % 5 == 0) {

            showInterstitialAd();

        }
        replaceAdsNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void loadSettings() {

        // Defaults: sound off, notifications on, hourly selected, so a fresh install shows the
        // hourly option highlighted.
        state_sound = data.getBoolean("notifications_sound", false);
        state_notifications = data.getBoolean("notifications_state", true);

        boolean state_hour = data.getBoolean("notifications_hour", true);
        boolean state_hour6 = data.getBoolean("notifications_hour_6", false);
        boolean state_hour12 = data.getBoolean("notifications_hour_12", false);
        boolean state_day = data.getBoolean("notifications_day", false);

        // Notifications off: every interval button uses the normal background and only the stop
        // button is highlighted with item_button_normal2.
        if (!state_notifications){

            txt.setText(R.string.notifications_no_notifications);
            btn_hour.setBackgroundResource(R.drawable.item_button_normal);
            btn_hour6.setBackgroundResource(R.drawable.item_button_normal);
            btn_hour12.setBackgroundResource(R.drawable.item_button_normal);
            btn_day.setBackgroundResource(R.drawable.item_button_normal);
            btn_stop.setBackgroundResource(R.drawable.item_button_normal2);

            if (state_sound){

                btn_sound.setText(R.string.notifications_sound);
                btn_sound.setBackgroundResource(R.drawable.item_button_normal2);

            }else{

                btn_sound.setText(R.string.notifications_no_sound);
                btn_sound.setBackgroundResource(R.drawable.item_button_normal);

            }

        }else {

            // The first true flag wins, in the order hour, 6 hours, 12 hours, day, which matches
            // the order the interval handlers write. If all four are false while notifications are
            // on, no branch runs and the sound line below is appended to whatever text the view
            // already shows.
            if (state_hour){

                txt.setText(R.string.notifications_hour_text);
                btn_hour.setBackgroundResource(R.drawable.item_button_normal2);
                btn_hour6.setBackgroundResource(R.drawable.item_button_normal);
                btn_hour12.setBackgroundResource(R.drawable.item_button_normal);
                btn_day.setBackgroundResource(R.drawable.item_button_normal);
                btn_stop.setBackgroundResource(R.drawable.item_button_normal);

            }else if (state_hour6){

                txt.setText(R.string.notifications_hour6_text);
                btn_hour.setBackgroundResource(R.drawable.item_button_normal);
                btn_hour6.setBackgroundResource(R.drawable.item_button_normal2);
                btn_hour12.setBackgroundResource(R.drawable.item_button_normal);
                btn_day.setBackgroundResource(R.drawable.item_button_normal);
                btn_stop.setBackgroundResource(R.drawable.item_button_normal);

            }else if (state_hour12){

                txt.setText(R.string.notifications_hour12_text);
                btn_hour.setBackgroundResource(R.drawable.item_button_normal);
                btn_hour6.setBackgroundResource(R.drawable.item_button_normal);
                btn_hour12.setBackgroundResource(R.drawable.item_button_normal2);
                btn_day.setBackgroundResource(R.drawable.item_button_normal);
                btn_stop.setBackgroundResource(R.drawable.item_button_normal);

            }else if (state_day){

                txt.setText(R.string.notifications_day_text);
                btn_hour.setBackgroundResource(R.drawable.item_button_normal);
                btn_hour6.setBackgroundResource(R.drawable.item_button_normal);
                btn_hour12.setBackgroundResource(R.drawable.item_button_normal);
                btn_day.setBackgroundResource(R.drawable.item_button_normal2);
                btn_stop.setBackgroundResource(R.drawable.item_button_normal);

            }

            // The sound line is appended after the interval text set just above, separated by a
            // newline.
            if (state_sound){

                txt.setText(txt.getText().toString() + "\n" + getString(R.string.notifications_with_sound));
                btn_sound.setText(R.string.notifications_sound);
                btn_sound.setBackgroundResource(R.drawable.item_button_normal2);

            }else{

                txt.setText(txt.getText().toString() + "\n" + getString(R.string.notifications_without_sound));
                btn_sound.setText(R.string.notifications_no_sound);
                btn_sound.setBackgroundResource(R.drawable.item_button_normal);

            }
        }
    }

    /**
     * Returns the stored consent code, 0 when none was saved; codes 0–3 are the ones the ad
     * loaders act on.
     */
    private int getAdMobEUConsentState() {
        SharedPreferences preferences = getSharedPreferences("Self_Database", MODE_PRIVATE);
        return preferences.getInt("EU Consent", 0);
    }

    /**
     * Advances the persisted back-press counter, keeping it in 1–99: a stored 99 becomes 100 and
     * is reset to 1. apply writes asynchronously.
     */
    private void replaceAdsNum() {
        SharedPreferences preferences = getSharedPreferences("Self_Database", MODE_PRIVATE);
        int adsNum = preferences.getInt("Show Ad num", 0);

        adsNum++;
        if (adsNum >= 100)
            adsNum = 1;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Show Ad num", adsNum);
        editor.apply();
    }

    /**
     * The "npa" = "1" network extra is the AdMob flag asking for non-personalized ads.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAd(adRequest);
    }

    /**
     * Loads asynchronously with the ad unit id from resources. Only onAdLoaded sets
     * MyInterstitialAd, so a show attempt before loading completes just logs.
     */
    private void loadInterstitialAd(AdRequest adRequest) {
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MyInterstitialAd = interstitialAd;
                        Log.i(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad is loaded");
                        // The callback is attached before any show so dismissal can trigger the
                        // next load.
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                // Reloads with the same consent rules as onCreate, so an ad is
                                // normally ready for the next show.
                                switch (getAdMobEUConsentState()) {
                                    case 0:
                                    case 1:
                                        createPersonalizedInterstitialAd();
                                        break;
                                    case 2:
                                    case 3:
                                        createNonPersonalizedInterstitialAd();
                                        break;
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A failed show only logs; MyInterstitialAd keeps the same ad, so
                                // a later call may try it again.
                                Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as it is shown so the same ad object is never
                                // shown twice.
                                MyInterstitialAd = null;
                                Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(NOTIFICATION_ACTIVITY_TAG, loadAdError.getMessage());
                        MyInterstitialAd = null;
                    }
                });
    }

    /**
     * Safe to call at any time; with no ad loaded it only logs.
     */
    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(NOTIFICATION_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    //метод для уведомлений раз в час

    public void NotificationsHour(View v){

        // Cancelling first clears whichever schedule was active, since all alarms share one
        // PendingIntent.
        alarm.cancel(PendingIntent.getBroadcast(getApplicationContext(),0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // First fires immediately (current time), then every 1000·60·60 = 3,600,000 ms. The int
        // product stays well below the int limit for all intervals here, the largest being
        // 86,400,000.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 60, PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Exactly one interval flag is set true, keeping the loadSettings priority chain
        // unambiguous.
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("notifications_state", true);
        editor.putBoolean("notifications_hour", true);
        editor.putBoolean("notifications_hour_6", false);
        editor.putBoolean("notifications_hour_12", false);
        editor.putBoolean("notifications_day", false);
        editor.apply();
        loadSettings();
        // Shows an ad on every interval selection, independent of the back-press counter.
        showInterstitialAd();

    }

    public void NotificationsHour6(View v){

        alarm.cancel(PendingIntent.getBroadcast(getApplicationContext(),0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Repeats every 21,600,000 ms (6 h), starting now.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 60 * 6, PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("notifications_state", true);
        editor.putBoolean("notifications_hour", false);
        editor.putBoolean("notifications_hour_6", true);
        editor.putBoolean("notifications_hour_12", false);
        editor.putBoolean("notifications_day", false);
        editor.apply();
        loadSettings();
        showInterstitialAd();

    }

    public void NotificationsHour12(View v){

        alarm.cancel(PendingIntent.getBroadcast(getApplicationContext(),0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Repeats every 43,200,000 ms (12 h), starting now.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 60 * 12, PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("notifications_state", true);
        editor.putBoolean("notifications_hour", false);
        editor.putBoolean("notifications_hour_6", false);
        editor.putBoolean("notifications_hour_12", true);
        editor.putBoolean("notifications_day", false);
        editor.apply();
        loadSettings();
        showInterstitialAd();

    }

    public void NotificationsDay(View v){

        alarm.cancel(PendingIntent.getBroadcast(getApplicationContext(),0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The first trigger is 20:00:00 of the current day, with milliseconds left as now; after
        // 20:00 that time is already past.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 20);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        // Repeats every 86,400,000 ms (24 h) from that 20:00 start.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), 1000 * 60 * 60 * 24, PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean("notifications_state", true);
        editor.putBoolean("notifications_hour", false);
        editor.putBoolean("notifications_hour_6", false);
        editor.putBoolean("notifications_hour_12", false);
        editor.putBoolean("notifications_day", true);
        editor.apply();
        loadSettings();
        showInterstitialAd();

    }

    public void stopNotifications(View v){

        // Re-read from storage so the toggle follows the saved state rather than the cached field.
        state_notifications = data.getBoolean("notifications_state", true);

        // The alarm is cancelled in both branches; the else branch reschedules.
        alarm.cancel(PendingIntent.getBroadcast(getApplicationContext(),0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Turning off clears every flag, sound included, which gives loadSettings its "no
        // notifications" layout.
        if (state_notifications){
            SharedPreferences.Editor editor = data.edit();
            editor.putBoolean("notifications_sound", false);
            editor.putBoolean("notifications_state", false);
            editor.putBoolean("notifications_hour", false);
            editor.putBoolean("notifications_hour_6", false);
            editor.putBoolean("notifications_hour_12", false);
            editor.putBoolean("notifications_day", false);
            editor.apply();
        }
        else {

            // Turning back on always restores the hourly schedule starting now with sound off,
            // whatever was chosen before stopping.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000 * 60 * 60, PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            SharedPreferences.Editor editor = data.edit();
            editor.putBoolean("notifications_sound", false);
            editor.putBoolean("notifications_state", true);
            editor.putBoolean("notifications_hour", true);
            editor.putBoolean("notifications_hour_6", false);
            editor.putBoolean("notifications_hour_12", false);
            editor.putBoolean("notifications_day", false);
            editor.apply();

        }

        loadSettings();

    }

    public void sound(View v){

        // Both flags are re-read so the toggle is based on stored values.
        state_notifications = data.getBoolean("notifications_state", true);
        state_sound = data.getBoolean("notifications_sound", false);

        // Sound can only be flipped while notifications are on; otherwise a toast asks the user to
        // start them first and nothing is saved.
        if (state_notifications){
            SharedPreferences.Editor editor = data.edit();
            editor.putBoolean("notifications_sound", !state_sound);
            editor.apply();
            loadSettings();
        }else {
            Toast.makeText(this, R.string.notifications_play_first, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Routes the on-screen back button through onBackPressed so it advances the same ad counter
     * and may show an ad.
     */
    public void notificationsBack(View v){
        onBackPressed();
    }

}
