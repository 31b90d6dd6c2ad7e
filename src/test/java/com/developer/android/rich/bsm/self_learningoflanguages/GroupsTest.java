/*
 * Runs the three word-group sections end to end from the main screen and checks each step against
 * the SQLite tables through MyDataBase.getData. Group titles are added, renamed and deleted
 * through dialogs. Each group's own table is created, listed in all_tibles and dropped together
 * with its row. Inside a group, pairs are added, edited, copied, spoken and deleted. The
 * speech-speed button either opens GSoundActivity or is refused for a language without speech. The
 * helpers share one pattern: press a button, fill the latest dialog's fields in order, save, then
 * run the looper so the list and the database have caught up.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Word groups and their pairs. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    private MyDataBase db;

    @Before
    public void setUp() {
        Screens.registered(2);
        // Opens the same database file the screens write to, so the tests read their results
        // straight from the tables.
        db = new MyDataBase(RuntimeEnvironment.getApplication());
    }

    private Activity section(String name) throws Exception {
        CMainActivity main = Screens.open(CMainActivity.class, null);
        Screens.press(main, name);
        // Screens.next returns the activity the press started, such as ITitlesActivity for a
        // section.
        return Screens.next(main);
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // Inflates the row from the adapter, so its buttons can be clicked without a laid-out
        // list.
        return list.getAdapter().getView(position, null, list);
    }

    private static void fillAndSave(int buttonId, int[] fields, String... texts) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // texts must hold at least as many entries as fields, and each text goes into the field at
        // the same index.
        for (int i = 0; i < fields.length; i++) ((EditText) dialog.findViewById(fields[i])).setText(texts[i]);
        dialog.findViewById(buttonId).performClick();
        Screens.idle();
    }

    private static void addGroup(Activity titles, String title) {
        Screens.press(titles, "Add");
        fillAndSave(R.id.dialog_tit_btn, new int[]{R.id.dialog_tit_edit}, title);
    }

    @Test
    public void groupsAreAddedRenamedAndDeletedWithTheirTables() throws Exception {
        Activity titles = section("Vocabulary");
        // The help alert shows on the section's first visit.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        addGroup(titles, "Greetings");
        // Group titles may repeat, unlike note titles. getTibsName numbers the tables, so the
        // first group gets tible_Greetings_1 and the second, finding that name already listed,
        // gets tible_Greetings_2.
        addGroup(titles, "Greetings");
        assertEquals(Arrays.asList("Greetings", "Greetings"), db.getData("title_Vocabulary", "titles"));
        List<String> tables = db.getData("title_Vocabulary", "tibles");
        assertNotEquals(tables.get(0), tables.get(1));
        // all_tibles lists the group tables in the same order as the title rows.
        assertEquals(tables, db.getData("all_tibles", "alltibles"));

        row(titles, R.id.title_list, 1).findViewById(R.id.item_title_edit).performClick();
        // updateTitle matches both title and table, so only the second of the two same-named rows
        // becomes "Numbers".
        fillAndSave(R.id.dialog_tit_btn, new int[]{R.id.dialog_tit_edit}, "Numbers");
        assertEquals(Arrays.asList("Greetings", "Numbers"), db.getData("title_Vocabulary", "titles"));
        assertEquals(2, ((ListView) titles.findViewById(R.id.title_list)).getAdapter().getCount());

        row(titles, R.id.title_list, 0).findViewById(R.id.item_title_delete).performClick();
        Screens.confirm();
        assertEquals(Collections.singletonList("Numbers"), db.getData("title_Vocabulary", "titles"));
        // Deleting the first group takes its table off all_tibles, leaving only the second one's.
        assertEquals(Collections.singletonList(tables.get(1)), db.getData("all_tibles", "alltibles"));
        assertEquals(1, ((ListView) titles.findViewById(R.id.title_list)).getAdapter().getCount());

        // Clearing the recorded alerts means a null below can only come from no alert showing on
        // this visit.
        ShadowAlertDialog.reset();
        section("Vocabulary");
        assertNull("the help shows on the first visit only", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pairsAreAddedEditedCopiedSpokenAndDeleted() throws Exception {
        Activity titles = section("Sentences");
        // "é" falls outside [A-Za-z0-9] and becomes "_", so the table is named tible_Caf__1.
        addGroup(titles, "Café");
        row(titles, R.id.title_list, 0).findViewById(R.id.item_title_txt).performClick();
        Activity list = Screens.next(titles);
        String table = db.getData("title_Sentences", "tibles").get(0);
        int[] fields = {R.id.dialog_list_lang, R.id.dialog_list_base};

        Screens.press(list, "Add");
        // A blank first field is refused with a toast. The next fill reuses that latest dialog
        // without pressing Add again.
        fillAndSave(R.id.dialog_list_btn, fields, " ", "Hello");
        assertEquals(list.getString(R.string.list_first_rectangle), ShadowToast.getTextOfLatestToast());
        fillAndSave(R.id.dialog_list_btn, fields, "Bonjour", "Hello");
        Screens.press(list, "Add");
        fillAndSave(R.id.dialog_list_btn, fields, "Merci", "Thanks");
        assertEquals(Arrays.asList("Bonjour", "Merci"), db.getData(table, "lang"));

        row(list, R.id.list_list, 0).findViewById(R.id.list_item_btn_edit).performClick();
        // The language text stays the same because updateValue finds the row by its old lang
        // value.
        fillAndSave(R.id.dialog_list_btn, fields, "Bonjour", "Good morning");
        assertEquals(Arrays.asList("Good morning", "Thanks"), db.getData(table, "base"));

        View first = row(list, R.id.list_list, 0);
        assertEquals("Good morning", ((TextView) first.findViewById(R.id.list_item_text_base)).getText().toString());
        first.findViewById(R.id.list_item_btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy joins the language text and the base text with a blank line between them.
        assertEquals("Bonjour\n\nGood morning", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowTextToSpeech speech = Screens.speechReady();
        first.findViewById(R.id.list_item_btn_speech).performClick();
        assertEquals("Bonjour", speech.getLastSpokenText());
        // Under registered(2), the speech speaks the language text in French.
        assertEquals("fr", speech.getCurrentLanguage().getLanguage());

        row(list, R.id.list_list, 1).findViewById(R.id.list_item_btn_delete).performClick();
        Screens.confirm();
        assertEquals(Collections.singletonList("Bonjour"), db.getData(table, "lang"));
        assertEquals(1, ((ListView) list.findViewById(R.id.list_list)).getAdapter().getCount());

        Screens.press(list, "Speech speed");
        assertTrue(Screens.next(list) instanceof GSoundActivity);
        Screens.close(list);
        // Closing the list screen must shut down its TextToSpeech.
        assertTrue(speech.isShutdown());
    }

    @Test
    public void theSpeechSettingsAreRefusedWhereTheLanguageHasNoSpeech() throws Exception {
        // A registration whose language has no speech available.
        Screens.registered(16);
        Activity titles = section("Other");
        addGroup(titles, "Irish words");
        row(titles, R.id.title_list, 0).findViewById(R.id.item_title_txt).performClick();
        Activity list = Screens.next(titles);
        Screens.press(list, "Speech speed");
        assertEquals(list.getString(R.string.base_not_available_speech), ShadowToast.getTextOfLatestToast());
        // The press is refused, so nothing is started.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
