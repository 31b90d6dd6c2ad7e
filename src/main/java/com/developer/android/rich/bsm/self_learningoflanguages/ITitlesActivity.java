/*
 * Shows the titles kept in a database table chosen by the "title" intent extra. The user can add,
 * rename and delete titles through one shared input dialog, and tapping a title opens
 * JListActivity with that title's paired "tibles" value. onCreate builds the table name, shows a
 * one-time help dialog for the three known sections, wires the dialog, fills the list, then
 * initializes ads and loads an interstitial whose personalization follows a stored consent state.
 * Every successful database change calls loadData again, which rebuilds the adapter from two
 * parallel columns. A counter in shared preferences, advanced on each back press, decides when the
 * loaded interstitial is shown.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.Objects;

public class ITitlesActivity extends AppCompatActivity {
    /**
     * Extra key under which a row's "tibles" value, not its visible title, is handed to
     * JListActivity.
     */
    public static final String MY_EXTRA_TABLES_NAME = "tibsName";

    private static final String TITLES_ACTIVITY_TAG = "TITLES_ACTIVITY_TAG";
    /**
     * Keys in the "Self_Information" preferences, one per section, that read true until that
     * section's help dialog has been shown once.
     */
    private static final String FIRST_VAR_VOCABULARY = "Vocabulary_First";
    private static final String FIRST_VAR_SENTENCES = "Sentences_First";
    private static final String FIRST_VAR_OTHER = "Other_First";

    /**
     * Set once in onCreate to "title_" plus the extra; every db call in this class uses it.
     */
    private String table;
    private ListView list;
    /**
     * The same two dialog buttons serve both add and edit, and each opener replaces their click
     * listeners, so the last opener decides what Save and Back do.
     */
    private Button dialog_Btn, dialog_Back;
    private EditText dialog_edit;
    private InputMethodManager imm;
    private MyDataBase db;
    private MyBaseClass baseClass;
    private Dialog insertDialog;
    /**
     * Null until a load succeeds, and set back to null when the ad is shown or a load fails, so
     * each loaded ad is shown at most once.
     */
    private InterstitialAd MyInterstitialAd;

    @SuppressLint("ApplySharedPref")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Not let the view of bars allowed
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Set content
        setContentView(R.layout.i_titles_activity);

        // Get intent extras
        Bundle extras = getIntent().getExtras();

        // The caller must supply extras with a "title" string, because switching on a null String
        // throws NullPointerException.
        Objects.requireNonNull(extras);
        String title = extras.getString("title");
        // For example, the extra "Vocabulary" gives the table name "title_Vocabulary".
        table = "title_" + title;

        // Only "Vocabulary", "Sentences" and "Other" have help text; any other title skips
        // straight to setting up the list.
        switch (title) {
            case "Vocabulary": {
                SharedPreferences sp = getSharedPreferences("Self_Information", MODE_PRIVATE);
                if (sp.getBoolean(FIRST_VAR_VOCABULARY, true)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    String message_dialog = getString(R.string.title_vocab_message) + "\n\n" + getString(R.string.title_group) + "\n\n" + getString(R.string.title_input2);

                    builder.setMessage(message_dialog)
                            .setTitle(getString(R.string.title_dialog_title))
                            .setIcon(R.drawable.notification_large_icon)
                            .setPositiveButton(R.string.base_yes, (dialog, which) -> {
                            });

                    // The flag is stored right after showing, not when Yes is pressed, so leaving
                    // the dialog any other way still stops it from appearing again.
                    builder.create().show();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(FIRST_VAR_VOCABULARY, false);
                    editor.apply();
                }
            }
            break;

            case "Sentences": {
                SharedPreferences sp = getSharedPreferences("Self_Information", MODE_PRIVATE);
                if (sp.getBoolean(FIRST_VAR_SENTENCES, true)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    String message_dialog = getString(R.string.title_sentences_message) + "\n\n" + getString(R.string.title_group) + "\n\n" + getString(R.string.title_input2);

                    builder.setMessage(message_dialog)
                            .setTitle(getString(R.string.title_dialog_title))
                            .setIcon(R.drawable.notification_large_icon)
                            .setPositiveButton(R.string.base_yes, (dialog, which) -> {
                            });

                    builder.create().show();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(FIRST_VAR_SENTENCES, false);
                    editor.apply();
                }
            }
            break;

            case "Other": {
                SharedPreferences sp = getSharedPreferences("Self_Information", MODE_PRIVATE);
                if (sp.getBoolean(FIRST_VAR_OTHER, true)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    String message_dialog = getString(R.string.title_other_message) + "\n\n" + getString(R.string.title_group) + "\n\n" + getString(R.string.title_input2);

                    builder.setMessage(message_dialog)
                            .setTitle(getString(R.string.title_dialog_title))
                            .setIcon(R.drawable.notification_large_icon)
                            .setPositiveButton(R.string.base_yes, (dialog, which) -> {
                            });

                    builder.create().show();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean(FIRST_VAR_OTHER, false);
                    editor.apply();
                }
            }
            break;
        }

        // Titles list
        list = findViewById(R.id.title_list);

        // MyBaseClass initial.
        baseClass = new MyBaseClass(getApplicationContext());

        // MyDataBase object
        db = new MyDataBase(this);

        // InputMethodManager
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // *****************insert new dialog***********************************************************
        // Dialog
        insertDialog = new Dialog(this);
        // One dialog instance is reused for every add and edit, which keeps its text field content
        // between openings unless it is cleared.
        insertDialog.setContentView(R.layout.private_app_dialog_title);

        // Dialog buttons
        dialog_Btn = insertDialog.findViewById(R.id.dialog_tit_btn);
        dialog_Back = insertDialog.findViewById(R.id.dialog_tit_btn_back);

        // Dialog edit text
        dialog_edit = insertDialog.findViewById(R.id.dialog_tit_edit);

        // Dialog on cancel listener
        insertDialog.setOnCancelListener(dialog -> dialog_edit.setText(""));

        // Dialog on show listener
        insertDialog.setOnShowListener(dialog -> {
            dialog_edit.requestFocus();
            // Moves the caret to the end of any prefilled text, so when editing "Colors" it lands
            // after the final "s".
            dialog_edit.setSelection(dialog_edit.getText().toString().length());
            imm.showSoftInput(dialog_edit, InputMethodManager.SHOW_IMPLICIT);
        });

        // **************Show list**************************************************
        loadData();
        //****************************************************

        // Mobile ads initialize
        MobileAds.initialize(this, initializationStatus -> {

            // Stored consent states 0 and 1 load personalized ads, 2 and 3 non-personalized ones
            int eu_or_notEU = getAdMobEUConsentState();
            // A stored value outside 0 to 3 matches no case, so no interstitial is loaded and
            // showInterstitialAd only logs.
            switch (eu_or_notEU) {
                case 2:
                case 3:
                    createNonPersonalizedInterstitialAd();
                    break;

                case 0:
                case 1:
                    createPersonalizedInterstitialAd();
                    break;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reads the count before replaceAdsNum advances it. On a first run the key is missing, so
        // this reads 1 while replaceAdsNum reads 0 and stores 1. The sixth back press reads 5 and
        // shows the ad, and then every fifth press does the same.
        int adsNum = getSharedPreferences("Self_Database", MODE_PRIVATE).getInt("Show Ad num", 1);
        if (adsNum % 5 == 0) showInterstitialAd();
        replaceAdsNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Not let the view of bars allowed
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Method to fill the list
     */
    private void loadData() {
        ArrayList<String> titles = db.getData(table, "titles");
        ArrayList<String> tibles = db.getData(table, "tibles");

        MyAdapterClass mac = new MyAdapterClass(titles, tibles);

        list.setAdapter(mac);
    }

    /**
     * A missing key returns 0, which takes the personalized branch.
     */
    private int getAdMobEUConsentState() {
        return getSharedPreferences("Self_Database", MODE_PRIVATE).getInt("EU Consent", 0);
    }

    /**
     * Increments the shared counter and wraps it, so a stored 99 becomes 100 and is saved as 1,
     * keeping the value between 1 and 99.
     */
    private void replaceAdsNum() {
        SharedPreferences sharedPreferences = getSharedPreferences("Self_Database", MODE_PRIVATE);
        int adsNum = sharedPreferences.getInt("Show Ad num", 0) + 1;
        if (adsNum >= 100) adsNum = 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Show Ad num", adsNum);
        editor.apply();
    }

    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // The AdMob "npa" network extra set to "1" marks the request as non-personalized.
        extras.putString("npa", "1");
        return extras;
    }

    private void createPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loadInterstitialAd(adRequest);
    }

    private void createNonPersonalizedInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, getBundleAds())
                .build();
        loadInterstitialAd(adRequest);
    }

    private void loadInterstitialAd(AdRequest adRequest) {
        // The ad unit id comes from a string resource. The result arrives asynchronously in one of
        // the two callbacks below.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The MyInterstitialAd reference will be null until
                        // an ad is loaded.
                        MyInterstitialAd = interstitialAd;
                        Log.i(TITLES_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(TITLES_ACTIVITY_TAG, "Interstitial ad was dismissed.");

                                // After dismissal a fresh ad is requested under the same consent
                                // rule, so a later showInterstitialAd call has something to show.
                                switch (getAdMobEUConsentState()) {
                                    case 2:
                                    case 3:
                                        createNonPersonalizedInterstitialAd();
                                        break;

                                    case 0:
                                    case 1:
                                        createPersonalizedInterstitialAd();
                                        break;
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(TITLES_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                MyInterstitialAd = null;
                                Log.d(TITLES_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(TITLES_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(TITLES_ACTIVITY_TAG, loadAdError.getMessage());
                        // No retry happens here, so after a failed load nothing is shown until the
                        // activity is created again.
                        MyInterstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd() {
        // When no ad has loaded yet, the request to show is dropped rather than queued.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(this);
        } else {
            Log.d(TITLES_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Method to respond to add clicks
     */
    @SuppressLint("ApplySharedPref")
    public void titleAdd(View v) {
        // Opens the dialog and then installs the add behaviour on its buttons, replacing any
        // listeners left by an earlier edit.
        insertDialog.show();

        // Insert new data
        dialog_Btn.setOnClickListener(view -> {
            // Whitespace-only input is rejected, but the text saved below keeps its original
            // leading and trailing spaces.
            if (!dialog_edit.getText().toString().trim().isEmpty()) {
                String sentence = dialog_edit.getText().toString();
                // The paired "tibles" value for the new title is derived by the database helper
                // from the entered text.
                String tible = db.getTibsName(sentence);

                // On failure the dialog stays open with the text intact so the user can retry; on
                // success it is cleared, closed and the list reloaded.
                if (db.insertTitle(table, sentence, tible)) {
                    dialog_edit.setText("");
                    insertDialog.cancel();
                    baseClass.longMessage(getString(R.string.base_done));
                    loadData();

                } else {
                    baseClass.longMessage(getString(R.string.base_error_unknown1) + "\n" + getString(R.string.base_error_unknown2));
                }

            } else {
                baseClass.longMessage(getString(R.string.base_write_first));
            }
        });

        dialog_Back.setOnClickListener(view -> insertDialog.cancel());
    }

    /**
     * Method to respond to back clicks
     */
    public void titleBack(View v) {
        // Routes the on-screen back button through onBackPressed so the ad counter logic runs
        // exactly as for the system back key.
        onBackPressed();
    }

    /**
     * MyAdapterCLass inner class
     */
    @SuppressLint("ViewHolder")
    private class MyAdapterClass extends BaseAdapter {
        /**
         * Parallel lists: index i of tibles_array belongs to index i of titles_array, so both must
         * have the same length.
         */
        final ArrayList<String> titles_array;
        final ArrayList<String> tibles_array;

        MyAdapterClass(ArrayList<String> titles_array, ArrayList<String> tibles_array) {
            this.titles_array = titles_array;
            this.tibles_array = tibles_array;
        }

        @Override
        public int getCount() {
            return titles_array.size();
        }

        @Override
        public Object getItem(int position) {
            return titles_array.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are only positions, so they change whenever loadData rebuilds the list.
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so no row view is reused.
            View view = getLayoutInflater().inflate(R.layout.private_item_title, null);

            // All buttons
            Button item_title_txt = view.findViewById(R.id.item_title_txt);
            Button item_title_edit = view.findViewById(R.id.item_title_edit);
            Button item_title_delete = view.findViewById(R.id.item_title_delete);

            // Set title to the item
            item_title_txt.setText(titles_array.get(position));

            // Set onClick listener to button
            item_title_txt.setOnClickListener(view1 -> {
                Intent i = new Intent(getApplicationContext(), JListActivity.class);
                // Passes the paired "tibles" value of the tapped row to the next screen.
                i.putExtra(MY_EXTRA_TABLES_NAME, tibles_array.get(position));
                startActivity(i);
            });

            // Edit button to edit the title
            item_title_edit.setOnClickListener(view12 -> {
                // Both values are captured when the edit button is clicked; the old title and its
                // tible tell updateTitle which row to change.
                String title = titles_array.get(position);
                String tible = tibles_array.get(position);

                // The dialog is prefilled with the current title, and the show listener then puts
                // the caret at its end.
                dialog_edit.setText(title);
                insertDialog.show();

                dialog_Btn.setOnClickListener(view13 -> {
                    if (!dialog_edit.getText().toString().trim().isEmpty()) {
                        String newTitle = dialog_edit.getText().toString();

                        // Unchanged text closes the dialog with a no-change message and makes no
                        // database call.
                        if (!newTitle.equals(title)) {
                            if (db.updateTitle(table, title, newTitle, tible)) {
                                dialog_edit.setText("");
                                insertDialog.cancel();
                                loadData();
                                baseClass.longMessage(getString(R.string.base_done));

                            } else {
                                baseClass.longMessage(getString(R.string.base_error_unknown1) + "\n" + getString(R.string.base_error_unknown2));
                            }

                        } else {
                            insertDialog.cancel();
                            baseClass.longMessage(getString(R.string.base_no_change));
                        }

                    } else {
                        baseClass.longMessage(getString(R.string.base_write_first));
                    }
                });

                // Unlike the add path, going back from an edit also tries to show the
                // interstitial.
                dialog_Back.setOnClickListener(view14 -> {
                    insertDialog.cancel();
                    showInterstitialAd();
                });
            });

            // Delete button to delete the title
            item_title_delete.setOnClickListener(view13 -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ITitlesActivity.this);

                        builder.setMessage(R.string.base_delete_message)
                                .setTitle(R.string.base_delete_title)
                                .setIcon(R.drawable.notification_large_icon)
                                .setPositiveButton(R.string.base_yes, (dialog, id) -> {
                                    // The row is looked up by position only when deletion is
                                    // confirmed, from the lists this adapter was built with.
                                    String title = titles_array.get(position);
                                    String tible = tibles_array.get(position);
                                    if (db.deleteTitle(table, title, tible)) {
                                        loadData();
                                        baseClass.longMessage(getString(R.string.base_done));
                                    } else {
                                        baseClass.longMessage(getString(R.string.base_error_unknown1) + "\n" + getString(R.string.base_error_unknown2));
                                    }
                                })
                                .setNegativeButton(R.string.base_no, (dialog, id) -> showInterstitialAd());

                        builder.create().show();
                    }
            );

            return view;
        }
    }
}
