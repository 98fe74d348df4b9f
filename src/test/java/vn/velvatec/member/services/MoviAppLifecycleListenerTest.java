package vn.velvatec.member.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** start-29 .. start-31: the process lifecycle, the task-removed service and the job creator. */
@RunWith(RobolectricTestRunner.class)
public class MoviAppLifecycleListenerTest {

    @Test
    public void foregroundStartsSessionAndBackgroundUpdatesItThenDestroyEndsIt() {
        MoviAppLifecycleListener listener = new MoviAppLifecycleListener();
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        listener.onStart(owner);
        LocalBackend.waitUntil(() -> MOVIMemberApp.getInstance().getSessionId() != 0);
        long sessionId = MOVIMemberApp.getInstance().getSessionId();
        assertTrue(BackendServer.mobileGateway().isSessionOpen(sessionId));

        listener.onStop(owner);
        LocalBackend.waitUntil(() -> BackendServer.mobileGateway().sessionActions(sessionId).size() == 1);
        listener.onStart(owner);
        LocalBackend.waitUntil(() -> BackendServer.mobileGateway().sessionActions(sessionId).size() == 2);
        assertEquals(Arrays.asList(2, 1), BackendServer.mobileGateway().sessionActions(sessionId));

        listener.onDestroy(owner);
        LocalBackend.waitUntil(() -> !BackendServer.mobileGateway().isSessionOpen(sessionId));
    }

    @Test
    public void foregroundStartsTheTerminateServiceAndRemovingTheTaskEndsTheSession() {
        MoviAppLifecycleListener listener = new MoviAppLifecycleListener();
        listener.onStart((ProcessLifecycleOwner) ProcessLifecycleOwner.get());
        LocalBackend.waitUntil(() -> MOVIMemberApp.getInstance().getSessionId() != 0);
        long sessionId = MOVIMemberApp.getInstance().getSessionId();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TerminateAppService.class.getName(), started.getComponent().getClassName());
        TerminateAppService service = Robolectric.buildService(TerminateAppService.class, started).create().startCommand(0, 1).get();
        service.onTaskRemoved(new Intent());
        LocalBackend.waitUntil(() -> !BackendServer.mobileGateway().isSessionOpen(sessionId));
        LocalBackend.waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void jobCreatorMakesTheFirebaseUpdateJobOnly() {
        JobCreatorService creator = new JobCreatorService();
        assertTrue(creator.create("update_firebase") != null);
        assertNull(creator.create("something_else"));
    }

    @Test
    public void noSessionUpdateIsSentBeforeASessionStarted() {
        new MoviAppLifecycleListener().onStop((ProcessLifecycleOwner) ProcessLifecycleOwner.get());
        LocalBackend.idleFor(200);
        assertFalse(MOVIMemberApp.getInstance().getSessionId() != 0);
    }
}
