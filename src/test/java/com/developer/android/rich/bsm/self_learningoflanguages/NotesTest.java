/*
 * Exercises the notes section, with KNotesTitlesActivity opened straight on the "Notes" extra so
 * every change lands in title_Notes. A title is added through the Add dialog, and a note is opened
 * from its row and edited in LNoteActivity. Control comes back through backToNotes. Each of the
 * two screens has its own controller, so the tests move them through pause, stop, restart and
 * resume by hand, as the system would when one screen covers the other. The last test checks that
 * the title list picks up text saved in the note screen, since renaming and deleting both match
 * rows by that text.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** Notes, each under a unique title, shown, edited, saved, copied and spoken. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private MyDataBase db;
    private ActivityController<KNotesTitlesActivity> notes;
    private ActivityController<LNoteActivity> noteScreen;

    @Before
    public void openNotes() {
        Screens.registered(4);
        db = new MyDataBase(RuntimeEnvironment.getApplication());
        // The "title2" extra picks the section, here title_Notes.
        notes = Robolectric.buildActivity(KNotesTitlesActivity.class, new Intent().putExtra("title2", "Notes")).setup();
        Screens.idle();
    }

    private void addTitle(String title) {
        Screens.press(notes.get(), "Add");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_tit_edit)).setText(title);
        dialog.findViewById(R.id.dialog_tit_btn).performClick();
        Screens.idle();
    }

    private View row(int position) {
        ListView list = notes.get().findViewById(R.id.gram_list);
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens the note as its row does; this screen stays behind it until it closes. */
    private LNoteActivity openNote(int position) {
        row(position).findViewById(R.id.item_title_txt).performClick();
        // Stops the titles screen, as it would be once the note screen covers it.
        notes.pause().stop();
        // The note screen is built from the intent the row click started, so it gets the same
        // extras.
        noteScreen = Robolectric.buildActivity(LNoteActivity.class, shadowOf(notes.get()).getNextStartedActivity()).setup();
        return noteScreen.get();
    }

    private void backToNotes() {
        Screens.press(noteScreen.get(), "Back");
        noteScreen.pause().stop().destroy();
        // Restarting and resuming the titles screen is what lets it reload its rows after the note
        // screen has saved.
        notes.restart().start().resume();
        Screens.idle();
    }

    @Test
    public void aTitleCanBeAddedOnlyOnce() {
        addTitle("Verbs");
        // isTitleExist reports true only when the title is absent, so the second add is refused.
        addTitle("Verbs");
        assertEquals(notes.get().getString(R.string.gram_exist_value1) + "\n" + notes.get().getString(R.string.gram_exist_value2),
                ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Verbs"), db.getData("title_Notes", "titles"));
    }

    @Test
    public void aNoteIsWrittenSavedEditedSavedOnBackCopiedAndSpoken() {
        addTitle("Verbs");
        LNoteActivity note = openNote(0);
        EditText edit = note.findViewById(R.id.note_edit);
        TextView text = note.findViewById(R.id.note_text);
        // The newly added note opens with its editor visible.
        assertEquals(View.VISIBLE, edit.getVisibility());

        edit.setText("sein: to be");
        Screens.press(note, "Save");
        assertEquals(note.getString(R.string.note_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("sein: to be"), db.getData("title_Notes", "descs"));
        assertEquals("sein: to be", text.getText().toString());

        Screens.press(note, "Copy");
        ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sein: to be", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowTextToSpeech speech = Screens.speechReady();
        Screens.press(note, "Speak");
        assertEquals("sein: to be", speech.getLastSpokenText());

        Screens.press(note, "Edit");
        edit.setText("haben: to have");
        // There is no Save here: going back alone must store the edited text.
        backToNotes();
        assertTrue(note.isFinishing());
        assertEquals(Collections.singletonList("haben: to have"), db.getData("title_Notes", "descs"));
        assertTrue(speech.isShutdown());
    }

    @Test
    public void renamingOrDeletingANoteAfterEditingItKeepsItsNewText() {
        addTitle("Verbs");
        addTitle("Nouns");
        LNoteActivity note = openNote(0);
        ((EditText) note.findViewById(R.id.note_edit)).setText("gehen: to go");
        backToNotes();

        // updateNote rewrites both title and text from what the row holds, so a stale row would
        // put the old text back.
        row(0).findViewById(R.id.item_title_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_tit_edit)).setText("Strong verbs");
        dialog.findViewById(R.id.dialog_tit_btn).performClick();
        assertEquals(Arrays.asList("Strong verbs", "Nouns"), db.getData("title_Notes", "titles"));
        assertEquals("gehen: to go", db.getData("title_Notes", "descs").get(0));

        // deleteNote matches title and text together, so a row still holding the old text would
        // delete nothing.
        row(0).findViewById(R.id.item_title_delete).performClick();
        Screens.confirm();
        assertEquals(Collections.singletonList("Nouns"), db.getData("title_Notes", "titles"));
    }
}
