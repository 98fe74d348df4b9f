package vn.velvatec.member;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import rx.Observable;
import rx.schedulers.Schedulers;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.stubs.backend.BackendServer;

/**
 * Points the app at the backend stand-in by its setting: the system property
 * BuildVersion.BACKEND_URL_PROPERTY, the environment left at its default (PRODUCTION). Also waits for the answers the
 * app delivers on the main looper.
 */
public final class LocalBackend {
    private static final long TIMEOUT_MS = 10000;

    private LocalBackend() {
    }

    public static String start() {
        String url = BackendServer.start();
        System.setProperty(BuildVersion.BACKEND_URL_PROPERTY, url);
        // The clients are rebuilt on their next use with the stand-in's address.
        MOVIMemberApp.getInstance().configApi();
        return url;
    }

    /**
     * Loads the server's client params the way the app does after a country is chosen: they name
     * the B2B, Gandalf and Mifos addresses and accounts of that country.
     */
    public static ClientParams loadClientParams(String countryCode) {
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        // A device has an Android id; the Magento requests send it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b0e9d8c7a");
        PreferenceService.getInstance(app).setCountryCode(countryCode);
        return awaitSuccess(callback -> MagentoService.getInstance().getClientParams(callback));
    }

    public static void stop() {
        BackendServer.stop();
        System.clearProperty(BuildVersion.BACKEND_URL_PROPERTY);
    }

    /** Runs a call of the app's services and returns what reached onSuccess. */
    public static <T> T awaitSuccess(Consumer<Callback<T>> call) {
        Outcome<T> outcome = run(call);
        if (outcome.error.get() != null) {
            throw new AssertionError("The call failed", outcome.error.get());
        }
        return outcome.value.get();
    }

    /** Runs a call of the app's services and returns what reached onFailed. */
    public static <T> Throwable awaitFailure(Consumer<Callback<T>> call) {
        Outcome<T> outcome = run(call);
        if (outcome.error.get() == null) {
            throw new AssertionError("The call succeeded with " + outcome.value.get());
        }
        return outcome.error.get();
    }

    /** Subscribes to a Retrofit call and returns the value it answers. */
    public static <T> T awaitValue(Observable<T> observable) {
        AtomicReference<T> value = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>();
        observable.subscribeOn(Schedulers.io()).subscribe(result -> {
            value.set(result);
            done.set(true);
        }, throwable -> {
            error.set(throwable);
            done.set(true);
        });
        waitFor(done);
        if (error.get() != null) {
            throw new AssertionError("The call failed", error.get());
        }
        return value.get();
    }

    /** Subscribes to a Retrofit call and returns the error it ends with. */
    public static Throwable awaitError(Observable<?> observable) {
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>();
        observable.subscribeOn(Schedulers.io()).subscribe(value -> done.set(true), throwable -> {
            error.set(throwable);
            done.set(true);
        });
        waitFor(done);
        if (error.get() == null) {
            throw new AssertionError("The call succeeded");
        }
        return error.get();
    }

    private static final class Outcome<T> {
        final AtomicReference<T> value = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();
        final AtomicReference<Boolean> done = new AtomicReference<>();
    }

    private static <T> Outcome<T> run(Consumer<Callback<T>> call) {
        Outcome<T> outcome = new Outcome<>();
        call.accept(new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                outcome.value.set(result);
                outcome.done.set(true);
            }

            @Override
            public void onFailed(Throwable throwable) {
                outcome.error.set(throwable);
                outcome.done.set(true);
            }
        });
        waitFor(outcome.done);
        return outcome;
    }

    /** Runs the main looper until the flag is set; the answers arrive on the main thread. */
    public static void waitFor(AtomicReference<Boolean> done) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (done.get() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No answer within " + TIMEOUT_MS + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.onSpinWait();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers from the backend arrive meanwhile). */
    public static void waitUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met within " + TIMEOUT_MS + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.onSpinWait();
        }
    }

    /** Lets background answers arrive for the given real time, running what they post. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.onSpinWait();
        }
    }

    /**
     * Runs the action, then lets answers arrive for the given time, and returns what the main
     * thread did not catch meanwhile, or null. RxJava hands an exception of a callback to the
     * thread's handler, not to the caller; Android ends the app on it.
     */
    public static Throwable uncaughtWhile(Runnable action, long millis) {
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler android = main.getUncaughtExceptionHandler();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        main.setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            action.run();
            idleFor(millis);
        } finally {
            main.setUncaughtExceptionHandler(android);
        }
        return crash.get();
    }
}
