// Stand-in for the Android networking library (com.androidnetworking), handing on to OkHttp.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A built request. OkHttp runs it on its own threads and every listener is called on the main
 * thread.
 */
public class ANRequest {

    static final OkHttpClient client = new OkHttpClient();

    Request request;
    String dirPath, fileName;
    DownloadProgressListener downloadProgressListener;

    ANRequest(Request request, String dirPath, String fileName) {
        this.request = request;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener downloadProgressListener) {
        this.downloadProgressListener = downloadProgressListener;
        return this;
    }

    /**
     * Writes the body to dirPath/fileName (making the folder), reporting progress after each
     * chunk, then completes. An HTTP error status or an IO error goes to onError.
     */
    public void startDownload(final DownloadListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMain(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // An error status becomes an ANError that carries only a message in this stub;
                    // the real library's ANError also carries the status code and the error body.
                    if (!response.isSuccessful())
                        throw new ANError("HTTP " + response.code());
                    File dir = new File(dirPath);
                    dir.mkdirs();
                    final long total = body.contentLength();
                    long done = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            final long bytes = done;
                            if (downloadProgressListener != null)
                                onMain(() -> downloadProgressListener.onProgress(bytes, total));
                        }
                    }
                    onMain(listener::onDownloadComplete);
                } catch (IOException e) {
                    onMain(() -> listener.onError(new ANError(e)));
                } catch (ANError e) {
                    onMain(() -> listener.onError(e));
                }
            }
        });
    }

    /**
     * Parses the reply as a JSON object. An HTTP error status, an IO error or a body that is not
     * a JSON object goes to onError.
     */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMain(() -> listener.onError(new ANError(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful())
                        throw new ANError("HTTP " + response.code());
                    final JSONObject json = new JSONObject(body.string());
                    onMain(() -> listener.onResponse(json));
                } catch (IOException | JSONException e) {
                    onMain(() -> listener.onError(new ANError(e)));
                } catch (ANError e) {
                    onMain(() -> listener.onError(e));
                }
            }
        });
    }

    static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class DownloadBuilder {
        String url, dirPath, fileName;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        /**
         * The priority is accepted and dropped in this stub, so every request runs in queue order;
         * the real library uses it to order its queued requests.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(url).build(), dirPath, fileName);
        }
    }

    public static class MultiPartBuilder {
        Request.Builder request;
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        int parts;

        public MultiPartBuilder(String url) {
            request = new Request.Builder().url(url);
        }

        public MultiPartBuilder addHeaders(String key, String value) {
            request.addHeader(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            body.addFormDataPart(key, value);
            parts++;
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            // Every file is sent as application/octet-stream in this stub; the real library picks
            // the part's content type from the file name.
            body.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            parts++;
            return this;
        }

        /**
         * OkHttp builds no multipart body without parts, so a request with none posts an empty
         * body.
         */
        public ANRequest build() {
            return new ANRequest(request.post(parts > 0 ? body.build() : RequestBody.create(null, new byte[0])).build(), null, null);
        }
    }
}
