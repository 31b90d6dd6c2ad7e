/*
 * Shows one note from a database table and lets the user switch between a read-only TextView and
 * an EditText to change it, copy it or hear it read aloud. onCreate reads the table name and row
 * index from the intent extras and loads that row's title and description through loadData. It
 * then picks which view to show. save and save2 write edits back and reload the row so descVal
 * matches the stored text after a successful write. Back presses and onStop persist pending edits,
 * and a counter in the "Self_Database" preferences decides on every fifth back press whether a
 * preloaded interstitial ad is shown. Ads load only after the Mobile Ads SDK finishes
 * initializing, personalized or not according to a stored consent value.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

public class LNoteActivity extends AppCompatActivity {

    public static final String NOTE_ACTIVITY_TAG = "NOTE_ACTIVITY_TAG";

    private TextView txt;
    private EditText edit;
    private InputMethodManager imm;
    private TextToSpeech speech;
    /**
     * Language index read from preferences at creation; the TTS callback uses it to pick the
     * engine's locale once the engine is ready.
     */
    private int position;
    private MyBaseClass baseClass;
    /**
     * Row index into the lists returned by db.getData; it must be in range for both the titles and
     * descs lists, or loadData throws.
     */
    private int posi;
    /**
     * Title of the loaded row, passed to updateNote in both title positions together with the new
     * description.
     */
    private String titVal;
    private String table;
    /**
     * Stored description of the row; a single space stands for an empty note, because save writes
     * " " instead of an empty string.
     */
    private String descVal;
    private MyDataBase db;
    /**
     * Ready-to-show interstitial, or null while loading, after a failed load, and once it has been
     * shown.
     */
    private InterstitialAd MyInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.l_note_activity);

        SharedPreferences pref = getSharedPreferences("Self_Database", MODE_PRIVATE);
        // A missing preference gives index 0, the first entry of the MyBaseClass tables.
        position = pref.getInt("position", 0);

        // requireNonNull fails fast with an exception if the launching intent carries no extras.
        posi = Objects.requireNonNull(getIntent().getExtras()).getInt(KNotesTitlesActivity.MY_EXTRA_POSI);
        table = Objects.requireNonNull(getIntent().getExtras()).getString(KNotesTitlesActivity.MY_EXTRA_TIBS);
        txt = findViewById(R.id.note_text);
        edit = findViewById(R.id.note_edit);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        baseClass = new MyBaseClass(getApplicationContext());
        db = new MyDataBase(getApplicationContext());

        // turn on TTS
        speech = new TextToSpeech(getApplicationContext(), status -> {
            if (status != TextToSpeech.ERROR) {
                speech.setLanguage(baseClass.getLocale(position));
            } else {
                String errorSpeech = this.getString(R.string.base_speech_error1) + "\n"
                        + this.getString(R.string.base_speech_error2);
                baseClass.shortMessage(errorSpeech);
            }
        });

        // Defaults to 0.6 when the user never chose a rate; 1.0 is the engine's normal speed.
        float speechRate = pref.getFloat("sound_speed",0.6f);
        speech.setSpeechRate(speechRate);
        // Must run before the branch below, which reads descVal.
        loadData();

        // show keyboard instantly with EditText visibility
        edit.requestFocus();
        edit.setSelection(edit.getText().toString().length());
        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        // A description of exactly one space is the stored form of an empty note (see save), so
        // the editor opens blank instead of showing the text view.
        if (descVal.equals(" ")) {
            txt.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
            edit.setText("");
            edit.requestFocus();
            edit.setSelection(edit.getText().toString().length());
            imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        } else {
            txt.setVisibility(View.VISIBLE);
            edit.setVisibility(View.GONE);
            txt.setText(descVal);
        }

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, initializationStatus -> {
            int addMobEUIndicator = getAdMobEUConsentState();
            if (addMobEUIndicator == 2 || addMobEUIndicator == 3) {
                createNonPersonalizedInterstitialAd();
            } else if (addMobEUIndicator == 0 || addMobEUIndicator == 1) {
                // Create an ad request.
                createPersonalizedInterstitialAd();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // save pending note edits
        if (edit.getVisibility() == View.VISIBLE) {
            // Only runs while editing; if the write fails the editor stays visible, and onStop
            // runs save2 again.
            save2();
        }
        if (speech.isSpeaking()) {
            speech.stop();
        }

        SharedPreferences pref = getSharedPreferences("Self_Database", MODE_PRIVATE);
        // The counter key is also used by MSentencesActivity in the same preferences file.
        // Example: a stored 5 gives 5 % 5 == 0 and shows an ad, then replaceAdsNum stores 6. A
        // missing key reads as 1 here, so no ad is shown.
        int AdsIndicator = pref.getInt("Show Ad num", 1);
        if ((AdsIndicator % 5) == 0) {
            // Show the ad (if available).
            showInterstitialAd();
        }
        replaceAdsNum();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (speech.isSpeaking()) {
            speech.stop();
        }

        // save pending note edits
        save2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine; no speech can be produced on it afterwards.
        speech.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Reads the whole titles and descs columns of the table and takes index posi from each, so
     * both lists must share the same order for one index to give a matching title and description.
     */
    private void loadData() {
        ArrayList<String> titles = db.getData(table,"titles");
        ArrayList<String> desc = db.getData(table,"descs");

        titVal = titles.get(posi);
        descVal = desc.get(posi);
    }

    /**
     * Save button path. With the editor visible it writes the edited text, or a single space when
     * empty, then hides the editor, reloads the row and shows it in the text view. Unchanged text
     * skips the database write and reports no change. A failed write leaves the editor open with
     * the text intact. With the editor hidden it only tells the user to press Edit first.
     */
    private void save() {
        if (edit.getVisibility() == View.VISIBLE) {
            if ( !edit.getText().toString().isEmpty()) {
                if (!edit.getText().toString().equals(descVal)) {
                    if (db.updateNote(table, titVal, titVal, edit.getText().toString())) {
                        edit.setVisibility(View.GONE);
                        loadData();
                        txt.setVisibility(View.VISIBLE);
                        txt.setText(descVal);
                        baseClass.shortMessage(this.getString(R.string.note_saved));
                    } else {
                        String errorMessage = this.getString(R.string.base_error_unknown1) + "\n"
                                + this.getString(R.string.base_error_unknown2);
                        baseClass.shortMessage(errorMessage);
                    }
                } else {
                    edit.setVisibility(View.GONE);
                    loadData();
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(descVal);
                    baseClass.shortMessage(this.getString(R.string.base_no_change));
                }
            } else {
                // An empty editor is stored as a single space, the value onCreate treats as an
                // empty note.
                if (db.updateNote(table, titVal, titVal, " ")) {
                    edit.setVisibility(View.GONE);
                    loadData();
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(descVal);
                    baseClass.shortMessage(this.getString(R.string.note_saved));
                } else {
                    String errorMessage = this.getString(R.string.base_error_unknown1) + "\n"
                            + this.getString(R.string.base_error_unknown2);
                    baseClass.shortMessage(errorMessage);
                }
            }
        } else {
            baseClass.longMessage(this.getString(R.string.note_press_edit_to_save));
        }
    }

    /**
     * Same flow as save, used on back press and onStop. It stays silent when the text is unchanged
     * and does nothing when the editor is hidden, so leaving without editing shows no message.
     */
    private void save2() {
        if (edit.getVisibility() == View.VISIBLE) {
            if ( !edit.getText().toString().isEmpty()) {
                if (!edit.getText().toString().equals(descVal)) {
                    if (db.updateNote(table, titVal, titVal, edit.getText().toString())) {
                        edit.setVisibility(View.GONE);
                        loadData();
                        txt.setVisibility(View.VISIBLE);
                        txt.setText(descVal);
                        baseClass.shortMessage(this.getString(R.string.note_saved));
                    } else {
                        String errorMessage = this.getString(R.string.base_error_unknown1) + "\n"
                                + this.getString(R.string.base_error_unknown2);
                        baseClass.shortMessage(errorMessage);
                    }
                } else {
                    edit.setVisibility(View.GONE);
                    loadData();
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(descVal);
                }
            } else {
                if (db.updateNote(table, titVal, titVal, " ")) {
                    edit.setVisibility(View.GONE);
                    loadData();
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(descVal);
                    baseClass.shortMessage(this.getString(R.string.note_saved));
                } else {
                    String errorMessage = this.getString(R.string.base_error_unknown1) + "\n"
                            + this.getString(R.string.base_error_unknown2);
                    baseClass.shortMessage(errorMessage);
                }
            }
        }
    }

    /**
     * Returns the stored consent value, 0 when never set; callers map 0 and 1 to personalized
     * requests and 2 and 3 to non-personalized ones.
     */
    private int getAdMobEUConsentState() {
        SharedPreferences pref = getSharedPreferences("Self_Database", MODE_PRIVATE);
        return pref.getInt("EU Consent", 0);
    }

    /**
     * Increments the ad counter and wraps it to 1 on reaching 100, so 99 becomes 1. A missing key
     * reads as 0 here and is stored as 1.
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
        // apply writes to disk asynchronously, so the back press does not wait on storage.
        editor.putInt("Show Ad num", newNumber).apply();
    }

    /**
     * The "npa" = "1" extra passed to the AdMob adapter requests non-personalized ads.
     */
    private Bundle getBundleAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    // Create a Personalized method to load an advertisement asynchronously.
    private void createPersonalizedInterstitialAd() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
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
        // Loading is asynchronous and the result arrives in one of the callbacks below, so no ad
        // may be ready the first time showInterstitialAd runs.
        String adUnitID = getString(R.string.admob_interstitial);

        InterstitialAd.load(this, adUnitID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // Stored so showInterstitialAd can use it; the full-screen callback is
                        // attached before any show.
                        MyInterstitialAd = interstitialAd;
                        Log.i(NOTE_ACTIVITY_TAG, "Interstitial ad is loaded");
                        MyInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(NOTE_ACTIVITY_TAG, "Interstitial ad was dismissed.");
                                // Recreate the ads after dismission
                                int addMobEUIndicator = getAdMobEUConsentState();
                                // After dismissal a fresh ad is requested with the current consent
                                // value, so the next trigger has one ready.
                                if (addMobEUIndicator == 0 || addMobEUIndicator == 1) {
                                    createPersonalizedInterstitialAd();
                                } else if (addMobEUIndicator == 2 || addMobEUIndicator == 3) {
                                    createNonPersonalizedInterstitialAd();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d(NOTE_ACTIVITY_TAG, "Interstitial ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared once shown so showInterstitialAd cannot show the same ad
                                // again.
                                MyInterstitialAd = null;
                                Log.d(NOTE_ACTIVITY_TAG, "Interstitial ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(NOTE_ACTIVITY_TAG, "Interstitial ad failed load");
                        Log.i(NOTE_ACTIVITY_TAG, loadAdError.getMessage());
                        // Leaves no ad to show; a later show attempt only logs.
                        MyInterstitialAd = null;
                    }
                });
    }

    // Show AdMob interstitial ad
    public void showInterstitialAd() {
        // Only logs when no ad is loaded, so callers can invoke it unconditionally.
        if (MyInterstitialAd != null) {
            MyInterstitialAd.show(LNoteActivity.this);
        } else {
            Log.d(NOTE_ACTIVITY_TAG, "Interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Save button handler: saves, then shows an ad whenever one is loaded, without consulting the
     * back-press counter.
     */
    public void noteSave(@SuppressWarnings("unused") View view) {
        save();
        showInterstitialAd();
    }

    /**
     * Edit button: copies the displayed note into the editor and puts the cursor at its end; if
     * the editor is already open it only shows a hint.
     */
    public void noteEdit(@SuppressWarnings("unused") View view) {
        if (txt.getVisibility() == View.VISIBLE) {
            txt.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
            edit.setText(txt.getText().toString());
            edit.requestFocus();
            edit.setSelection(edit.getText().toString().length());
            imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        } else {
            baseClass.longMessage(this.getString(R.string.note_editor_available));
        }
    }

    /**
     * Copies whichever view is visible, so unsaved edits are copied as typed.
     */
    public void noteCopy(@SuppressWarnings("unused") View view) {
        String note;
        if (txt.getVisibility() == View.VISIBLE) {
            note = txt.getText().toString();
        } else {
            note = edit.getText().toString();
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(this.getString(R.string.app_name), note);
        clipboard.setPrimaryClip(clip);
        baseClass.shortMessage(this.getString(R.string.base_done_copy));
        showInterstitialAd();
    }

    public void noteSpeech(@SuppressWarnings("unused") View view) {
        // Stops current speech first; QUEUE_FLUSH below would also drop anything queued.
        if (speech.isSpeaking()) {
            speech.stop();
        }

        SharedPreferences pref = getSharedPreferences("Self_Database", MODE_PRIVATE);
        // Re-reads the language index instead of using the field, so the availability check
        // follows the current preference; the engine's language was set from the field at
        // creation.
        int position = pref.getInt("position", 0);
        // Languages marked "no" in MyBaseClass.getState are refused with a message.
        if (!baseClass.getState(position).equals("no")) {
            String note;
            if (txt.getVisibility() == View.VISIBLE) {
                note = txt.getText().toString();
            } else {
                note = edit.getText().toString();
            }
            // Blank or whitespace-only text, including the single-space empty note, is not spoken.
            if (!note.trim().isEmpty()) {
                // The language code serves as the utterance id.
                speech.speak(note, TextToSpeech.QUEUE_FLUSH, null,
                        baseClass.getLocale(position).getLanguage());
            }
        } else {
            baseClass.longMessage(this.getString(R.string.base_not_available_speech));
        }
    }

    /**
     * The layout's back button reuses the system back path, so edits are saved and the ad counter
     * advances.
     */
    public void noteBack(@SuppressWarnings("unused") View view) {
        onBackPressed();
    }
}
