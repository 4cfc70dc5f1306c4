// Stand-in for the Android networking library (com.androidnetworking), handing on to OkHttp.
package com.androidnetworking.error;

/**
 * A failed request: an HTTP error status, an IO error or a body that could not be read.
 */
public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
