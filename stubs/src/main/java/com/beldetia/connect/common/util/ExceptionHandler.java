/* Stand-in for the connect-common library's ExceptionHandler (see README, "Stand-ins"). */
package com.beldetia.connect.common.util;

public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    /**
     * The throwable itself when it is an IllegalStateException, otherwise an IllegalStateException
     * with its message that wraps it.
     */
    public static IllegalStateException asIllegalState(Throwable t) {
        if (t instanceof IllegalStateException) {
            return (IllegalStateException) t;
        }
        return new IllegalStateException(t.getMessage(), t);
    }
}
