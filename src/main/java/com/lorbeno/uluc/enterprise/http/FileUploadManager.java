/*
 * Uploads local files to a storage host in two requests per file: uploadFile fetches credentials
 * (policy, signature, host, directory, callback) from the API, then uploadFileToAliy posts the
 * file with them as a multipart form to the returned host. uploadFiles chains these over a list,
 * one file at a time, appending each returned file object to filesJsonObject and handing the whole
 * array over after the last path. Both requests run on the io scheduler, deliver on the main
 * thread and are tied to the activity's lifecycle. Nothing resets currentIndex or filesJsonObject,
 * so each instance serves a single batch.
 */
package com.lorbeno.uluc.enterprise.http;

import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadManager {

    private static String TAG = "FileUploadManager";
    /**
     * Chaining listener built by uploadFiles; uploadFile and uploadFileToAliy take a parameter of
     * the same name, so inside them the parameter, not this field, is used.
     */
    private FileUploadSuccessListener fileUploadSuccessListener;
    /**
     * Index of the next path to upload, which also equals the number of uploads that have
     * succeeded so far in the batch.
     */
    private int currentIndex = 0;
    private JSONArray filesJsonObject = new JSONArray();

    /**
     * Second step for one file: fileData is the credential object from uploadFile plus filePath
     * and an optional zip flag, and its fields become a multipart form posted to the returned
     * host, whose reply ends in exactly one success or failed call.
     */
    private void uploadFileToAliy(BaseActivity baseActivity, JSONObject fileData, FileUploadSuccessListener fileUploadSuccessListener) {

        Log.i(TAG, "file info=" + fileData.optString("filePath"));

        String accessid = fileData.optString("accessid");
        String policy = fileData.optString("policy");
        String Sign = fileData.optString("signature");
        String host = fileData.optString("host");
        String dir = fileData.optString("dir");
        String callback = fileData.optString("callback");


        MultipartBody.Builder builder = new MultipartBody.Builder();

        File file = new File(fileData.optString("filePath"));

        // Every file is sent as image/png unless the zip flag is set, in which case it goes as
        // application/octet-stream.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        if (fileData.optBoolean("zip")) {
            fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        }
        builder.addFormDataPart("OSSAccessKeyId", accessid);
        builder.addFormDataPart("policy", policy);
        // The object key joins dir and the file name with no separator, e.g. dir "u/7/" and
        // photo.jpg give "u/7/photo.jpg", so dir must carry its own trailing slash.
        builder.addFormDataPart("key", dir + file.getName());
        builder.addFormDataPart("callback", callback);
        builder.addFormDataPart("Signature", Sign);
        // The file part is added after all credential fields, the order POST-object form uploads
        // expect.
        builder.addFormDataPart("file", file.getName(), fileBody);
        builder.setType(MultipartBody.FORM);

        MultipartBody multipartBody = builder.build();

        ApiManager.getInstance().uploadFile(host, multipartBody)
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        String result = "";
                        try {
                            result = value.string();
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            // Only code 100000 counts as success; any other code calls failed with
                            // the server message and also shows it as a toast.
                            if (100000 == code) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                JSONObject file = data.optJSONObject("file");
                                // publicUrl sits beside file in the reply, so it is copied into
                                // the file object to give the listener one self-contained record.
                                file.put("publicUrl", data.opt("publicUrl"));
                                fileUploadSuccessListener.success(file);

                            } else {
                                String message = jsonObject.optString("message");
                                fileUploadSuccessListener.failed(message);
                                baseActivity.showToast("errorcode:" + code + "\n" + jsonObject.optString("message"));
                                com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "uploadImagesToMoments error:" + "errorcode:" + code + "\n" + jsonObject.optString("message"));

                            }

                        } catch (JsonSyntaxException e) {
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            fileUploadSuccessListener.failed(e.getMessage());
                        } catch (JSONException e) {
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "JSONException " + e.getMessage());
                            fileUploadSuccessListener.failed(e.getMessage());
                        } catch (IOException e) {
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "IOException " + e.getMessage());
                            fileUploadSuccessListener.failed(e.getMessage());
                        }
                        // Runs after the try block on every path, logging the raw reply, which
                        // stays empty if reading the body failed.
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "get uploadFile: " + " " + result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors close the activity's dialog, turn the throwable into a
                        // message through HttpErrorException, and report it both to the listener
                        // and as a toast.
                        baseActivity.closeDialog();
                        String error = HttpErrorException.handErrorMessage(e);
                        fileUploadSuccessListener.failed(error);
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "get uploadFile the error info:" + error);
                        baseActivity.showToast("" + error);
                    }

                    @Override
                    public void onComplete() {
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "uploadFile is compelete ");

                    }
                });

    }

    public interface FileUploadSuccessListener {
        void success(JSONObject fileJsonObject);

        void failed(String msg);
    }

    public interface FilesUploadSuccessListener {
        void success(JSONArray fileArray);

        void failed(String msg);
    }


    /**
     * Uploads the paths strictly one after another. With three paths, the first success raises
     * currentIndex to 1 and starts list.get(1); after the third, currentIndex is 3, equal to
     * list.size(), and the three-element array goes to the caller. The first failure is forwarded
     * and no further path is started. The list must hold at least one path, since the first get
     * runs unguarded.
     */
    public void uploadFiles(BaseActivity baseActivity, List<String> list, FilesUploadSuccessListener filesUploadSuccessListener) {

        //初始化成功回调
        fileUploadSuccessListener = new FileUploadSuccessListener() {
            @Override
            public void success(JSONObject fileJsonObject) {
                currentIndex++;
                filesJsonObject.put(fileJsonObject);
                com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "current upload File index=" + currentIndex + ";total size=" + list.size());
                // The count is compared after incrementing, so the last success ends the batch
                // instead of indexing past the list.
                if (currentIndex == list.size()) {
                    filesUploadSuccessListener.success(filesJsonObject);

                } else {
                    uploadFile(baseActivity, list.get(currentIndex), fileUploadSuccessListener);
                }
            }

            @Override
            public void failed(String msg) {
                filesUploadSuccessListener.failed(msg);

            }
        };
        uploadFile(baseActivity, list.get(currentIndex), fileUploadSuccessListener);

    }


    /**
     * First step for one file: fetches upload credentials, adds the local path and a zip flag to
     * them, and passes them with the same listener to uploadFileToAliy; it can also be called
     * alone for a single file.
     */
    public void uploadFile(BaseActivity baseActivity, String path, FileUploadSuccessListener fileUploadSuccessListener) {
        ApiManager.getInstance().getUploadFileToken()
                .subscribeOn(Schedulers.io())
                .compose(baseActivity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        String result = "";
                        try {
                            result = value.string();
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (100000 == code) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                data.put("filePath", path);
                                // The suffix test is case-sensitive, so a name ending in .ZIP is
                                // not flagged and is sent as image/png.
                                if (path.endsWith(".zip")) {
                                    data.put("zip", true);
                                }

                                // The upload starts from inside this callback, on the main thread,
                                // so the two requests for a file always run in sequence.
                                uploadFileToAliy(baseActivity, data, fileUploadSuccessListener);


                            } else {
                                String message = jsonObject.optString("message");
                                fileUploadSuccessListener.failed(message);

                                baseActivity.showToast("errorcode:" + code + "\n" + jsonObject.optString("message"));
                                com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "uploadImagesToMoments error:" + "errorcode:" + code + "\n" + jsonObject.optString("message"));
                            }

                        } catch (JsonSyntaxException e) {
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "JsonSyntaxException " + e.getMessage());
                            fileUploadSuccessListener.failed(e.getMessage());
                        } catch (JSONException e) {
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "JSONException " + e.getMessage());
                            fileUploadSuccessListener.failed(e.getMessage());
                        } catch (IOException e) {
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "IOException " + e.getMessage());
                            fileUploadSuccessListener.failed(e.getMessage());
                        }
                        // the token response carries upload credentials, so only its size is logged
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "get uploadFile: " + " " + result.length() + " chars");
                    }

                    @Override
                    public void onError(Throwable e) {
                        baseActivity.closeDialog();
                        String error = HttpErrorException.handErrorMessage(e);
                        fileUploadSuccessListener.failed(error);
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "get uploadFile the error info:" + error);
                        baseActivity.showToast("" + error);
                    }

                    @Override
                    public void onComplete() {
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "uploadFile is compelete ");

                    }
                });

    }

}
