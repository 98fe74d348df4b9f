/*
 * Ties the gateway session to app-wide lifecycle events. On start it opens a session if none
 * exists, starts TerminateAppService and sends update action 1. On stop it sends action 2, and on
 * destroy it ends the session.
 */
package vn.velvatec.member.services;

import android.content.Intent;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;

public class MoviAppLifecycleListener implements DefaultLifecycleObserver {
    @Override
    public void onStart(LifecycleOwner owner) {
        // A session id of 0 is treated as no session, so one is requested; the null callback means
        // its result is not observed.
        if (MOVIMemberApp.getInstance().getSessionId() == 0) MobileGatewayService.getInstance().startSession(null);
        MOVIMemberApp.getInstance().startService(new Intent(MOVIMemberApp.getInstance(), TerminateAppService.class));
        updateSession(1);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        updateSession(2);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        endSession();
    }

    /**
     * Sends nothing while the app still holds session id 0; the empty callback ignores the
     * update's outcome.
     */
    private void updateSession(int action) {
        if (MOVIMemberApp.getInstance().getSessionId() == 0) {
            return;
        }

        MobileGatewayService.getInstance()
                .updateSession(action, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void data) {

                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }

    /**
     * Unlike updateSession, this sends the end request without checking the session id, and it
     * ignores the outcome.
     */
    private void endSession() {
        MobileGatewayService.getInstance()
                .endSession(new Callback<Void>() {
                    @Override
                    public void onSuccess(Void data) {

                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
    }
}
