/*
 * Ends the gateway session when the user removes the app's task, then stops itself whether that
 * call succeeds or fails. It cannot be bound, and START_NOT_STICKY means the system does not
 * recreate it after killing it, so the session is ended at most once per task removal.
 */
package vn.velvatec.member.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;

public class TerminateAppService extends Service {
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        endSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void endSession() {
        MobileGatewayService.getInstance().endSession(new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                stopSelf();
            }

            @Override
            public void onFailed(Throwable e) {
                stopSelf();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
