// Local stand-in for com.google.firebase:firebase-auth (AuthResult). The real library is not
// served here and needs Google's servers. The project only passes the type around.
package com.google.firebase.auth;

public interface AuthResult {
}
