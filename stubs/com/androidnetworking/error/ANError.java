// Stands in for the Fast Android Networking HTTP client's request error.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;

    public ANError(String detail, int errorCode, Throwable cause) {
        super(detail, cause);
        this.errorCode = errorCode;
    }

    /** The HTTP status, or 0 when no answer came. */
    public int getErrorCode() {
        return errorCode;
    }
}
