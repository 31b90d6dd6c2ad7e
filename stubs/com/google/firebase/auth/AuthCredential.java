// Stand-in for Firebase Auth, which is not served here; sign-in services are not rebuilt: accounts
// live in memory for the process (see README).
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
