/* Stand-in for the connect-common library's BatchResult: the result or the error of one item of a batch (see README, "Stand-ins"). */
package com.beldetia.connect.common.dto;

/**
 * The outcome of one item of a batch: a result (possibly null) or the exception that replaced it.
 */
public class BatchResult<T> {

    private final T result;
    private final Exception error;

    public BatchResult(T result) {
        this.result = result;
        this.error = null;
    }

    public BatchResult(Exception error) {
        this.result = null;
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    public Exception getError() {
        return error;
    }

    /**
     * True unless the item failed.
     */
    public boolean hasResult() {
        return error == null;
    }

    /**
     * The result, or the error thrown.
     */
    public T tryGetResult() throws Exception {
        if (error != null) {
            throw error;
        }
        return result;
    }
}
