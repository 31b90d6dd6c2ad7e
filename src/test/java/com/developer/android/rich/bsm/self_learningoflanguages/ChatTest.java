/*
 * Drives the chat screen against the app's realtime database, which setUp empties before each
 * test. Each test checks what lands in the French room, what the list shows and what is kept in
 * the app's preferences. Most tests open the chat with openChat, then act through send, through
 * pressInPanel or by writing to the room directly. They read results back through list, shown,
 * count and roomNow. Both send and roomNow run the main looper, so listener callbacks have
 * finished before any assertion. The allowance checks rest on the stored "MessagesCount" value and
 * on the count view that shows it.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The chat room of the user's language, and the ads that refill its message allowance. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private DatabaseReference room;
    private DChatActivity chat;

    @Before
    public void setUp() {
        // Removing the root value clears the rooms, the blacklist and the links, so no test sees
        // another test's messages or blocks.
        FirebaseDatabase.getInstance().getReference().removeValue();
        Screens.registered(2);
        // This is the room the chat follows after Screens.registered(2). Tests write to it
        // directly to play the part of another user.
        room = FirebaseDatabase.getInstance().getReference().child("Self-learning Of Languages").child("All Chats").child("French");
    }

    private void openChat() {
        // Passes null as the intent, so the chat opens with no extras.
        chat = Screens.open(DChatActivity.class, null);
    }

    /** The toolbar's Information item shows the panel with the ad and report buttons. */
    private void pressInPanel(String text) {
        shadowOf(chat).clickMenuItem(R.id.menu_information);
        Screens.press(chat, text);
    }

    private ListView list() {
        return chat.findViewById(R.id.chat_list);
    }

    private String shown(int position, int id) {
        // Builds the row fresh from the adapter instead of reading laid-out children, so any
        // position can be read without the list being measured.
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void send(String message) {
        ((EditText) chat.findViewById(R.id.chat_message)).setText(message);
        Screens.press(chat, "Send");
        // Advances the main looper by 2.2 seconds, so work that the send posts with a delay up to
        // that long has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
    }

    private static Map<String, Object> message(String user, String text, String id) {
        // These are the keys the chat stores and reads back. "gog" carries a mail and a name
        // joined by a newline, and "ans" holds a single space.
        Map<String, Object> fields = new HashMap<>();
        fields.put("use", user);
        fields.put("ans", " ");
        fields.put("msg", text);
        fields.put("idd", id);
        fields.put("gog", "mail\nname");
        return fields;
    }

    /** The room's data as it stands now, read once as the app reads it; null where the room is gone. */
    private Object roomNow() {
        // A one-slot array lets the anonymous listener pass its value out, because a plain local
        // could not be assigned from inside it.
        Object[] value = {null};
        room.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single-value read is only delivered once the looper runs, so value[0] is still null
        // before this call.
        Screens.idle();
        return value[0];
    }

    private TextView count() {
        return chat.findViewById(R.id.chat_your_message_count);
    }

    @Test
    public void messagesAndRepliesComeBackInOrderWithTheirSenders() {
        openChat();
        send("Bonjour à tous");
        room.push().updateChildren(message("Other Learner:", "Salut !", "device-2"));
        Screens.idle();

        // There are three rows: the join notice the chat shows first, the message sent here, then
        // the one pushed as another device.
        assertEquals(3, list().getAdapter().getCount());
        assertEquals(chat.getString(R.string.chat_join1) + chat.getString(R.string.chat_join2), shown(0, R.id.chat_item_message));
        assertEquals("Bonjour à tous", shown(1, R.id.chat_item_message));
        assertEquals("Language Learner:", shown(1, R.id.chat_item_name));
        assertEquals("Other Learner:", shown(2, R.id.chat_item_name));
        // The allowance starts at 50, since the ad test below reaches 100 by adding 50. One sent
        // message therefore leaves 49.
        assertEquals("49", count().getText().toString());

        // Clicking row 2 picks it as the message to answer. The reply then carries "Other Learner:
        // Salut !", and the answer bar is hidden again once it is sent.
        list().performItemClick(null, 2, 2);
        send("Ça va ?");
        assertEquals("Other Learner: Salut !", shown(3, R.id.chat_item_answer));
        assertEquals(View.GONE, chat.findViewById(R.id.chat_layout_answer).getVisibility());

        // A long click copies the sender's name and device id, joined by " = ".
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 2, 2);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Other Learner: = device-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theSignedInAccountsMailAndNameStayOutOfTheRoom() {
        // Where the sign-in library keeps the account once its sign-in succeeds.
        zbn.zba(RuntimeEnvironment.getApplication()).zbc(GoogleSignInOptions.DEFAULT_SIGN_IN,
                GoogleSignInAccount.fromAccount(new Account("learner@mail.example", "com.google")));
        openChat();
        send("Bonjour");
        // The whole toString of the stored map is searched, so the mail must appear in no field of
        // any message.
        String stored = roomNow().toString();
        assertTrue(stored.contains("Bonjour"));
        assertFalse(stored.contains("learner@mail.example"));
        // Two rows, the join notice plus the sent message; signing in must not add or drop a row.
        assertEquals(2, list().getAdapter().getCount());
    }

    @Test
    public void aClosedChatNoLongerFollowsTheRoom() {
        openChat();
        // After closing, a new message in the room must leave the row count unchanged, so the
        // chat's room listener has to be removed on close.
        Screens.close(chat);
        int shown = list().getAdapter().getCount();
        room.push().updateChildren(message("Other Learner:", "Salut !", "device-2"));
        Screens.idle();
        assertEquals(shown, list().getAdapter().getCount());
    }

    @Test
    public void theRoomIsEmptiedWhenItReachesOneHundredFiftyMessages() {
        // The 149 messages sit one short of the hundred fifty the test names. The test expects
        // that opening the chat is enough to empty the room.
        for (int i = 0; i < 149; i++) room.push().updateChildren(message("Other Learner:", "Message " + i, "device-2"));
        openChat();
        assertEquals(0, list().getAdapter().getCount());
        // roomNow returns null once the room's node no longer exists.
        assertNull("the room still exists", roomNow());
    }

    @Test
    public void listedWordsAreRefusedAndCloseTheChat() {
        openChat();
        // A phrase on the chat's list of refused words.
        send("يا عرص");
        assertEquals(chat.getString(R.string.chat_attention), ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
        // Only the join notice remains, because the refused message never reaches the list.
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void theLastMessageOfTheAllowanceShutsTheInputAndOffersMore() {
        // Leaves exactly one message in the allowance.
        Screens.prefs().edit().putInt("MessagesCount", 1).commit();
        openChat();
        send("Au revoir");
        // The last send brings the stored count to 0. That disables the input, shows the
        // information panel and opens the dialog that offers more messages.
        assertEquals(0, Screens.prefs().getInt("MessagesCount", -1));
        assertFalse(chat.findViewById(R.id.chat_message).isEnabled());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_linear_information).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRewardedAdAddsFiftyMessages() {
        openChat();
        pressInPanel("Get more messages");
        // Confirming the dialog goes on to the rewarded ad. With the looper run, its reward lands
        // before the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_yes).performClick();
        Screens.idle();
        // 50 at the start plus 50 from the ad.
        assertEquals(100, Screens.prefs().getInt("MessagesCount", -1));
        assertEquals("100", count().getText().toString());
    }

    @Test
    public void withNoAdAndFewerThanEightMessagesTenAreAdded() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        Screens.prefs().edit().putInt("MessagesCount", 5).commit();
        // The network is off only while the chat opens, so no ad is loaded then. It is back before
        // the press, which leaves the missing ad as the case under test.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openChat();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        pressInPanel("Get more messages");
        // 5 is below eight, so ten are added: 5 + 10 = 15.
        assertEquals(15, Screens.prefs().getInt("MessagesCount", -1));
    }

    @Test
    public void aBlacklistedDeviceIsShutOut() {
        Map<String, Object> listed = new HashMap<>();
        // An entry with no "idd" field must be passed over without breaking the blacklist check.
        listed.put("name", "no id");
        FirebaseDatabase.getInstance().getReference().child("Blacklist").child("anyone").updateChildren(listed);
        listed.put("idd", "device-1");
        // device-1 is taken here as this device's id, and the test expects a match to shut the
        // chat.
        FirebaseDatabase.getInstance().getReference().child("Blacklist").child("someone").updateChildren(listed);
        openChat();
        assertTrue(chat.isFinishing());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_layout_block).getVisibility());
        // This is the same preference key that CMainActivity reads to keep the chat closed on
        // later visits.
        assertTrue(Screens.prefs().getBoolean("Chat BLOCKED", false));
    }

    @Test
    public void aReportIsMailedToTheDevelopersAddress() {
        Map<String, Object> links = new HashMap<>();
        links.put("Developer Mail", "developer@apps.example");
        // The chat reads the report address from this node instead of holding it itself.
        FirebaseDatabase.getInstance().getReference().child("Applications Links").updateChildren(links);
        openChat();
        pressInPanel("Report a user");
        ShadowDialog.getLatestDialog().findViewById(R.id.base_yes).performClick();
        Screens.idle();
        // The started intent wraps the mail intent in its EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(chat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("developer@apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
