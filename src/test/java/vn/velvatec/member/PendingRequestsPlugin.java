package vn.velvatec.member;

import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric calls this before it sets up each test (it is listed in META-INF/services). The
 * last test's requests may still be answered on OkHttp's threads, pictures may still be loading on
 * Glide's, and app code may still run on others; what they post to the main looper after
 * Robolectric clears it would run while the next app does not exist yet. So this waits until those
 * threads are done (at most a few seconds).
 */
public class PendingRequestsPlugin implements TestEnvironmentLifecyclePlugin {
    private static final long MAX_WAIT_MS = 5000;

    @Override
    public void onSetupApplicationState() {
        long end = System.currentTimeMillis() + MAX_WAIT_MS;
        while (busy() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            if (thread.getKey().getName().startsWith("OkHttp http")) return true;
            Thread.State state = thread.getKey().getState();
            if (state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("vn.velvatec.")
                        || frame.getClassName().startsWith("com.bumptech.glide.")) return true;
            }
        }
        return false;
    }
}
