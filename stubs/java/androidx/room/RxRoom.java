// Stands in for androidx.room:room-rxjava2 (RxRoom): a local stand-in, because the artifact is not
// served. Only what the Room-generated DAO code of the app calls. Its presence also lets the Room
// annotation processor accept RxJava 2 return types in @Dao methods.
package androidx.room;

import io.reactivex.Single;

import java.util.concurrent.Callable;

/**
 * RxJava 2 helpers for the code that Room generates.
 */
public class RxRoom {

    /**
     * Runs the query on subscription, on the subscribing thread, and emits its result once. An
     * {@link EmptyResultSetException} from the query goes to onError.
     */
    public static <T> Single<T> createSingle(final Callable<? extends T> callable) {
        return Single.create(emitter -> {
            try {
                emitter.onSuccess(callable.call());
            } catch (EmptyResultSetException e) {
                emitter.tryOnError(e);
            }
        });
    }
}
