/*
 * Declares the Retrofit endpoints for moving files, each taking its full target URL at call time
 * through @Url and each returning an RxJava Observable of the raw response body, which callers
 * read and parse themselves.
 */
package com.lorbeno.uluc.enterprise.http.file.network;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {

    /**
     * 下载文件
     *
     * @param fileUrl fileUrl
     * @return Observable
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String fileUrl);

    /**
     * 上传文件
     *
     * @param description description
     * @param file        file
     * @return Observable
     */
    @Multipart
    @POST
    Observable<ResponseBody> upload(@Part("description") RequestBody description,
                                    @Part MultipartBody.Part file, @Url String url);

    /**
     * 上传文件包含多个图片和多个文件
     *
     * @return Observable
     */
    @POST
    Observable<ResponseBody> uploadFile(@Body MultipartBody multipartBody, @Url String url);

}
