/*
 * Uploads three image files and the user's token as one multipart POST on the IntentService worker
 * thread, and reports to local broadcast listeners. A caller uses uploadIdentityImages, which
 * packs the URL and paths into an Intent. onHandleIntent rebuilds them into a progress-tracking
 * entity, broadcasts its total length, then calls upload, which sends the request and broadcasts
 * the outcome. Every broadcast uses one action string and is told apart by its extras:
 * TOTAL_LENGTH, PROGRESS, or STATE with MESSAGE.
 */
package com.talrivex.magnifier.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.talretia.lib.debug.SimpleLogger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.ProgressMultipartEntity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadService extends IntentService {


    /**
     * Builds the endpoint from the configured host plus the identity-image path. The three paths
     * keep their order, so path1, path2 and path3 become the image1, image2 and image3 parts of
     * the request.
     */
    public static void uploadIdentityImages(Context context, String path1, String path2, String path3) {
        String url = ApiConfig.getHost() + ApiConfig.ApiURL.UPLOAD_IDENTITY_IMAGE;
        start(context, url, path1, path2, path3);

    }

    /**
     * The extra keys written here must match those read in onHandleIntent. Indexes 0 to 2 are read
     * from the array, so a caller must pass at least three paths.
     */
    private static void start(Context context, String url, String... paths) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("URL", url);
        if (paths != null) {
            intent.putExtra("FILE_PATH_1", paths[0]);
            intent.putExtra("FILE_PATH_2", paths[1]);
            intent.putExtra("FILE_PATH_3", paths[2]);
        }
        context.startService(intent);
    }

    public UploadService(String name) {
        super(name);
    }

    /**
     * The system instantiates the service through this no-argument constructor, and "upload" is
     * the name given to its worker thread.
     */
    public UploadService() {
        this("upload");
    }

    /**
     * IntentService runs this on its background thread, handling one Intent at a time, so the
     * blocking HTTP call in upload stays off the UI thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        String filePath1 = intent.getStringExtra("FILE_PATH_1");
        String filePath2 = intent.getStringExtra("FILE_PATH_2");
        String filePath3 = intent.getStringExtra("FILE_PATH_3");

        // Each value the entity hands to onProgressChanged is logged and forwarded unchanged as a
        // PROGRESS broadcast.
        ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(new ProgressMultipartEntity.ProgressListener() {

            @Override
            public void onProgressChanged(long current) {
                SimpleLogger.log_e("onProgressChanged:", current);
                reportProgress(current);
            }
        });
        try {
            // If the token cannot be encoded, the exception is printed and the request is still
            // sent without a token part.
            StringBody param = new StringBody(UserInfoManager.getInstance().getToken());
            reqEntity.addPart("token", param);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FileBody file1 = new FileBody(new File(filePath1));
        FileBody file2 = new FileBody(new File(filePath2));
        FileBody file3 = new FileBody(new File(filePath3));
        reqEntity.addPart("image1", file1);
        reqEntity.addPart("image2", file2);
        reqEntity.addPart("image3", file3);
        // The total length is broadcast before upload executes the request, so a receiver can turn
        // later PROGRESS values into a fraction. For example, 250000 of 1000000 is 25%.
        sendTotalLength(reqEntity.getContentLength());
        upload(url, reqEntity);
    }

    private void sendTotalLength(long length) {
        Intent intent = new Intent("com.magnifier.talrivex.action.relport_progress");
        intent.putExtra("TOTAL_LENGTH", length);
        LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(intent);
    }

    private void reportProgress(long current) {
        Intent intent = new Intent("com.magnifier.talrivex.action.relport_progress");
        intent.putExtra("PROGRESS", current);
        LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(intent);
    }

    private void reportState(int code, String msg) {
        Intent intent = new Intent("com.magnifier.talrivex.action.relport_progress");
        intent.putExtra("STATE", code);
        intent.putExtra("MESSAGE", msg);
        LocalBroadcastManager.getInstance(UploadService.this).sendBroadcast(intent);
    }

    /**
     * A 200 reply body is parsed as JSON into Response<String>, and its code and msg are broadcast
     * as STATE and MESSAGE. An empty body or a null parse result broadcasts nothing. Any other
     * status broadcasts the HTTP status code and reason phrase, for example 404 with its phrase,
     * so STATE can hold either a server code or an HTTP code. An IOException broadcasts state 0
     * with the network-error string.
     */
    private void upload(String url, HttpEntity entity) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(entity);

        try {
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity httpEntity = response.getEntity();
                String jsonString = EntityUtils.toString(httpEntity);
                if (!TextUtils.isEmpty(jsonString)) {
                    com.talrivex.magnifier.model.newmodel.Response<String> stringResponse =
                            new Gson().fromJson(jsonString, new TypeToken<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                            }.getType());

                    if (stringResponse != null) {
                        reportState(stringResponse.getCode(), stringResponse.getMsg());
                    }
                }
            } else {
                reportState(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
            }
        } catch (IOException e) {
            e.printStackTrace();
            reportState(0, getString(R.string.network_error));
        }
    }

    /**
     * Posts the first entity passed to execute to the stored url on a background thread. It
     * returns the response, or null if execute throws an IOException. Its lifecycle overrides only
     * call super.
     */
    public class UploadTask extends AsyncTask<HttpEntity, Integer, HttpResponse> {

        private String url;

        public UploadTask(String url) {
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HttpResponse doInBackground(HttpEntity... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(params[0]);

            HttpResponse response = null;
            try {
                response = httpClient.execute(httpPost);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            super.onPostExecute(response);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
