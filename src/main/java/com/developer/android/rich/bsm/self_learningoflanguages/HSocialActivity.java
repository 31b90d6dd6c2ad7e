/*
 * Shows four social-network buttons whose links are read once from the Firebase Realtime Database
 * node "Applications Links". A link opens in another app after the user confirms in a dialog.
 * onCreate builds a wait dialog and a yes/no dialog, starts loadData, and loads one interstitial
 * only when the "Show Ad num" counter is a multiple of 5. Each button copies its link into
 * base_link before showing the dialog, and the yes handler opens whatever base_link holds. On back
 * press the ad is shown on a multiple of 5, otherwise the counter advances; a shown ad advances it
 * from its callback.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class HSocialActivity extends AppCompatActivity {

    private static final String SOCIAL_TAG = "SOCIAL_TAG";
    /**
     * Keys of the database node and of its four children that loadData reads.
     */
    public static final String FIRE_KID_FACEBOOK = "Social Facebook";
    public static final String FIRE_INFORMATION = "Applications Links";
    private static final String FIRE_KID_TWITTER = "Social Twitter";
    private static final String FIRE_KID_INSTAGRAM = "Social Instagram";
    private static final String FIRE_KID_YOUTUBE = "Social Youtube";
    /**
     * Shown while loadData waits for Firebase and closed in each callback branch. A touch outside
     * it does not dismiss it.
     */
    private Dialog wait_dialog;
    /**
     * Confirmation dialog whose yes button opens base_link.
     */
    private Dialog base_dialog;
    private MyBaseClass base;
    /**
     * The placeholder links are used until loadData succeeds. When the node is missing or the read
     * fails they stay in use. A link that the node lacks is null, and its button fetches again.
     */
    private String facebook_link = "https://apps.example/developer";
    private String instagram_link = "https://apps.example/developer";
    private String twitter_link = "https://apps.example/developer";
    private String youtube_link = "https://apps.example/developer";
    /**
     * Link the confirmation dialog opens. Each button handler overwrites it just before showing
     * the dialog, so the dialog always opens the last button's link.
     */
    private String base_link = "https://apps.example/developer";
    /**
     * Set only by a successful load, and cleared when the ad shows or a load fails.
     */
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.h_social_activity);
        base = new MyBaseClass(getApplicationContext());

        wait_dialog = new Dialog(this);
        wait_dialog.setContentView(R.layout.private_dialog_wait);
        wait_dialog.setCanceledOnTouchOutside(false);

        base_dialog = new Dialog(this);
        base_dialog.setContentView(R.layout.private_dialog_base);
        base_dialog.setCanceledOnTouchOutside(false);
        TextView message = base_dialog.findViewById(R.id.base_message);
        Button yes = base_dialog.findViewById(R.id.base_yes);
        Button no = base_dialog.findViewById(R.id.base_no);
        message.setText(getString(R.string.dialog_social));
        // Cancels the dialog before starting ACTION_VIEW on base_link, which hands the URL to an
        // app that handles it.
        yes.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(base_link));
            if (base_dialog.isShowing()) base_dialog.cancel();
            startActivity(intent);
        });
        no.setOnClickListener(v -> {
            if (base_dialog.isShowing()) base_dialog.cancel();
        });
        // The link fetch starts regardless of the ad check below.
        loadData();
        // Ads are prepared only when this visit falls on a multiple of 5. Otherwise
        // MyInterstitialAd stays null and showInterstitialAd just logs. A consent value outside 0
        // to 3 loads nothing.
        if ((getSharedPreferences("Self_Database", MODE_PRIVATE).getInt("Show Ad num", 1) % 5) == 0) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus status) {
                    int eu_state = getAdMobEUConsentState();
                    switch (eu_state) {
                        case 0:
                        case 1:
                            // Ads display according to user selection
                            createPersonalizedInterstitialAd();
                            break;
                        case 2:
                        case 3:
                            createNonPersonalizedInterstitialAd();
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When an ad is due the counter is not advanced here; onAdShowedFullScreenContent advances
        // it. Example: at 10 the ad is shown and the counter becomes 11 once it displays. If no ad
        // had loaded, the counter stays at 10, so the next visit prepares an ad again.
        if ((getSharedPreferences("Self_Database", MODE_PRIVATE).getInt("Show Ad num", 1) % 5) == 0) {
            showInterstitialAd();
        } else {
            replaceAdsNum();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    private int getAdMobEUConsentState() {
        SharedPreferences sp = getSharedPreferences("Self_Database", MODE_PRIVATE);
        //0 and 1 load personalized ads .. 2 and 3 load non-personalized ads
        return sp.getInt("EU Consent", 0);
    }

    /**
     * Same wrap as on the sound screen: 99 plus one is 100, which is stored as 1.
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
     * "npa" set to "1" marks the request as non-personalized for AdMob.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAdForOne(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds()).build();
        loadInterstitialAdForOne(adRequest);
    }

    /**
     * Loads one interstitial. The dismiss callback requests no replacement, so at most one ad is
     * available per visit.
     */
    private void loadInterstitialAdForOne(AdRequest adRequest) {
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The MyInterstitialAd reference will be null until
                // an ad is loaded.
                MyInterstitialAd = interstitialAd;
                Log.i(SOCIAL_TAG, "Interstitial ad is loaded");
                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(SOCIAL_TAG, "Interstitial ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Log.d(SOCIAL_TAG, "Interstitial ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Drops the used ad and advances the counter, so the next back press on a
                        // later visit does not repeat the same multiple of 5.
                        MyInterstitialAd = null;
                        replaceAdsNum();
                        Log.d(SOCIAL_TAG, "Interstitial ad was shown.");
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.d(SOCIAL_TAG, "Interstitial ad failed load");
                Log.i(SOCIAL_TAG, loadAdError.getMessage());
                MyInterstitialAd = null;
            }
        });
    }

    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(HSocialActivity.this);
        } else {
            Log.d(SOCIAL_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * When offline it only shows a long message. Online it shows the wait dialog and reads the
     * node once. Any existing node replaces all four links, and the placeholders remain only when
     * the node is absent or the read is cancelled.
     */
    private void loadData() {
        if (base.isConnected()) {
            wait_dialog.show();
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference read = database.getReference().child(FIRE_INFORMATION);
            read.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        // A missing child leaves its link null, so its button fetches again.
                        facebook_link = Objects.toString(snapshot.child(FIRE_KID_FACEBOOK).getValue(), null);
                        twitter_link = Objects.toString(snapshot.child(FIRE_KID_TWITTER).getValue(), null);
                        instagram_link = Objects.toString(snapshot.child(FIRE_KID_INSTAGRAM).getValue(), null);
                        youtube_link = Objects.toString(snapshot.child(FIRE_KID_YOUTUBE).getValue(), null);
                        if (wait_dialog.isShowing()) wait_dialog.cancel();
                    } else {
                        // With the node absent, the links keep their earlier values and a short
                        // message is shown.
                        if (wait_dialog.isShowing()) wait_dialog.cancel();
                        base.shortMessage(getString(R.string.base_data));
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // On cancellation the dialog is closed and the error is only logged; the user
                    // sees no message.
                    if (wait_dialog.isShowing()) wait_dialog.cancel();
                    Log.d(SOCIAL_TAG, error.getMessage());
                }
            });
        } else {
            base.longMessage(getString(R.string.base_net));
        }
    }

    /**
     * Each social handler checks the connection first. It then opens the confirmation for its
     * link, or, if Firebase returned no value for it, starts another read; the user has to tap
     * again once that read finishes.
     */
    public void facebook(View view) {
        if (base.isConnected()) {
            if (facebook_link != null) {
                base_link = facebook_link;
                base_dialog.show();
            } else {
                loadData();
            }
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Same flow as facebook, using the Twitter link.
     */
    public void twitter(View view) {
        if (base.isConnected()) {
            if (twitter_link != null) {
                base_link = twitter_link;
                base_dialog.show();
            } else {
                loadData();
            }
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Same flow as facebook, using the Instagram link.
     */
    public void instagram(View view) {
        if (base.isConnected()) {
            if (instagram_link != null) {
                base_link = instagram_link;
                base_dialog.show();
            } else {
                loadData();
            }
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * Same flow as facebook, using the YouTube link.
     */
    public void youtube(View view) {
        if (base.isConnected()) {
            if (youtube_link != null) {
                base_link = youtube_link;
                base_dialog.show();
            } else {
                loadData();
            }
        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    /**
     * The on-screen back button goes through onBackPressed, so ad counting matches the system back
     * key.
     */
    public void socialBack(View view) {
        onBackPressed();
    }

}
