/*
 * Displays one sentence as its title followed by its message, both taken from intent extras, and
 * offers share, copy and text-to-speech of it. After the Mobile Ads SDK initializes it loads a
 * banner and an interstitial, personalized or not according to the stored consent value. It shows
 * the interstitial on every fifth back press, using the ad counter kept in the "Self_Database"
 * preferences that the note screen also updates. The TTS engine is created in onCreate and
 * released in onDestroy.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Objects;

public class MSentencesActivity extends AppCompatActivity {

    /**
     * Intent extra keys the caller must set; getExtras is checked for null only when reading the
     * title.
     */
    public static final String MY_SENTENCES_TITLE = "title";
    public static final String MY_SENTENCES_MESSAGE = "message";
    private static final String SENTENCES_ACTIVITY_TAG = "SENTENCES_ACTIVITY_TAG";

    private MyBaseClass baseClass;
    private TextToSpeech speech;
    private String message;
    private String title;
    private int position;
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.m_sentences_activity);

        title = Objects.requireNonNull(getIntent().getExtras()).getString(MY_SENTENCES_TITLE);
        // Reads from the same extras bundle checked on the line above.
        message = getIntent().getExtras().getString(MY_SENTENCES_MESSAGE);
        SharedPreferences pref = getSharedPreferences("Self_Database", MODE_PRIVATE);
        // Language index used for the TTS locale; 0 when never set.
        position = pref.getInt("position", 0);

        TextView txt = findViewById(R.id.open_text);
        baseClass = new MyBaseClass(getApplicationContext());

        // turn on TTS
        speech = new TextToSpeech(getApplicationContext(), status -> {
            // Any status other than ERROR counts as ready, and the language is set only then
            // because initialization is asynchronous.
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(baseClass.getLocale(position));
            } else {
                String errorSpeech = this.getString(R.string.base_speech_error1) + "\n"
                        + this.getString(R.string.base_speech_error2);
                baseClass.shortMessage(errorSpeech);
            }
        });

        // The default rate here is 0.8, faster than the 0.6 default on the note screen.
        float speechRate = pref.getFloat("sound_speed",0.8f);
        speech.setSpeechRate(speechRate);
        // Shown as title, a blank line, then the message.
        txt.setText(title + "\n\n" + message);

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, initializationStatus -> {
            int addMobEUIndicator = getAdMobEUConsentState();
            // Consent 2 or 3 requests non-personalized banner and interstitial ads, 0 or 1
            // personalized ones; any other value loads neither.
            if (addMobEUIndicator == 2 || addMobEUIndicator == 3) {
                createNonPersonalizedBannerAd();
                createNonPersonalizedInterstitialAd();
            } else if (addMobEUIndicator == 0 || addMobEUIndicator == 1) {
                // Create an ad request.
                createPersonalizedBannerAd();
                createPersonalizedInterstitialAd();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The superclass call runs first, so the activity is already finishing when speech stops
        // and the ad check runs.
        super.onBackPressed();
        if (speech.isSpeaking()) {
            speech.stop();
        }

        SharedPreferences pref = getSharedPreferences("Self_Database", MODE_PRIVATE);
        // Same counter and rule as the note screen: an ad shows when the stored value is a
        // multiple of 5, and a missing key reads as 1, which shows none.
        int AdsIndicator = pref.getInt("Show Ad num", 1);
        if ((AdsIndicator % 5) == 0) {
            // Show the ad (if available).
            showInterstitialAd();
        }
        replaceAdsNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine created in onCreate.
        speech.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private int getAdMobEUConsentState() {
        SharedPreferences pref = getSharedPreferences("Self_Database", MODE_PRIVATE);
        return pref.getInt("EU Consent", 0);
    }

    /**
     * Advances the shared counter and wraps at 100, so 98 becomes 99 and 99 becomes 1; a missing
     * key is stored as 1.
     */
    private void replaceAdsNum() {
        SharedPreferences pref = getSharedPreferences("Self_Database", MODE_PRIVATE);
        int currentNumber = pref.getInt("Show Ad num", 0);
        int newNumber = currentNumber + 1;
        if (newNumber >= 100) {
            newNumber = 1;
        }
        @SuppressLint("CommitPrefEdits")
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("Show Ad num", newNumber).apply();
    }

    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // The AdMob adapter reads "npa" = "1" as a request for non-personalized ads; both the
        // banner and interstitial paths use this bundle.
        extras.putString("npa", "1");
        return extras;
    }

    // Create a Personalized method to load an advertisement asynchronously.
    private void createPersonalizedBannerAd() {
        // Instantiate an AdView view.
        AdView adView = findViewById(R.id.open_banner);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        adView.loadAd(adRequest);
    }

    // Create a Non-Personalized method to load an advertisement asynchronously.
    private void createNonPersonalizedBannerAd() {
        // Instantiate an AdView view.
        AdView adView = findViewById(R.id.open_banner);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();

        // Start loading the ad.
        adView.loadAd(adRequest);
    }

    // Create a Personalized method to load an advertisement asynchronously.
    private void createPersonalizedInterstitialAd() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Both interstitial paths end in loadInterstitialAd; only the request differs.
        loadInterstitialAd(adRequest);
    }

    // Create a Non-Personalized method to load an advertisement asynchronously.
    private void createNonPersonalizedInterstitialAd() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAd(adRequest);
    }

    // Load the interstitial ad
    private void loadInterstitialAd(AdRequest adRequest) {
        // The load is asynchronous, so until a callback fires showInterstitialAd finds no ad.
        String adUnitID = getString(R.string.admob_interstitial);

        InterstitialAd.load(this, adUnitID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // Kept for showInterstitialAd; the full-screen callback is attached before
                        // any show.
                        MyInterstitialAd = interstitialAd;
                        Log.i(SENTENCES_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                // Recreate the ads after dismission
                                int addMobEUIndicator = getAdMobEUConsentState();
                                // A replacement ad is requested after dismissal with the consent
                                // value current at that moment.
                                if (addMobEUIndicator == 0 || addMobEUIndicator == 1) {
                                    createPersonalizedInterstitialAd();
                                } else if (addMobEUIndicator == 2 || addMobEUIndicator == 3) {
                                    createNonPersonalizedInterstitialAd();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared once shown so showInterstitialAd cannot show the same ad
                                // again.
                                MyInterstitialAd = null;
                                Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SENTENCES_ACTIVITY_TAG, loadAdError.getMessage());
                        // With no ad loaded, later show attempts only log.
                        MyInterstitialAd = null;
                    }
                });
    }

    // Show AdMob interstitial ad
    public void showInterstitialAd() {
        // Only logs when nothing is loaded, so callers need no check.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(MSentencesActivity.this);
        } else {
            Log.d(SENTENCES_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Shares the message before the title, the reverse of the on-screen order, through the system
     * chooser.
     */
    public void share(@SuppressWarnings("unused") View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + title);
        Intent shareIntent = Intent.createChooser(sendIntent, this.getString(R.string.base_shareTo));
        startActivity(shareIntent);
    }

    public void copy(@SuppressWarnings("unused") View view) {
        // Offers the interstitial first; copying proceeds whether or not an ad was shown.
        showInterstitialAd();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Uses the same message-then-title order as share.
        ClipData clip = ClipData.newPlainText(this.getString(R.string.app_name), message + "\n\n" + title);
        clipboard.setPrimaryClip(clip);
        baseClass.shortMessage(this.getString(R.string.base_done_copy));
    }

    /**
     * Speaks only the title, never the message, and flushes anything already playing.
     */
    public void speech(@SuppressWarnings("unused") View view) {
        SharedPreferences pref = getSharedPreferences("Self_Database", MODE_PRIVATE);
        // Re-read so the availability check follows the current preference.
        int position = pref.getInt("position", 0);
        if (!baseClass.getState(position).equals("no")) {
            speech.speak(title, TextToSpeech.QUEUE_FLUSH, null,
                    baseClass.getLocale(position).getLanguage());
        } else {
            baseClass.longMessage(this.getString(R.string.base_not_available_speech));
        }
    }

    /**
     * The layout's back button goes through onBackPressed, so speech stops and the ad counter
     * advances.
     */
    public void openBack(@SuppressWarnings("unused") View view) {
        onBackPressed();
    }
}
