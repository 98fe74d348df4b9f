/*
 * Signs in to Firebase Authentication anonymously and reports the result through a Callback. The
 * Task completion listener passes either the user or the exception to callbackSuccess or
 * callbackFailed. Those methods post the call onto a Handler, so the callback runs on the
 * Handler's thread instead of inside the listener.
 */
package vn.velvatec.member.services;

import android.os.Handler;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.services.http.Callback;

public class FirebaseService {
    private static FirebaseService instance;
    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance. That thread must have a Looper, and every callback runs on it.
     */
    private Handler handler = new Handler();

    public static FirebaseService getInstance() {
        if (instance == null) {
            instance = new FirebaseService();
        }

        return instance;
    }

    /**
     * A null callback is allowed: the Runnable is still posted but does nothing.
     */
    private void callbackSuccess(final Callback<FirebaseUser> callback, final FirebaseUser result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    private void callbackFailed(final Callback callback, final Throwable throwable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(throwable);
                }
            }
        });
    }

    /**
     * On success the user is read back from FirebaseAuth.getCurrentUser() rather than taken from
     * the AuthResult.
     */
    public void signIn(final Callback<FirebaseUser> callback){
        // Initialize Firebase Auth
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        mAuth.signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, pass the signed-in user to the callback
                            FirebaseUser user = mAuth.getCurrentUser();
                            callbackSuccess(callback,user);
                        } else {
                            callbackFailed(callback,task.getException());
                        }
                    }
                });
    }
}
