/*
 * Lets the user pick one of five text-to-speech rates, saves the choice in the "Self_Database"
 * preferences under "sound_speed", and speaks a sample sentence at that rate. onCreate reads the
 * saved language index, shows the matching example sentence and calls loadSettings. loadSettings
 * marks the chosen button and rebuilds the TextToSpeech engine for that index and rate. Each speed
 * button writes its rate and calls loadSettings again. Once MobileAds initializes, the stored
 * consent value chooses personalized or non-personalized banner and interstitial requests. The
 * "Show Ad num" counter decides on which back presses the interstitial is shown.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class GSoundActivity extends AppCompatActivity {

    private static final String SOUND_ACTIVITY_TAG = "SOUND_TAG";
    /**
     * These five rates are the only values the buttons store, and loadSettings compares the
     * stored rate against them to mark the matching button.
     */
    private final static float speed_verySpeed = 1.0f;
    private final static float speed_Speed = 0.8f;
    private final static float speed_normal = 0.6f;
    private final static float speed_slow = 0.4f;
    private final static float speed_verySlow = 0.2f;
    /**
     * Holds the loaded interstitial. It is null until a load succeeds, and again once the ad is
     * shown or a load fails, so showInterstitialAd checks it before use.
     */
    private InterstitialAd MyInterstitialAd;
    private MyBaseClass baseClass;
    private Button VerySpeed;
    private Button Speed;
    private Button Normal;
    private Button Slow;
    private Button VerySlow;
    private TextView txt;
    private TextView test;
    private SharedPreferences data;
    /**
     * Read once in onCreate with 0 as the default, then used both to pick the sample sentence and
     * as the argument to baseClass.getLocale.
     */
    private int position;
    /**
     * Rebuilt by every loadSettings call and shut down in onDestroy. The handlers call it without
     * a null check, which relies on onCreate having already run loadSettings.
     */
    private TextToSpeech speech;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar in sticky immersive mode. onResume applies the same flags again
        // so the state is restored each time the activity returns to the foreground.
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.g_sound_activity);

        // The saved index chooses both the sample sentence and the TTS locale, so it has to be a
        // valid index into R.array.examples or the lookup below throws.
        data = getSharedPreferences("Self_Database", MODE_PRIVATE);
        position = data.getInt("position", 0);
        String[] elements = getResources().getStringArray(R.array.examples);

        VerySpeed = findViewById(R.id.sound_very_speed);
        Speed = findViewById(R.id.sound_speed);
        Normal = findViewById(R.id.sound_normal);
        Slow = findViewById(R.id.sound_slow);
        VerySlow = findViewById(R.id.sound_very_slow);
        txt = findViewById(R.id.sound_descriptions);
        test = findViewById(R.id.speed_test);
        baseClass = new MyBaseClass(getApplicationContext());
        test.setText(elements[position]);
        loadSettings();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                // A stored value outside 0 to 3 matches no case, so neither a banner nor an
                // interstitial is requested.
                int eu_state = getAdMobEUConsentState();
                switch (eu_state) {
                    case 0:
                    case 1:
                        // Ads display according to user selection
                        createPersonalizedBannerAd();
                        createPersonalizedInterstitialAd();
                        break;
                    case 2:
                    case 3:
                        // No scaled advertising
                        createNonPersonalizedBannerAd();
                        createNonPersonalizedInterstitialAd();
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops a sample that is still playing so it does not go on after leaving the screen.
        if (speech.isSpeaking()) speech.stop();
        // The check reads the counter with default 1, while replaceAdsNum increments from default
        // 0. Example: stored 4 gives 4 % 5 = 1, so no ad is shown and the counter becomes 5. The
        // next back press sees 5 % 5 = 0, tries to show the ad, then stores 6.
        if ((getSharedPreferences("Self_Database", MODE_PRIVATE).getInt("Show Ad num", 1) % 5) == 0) {
            showInterstitialAd();
        }
        replaceAdsNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine built by the latest loadSettings call.
        speech.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Reads the stored rate, defaulting to speed_normal. It writes R.string.sound_state plus the
     * matching button's label into txt, gives that button item_button_normal2 and gives the other
     * four item_button_normal. Exact float equality holds because the handlers only ever write the
     * five constants. A value equal to none of them leaves the text and buttons untouched, but the
     * rate is still applied.
     */
    private void loadSettings() {
        float speed = data.getFloat("sound_speed", speed_normal);
        if (speed == speed_verySpeed) {
            txt.setText(getString(R.string.sound_state) + VerySpeed.getText().toString());
            VerySpeed.setBackgroundResource(R.drawable.item_button_normal2);
            Speed.setBackgroundResource(R.drawable.item_button_normal);
            Normal.setBackgroundResource(R.drawable.item_button_normal);
            Slow.setBackgroundResource(R.drawable.item_button_normal);
            VerySlow.setBackgroundResource(R.drawable.item_button_normal);
        } else if (speed == speed_Speed) {
            txt.setText(getString(R.string.sound_state) + Speed.getText().toString());
            VerySpeed.setBackgroundResource(R.drawable.item_button_normal);
            Speed.setBackgroundResource(R.drawable.item_button_normal2);
            Normal.setBackgroundResource(R.drawable.item_button_normal);
            Slow.setBackgroundResource(R.drawable.item_button_normal);
            VerySlow.setBackgroundResource(R.drawable.item_button_normal);
        } else if (speed == speed_normal) {
            txt.setText(getString(R.string.sound_state) + Normal.getText().toString());
            VerySpeed.setBackgroundResource(R.drawable.item_button_normal);
            Speed.setBackgroundResource(R.drawable.item_button_normal);
            Normal.setBackgroundResource(R.drawable.item_button_normal2);
            Slow.setBackgroundResource(R.drawable.item_button_normal);
            VerySlow.setBackgroundResource(R.drawable.item_button_normal);
        } else if (speed == speed_slow) {
            txt.setText(getString(R.string.sound_state) + Slow.getText().toString());
            VerySpeed.setBackgroundResource(R.drawable.item_button_normal);
            Speed.setBackgroundResource(R.drawable.item_button_normal);
            Normal.setBackgroundResource(R.drawable.item_button_normal);
            Slow.setBackgroundResource(R.drawable.item_button_normal2);
            VerySlow.setBackgroundResource(R.drawable.item_button_normal);
        } else if (speed == speed_verySlow) {
            txt.setText(getString(R.string.sound_state) + VerySlow.getText().toString());
            VerySpeed.setBackgroundResource(R.drawable.item_button_normal);
            Speed.setBackgroundResource(R.drawable.item_button_normal);
            Normal.setBackgroundResource(R.drawable.item_button_normal);
            Slow.setBackgroundResource(R.drawable.item_button_normal);
            VerySlow.setBackgroundResource(R.drawable.item_button_normal2);
        }
        // This runs on every speed change, so each call shuts down the old engine and builds a new
        // one. The language is set only once the init callback reports success.
        if (speech != null) speech.shutdown();
        speech = new TextToSpeech(getApplicationContext(), status -> {

            // On any status other than ERROR the language comes from
            // baseClass.getLocale(position). On ERROR a two-line message is shown and no language
            // is set.
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(baseClass.getLocale(position));
            } else {
                baseClass.shortMessage(getString(R.string.base_speech_error1) + "\n" + getString(R.string.base_speech_error2));
            }

        });
        // A rate of 1.0 is the engine's normal pace, so the five buttons run from normal speed
        // down to one fifth of it.
        speech.setSpeechRate(speed);
    }

    /**
     * Defaults to 0, so without a stored value personalized requests are made.
     */
    private int getAdMobEUConsentState() {
        SharedPreferences sp = getSharedPreferences("Self_Database", MODE_PRIVATE);
        //0 and 1 load personalized ads .. 2 and 3 load non-personalized ads
        return sp.getInt("EU Consent", 0);
    }

    /**
     * Advances the shared ad counter and wraps it. Example: 98 becomes 99, while 99 becomes 100,
     * which is reset to 1, so a written value stays within 1 to 99.
     */
    private void replaceAdsNum() {
        SharedPreferences preferences = getSharedPreferences("Self_Database", MODE_PRIVATE);

        int num = preferences.getInt("Show Ad num", 0);
        num++;
        if (num >= 100) {
            num = 1;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Show Ad num", num);
        editor.apply();
    }

    /**
     * The "npa" extra set to "1" asks AdMob for non-personalized ads. Both non-personalized
     * builders attach it through AdMobAdapter.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedBannerAd() {
        // Both banner methods load into the same R.id.sound_banner view and differ only in the
        // request extras.
        AdView mAdView = findViewById(R.id.sound_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void createNonPersonalizedBannerAd() {
        AdView mAdView = findViewById(R.id.sound_banner);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        mAdView.loadAd(adRequest);
    }

    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadInterstitialAd(adRequest);
    }

    private void loadInterstitialAd(AdRequest adRequest) {
        // The ad unit id comes from R.string.admob_interstitial. Loading is asynchronous, so
        // MyInterstitialAd stays null until onAdLoaded runs.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The MyInterstitialAd reference will be null until
                // an ad is loaded.
                MyInterstitialAd = interstitialAd;
                Log.i(SOUND_ACTIVITY_TAG, "Interstitial ad is loaded");
                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    // After the user closes an ad, a fresh one is requested under the same consent
                    // rule as onCreate. The next speed click or qualifying back press then has an
                    // ad to show.
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                        int eu_state = getAdMobEUConsentState();
                        switch (eu_state) {
                            case 0:
                            case 1:
                                // Ads display according to user selection
                                createPersonalizedInterstitialAd();
                                break;
                            case 2:
                            case 3:
                                // No scaled advertising
                                createNonPersonalizedInterstitialAd();
                                break;
                        }

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared on display because an interstitial object can be shown only
                        // once. The dismiss callback supplies the replacement.
                        MyInterstitialAd = null;
                        Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad failed load");
                Log.i(SOUND_ACTIVITY_TAG, loadAdError.getMessage());
                MyInterstitialAd = null;
            }
        });
    }

    /**
     * Shows the ad only when one is loaded. Otherwise it logs and returns without trying to load
     * one.
     */
    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(GSoundActivity.this);
        } else {
            Log.d(SOUND_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Each speed handler keeps the same order: stop playback, store its rate with apply, rebuild
     * the engine through loadSettings, then show an interstitial if one is loaded, with no counter
     * check. apply updates the in-memory preferences at once, so loadSettings already reads the
     * new value.
     */
    public void verySpeed(View view) {
        if (speech.isSpeaking()) speech.stop();
        SharedPreferences.Editor editor = data.edit();
        editor.putFloat("sound_speed", speed_verySpeed);
        editor.apply();
        loadSettings();
        showInterstitialAd();
    }

    /**
     * Same steps as verySpeed, storing 0.8.
     */
    public void speed(View view) {
        if (speech.isSpeaking()) speech.stop();
        SharedPreferences.Editor editor = data.edit();
        editor.putFloat("sound_speed", speed_Speed);
        editor.apply();
        loadSettings();
        showInterstitialAd();
    }

    /**
     * Same steps as verySpeed, storing 0.6, which is also the default when nothing is saved.
     */
    public void normal(View view) {
        if (speech.isSpeaking()) speech.stop();
        SharedPreferences.Editor editor = data.edit();
        editor.putFloat("sound_speed", speed_normal);
        editor.apply();
        loadSettings();
        showInterstitialAd();
    }

    /**
     * Same steps as verySpeed, storing 0.4.
     */
    public void slow(View view) {
        if (speech.isSpeaking()) speech.stop();
        SharedPreferences.Editor editor = data.edit();
        editor.putFloat("sound_speed", speed_slow);
        editor.apply();
        loadSettings();
        showInterstitialAd();
    }

    /**
     * Same steps as verySpeed, storing 0.2, the slowest rate offered.
     */
    public void verySlow(View view) {
        if (speech.isSpeaking()) speech.stop();
        SharedPreferences.Editor editor = data.edit();
        editor.putFloat("sound_speed", speed_verySlow);
        editor.apply();
        loadSettings();
        showInterstitialAd();
    }

    public void advancedSettings(View view) {
        Intent intent = new Intent();
        // Opens the system TTS settings screen by action string. Devices that have no activity for
        // that action get a message instead.
        intent.setAction("com.android.settings.TTS_SETTINGS");
        // NEW_TASK starts the settings screen in its own task instead of this activity's back
        // stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            baseClass.shortMessage(getString(R.string.base_error_unknown1));
        }
    }

    /**
     * Reads the sentence shown in test with QUEUE_FLUSH, which drops anything still queued. The
     * current locale's language code serves as the utterance id.
     */
    public void speechSpeed(View view) {
        if (speech.isSpeaking()) speech.stop();
        String speak = test.getText().toString();
        speech.speak(speak, TextToSpeech.QUEUE_FLUSH, null, baseClass.getLocale(position).getLanguage());
    }

    /**
     * Routes the on-screen back button through onBackPressed, so it stops speech and counts toward
     * the interstitial in the same way.
     */
    public void speedBack(View view) {
        onBackPressed();
    }

}
