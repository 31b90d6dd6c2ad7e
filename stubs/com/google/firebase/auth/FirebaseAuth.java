// Stand-in for Firebase Auth, which is not served here; sign-in services are not rebuilt: accounts
// live in memory for the process (see README).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null before any sign-in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Fails for a mail that already has an account; else makes the account and signs it in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (passwords.containsKey(email)) {
            return Tasks.forException(new IllegalStateException("The mail " + email + " already has an account."));
        }
        passwords.put(email, password);
        return signIn(new FirebaseUser(email));
    }

    /**
     * Any ID token signs in unchecked, unlike Firebase, which verifies it first.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn(new FirebaseUser(credential.idToken));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
        });
    }
}
