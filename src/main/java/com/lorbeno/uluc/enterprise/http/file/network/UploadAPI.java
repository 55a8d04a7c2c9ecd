/*
 * Uploads one local file in two chained requests. uploadFile first asks ApiManager for an upload
 * token, adds the local path and a zip flag to the token's data object, and passes it to
 * uploadFileToAliy. That method builds a signed multipart form from the token fields and hands it
 * to uploadMsgFile, which posts it to the token's host and reports the returned public URL through
 * the listener. Both requests run on the io scheduler and deliver results on the Android main
 * thread, so every listener callback runs on the UI thread. Any non-success code, parse error or
 * transport error ends in listener.failed().
 */
package com.lorbeno.uluc.enterprise.http.file.network;

import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.http.file.network.upload.UploadProgressListener;
import com.lorbeno.uluc.enterprise.http.file.network.upload.UploadProgressResponseBody;
import com.lorbeno.uluc.enterprise.utils.MediaFile;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class UploadAPI {
    /**
     * Seconds allowed for opening a connection; read and write timeouts keep the client's
     * defaults.
     */
    private static final int DEFAULT_TIMEOUT = 15;
    private static final String TAG = "UploadAPI";
    public Retrofit retrofit;

    public UploadAPI() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        OkHttpClient okHttpClient = builder.build();

        retrofit = new Retrofit.Builder()
                .baseUrl(ApiManager.getInstance().getBaseUrl())
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }


    /**
     * Second stage: posts the finished form to the storage host; the upload counts as done only
     * when the JSON reply carries code 100000, and then the listener gets data.publicUrl.
     */
    private void uploadMsgFile(String url, MultipartBody multipartBody, UploadProgressListener listener) {
        Log.d(TAG, "uploadFile: " + url);
        DownloadService service = retrofit.create(DownloadService.class);
        service.uploadFile(multipartBody, url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Starts empty so the closing log line has a value even when reading the
                        // body throws.
                        String rspstr = "";
                        try {
                            // string() drains the body, so it can be read only once.
                            rspstr = responseBody.string();
                            JSONObject reply = new JSONObject(rspstr);
                            int rspCode = reply.optInt("code");
                            // optInt yields 0 when "code" is absent, so a reply without a code is
                            // treated as a failure.
                            if (100000 == rspCode) {
                                JSONObject dataObject = reply.optJSONObject("data");
                                JSONObject fileInfoJson = dataObject.optJSONObject("file");
                                // optString gives an empty string when publicUrl is missing, so
                                // finish can receive "".
                                String ossdomainUrl = dataObject.optString("publicUrl");
                                listener.finish(ossdomainUrl);
                            } else {
                                listener.failed();
                                com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "uploadImagesToMoments error:errorcode:" + reply.optInt("code") + "\n" + reply.optString("message"));
                            }

                        } catch (JsonSyntaxException ex) {
                            listener.failed();
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "JsonSyntaxException " + ex.getMessage());
                        } catch (JSONException ex) {
                            listener.failed();
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "JSONException " + ex.getMessage());
                        } catch (IOException ex) {
                            listener.failed();
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "IOException " + ex.getMessage());
                        }
                        // Logged after every outcome, success or failure.
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "get uploadFile:  " + rspstr);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // With a body-typed Observable, non-2xx HTTP responses also arrive here as
                        // errors, so they too end in failed().
                        listener.failed();
                        String errorInfo = HttpErrorException.handErrorMessage(e);
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "get uploadFile the error info:" + errorInfo);
                    }

                    @Override
                    public void onComplete() {
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "uploadFile is compelete ");
                    }
                });
    }

    /**
     * Builds the form upload from the token fields plus the filePath and zip entries that
     * uploadFile added to the same object.
     */
    private void uploadFileToAliy(JSONObject fileInfoObject, UploadProgressListener listener) {

        Log.i(TAG, "file info=" + fileInfoObject.toString());

        String fileServer = fileInfoObject.optString("accessid");
        String policy = fileInfoObject.optString("policy");
        String oss_sign = fileInfoObject.optString("signature");
        String url = fileInfoObject.optString("host");
        String dir = fileInfoObject.optString("dir");
        String callback = fileInfoObject.optString("callback");

        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        String filePath = fileInfoObject.optString("filePath");
        File file = new File(filePath);
        // Every file starts as image/png; the zip flag, which uploadFile sets for any path
        // MediaFile does not class as an image, switches it to application/octet-stream.
        RequestBody firstRequestBody = RequestBody.create(MediaType.parse("image/png"), file);


        if (fileInfoObject.optBoolean("zip")) {
            firstRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        }

        multipartBodyBuilder.addFormDataPart("OSSAccessKeyId", fileServer);
        multipartBodyBuilder.addFormDataPart("policy", policy);
        // The object key is dir joined directly to the file name, so dir must carry its own
        // trailing separator: dir "a/b/" and file "x.png" give "a/b/x.png".
        multipartBodyBuilder.addFormDataPart("key", dir + file.getName());
        multipartBodyBuilder.addFormDataPart("callback", callback);

        multipartBodyBuilder.addFormDataPart("Signature", oss_sign);

        UploadProgressResponseBody progressResponseBody = new UploadProgressResponseBody(firstRequestBody, listener);
        // Parts go out in the order they are added, so the file part follows all the signed policy
        // fields.
        multipartBodyBuilder.addFormDataPart("file", file.getName(), progressResponseBody);

        // FORM makes the body multipart/form-data; the builder otherwise defaults to
        // multipart/mixed.
        multipartBodyBuilder.setType(MultipartBody.FORM);

        // url is the token's "host" value, so the form goes wherever the token response points.
        uploadMsgFile(url, multipartBodyBuilder.build(), listener);
    }

    /**
     * Public entry point; filePath is captured by the callback and stored into the token data so
     * the second stage knows which file to send.
     */
    public void uploadFile(String filePath, UploadProgressListener listener) {
        ApiManager.getInstance().getUploadFileToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        String rspstr = "";
                        try {
                            rspstr = responseBody.string();
                            JSONObject reply = new JSONObject(rspstr);
                            int rspCode = reply.optInt("code");
                            // A successful token reply only starts the second request; finish is
                            // called later, by uploadMsgFile.
                            if (100000 == rspCode) {
                                JSONObject dataObject = reply.optJSONObject("data");
                                dataObject.put("filePath", filePath);
                                // Non-image files are flagged so the form sends them as
                                // application/octet-stream rather than image/png.
                                if (!MediaFile.isImageFileType(filePath)) {
                                    dataObject.put("zip", true);
                                }
                                uploadFileToAliy(dataObject, listener);
                            } else {
                                listener.failed();
                                com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "uploadImagesToMoments error:errorcode:" + reply.optInt("code") + "\n" + reply.optString("message"));
                            }

                        } catch (JsonSyntaxException ex) {
                            listener.failed();
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "JsonSyntaxException " + ex.getMessage());
                        } catch (JSONException ex) {
                            listener.failed();
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "JSONException " + ex.getMessage());
                        } catch (IOException ex) {
                            listener.failed();
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "IOException " + ex.getMessage());
                        }
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "get uploadFile:  " + rspstr);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure to get the token ends the flow here, before any file bytes are
                        // sent.
                        String errorInfo = HttpErrorException.handErrorMessage(e);
                        listener.failed();
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "get uploadFile the error info:" + errorInfo);
                    }

                    @Override
                    public void onComplete() {
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "uploadFile is compelete ");
                    }
                });
    }
}
