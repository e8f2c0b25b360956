/*
 * Downloads a URL to a file with OkHttp and reports progress, failure or completion through a
 * callback. download builds a GET request, stores it as the current call and enqueues it, so the
 * transfer runs off the caller's thread. cancel acts only on the most recently started call.
 * getInstance creates one instance on first use, and all downloads share its OkHttpClient.
 */
package com.talletia.mifavor.upgrade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadClient{
    private final OkHttpClient client = new OkHttpClient();
    private Call currentCall;
    private static DownloadClient instance;

    private DownloadClient(){

    }
    public static DownloadClient getInstance(){
        if(instance == null){
            instance = new DownloadClient();
        }
        return instance;
    }
    public void download(String url, String downloadPath, DownloadCallback downloadCallback){
        Request request = new Request.Builder().url(url).build();

        currentCall = client.newCall(request);
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadCallback.onFailed(1002);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try-with-resources closes the body on every path, including the early
                // failure return.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        downloadCallback.onFailed(1004);
                        return;
                    }
                    File file = new File(downloadPath);
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported at all.
                    long total = body.contentLength();
                    long done = 0;
                    int percent = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // Progress fires only when the whole percent changes. With a total of
                            // 1000, reads ending at 15 and 18 bytes both give 1, so only the first
                            // one reports 1.
                            if (total > 0 && done * 100 / total != percent) {
                                percent = (int) (done * 100 / total);
                                downloadCallback.onProgress(percent);
                            }
                        }
                    }
                    downloadCallback.onComplete(file);
                } catch (FileNotFoundException e) {
                    downloadCallback.onFailed(1006);
                } catch (IOException e) {
                    downloadCallback.onFailed(1005);
                }
            }
        });

    }
    boolean cancel(){
        if(currentCall != null){
            currentCall.cancel();
            return true;
        }
        return false;
    }
    /**
     * Called on the download's thread. Failure codes: 1002 no connection, 1004 bad response,
     * 1005 broken transfer, 1006 file not writable.
     */
    public interface DownloadCallback{
        void onProgress(int percent);

        void onFailed(int code);

        void onComplete(File file);
    }
}
