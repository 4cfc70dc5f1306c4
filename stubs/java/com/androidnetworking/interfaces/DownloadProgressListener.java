// Stand-in for the Android networking library (com.androidnetworking), handing on to OkHttp.
package com.androidnetworking.interfaces;

/**
 * Called on the main thread as a download is written. totalBytes is -1 when the server sends no
 * length.
 */
public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
