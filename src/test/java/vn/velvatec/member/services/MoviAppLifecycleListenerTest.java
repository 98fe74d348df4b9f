/*
 * Drives the process lifecycle under Robolectric and checks the gateway session it opens and
 * closes. Before each test the ProcessLifecycleOwner is attached to the application, so starting
 * and stopping screens turns into process foreground and background events. The tests then check
 * several behaviours: a foreground opens a session and a background-then-foreground round records
 * actions 2 and 1, the foreground also starts TerminateAppService, removing the task closes the
 * session and stops that service, and JobCreatorService builds a job for "update_firebase" alone.
 */
package vn.velvatec.member.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.ui.StartupActivity;
import vn.velvatec.stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** start-29 .. start-31: the process lifecycle, the task-removed service and the job creator. */
@RunWith(RobolectricTestRunner.class)
public class MoviAppLifecycleListenerTest {

    /** What androidx.startup's ProcessLifecycleInitializer does when the process starts. */
    @Before
    public void processStarts() {
        // Without this reflective attach the owner gets no activity callbacks, so no session would
        // open and the waits below would time out.
        ReflectionHelpers.callInstanceMethod(ProcessLifecycleOwner.get(), "attach$lifecycle_process",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void foregroundStartsSessionAndBackgroundUpdatesIt() {
        ActivityController<StartupActivity> screen = Robolectric.buildActivity(StartupActivity.class).setup();
        // The id stays 0 until the gateway answers, hence the wait for a non-zero value.
        LocalBackend.waitUntil(() -> MOVIMemberApp.getInstance().getSessionId() != 0);
        long sessionId = MOVIMemberApp.getInstance().getSessionId();
        assertTrue(BackendServer.mobileGateway().isSessionOpen(sessionId));

        // The process goes to the background once no screen comes back within the lifecycle's delay.
        screen.pause().stop();
        // One second of main-looper time passes the lifecycle's delay, so the process is reported
        // stopped before the session action is waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LocalBackend.waitUntil(() -> BackendServer.mobileGateway().sessionActions(sessionId).size() == 1);
        screen.start().resume();
        LocalBackend.waitUntil(() -> BackendServer.mobileGateway().sessionActions(sessionId).size() == 2);
        // The order of entries is checked: the background action 2 is recorded before the
        // foreground action 1.
        assertEquals(Arrays.asList(2, 1), BackendServer.mobileGateway().sessionActions(sessionId));
    }

    @Test
    public void foregroundStartsTheTerminateServiceAndRemovingTheTaskEndsTheSession() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        LocalBackend.waitUntil(() -> MOVIMemberApp.getInstance().getSessionId() != 0);
        long sessionId = MOVIMemberApp.getInstance().getSessionId();

        // The service start triggered by the foreground is taken from the shadow application's
        // queue of started services.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TerminateAppService.class.getName(), started.getComponent().getClassName());
        // The service is created and given a start command with flags 0 and startId 1 before the
        // task is removed.
        TerminateAppService service = Robolectric.buildService(TerminateAppService.class, started).create().startCommand(0, 1).get();
        service.onTaskRemoved(new Intent());
        // Closing the session and stopping the service both happen after onTaskRemoved returns, so
        // each is awaited, not asserted at once.
        LocalBackend.waitUntil(() -> !BackendServer.mobileGateway().isSessionOpen(sessionId));
        LocalBackend.waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void jobCreatorMakesTheFirebaseUpdateJobOnly() {
        JobCreatorService creator = new JobCreatorService();
        // Only the tag "update_firebase" yields a job; any other tag gives null.
        assertTrue(creator.create("update_firebase") != null);
        assertNull(creator.create("something_else"));
    }
}
