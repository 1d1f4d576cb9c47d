/*
 * Reports why a blocking request failed. resCode holds the HTTP status for a non-200 reply, or
 * -560 with the IOException kept in e.
 */
package com.app.network.base;

public class RequestFailedException extends Exception {
    public int resCode;
    public Exception e;

    RequestFailedException(Exception e, int resCode) {
        this.resCode = resCode;
        this.e = e;
    }
}
