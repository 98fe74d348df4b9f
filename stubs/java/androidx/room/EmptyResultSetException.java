// Stands in for androidx.room:room-rxjava2 (EmptyResultSetException): a local stand-in, because the
// artifact is not served. Thrown by Room-generated code when a Single query finds no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {

    public EmptyResultSetException(String message) {
        super(message);
    }
}
