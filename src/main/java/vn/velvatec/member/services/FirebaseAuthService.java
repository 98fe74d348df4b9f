/*
 * Wraps FirebaseAuth for anonymous sign-in. A lazily created singleton holds the FirebaseAuth
 * instance, exposes the current user, and reports sign-in results from the task's completion
 * listener to a core Callback.
 */
package vn.velvatec.member.services;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import vn.velvatec.core.services.Callback;

public class FirebaseAuthService {
    public static final String TAG = FirebaseAuthService.class.getSimpleName();

    private static FirebaseAuthService instance;

    public static FirebaseAuthService getInstance() {
        if (instance == null) {
            instance = new FirebaseAuthService();
        }

        return instance;
    }

    private FirebaseAuth mAuth;

    private FirebaseAuthService() {
        mAuth = FirebaseAuth.getInstance();
    }

    public FirebaseUser getCurrentUser() {
        // Returns null while nobody is signed in.
        return mAuth.getCurrentUser();
    }

    /**
     * Signs in anonymously. The callback must not be null.
     */
    public void signIn(Activity activity, Callback<FirebaseUser> callback) {
        // The completion listener runs once when the task finishes. On success it reads the user
        // back from mAuth; on failure it forwards the task's exception.
        mAuth.signInAnonymously()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "signInAnonymously:success");
                        FirebaseUser user = mAuth.getCurrentUser();
                        callback.onSuccess(user);
                    } else {
                        Log.w(TAG, "signInAnonymously:failure", task.getException());
                        callback.onFailed(task.getException());
                    }
                });
    }
}
