// Stand-in for the Android networking library (com.androidnetworking), handing on to OkHttp.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Called on the main thread once a download is saved or has failed.
 */
public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError error);
}
