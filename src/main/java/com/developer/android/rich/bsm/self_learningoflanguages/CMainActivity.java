package com.developer.android.rich.bsm.self_learningoflanguages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen: opens the six sections, the chat and the settings. A user who has not
 * registered yet is sent to BRegisterActivity, which opens this screen again once done.
 */
public class CMainActivity extends AppCompatActivity {

    private MyBaseClass baseClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //to hide the status and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // "users" is written only by BRegisterActivity, once the registration is stored.
        if (!getSharedPreferences("Self_Database", MODE_PRIVATE).getBoolean("users", false)) {
            startActivity(new Intent(getApplicationContext(), BRegisterActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.c_main_activity);
        baseClass = new MyBaseClass(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        //to hide the status and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /** ITitlesActivity builds its table name and first-visit dialog from the "title" extra. */
    private void openTitles(String title) {
        Intent intent = new Intent(CMainActivity.this, ITitlesActivity.class);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /** KNotesTitlesActivity builds its table name and first-visit dialog from the "title2" extra. */
    private void openNotes(String title) {
        Intent intent = new Intent(CMainActivity.this, KNotesTitlesActivity.class);
        intent.putExtra("title2", title);
        startActivity(intent);
    }

    public void mainVocabulary(View v) {
        openTitles("Vocabulary");
    }

    public void mainSentences(View v) {
        openTitles("Sentences");
    }

    public void mainOther(View v) {
        openTitles("Other");
    }

    public void mainNotes(View v) {
        openNotes("Notes");
    }

    public void mainGrammars(View v) {
        openNotes("Grammars");
    }

    public void mainExplanations(View v) {
        openNotes("Explanations");
    }

    /** A device found on the blacklist (BRegisterActivity, DChatActivity) keeps the chat shut. */
    public void mainChat(View v) {
        if (getSharedPreferences("Self_Database", MODE_PRIVATE).getBoolean(DChatActivity.DATABASE_CHAT_BLOCKED, false)) {
            baseClass.longMessage(getString(R.string.chat_blocked));
        } else {
            startActivity(new Intent(CMainActivity.this, DChatActivity.class));
        }
    }

    public void mainSettings(View v) {
        startActivity(new Intent(CMainActivity.this, ESettingsActivity.class));
    }
}
