/*
 * Lists the titles stored in one database table chosen by the launching intent, and lets the user
 * add, rename, delete or open each entry. onCreate builds the table name, shows a one-time hint
 * dialog, sets up a shared input dialog and loads the list. loadData rebuilds the adapter after
 * every change and on resume. One dialog serves both adding and renaming, so each flow rebinds its
 * buttons before use. Interstitial ads are loaded according to a stored consent state and reloaded
 * after each dismissal; they are shown on every fifth back press, when the dialog's back button is
 * used, and after deletes.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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

public class KNotesTitlesActivity extends AppCompatActivity {

    /**
     * Preference keys in "Self_Information" that record whether the first-run hint for each
     * section has already been shown.
     */
    private final static String FIRST_VAR_NOTES = "Notes_First";
    private final static String FIRST_VAR_GRAMMARS = "Grammars_First";
    private final static String FIRST_VAR_EXPLANATIONS = "Explanations_First";
    private final static String NOTES_TITLES_TAG = "NOTES_TITLES_TAG";
    /**
     * Extra keys that carry the tapped row's position and the table name to LNoteActivity.
     */
    public final static String MY_EXTRA_POSI = "posi";
    public final static String MY_EXTRA_TIBS = "tibs";
    /**
     * Table name built as "title_" plus the "title2" extra, so "Notes" gives "title_Notes"; every
     * db call on this screen uses it.
     */
    private String table;
    private MyBaseClass baseClass;
    private MyDataBase db;
    private ListView list;
    /**
     * One dialog reused by the add and rename flows; each flow replaces its button listeners when
     * it opens it.
     */
    private Dialog insertDialog;

    private EditText dialog_edit;
    private Button dialog_Btn, dialog_Back;
    private InputMethodManager imm;

    /**
     * Holds a loaded ad until it is shown; it is null while none is ready, which
     * showInterstitialAd checks.
     */
    private InterstitialAd MyInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        (getWindow().getDecorView()).setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.k_notes_titles_activity);


        Bundle b = getIntent().getExtras();
        // requireNonNull makes a launch without extras fail here rather than at a later use.
        table = "title_" + Objects.requireNonNull(b).getString("title2");

        String title = b.getString("title2");

        // Only these three titles get a first-run hint; any other title goes straight on to
        // building the list.
        switch (title) {
            case "Notes":
                SharedPreferences sharedPreferences = getSharedPreferences("Self_Information", MODE_PRIVATE);
                // The flag defaults to true, so the hint appears on the first visit. It is cleared
                // right after show(), so later visits skip it even if the dialog was never
                // confirmed.
                if (sharedPreferences.getBoolean(FIRST_VAR_NOTES, true)) {
                    new AlertDialog.Builder(this).setMessage(getString(R.string.title_Notes_message) + "\n\n" + getString(R.string.title_input)).setTitle(getString(R.string.title_dialog_title)).setIcon(R.drawable.notification_large_icon).setPositiveButton(R.string.base_yes, (arg0, arg1) -> {
                    }).show();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(FIRST_VAR_NOTES, false);
                    editor.apply();
                }
                break;
            case "Grammars":
                SharedPreferences sharedPreferences1 = getSharedPreferences("Self_Information", MODE_PRIVATE);
                if (sharedPreferences1.getBoolean(FIRST_VAR_GRAMMARS, true)) {
                    new AlertDialog.Builder(this).setMessage(getString(R.string.title_Grammars_message) + "\n\n" + getString(R.string.title_input)).setTitle(getString(R.string.title_dialog_title)).setIcon(R.drawable.notification_large_icon).setPositiveButton(R.string.base_yes, (arg0, arg1) -> {
                    }).show();
                    SharedPreferences.Editor editor = sharedPreferences1.edit();
                    editor.putBoolean(FIRST_VAR_GRAMMARS, false);
                    editor.apply();
                }
                break;
            case "Explanations":
                SharedPreferences sharedPreferences2 = getSharedPreferences("Self_Information", MODE_PRIVATE);
                if (sharedPreferences2.getBoolean(FIRST_VAR_EXPLANATIONS, true)) {
                    new AlertDialog.Builder(this).setMessage(getString(R.string.title_Explanations_message) + "\n\n" + getString(R.string.title_input)).setTitle(getString(R.string.title_dialog_title)).setIcon(R.drawable.notification_large_icon).setPositiveButton(R.string.base_yes, (arg0, arg1) -> {
                    }).show();
                    SharedPreferences.Editor editor = sharedPreferences2.edit();
                    editor.putBoolean(FIRST_VAR_EXPLANATIONS, false);
                    editor.apply();
                }
                break;
        }

        list = findViewById(R.id.gram_list);
        baseClass = new MyBaseClass(this.getApplicationContext());
        db = new MyDataBase(this);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        insertDialog = new Dialog(this);
        insertDialog.setContentView(R.layout.private_app_dialog_title);
        dialog_Btn = insertDialog.findViewById(R.id.dialog_tit_btn);
        dialog_Back = insertDialog.findViewById(R.id.dialog_tit_btn_back);
        dialog_edit = insertDialog.findViewById(R.id.dialog_tit_edit);

        // Cancelling clears the field, so a rename's prefilled title does not carry over into the
        // next add.
        insertDialog.setOnCancelListener(dialog -> dialog_edit.setText(""));
        insertDialog.setOnShowListener(dialog -> {
            dialog_edit.requestFocus();
            // Puts the cursor after any prefilled text before asking for the keyboard; for "Verbs"
            // the selection goes to index 5.
            dialog_edit.setSelection(dialog_edit.getText().toString().length());
            imm.showSoftInput(dialog_edit, InputMethodManager.SHOW_IMPLICIT);
        });

        loadData();


        // The first ad loads only after the SDK finishes initializing. Consent 0 or 1 requests
        // personalized ads, 2 or 3 requests non-personalized ones, and any other stored value
        // loads nothing.
        MobileAds.initialize(this, initializationStatus -> {
            int consentState = getAdMobEUConsentState();
            if (consentState == 0 || consentState == 1) {
                createPersonalizedInterstitialAd();
            } else if (consentState == 2 || consentState == 3) {
                createNonPersonalizedInterstitialAd();
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences sharedPreferences2 = getSharedPreferences("Self_Database", MODE_PRIVATE);
        // The counter defaults to 1 here, and an ad is shown when it is a multiple of 5;
        // replaceAdsNum then advances it. A stored 4 shows nothing and becomes 5, so the next back
        // press shows an ad.
        int NumberOfTimes = sharedPreferences2.getInt("Show Ad num", 1);
        if (NumberOfTimes % 5 == 0) {
            showInterstitialAd();
        }
        replaceAdsNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        (getWindow().getDecorView()).setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // LNoteActivity may have saved a new description meanwhile; rename and delete pass it on.
        loadData();
    }

    private void loadData() {
        // Titles and descriptions come back as two lists matched by index; the adapter, rename and
        // delete all rely on the same position in both.
        ArrayList<String> titles_array = db.getData(table, "titles");
        ArrayList<String> descs_array = db.getData(table, "descs");
        GramAdapterClass gac = new GramAdapterClass(titles_array, descs_array);
        list.setAdapter(gac);
    }

    private int getAdMobEUConsentState() {
        SharedPreferences preferences = getSharedPreferences("Self_Database", MODE_PRIVATE);
        // A missing consent value reads as 0, which the callers treat as personalized.
        return preferences.getInt("EU Consent", 0);
    }

    private void replaceAdsNum() {
        SharedPreferences sharedPreferences2 = getSharedPreferences("Self_Database", MODE_PRIVATE);
        int NumberOfTimes = sharedPreferences2.getInt("Show Ad num", 0);
        NumberOfTimes++;
        // From 99 the count becomes 1 instead of 100, so ads fall on 5, 10, … 95 in each cycle.
        if (NumberOfTimes >= 100) {
            NumberOfTimes = 1;
        }
        SharedPreferences.Editor editor = sharedPreferences2.edit();
        editor.putInt("Show Ad num", NumberOfTimes);
        editor.apply();
    }

    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks AdMob for non-personalized ads.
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

    private void loadInterstitialAd(AdRequest adRequest) {
        // Loading is asynchronous, and the callbacks below fill or clear MyInterstitialAd; a show
        // attempt before loading finishes only logs.
        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                MyInterstitialAd = interstitialAd;
                Log.i(NOTES_TITLES_TAG, "Interstitial ad is loaded");
                MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(NOTES_TITLES_TAG, "Interstitial ad was dismissed.");
                        // Each dismissal starts loading the next ad under the current consent, so
                        // one is ready for the next trigger.
                        int consentState = getAdMobEUConsentState();
                        if (consentState == 0 || consentState == 1) {
                            createPersonalizedInterstitialAd();
                        } else if (consentState == 2 || consentState == 3) {
                            createNonPersonalizedInterstitialAd();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Log.d(NOTES_TITLES_TAG, "Interstitial ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared once shown so the same ad can't be shown twice; this class loads
                        // a new one only after dismissal.
                        MyInterstitialAd = null;
                        Log.d(NOTES_TITLES_TAG, "Interstitial ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(NOTES_TITLES_TAG, "Interstitial ad failed load");
                Log.i(NOTES_TITLES_TAG, loadAdError.getMessage());
                // This class loads again only after a dismissal, so later show calls just log
                // until some load succeeds.
                MyInterstitialAd = null;

            }
        });

    }

    public void showInterstitialAd() {
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(KNotesTitlesActivity.this);
        } else {
            Log.d(NOTES_TITLES_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    public void grammarAdd(View view) {
        // Rebinds both dialog buttons to the add behavior, replacing any listeners a previous
        // rename left on them.
        insertDialog.show();
        dialog_Btn.setOnClickListener(v -> {
            String title;
            // Blank or whitespace-only input is rejected, but the stored title keeps its untrimmed
            // text.
            if (!dialog_edit.getText().toString().trim().isEmpty()) {
                title = dialog_edit.getText().toString();
                // The insert goes ahead only when isTitleExist returns true; false shows the
                // already-exists message.
                if (db.isTitleExist(table, title)) {
                    // New entries start with a single-space description.
                    if (db.insertNote(table, title, " ")) {
                        dialog_edit.setText("");
                        insertDialog.cancel();
                        baseClass.longMessage(getString(R.string.base_done));
                        loadData();
                    } else baseClass.longMessage(getString(R.string.base_error_unknown1) + "\n" + getString(R.string.base_error_unknown2));
                } else baseClass.longMessage(getString(R.string.gram_exist_value1) + "\n" + getString(R.string.gram_exist_value2));
            } else baseClass.longMessage(getString(R.string.base_write_first));
        });
        dialog_Back.setOnClickListener(v -> {
            insertDialog.cancel();
            // Leaving the dialog triggers an ad on its own, independent of the back-press counter.
            showInterstitialAd();
        });
    }

    public void grammarBack(View view) {
        // Goes through onBackPressed, so the layout's back button also advances the ad counter.
        onBackPressed();
    }

    /**
     * Adapter over the two parallel lists; getCount uses the titles list, so the descriptions list
     * must be at least as long.
     */
    private class GramAdapterClass extends BaseAdapter {
        final ArrayList<String> titles_array;
        final ArrayList<String> descs_array;

        GramAdapterClass(ArrayList<String> titles_array, ArrayList<String> descs_array) {
            this.titles_array = titles_array;
            this.descs_array = descs_array;
        }

        @Override
        public int getCount() {
            return titles_array.size();
        }

        @Override
        public Object getItem(int position) {
            return titles_array.get(position);
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row gets
            // fresh listeners bound to its own position.
            @SuppressLint("ViewHolder") View itemView = getLayoutInflater().inflate(R.layout.private_item_title, null);
            Button grammar_txt = itemView.findViewById(R.id.item_title_txt);
            Button grammar_edit = itemView.findViewById(R.id.item_title_edit);
            Button grammar_delete = itemView.findViewById(R.id.item_title_delete);

            grammar_txt.setText(titles_array.get(position));

            grammar_txt.setOnClickListener(v -> {
                Intent intent = new Intent(getApplicationContext(), LNoteActivity.class);
                // LNoteActivity receives the index in the order getData returned, plus the table
                // name, rather than the title itself.
                intent.putExtra(MY_EXTRA_POSI, position);
                intent.putExtra(MY_EXTRA_TIBS, table);
                startActivity(intent);
            });

            grammar_edit.setOnClickListener(v -> {

                // The old title and description are captured when edit is tapped; the update finds
                // the row by the old title.
                String title = titles_array.get(position);
                String description = descs_array.get(position);
                dialog_edit.setText(title);
                insertDialog.show();
                dialog_Btn.setOnClickListener(v1 -> {
                    String pass;
                    if (!dialog_edit.getText().toString().trim().isEmpty()) {
                        pass = dialog_edit.getText().toString();
                        // Submitting the unchanged title closes the dialog with a no-change
                        // message and leaves the database untouched.
                        if (!pass.equals(title)) {
                            // As with adding, a true result from isTitleExist lets the rename go
                            // through, and false reports a duplicate.
                            if (db.isTitleExist(table, pass)) {
                                if (db.updateNote(table, title, pass, description)) {
                                    dialog_edit.setText("");
                                    insertDialog.cancel();
                                    loadData();
                                    baseClass.longMessage(getString(R.string.base_done));
                                } else baseClass.longMessage(getString(R.string.base_error_unknown1) + "\n" + getString(R.string.base_error_unknown2));
                            } else baseClass.longMessage(getString(R.string.gram_exist_value1) + "\n" + getString(R.string.gram_exist_value2));
                        } else {
                            insertDialog.cancel();
                            baseClass.longMessage(getString(R.string.base_no_change));
                        }
                    } else baseClass.longMessage(getString(R.string.base_write_first));
                });

                dialog_Back.setOnClickListener(v1 -> {
                    insertDialog.cancel();
                    showInterstitialAd();
                });

            });

            // Deletion asks for confirmation first; both a successful delete and choosing No show
            // an interstitial if one is ready.
            grammar_delete.setOnClickListener(v -> new AlertDialog.Builder(KNotesTitlesActivity.this).setMessage(R.string.base_delete_message).setTitle(R.string.base_delete_title).setIcon(R.drawable.notification_large_icon).setPositiveButton(R.string.base_yes, (arg0, arg1) -> {
                String title = titles_array.get(position);
                String description = descs_array.get(position);
                // The row is matched by both its title and its description.
                if (db.deleteNote(table, title, description)) {
                    loadData();
                    baseClass.longMessage(getString(R.string.base_done));
                    showInterstitialAd();
                } else baseClass.longMessage(getString(R.string.base_error_unknown1) + "\n" + getString(R.string.base_error_unknown2));
            }).setNegativeButton(R.string.base_no, (arg0, arg1) -> showInterstitialAd()).show());

            return itemView;
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids shift when rows above are deleted.
            return position;
        }

    }

}
