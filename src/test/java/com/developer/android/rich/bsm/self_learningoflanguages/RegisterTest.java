/*
 * Drives the registration screen through its mail and Google routes, checking what each leaves in
 * the "Self_Database" preferences and which screen it starts. Every test first answers the Google
 * sign-in request through signInResult. An empty result leads to the mail form, and a result
 * carrying an account marks the Google step done. registerByMail fills the form and presses
 * Register, and assertRefused checks the toast and that nothing was stored. A valid entry is
 * accepted with Screens.confirm, and a last test seeds a blacklist entry matching the device id
 * that Screens.registered writes.
 */
package com.developer.android.rich.bsm.self_learningoflanguages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Registration by mail or with Google. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private BRegisterActivity register;

    @Before
    public void openRegistration() {
        register = Screens.open(BRegisterActivity.class, null);
    }

    private void signInResult(Intent data) {
        // Its label says "done" where an earlier sign-in of this process is still current.
        register.findViewById(R.id.register_check_google).performClick();
        // The sign-in request that the click started; receiveResult hands the answer back to the
        // screen as the system would.
        Intent signIn = shadowOf(register).getNextStartedActivity();
        shadowOf(register).receiveResult(signIn, Activity.RESULT_OK, data);
        // Work the result posts to the main looper runs here, before any view is read.
        Screens.idle();
    }

    private void registerByMail(String name, String mail, String password) {
        ((EditText) register.findViewById(R.id.register_name)).setText(name);
        ((EditText) register.findViewById(R.id.register_mail)).setText(mail);
        ((EditText) register.findViewById(R.id.register_password)).setText(password);
        Screens.press(register, "Register");
    }

    private void assertRefused(int message) {
        // Only the latest toast is compared, so each refusal must raise a new toast of its own.
        assertEquals(register.getString(message), ShadowToast.getTextOfLatestToast());
        // A refused entry must leave no "users" key at all, not even a false one.
        assertFalse(Screens.prefs().contains("users"));
    }

    @Test
    public void registeringByMailStoresTheChoiceAndOpensTheMainScreen() {
        signInResult(new Intent());
        // The empty result carried no account, so the screen is expected to fall back to the mail
        // form.
        assertEquals(View.VISIBLE, register.findViewById(R.id.register_layout_mail).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.register_layout_google).getVisibility());

        registerByMail("Learner", "learner@mail.com", "password1");
        // Mail and password match the accepted entry below; only the one-word, seven-character
        // name differs, and it is refused.
        assertRefused(R.string.register_error_8);
        registerByMail("Language Learner", "learner.mail.org", "password1");
        assertRefused(R.string.register_error_mail);
        registerByMail("Language Learner", "learner@mail.com", "secret");
        assertRefused(R.string.register_error_password);

        ((Spinner) register.findViewById(R.id.register_spinner)).setSelection(5);
        registerByMail("Language Learner", "learner@mail.com", "password1");
        // Nothing is expected to be stored until the dialog that a valid entry raises is accepted.
        Screens.confirm();
        assertTrue(Screens.prefs().getBoolean("users", false));
        // The stored name carries a trailing colon, the same form that Screens.registered writes.
        assertEquals("Language Learner:", Screens.prefs().getString("the_username", null));
        assertEquals(5, Screens.prefs().getInt("position", -1));
        assertEquals("learner@mail.com", Screens.prefs().getString("user_mail", null));
        assertEquals(CMainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals(register.getString(R.string.register_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMailThatIsAlreadyRegisteredIsRefused() {
        signInResult(new Intent());
        registerByMail("Language Learner", "twice@mail.com", "password1");
        Screens.confirm();
        assertEquals(CMainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // Clearing the preferences removes "users", so the later refusal must rest on a record
        // kept outside them.
        Screens.prefs().edit().clear().commit();

        // Reopening replaces register, so every later shadowOf(register) reads the second screen.
        openRegistration();
        signInResult(new Intent());
        registerByMail("Another Learner", "twice@mail.com", "password2");
        Screens.confirm();
        assertRefused(R.string.register_mail_password);
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void aGoogleAccountMarksTheGoogleStepDoneAndRegisters() {
        signInResult(new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        TextView step = register.findViewById(R.id.register_text);
        assertEquals(register.getString(R.string.register_check_done), step.getText().toString());
        // The done step is expected to be disabled so it cannot be pressed again.
        assertFalse(step.isEnabled());

        ((EditText) register.findViewById(R.id.register_name)).setText("Language Learner");
        // Only the name is filled: with the Google step done, no mail or password is entered.
        Screens.press(register, "Register");
        Screens.confirm();
        assertTrue(Screens.prefs().getBoolean("users", false));
        assertEquals("Language Learner:", Screens.prefs().getString("the_username", null));
        assertEquals(CMainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBlacklistedDeviceIsMarkedBlocked() {
        Map<String, Object> listed = new HashMap<>();
        // This entry has no "idd", so the check must get past it to reach the matching one.
        listed.put("name", "no id");
        FirebaseDatabase.getInstance().getReference().child("Blacklist").child("anyone").updateChildren(listed);
        listed.put("idd", "device-1");
        FirebaseDatabase.getInstance().getReference().child("Blacklist").child("someone").updateChildren(listed);
        // "device-1" is the ANDROID_ID that Screens.registered writes, so this device matches the
        // second entry.
        Screens.registered(0);
        // The screen from setUp opened before the entries existed; this second open is the one
        // expected to find them.
        openRegistration();
        assertTrue(Screens.prefs().getBoolean("Chat BLOCKED", false));
        // The list is removed so that later tests in the same process do not start out blocked.
        FirebaseDatabase.getInstance().getReference().child("Blacklist").removeValue();
    }
}
