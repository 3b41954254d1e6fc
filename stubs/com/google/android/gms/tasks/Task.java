// Stand-in for Google Play services' Task, already complete.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Null on failure; the real Task throws.
     */
    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
