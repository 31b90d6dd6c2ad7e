// Stand-in for Firebase Auth, which is not served here; sign-in services are not rebuilt: accounts
// live in memory for the process (see README).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    /** A credential for the Google account that the ID token names. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
