// Local stand-in for com.google.firebase:firebase-auth (FirebaseUser). The real library is not
// served here and needs Google's servers; this user is created locally by FirebaseAuth.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
