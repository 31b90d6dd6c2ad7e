/*
 * Drives a settings screen whose buttons toggle a splash preference, open other screens, and
 * launch external links or e-mail drafts, while now and then loading and showing a full-screen
 * interstitial ad. Every stored value lives in the private preferences file "Self_Database": the
 * splash flag, a saved position, an ad-consent level and a "Show Ad num" counter. onCreate loads
 * an ad only when the counter is a multiple of 5, and onBackPressed either shows that ad or
 * advances the counter, so both must read the same key with the same test. The privacy and e-mail
 * actions fetch their target from a Firebase Realtime Database node under "Applications Links",
 * covering each read with one shared wait dialog.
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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Objects;

public class ESettingsActivity extends AppCompatActivity {

    /**
     * Holds the loaded interstitial between onAdLoaded and the back press; it stays null until a
     * load succeeds and goes back to null once the ad has shown or a load fails, which is what
     * showInterstitialAd checks.
     */
    private InterstitialAd MyInterstitialAd;
    /**
     * Child key under "Applications Links" whose value is the contact address used by both e-mail
     * actions, app and sug.
     */
    public static final String FIRE_KID_MAIL = "Developer Mail";
    /**
     * Child key under "Applications Links" whose value is the privacy page address opened by
     * privacy.
     */
    private static final String FIRE_KID_PRIVACY = "Developer Privacy";
    private static final String SETTINGS_ACTIVITY_TAG = "SETTINGS_ACTIVITY";

    /**
     * Kept as a field because loadSplash repaints it again after every setSplash toggle.
     */
    private Button btnSplash;
    MyBaseClass base;
    /**
     * One wait dialog shared by privacy, app and sug; it is shown before each database read and
     * every callback path cancels it, so any new path added there must cancel it too.
     */
    Dialog wait_dialog;
    /**
     * Editor on the same preferences file; setSplash writes through it, and because apply updates
     * the in-memory copy at once, the loadSplash call right after already sees the new value.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive sticky mode hides the navigation bar; onResume sets the same flags again each
        // time the screen returns to the foreground.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.e_settings_activity);

        btnSplash = findViewById(R.id.settings_btn_splash);
        Button btnSpeed = findViewById(R.id.settings_btn_speed);
        base = new MyBaseClass(getApplicationContext());
        editor = getSharedPreferences("Self_Database", MODE_PRIVATE).edit();
        wait_dialog = new Dialog(ESettingsActivity.this);
        wait_dialog.setContentView(R.layout.private_dialog_wait);
        // Touches outside do not close it, so the wait ends only when a database callback cancels
        // it or the user presses back.
        wait_dialog.setCanceledOnTouchOutside(false);

        // Position defaults to 0 when nothing was saved; it is passed to base.getState to decide
        // whether the speed button appears.
        int position = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt("position", 0);

        // Set state
        if (base.getState(position).equals("no")) {
            btnSpeed.setVisibility(View.GONE);
        } else {
            btnSpeed.setVisibility(View.VISIBLE);
        }

        //Splash Load
        loadSplash();

        // The counter defaults to 1 when unset, which is not a multiple of 5, so a first visit
        // loads no ad here.
        int num = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt("Show Ad num", 1);
        // Example: a counter of 5, 10 or 95 starts the SDK and loads an ad, while 4 or 6 skips it,
        // so the ad is only preloaded on the visits where onBackPressed will try to show it.
        if (num % 5 == 0) {
            // Initialize The Google Mobile Ads SDK
            MobileAds.initialize(ESettingsActivity.this, initializationStatus -> {
                // Runs only after the SDK reports its initialization status, so the load never
                // starts before the SDK is ready.
                int value = getAdMobEUConsentState();
                // 0 and 1 load personalized ads, 2 and 3 non-personalized ones
                switch (value) {
                    case 0:
                    case 1:
                        createPersonalizedInterstitialAd();
                        break;
                    case 2:
                    case 3:
                        createNonPersonalizedInterstitialAd();
                        break;
                    // Any stored consent value outside 0 to 3 loads no ad, leaving
                    // MyInterstitialAd null.
                    default:
                        break;
                }
            });
        }
    }

    //Show interstitial ad
    @Override
    public void onBackPressed() {
        // The activity is finished first, then the ad decision is made with the same counter test
        // onCreate used.
        super.onBackPressed();

        int num = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt("Show Ad num", 1);
        // On a multiple of 5 the counter is not advanced here; it moves on only when the ad
        // actually shows, in onAdShowedFullScreenContent. If the ad never loaded, the counter
        // stays put and the next visit loads and tries again.
        if (num % 5 == 0) {
            showInterstitialAd();
        } else {
            // Example: a stored 4 becomes 5 here, so the next opening of this screen preloads an
            // ad.
            replaceAdsNum();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

    }
    private void loadSplash() {
        // Defaults to true, so an unset preference shows the splash as on.
        boolean state = getSharedPreferences("Self_Database", MODE_PRIVATE).getBoolean("splash", true);

        if (state) {
            btnSplash.setText(getString(R.string.settings_splash_on));
            btnSplash.setBackgroundResource(R.drawable.item_button_normal);

        } else {
            btnSplash.setText(getString(R.string.settings_splash_off));
            btnSplash.setBackgroundResource(R.drawable.item_button_normal2);
        }
    }

    /**
     * Unset consent reads as 0, which onCreate treats as personalized.
     */
    private int getAdMobEUConsentState() {
        return getSharedPreferences("Self_Database", MODE_PRIVATE).getInt("EU Consent", 0);
    }

    private void replaceAdsNum() {
        SharedPreferences pref = getSharedPreferences("Self_Database", MODE_PRIVATE);
        // The default here is 0, so an unset counter is stored as 1 after the increment below.
        int num = pref.getInt("Show Ad num", 0);

        num += 1;
        // Once the number of shows reaches 100, reset the ad number to one
        if (num >= 100) {
            num = 1;
        }

        SharedPreferences.Editor ed = pref.edit();
        ed.putInt("Show Ad num", num);
        ed.apply();
    }

    /**
     * Builds the network extras with "npa" set to "1", the AdMob flag that asks for
     * non-personalized ads.
     */
    private Bundle getBundleAds() {

        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }

    private void createPersonalizedInterstitialAd() {

        // A plain request with no extras, used for consent values 0 and 1.
        AdRequest adRequest = new AdRequest.Builder().build();

        loadInterstitialAdForOne(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {

        // Attaches the extras bundle for the AdMob adapter so the request is marked
        // non-personalized, used for consent values 2 and 3.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();

        loadInterstitialAdForOne(adRequest);
    }

    /**
     * Both request builders end here; the ad unit id comes from a string resource and the result
     * arrives later through the callback, never as a return value.
     */
    private void loadInterstitialAdForOne(final AdRequest adRequest) {

        InterstitialAd.load(ESettingsActivity.this, getString(R.string.admob_interstitial),adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // Stored before the content callback is attached so showInterstitialAd can
                        // find it on the next back press.
                        MyInterstitialAd = interstitialAd;
                        Log.i(SETTINGS_ACTIVITY_TAG, "Interstitial ad is loaded");

                        // Dismissal and show failure only log, so a failed show leaves both the
                        // counter and the reference unchanged.
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                Log.d(SETTINGS_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {

                                Log.d(SETTINGS_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // An interstitial can be shown once, so the reference is cleared
                                // here; advancing the counter moves it off the multiple of 5 so
                                // the next visit does not load again. Example: 5 becomes 6.
                                MyInterstitialAd = null;
                                replaceAdsNum();
                                Log.d(SETTINGS_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(SETTINGS_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(SETTINGS_ACTIVITY_TAG, loadAdError.getMessage());
                        // Clearing the reference makes a later back press log that the ad was not
                        // ready instead of showing anything.
                        MyInterstitialAd = null;

                    }
                });
    }

    //method to display interstitial ad
    public void showInterstitialAd() {
        // If the load is still in flight or has failed, nothing shows and the counter is not
        // touched.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(ESettingsActivity.this);
        } else {
            Log.d(SETTINGS_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    public void notificationsSettings(View v) {
        startActivity(new Intent(ESettingsActivity.this, FNotificationsActivity.class));

    }

    public void soundSettings(View v) {
        startActivity(new Intent(ESettingsActivity.this, GSoundActivity.class));
    }

    //Set and remove splash in the settings
    public void setSplash(View v) {
        // Reads the current flag, defaulting to true, and stores its negation, so each tap flips
        // on to off and back.
        boolean state = getSharedPreferences("Self_Database", MODE_PRIVATE).getBoolean("splash", true);
        editor.putBoolean("splash", !state);
        editor.apply();
        loadSplash();
    }

    public void moreApps(View v) {
        // Connectivity is checked before building the dialog; offline, only a short message
        // appears.
        if (base.isConnected()) {

            final Dialog dialog = new Dialog(ESettingsActivity.this);
            dialog.setContentView(R.layout.private_dialog_base);
            // The dialog closes only through its Yes or No buttons or back.
            dialog.setCanceledOnTouchOutside(false);

            TextView txtMessage = dialog.findViewById(R.id.base_message);
            Button btnYes = dialog.findViewById(R.id.base_yes);
            Button btnNo = dialog.findViewById(R.id.base_no);

            txtMessage.setText(getString(R.string.dialog_more));
            dialog.show();

            btnYes.setOnClickListener(v1 -> {
                // The target address comes from the string resource base_link, not from the
                // database.
                String link = getString(R.string.base_link);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(link));

                // The isShowing guard avoids cancelling a dialog that is already gone; it is
                // closed before the intent starts so it is not left open on return.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                startActivity(i);
            });

            btnNo.setOnClickListener(v12 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });

        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    public void rate(View v) {
        if (base.isConnected()) {

            final Dialog dialog = new Dialog(ESettingsActivity.this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);

            TextView txtMessage = dialog.findViewById(R.id.base_message);
            Button btnYes = dialog.findViewById(R.id.base_yes);
            Button btnNo = dialog.findViewById(R.id.base_no);

            txtMessage.setText(getString(R.string.dialog_rate));
            dialog.show();

            btnYes.setOnClickListener(v1 -> {
                // The store listing address is built from the running app's own package name.
                String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(link));

                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                startActivity(i);
            });

            btnNo.setOnClickListener(v13 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });

        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }


    /**
     * Unlike the other actions this one opens an in-app screen, yet still requires a connection;
     * offline it uses the long message variant.
     */
    public void Social(View v) {
        if (base.isConnected()) {
            Intent i = new Intent(ESettingsActivity.this, HSocialActivity.class);
            startActivity(i);

        } else {
            base.longMessage(getResources().getString(R.string.base_net));
        }
    }

    public void privacy(View v) {
        if (base.isConnected()) {

            final Dialog dialog = new Dialog(ESettingsActivity.this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);

            TextView txtMessage = dialog.findViewById(R.id.base_message);
            Button btnYes = dialog.findViewById(R.id.base_yes);
            Button btnNo = dialog.findViewById(R.id.base_no);

            txtMessage.setText(getString(R.string.dialog_privacy));
            dialog.show();

            // Yes closes the confirm dialog before showing the wait dialog, so only one of the two
            // is on screen at a time.
            btnYes.setOnClickListener(v1 -> {

                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                wait_dialog.show();

                FirebaseDatabase.getInstance().getReference().child("Applications Links").child(FIRE_KID_PRIVACY)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) { //Retrieving data
                                    // exists() has already confirmed a value is present; its
                                    // string form is parsed as a URI and handed to whatever app
                                    // handles ACTION_VIEW.
                                    String link = Objects.requireNonNull(snapshot.getValue()).toString();
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(link));

                                    if (wait_dialog.isShowing()) {
                                        wait_dialog.cancel();
                                    }

                                    startActivity(i);
                                } else {
                                    // Missing node: the wait ends and a short data message appears
                                    // instead of opening anything.
                                    if (wait_dialog.isShowing()) {
                                        wait_dialog.cancel();
                                    }

                                    base.shortMessage(getString(R.string.base_data));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                // A failed or denied read only cancels the wait and logs the
                                // error; the user sees no message.
                                if (wait_dialog.isShowing()) {
                                    wait_dialog.cancel();
                                }

                                Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                            }
                        });
            });

            btnNo.setOnClickListener(v12 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });

        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    public void app(View v) {
        if (base.isConnected()) {

            final Dialog dialog = new Dialog(ESettingsActivity.this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);

            TextView txtMessage = dialog.findViewById(R.id.base_message);
            Button btnYes = dialog.findViewById(R.id.base_yes);
            Button btnNo = dialog.findViewById(R.id.base_no);

            // Same confirm text as sug; the two actions differ only in the subject and body of the
            // draft.
            txtMessage.setText(getString(R.string.dialog_email));
            dialog.show();

            btnYes.setOnClickListener(v1 -> {

                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                wait_dialog.show();

                FirebaseDatabase.getInstance().getReference().child("Applications Links").child(FIRE_KID_MAIL)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                if (snapshot.exists()) { //Retrieving data

                                    String email = Objects.requireNonNull(snapshot.getValue()).toString();

                                    String subject = getString(R.string.settings_want_app_sub);
                                    // The body is assembled from string resources in a fixed
                                    // order, separated by blank lines and framed by base_divider
                                    // lines, ending with the app name.
                                    String message = getString(R.string.settings_message0) + "\n"
                                            + getString(R.string.settings_message1) + "\n\n"
                                            + getString(R.string.settings_message22) + "\n\n"
                                            + getString(R.string.settings_message33) + "\n\n"
                                            + getString(R.string.settings_message44) + "\n\n"
                                            + getString(R.string.settings_message55) + "\n\n"
                                            + getString(R.string.base_divider) + "\n" + getString(R.string.settings_message7) + "\n"
                                            + getString(R.string.settings_message8) + "\n\n"
                                            + getString(R.string.settings_message9) + "\n\n"
                                            + getString(R.string.settings_message10) + "\n\n"
                                            + getString(R.string.base_divider) + "\n" + getString(R.string.app_name) + "\n"
                                            + getString(R.string.base_divider);

                                    // ACTION_SENDTO with a mailto URI limits handlers to mail
                                    // apps; the address also goes into EXTRA_EMAIL for apps that
                                    // read that extra.
                                    Intent i = new Intent(Intent.ACTION_SENDTO);
                                    i.setData(Uri.parse("mailto:" + email));
                                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    i.putExtra(Intent.EXTRA_TEXT, message);

                                    if (wait_dialog.isShowing()) {
                                        wait_dialog.cancel();
                                    }

                                    // A chooser titled with settings_mail lets the user pick the
                                    // mail app each time.
                                    startActivity(Intent.createChooser(i, getString(R.string.settings_mail)));
                                } else {
                                    if (wait_dialog.isShowing()) {
                                        wait_dialog.cancel();
                                    }

                                    base.shortMessage(getString(R.string.base_data));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                if (wait_dialog.isShowing()) {
                                    wait_dialog.cancel();
                                }

                                Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                            }
                        });
            });

            btnNo.setOnClickListener(v12 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });

        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    public void sug(View v) {
        if (base.isConnected()) {

            final Dialog dialog = new Dialog(ESettingsActivity.this);
            dialog.setContentView(R.layout.private_dialog_base);
            dialog.setCanceledOnTouchOutside(false);

            TextView txtMessage = dialog.findViewById(R.id.base_message);
            Button btnYes = dialog.findViewById(R.id.base_yes);
            Button btnNo = dialog.findViewById(R.id.base_no);

            txtMessage.setText(getString(R.string.dialog_email));
            dialog.show();

            btnYes.setOnClickListener(v1 -> {

                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                wait_dialog.show();

                FirebaseDatabase.getInstance().getReference().child("Applications Links").child(FIRE_KID_MAIL)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) { //Retrieving data
                                    String email = Objects.requireNonNull(snapshot.getValue()).toString();
                                    // The subject is just the app name and the body a single
                                    // resource string, unlike the longer template in app.
                                    String subject = getString(R.string.app_name);
                                    String message = getString(R.string.settings_sug_mess);

                                    Intent i = new Intent(Intent.ACTION_SENDTO);
                                    i.setData(Uri.parse("mailto:" + email));
                                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                                    i.putExtra(Intent.EXTRA_SUBJECT, subject);
                                    i.putExtra(Intent.EXTRA_TEXT, message);

                                    if (wait_dialog.isShowing()) {
                                        wait_dialog.cancel();
                                    }

                                    startActivity(Intent.createChooser(i, getString(R.string.settings_mail)));
                                } else {
                                    if (wait_dialog.isShowing()) {
                                        wait_dialog.cancel();
                                    }

                                    base.shortMessage(getString(R.string.base_data));
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                if (wait_dialog.isShowing()) {
                                    wait_dialog.cancel();
                                }

                                Log.d(SETTINGS_ACTIVITY_TAG, error.getMessage());
                            }
                        });
            });

            btnNo.setOnClickListener(v12 -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });

        } else {
            base.shortMessage(getString(R.string.base_net));
        }
    }

    public void settingsBack(View v) {
        // The on-screen back button goes through onBackPressed, so it takes part in the same ad
        // counter logic as the system back key.
        onBackPressed();
    }
}
