/*
 * Uploads a file to the server and reports the public URL or a failure to a listener. upload hands
 * the file path to UploadAPI. uploadByUrl builds its own OkHttp client and Retrofit instance,
 * wraps the file in a progress-reporting multipart part, and sends it through the service with the
 * given URL. It then reads the JSON reply on the main thread: a success code yields publicUrl
 * through finish, and anything else calls failed.
 */
package com.lorbeno.uluc.enterprise.chat.convert;

import com.google.gson.JsonSyntaxException;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.http.file.network.DownloadService;
import com.lorbeno.uluc.enterprise.http.file.network.UploadAPI;
import com.lorbeno.uluc.enterprise.http.file.network.upload.UploadProgressListener;
import com.lorbeno.uluc.enterprise.http.file.network.upload.UploadProgressResponseBody;
import com.lorbeno.uluc.enterprise.utils.Log;

import io.reactivex.Observable;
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

public class MessageFileUploadManager {
    private static final String TAG = "UploadService";

    private static MessageFileUploadManager fileUploadManager;

    public static MessageFileUploadManager getInstance() {
        if (fileUploadManager == null) {
            fileUploadManager = new MessageFileUploadManager();
        }
        return fileUploadManager;
    }

    /**
     * Only the absolute path is passed on; building the request and making the callbacks are left
     * to UploadAPI.
     */
    public void upload(File fileName,UploadProgressListener listener){
        UploadAPI uploadAPI = new UploadAPI();
        uploadAPI.uploadFile(fileName.getAbsolutePath(),listener);
    }

    public void uploadByUrl(String url,File fileName, final UploadProgressListener listener){

        // OkHttp retries connection failures, and connecting gives up after 15 seconds. A new
        // client and Retrofit instance are built on every call.
        OkHttpClient httpClient    = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
        // Retrofit's build needs a base URL, which comes from ApiManager; the url argument is
        // passed separately to the service method below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiManager.getInstance().getBaseUrl())
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        MultipartBody.Builder  builder =  new MultipartBody.Builder();

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), fileName);
        // Wrapping the file body lets the listener follow the bytes as they are written. The part
        // is sent in the form field named file, under the file's own name.
        UploadProgressResponseBody part = new UploadProgressResponseBody(fileBody,listener);
        builder.addFormDataPart("file", fileName.getName(), part);
        builder.setType(MultipartBody.FORM);
        MultipartBody  multipartBody =builder.build();
        DownloadService downloadService = retrofit.create(DownloadService.class);

        Observable<ResponseBody> uploadLinstener = downloadService.uploadFile(multipartBody,url);
        // The network work runs on the io scheduler and the callbacks on the Android main thread,
        // so every listener call below happens on the main thread.
        uploadLinstener.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // This only logs; success and failure are reported from onNext and onError.
                    @Override
                    public void onComplete() {

                        Log.i(TAG, "uploadFile is compelete ");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any transport or HTTP error reaches the listener as failed, and the
                        // detail goes only to the log.
                        listener.failed();
                        Log.i(TAG, "get uploadFile the error info:" +
                                HttpErrorException.handErrorMessage(e));

                    }

                    @Override
                    public void onNext(ResponseBody data) {
                        String datastr = "";
                        try {
                            // If reading the body fails, control goes to the IOException branch
                            // and datastr stays empty for the final log.
                            datastr = data.string();

                            JSONObject json = new JSONObject(datastr);
                            int code = json.optInt("code");
                            // Only code 100000 counts as success. For example,
                            // {"code":100000,"data":{"publicUrl":"p"}} calls finish("p"). Any
                            // other code, or a missing one (optInt then gives 0), calls failed.
                            if (100000 == code) {
                                JSONObject responseJson = json.optJSONObject("data");
                                JSONObject responseFile =  responseJson.optJSONObject("file");
                                // optString returns an empty string when publicUrl is absent, so
                                // finish can receive an empty URL.
                                String urlStr = responseJson.optString("publicUrl");
                                listener.finish(urlStr);

                            } else {
                                String message = json.optString("message");
                                listener.failed();
                                Log.i(TAG, "uploadImagesToMoments error:errorcode:" + code+"\n"+message);
                            }

                        } catch (JsonSyntaxException e) {
                            listener.failed();
                            Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                        } catch (JSONException e) {
                            listener.failed();
                            Log.e(TAG, "JSONException " + e.getMessage());
                        } catch (IOException e) {
                            listener.failed();
                            Log.e(TAG, "IOException " + e.getMessage());
                        }

                        // This runs after every outcome, failures included.
                        Log.i(TAG, "get uploadFile:  " + datastr);

                    }
                });

    }

}
