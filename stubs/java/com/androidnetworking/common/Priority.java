// Stand-in for the Android networking library (com.androidnetworking), handing on to OkHttp.
package com.androidnetworking.common;

/**
 * Request priority. OkHttp runs requests in the order they are queued, so it is accepted and not
 * used.
 */
public enum Priority {
    MEDIUM
}
