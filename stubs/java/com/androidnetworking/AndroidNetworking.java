// Stand-in for the Android networking library (com.androidnetworking), handing on to OkHttp.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/**
 * Entry points that start a request builder.
 */
public class AndroidNetworking {

    /**
     * A GET whose body is saved as dirPath/fileName.
     */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /**
     * A multipart/form-data POST.
     */
    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }
}
