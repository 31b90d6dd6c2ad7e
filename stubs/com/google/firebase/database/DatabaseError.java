// Stand-in for Firebase Realtime Database, whose Android library is not served here and whose server
// can't be had: one in-memory tree for the whole process (see README).
package com.google.firebase.database;

/** What a refused read reports; this in-memory tree refuses none. */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
