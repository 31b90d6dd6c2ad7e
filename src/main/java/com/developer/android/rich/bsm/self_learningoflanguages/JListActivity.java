/*
 * Shows the word pairs stored in one database table as a list. The table is named by an extra of
 * the launching intent, and each row can be spoken aloud, edited, deleted or copied. loadData
 * reads the base and lang columns into two parallel lists for MyListAdapter, and each successful
 * insert, update or delete calls it again to rebuild the list. A single dialog, built once in
 * onCreate, serves both adding and editing, and each opening rebinds its button listeners.
 * Text-to-speech uses the locale picked by the stored position preference, and an interstitial ad
 * loads once the ads SDK is initialized and is shown after some deletes, edit cancels and back
 * presses.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.Objects;

public class JListActivity extends AppCompatActivity {

    /**
     * Tag used by every ad-related log line in this activity.
     */
    public static final String LIST_ACTIVITY_TAG = "LIST_ACTIVITY_TAG";
    private ListView listView;
    /**
     * Table name taken from the intent extras; every database call in this activity reads and
     * writes this table.
     */
    private String table;
    /**
     * Read once in onCreate to choose the speech language; listSound and the row speech button
     * read the preference again on each click.
     */
    private int position;
    private TextToSpeech speech;
    private MyBaseClass baseClass;
    private MyDataBase db;
    /**
     * Shared by the add path and every row's edit path, so whichever opened it last owns the
     * listeners on dialogBTN and dialogBack.
     */
    private Dialog dialog;
    private EditText baseEdit, langEdit;
    private Button dialogBTN, dialogBack;
    private InputMethodManager imm;
    /**
     * Stays null until a load succeeds, and becomes null again once the ad has been shown or a
     * load fails.
     */
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.j_list_activity);
        Bundle extras = getIntent().getExtras();
        // Throws NullPointerException when the intent carries no extras, so the activity cannot
        // start without them.
        Objects.requireNonNull(extras);
        table = extras.getString(ITitlesActivity.MY_EXTRA_TABLES_NAME);
        position = getSharedPreferences("Self_Database",
                Context.MODE_PRIVATE).getInt("position", 0);
        baseClass = new MyBaseClass(getApplicationContext());
        listView = findViewById(R.id.list_list);
        // Sets the language only on a status other than ERROR; on ERROR a message is shown and no
        // language is set here.
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(baseClass.getLocale(position));
            } else {
                baseClass.shortMessage(getString(R.string.base_speech_error1) + "\n" + getString(R.string.base_speech_error2));
            }
        });
        // The rate defaults to 0.8 when the preference is unset and is applied right after the
        // engine is constructed.
        float speed = getSharedPreferences("Self_Database",
                Context.MODE_PRIVATE).getFloat("sound_speed", 0.8f);
        speech.setSpeechRate(speed);
        db = new MyDataBase(this);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.private_app_dialog_list);
        baseEdit = dialog.findViewById(R.id.dialog_list_base);
        langEdit = dialog.findViewById(R.id.dialog_list_lang);
        dialogBTN = dialog.findViewById(R.id.dialog_list_btn);
        dialogBack = dialog.findViewById(R.id.dialog_list_btn_back);
        // Clears both fields so the next add opens empty; the save and back paths below also close
        // the dialog with cancel.
        dialog.setOnCancelListener(dialogInterface -> {
            baseEdit.setText(""); // Clearing the edit text after the dialog is canceled
            langEdit.setText(""); // Clearing the edit text after the dialog is canceled
        });
        // On each showing, focus moves to the lang field with the cursor after any prefilled text,
        // as in the edit case, and the soft keyboard is requested.
        dialog.setOnShowListener(dialogInterface -> {
            langEdit.requestFocus();
            langEdit.setSelection(langEdit.getText().toString().length());
            imm.showSoftInput(langEdit, InputMethodManager.SHOW_IMPLICIT);
        });
        loadData();

        // AdMob integration
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, initializationStatus -> {
            // Consent value 0 or 1 leads to a plain ad request and 2 or 3 to a request with the
            // npa extra; any other value loads no ad.
            int adMobEUState = getAdMobEUConsentState();
            switch (adMobEUState)
            {
                case 0:
                case 1:
                    // You can request ads and initialize the SDK
                    createPersonalizedInterstitialAd();
                    break;
                case 2:
                case 3:
                    // You can request ads
                    createNonPersonalizedInterstitialAd();
                    break;
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops speech that is still playing when the user leaves.
        if (speech.isSpeaking()) {
            speech.stop();
        }
        // AdMob Interstitial Ad
        int ads_num = getSharedPreferences("Self_Database",
                Context.MODE_PRIVATE).getInt("Show Ad num", 1);
        // Reads the counter with default 1 while replaceAdsNum uses default 0. On the first press
        // nothing is stored, so 1 % 5 is not 0 and no ad is shown, then 1 is stored; the press
        // that reads 5 shows the ad and stores 6.
        if (ads_num % 5 == 0) {
            showInterstitialAd();
        }
        replaceAdsNum();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech engine together with the activity.
        speech.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The immersive flags are set again each time the activity resumes, so the navigation bar
        // is hidden again on return.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    private void loadData() {
        MyListAdapter adapter;
        // The two columns are read separately, and the adapter pairs them by index, so both lists
        // must line up row for row.
        ArrayList<String> base_array = db.getData(table, "base");
        ArrayList<String> lang_array = db.getData(table, "lang");
        adapter = new MyListAdapter(base_array, lang_array);
        // A new adapter is built on each call, which is how the list refreshes after inserts,
        // updates and deletes.
        listView.setAdapter(adapter);
    }

    // AdMob
    // Pobieranie stanu zgody przed wyświetleniem reklamy
    private int getAdMobEUConsentState()
    {
        SharedPreferences settings = getSharedPreferences("Self_Database",Context.MODE_PRIVATE);
        return settings.getInt("EU Consent", 0);
    }

    /**
     * Advances the stored counter by one and wraps it: 98 becomes 99, but 99 becomes 100, which is
     * reset to 1, so stored values cycle from 1 to 99.
     */
    private void replaceAdsNum() {
        SharedPreferences settings = getSharedPreferences(
                "Self_Database", Context.MODE_PRIVATE);
        int i = settings.getInt("Show Ad num", 0);
        i++;
        if (i >= 100) {
            i = 1;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("Show Ad num", i);
        editor.apply();
    }

    private Bundle getBundleAds()
    {
        Bundle extras = new Bundle();
        // A value of "1" under "npa" marks the request as non-personalized for the AdMob adapter.
        extras.putString("npa", "1");

        return extras;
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
        // The ad unit id comes from a string resource; the result arrives later in one of the two
        // callbacks below.
        InterstitialAd.load(this, getString(R.string.admob_interstitial),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The MyInterstitialAd reference will be null until
                        // an ad is loaded.
                        MyInterstitialAd = interstitialAd;
                        Log.i(LIST_ACTIVITY_TAG, "Interstitial ad is loaded");

                        // After a dismissal, the next ad is loaded using the same consent switch
                        // as onCreate, so an ad is ready for the next trigger.
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(LIST_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                // Load the next ad
                                int adMobEUState = getAdMobEUConsentState();
                                switch (adMobEUState)
                                {
                                    case 0:
                                    case 1:
                                        // You can request ads and initialize the SDK
                                        createPersonalizedInterstitialAd();
                                        break;
                                    case 2:
                                    case 3:
                                        // You can request ads
                                        createNonPersonalizedInterstitialAd();
                                        break;
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d(LIST_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when MyInterstitialAd started showing on the screen.
                                // Make sure to set your MyInterstitialAd reference to
                                // null so you don't show the ad a second time.
                                MyInterstitialAd = null;
                                Log.d(LIST_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(LIST_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(LIST_ACTIVITY_TAG, loadAdError.getMessage());
                        // After a failed load the reference stays null, so showInterstitialAd only
                        // logs until a later load succeeds.
                        MyInterstitialAd = null;
                    }
                });
    } // End of loading Interstitial Ad method
    // Show Interstitial Ad
    public void showInterstitialAd()
    {
        // Shows the ad only when one is loaded; otherwise the call just logs.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(JListActivity.this);
        } else {
            Log.d(LIST_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    // End of AdMob methods
    public void listAdd(View view) {
        // Opens the shared dialog for a new pair; the listener bound below replaces any edit
        // listener left from a row.
        dialog.show();
        langEdit.requestFocus();
        dialogBTN.setOnClickListener(v1 -> {
            // Trimmed copies are used only to check for empty input; the values saved below keep
            // their surrounding spaces.
            String checkBase = baseEdit.getText().toString().trim();
            String checkLang = langEdit.getText().toString().trim();
            if (!checkBase.isEmpty() && !checkLang.isEmpty()) {
                // Lang text is passed before base text in the insert call.
                boolean inserted = db.insertValue(table, langEdit.getText().toString(), baseEdit.getText().toString());
                if (inserted) {
                    baseClass.shortMessage(getString(R.string.base_done));
                    // Closing through cancel runs the cancel listener, which empties the fields
                    // before the list is reloaded.
                    dialog.cancel();
                    loadData();
                } else {
                    baseClass.longMessage(getString(R.string.base_error_unknown1) + "\n" + getString(R.string.base_error_unknown2));
                }
            } else if (checkLang.isEmpty()) {
                baseClass.longMessage(getString(R.string.list_first_rectangle));
                langEdit.requestFocus();
            } else {
                baseClass.longMessage(getString(R.string.list_second_rectangle));
                baseEdit.requestFocus();
            }
        });
        dialogBack.setOnClickListener(v1 -> dialog.cancel());
    }

    public void listSound(View view) {
        // A local copy of the preference shadows the field, so a changed position setting counts
        // at click time.
        int position = getSharedPreferences("Self_Database", Context.MODE_PRIVATE).getInt("position", 0);
        // The sound screen opens unless getState returns "no" for the current position, in which
        // case a message is shown instead.
        if (!baseClass.getState(position).equals("no")) {
            startActivity(new Intent(this, GSoundActivity.class));
        } else {
            baseClass.longMessage(getString(R.string.base_not_available_speech));
        }
    }

    public void listBack(View view) {
        onBackPressed();
    }

    /**
     * Adapts two parallel lists into rows, with the lang list setting the row count and base
     * entries read by the same index.
     */
    class MyListAdapter extends BaseAdapter {
        final ArrayList<String> base_array;
        final ArrayList<String> lang_array;

        MyListAdapter(ArrayList<String> base_array, ArrayList<String> lang_array) {
            this.base_array = base_array;
            this.lang_array = lang_array;
        }

        @Override
        public int getCount() {
            // Count comes from the lang list; base_array must have at least as many entries or
            // getView throws for the extra rows.
            return lang_array.size();
        }

        @Override
        public Object getItem(int position) {
            return lang_array.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply its position.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row, so the listeners below always capture this row's own
            // text views.
            View view = getLayoutInflater().inflate(R.layout.private_item_list, null);
            Button btnSpeech = view.findViewById(R.id.list_item_btn_speech);
            Button btnEdit = view.findViewById(R.id.list_item_btn_edit);
            Button btnDelete = view.findViewById(R.id.list_item_btn_delete);
            Button btnCopy = view.findViewById(R.id.list_item_btn_copy);
            TextView textBase = view.findViewById(R.id.list_item_text_base);
            TextView textLang = view.findViewById(R.id.list_item_text_lang);
            textBase.setText(base_array.get(position));
            textLang.setText(lang_array.get(position));

            btnSpeech.setOnClickListener(v -> {
                // Stops current speech first, and QUEUE_FLUSH also drops anything queued, so only
                // the tapped word plays.
                if (speech.isSpeaking()) {
                    speech.stop();
                }
                int position1 = getSharedPreferences("Self_Database", Context.MODE_PRIVATE).getInt("position", 0);
                if (!baseClass.getState(position1).equals("no")) {
                    // Speaks the lang text, using the locale's language code as the utterance id.
                    speech.speak(textLang.getText().toString(), TextToSpeech.QUEUE_FLUSH, null, baseClass.getLocale(position1).getLanguage());
                } else {
                    baseClass.longMessage(getString(R.string.base_not_available_speech));
                }
            });

            // Opens the shared dialog, fills it with this row's texts and rebinds its buttons to
            // update this row.
            btnEdit.setOnClickListener(v -> {
                dialog.show();
                langEdit.setText(textLang.getText().toString());
                baseEdit.setText(textBase.getText().toString());
                langEdit.requestFocus();
                dialogBTN.setOnClickListener(v1 -> {
                    String checkBase = baseEdit.getText().toString().trim();
                    String checkLang = langEdit.getText().toString().trim();
                    if (!checkBase.isEmpty() && !checkLang.isEmpty()) {
                        String baseEditString = baseEdit.getText().toString();
                        String langEditString = langEdit.getText().toString();
                        String baseString = textBase.getText().toString();
                        String langString = textLang.getText().toString();
                        // Compares untrimmed text, so a change in leading or trailing spaces alone
                        // still counts as an edit.
                        if (baseEditString.equals(baseString) && langEditString.equals(langString)) {
                            dialog.cancel();
                            baseClass.shortMessage(getString(R.string.base_no_change));
                        } else {
                            dialog.cancel();
                            // Passes the row's current lang text first, then the new lang and base
                            // values.
                            boolean updated = db.updateValue(table, textLang.getText().toString(), langEdit.getText().toString(), baseEdit.getText().toString());
                            if (updated) {
                                loadData();
                                baseClass.shortMessage(getString(R.string.base_done));
                            } else {
                                baseClass.longMessage(getString(R.string.base_error_unknown1) + "\n" + getString(R.string.base_error_unknown2));
                            }
                        }
                    } else if (checkLang.isEmpty()) {
                        baseClass.longMessage(getString(R.string.list_first_rectangle));
                        langEdit.requestFocus();
                    } else {
                        baseClass.longMessage(getString(R.string.list_second_rectangle));
                        baseEdit.requestFocus();
                    }
                });
                // Leaving the edit dialog with back also tries to show an interstitial ad.
                dialogBack.setOnClickListener(v1 -> {
                    dialog.cancel();
                    // AdMob Interstitial Ad
                    showInterstitialAd();
                });
            });

            // Asks for confirmation. Yes deletes by the row's lang and base text, reloads the list
            // and tries an ad; no only tries an ad.
            btnDelete.setOnClickListener(v -> new AlertDialog.Builder(JListActivity.this)
                    .setMessage(R.string.base_delete_message)
                    .setTitle(getString(R.string.base_delete_title))
                    .setIcon(R.drawable.notification_large_icon)
                    .setPositiveButton(R.string.base_yes, (dialogInterface, i) -> {
                        boolean delete = db.deleteValue(table, textLang.getText().toString(),
                                textBase.getText().toString());
                        if (delete) {
                            loadData();
                            baseClass.shortMessage(getString(R.string.base_done));
                            // AdMob Interstitial Ad
                            showInterstitialAd();
                        } else {
                            baseClass.longMessage(getString(R.string.base_error_unknown1) + "\n" +
                                    getString(R.string.base_error_unknown2));
                        }
                    }).setNegativeButton(R.string.base_no, (dialogInterface, i) ->
                            // AdMob Interstitial Ad
                            showInterstitialAd()).show());
            btnCopy.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // The clip is labelled with the app name and holds the lang text, a blank line and
                // then the base text.
                ClipData clipData = ClipData.newPlainText(getString(R.string.app_name),
                        textLang.getText().toString() + "\n\n" + textBase.getText().toString());
                clipboard.setPrimaryClip(clipData);
                baseClass.shortMessage(getString(R.string.base_done_copy));
            });

            return view;
        }
    }
}
