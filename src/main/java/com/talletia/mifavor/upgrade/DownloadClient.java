package com.talletia.mifavor.upgrade;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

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
    public interface DownloadCallback{

    }
}
