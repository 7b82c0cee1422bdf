/*
 * Declares the server calls as a Retrofit interface. Paths are relative to the base URL the
 * Retrofit instance is built with. Each method returns a Call that is only sent when executed or
 * enqueued. Most replies are wrapped in ApiResponse with a typed data field, while the @Url
 * methods return the raw body.
 */
package com.obrilio.baby.api;

import com.obrilio.baby.common.http.ApiResponse;
import com.obrilio.baby.model.AddBabySuccess;
import com.obrilio.baby.model.Baby;
import com.obrilio.baby.model.BabyStat;
import com.obrilio.baby.model.FriendWorksList;
import com.obrilio.baby.model.GalleryListType;
import com.obrilio.baby.model.HomeGalleryWork;
import com.obrilio.baby.model.HomeTask;
import com.obrilio.baby.model.QuickPaint;
import com.obrilio.baby.model.SimpleTopic;
import com.obrilio.baby.model.TaskInfo;
import com.obrilio.baby.model.TaskList;
import com.obrilio.baby.model.TaskWorkList;
import com.obrilio.baby.model.TopicInfo;
import com.obrilio.baby.model.UploadAvatar;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 服务端接口: 读取用 GET + query, 写入用表单 POST, 上传图片用 multipart POST
 */
public interface ApiService {

    /**
     * The mobile value is sent exactly as passed, and the reply data is a plain string.
     */
    @FormUrlEncoded
    @POST("getVerifyCode")
    Call<ApiResponse<String>> getVerifyCode(@Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("mobileLogin")
    Call<ApiResponse<String>> mobileLogin(@Field("mobile") String mobile, @Field("code") String code);

    /**
     * Sends the same two form fields as mobileLogin to a different path, and also answers with a
     * string.
     */
    @FormUrlEncoded
    @POST("userLogin")
    Call<ApiResponse<String>> userLogin(@Field("mobile") String mobile, @Field("code") String code);

    /**
     * guid goes out as its decimal text, because Retrofit converts field values with toString.
     */
    @FormUrlEncoded
    @POST("bindMobile")
    Call<ApiResponse<String>> bindMobile(@Field("mobile") String mobile, @Field("code") String code, @Field("guid") long guid);

    /**
     * Retrofit leaves a null String argument out of the form instead of sending it as empty.
     */
    @FormUrlEncoded
    @POST("wechatLogin")
    Call<ApiResponse<String>> wechatLogin(@Field("appid") String appid, @Field("nickname") String nickname, @Field("sex") int sex,
                                          @Field("city") String city, @Field("province") String province, @Field("country") String country,
                                          @Field("headimgurl") String headimgurl, @Field("openid") String openid, @Field("unionid") String unionid);

    /**
     * kidId becomes a query parameter, so passing 5 requests getBabyInfo?kidId=5 under the base
     * URL.
     */
    @GET("getBabyInfo")
    Call<ApiResponse<Baby>> getBabyInfo(@Query("kidId") int kidId);

    /** kidId 为 0 时新建宝宝 */
    @FormUrlEncoded
    @POST("saveBaby")
    Call<ApiResponse<AddBabySuccess>> saveBaby(@Field("kidId") int kidId, @Field("avatar") String avatar, @Field("nickname") String nickname,
                                               @Field("birth") String birth, @Field("gender") int gender);

    /**
     * Each Part in the list becomes its own multipart section, carrying the name and headers it
     * was built with.
     */
    @Multipart
    @POST("uploadAvatar")
    Call<ApiResponse<UploadAvatar>> uploadAvatar(@Part List<MultipartBody.Part> parts);

    /**
     * ApiResponse is used raw here and in deleteWork, so its data field has no declared type.
     */
    @FormUrlEncoded
    @POST("editSetting")
    Call<ApiResponse> editSetting(@Field("key") String key, @Field("value") int value);

    @GET("getBabyStat")
    Call<ApiResponse<BabyStat>> getBabyStat(@Query("kidId") int kidId);

    @GET("getAlbumList")
    Call<ApiResponse<TaskWorkList>> getAlbumList(@Query("kidId") int kidId, @Query("page") int page);

    @FormUrlEncoded
    @POST("deleteWork")
    Call<ApiResponse> deleteWork(@Field("workId") int workId);

    /**
     * fromGuid is a long and both kid ids are ints; all four values go into the query string.
     */
    @GET("getFriendAlbumList")
    Call<ApiResponse<FriendWorksList>> getFriendAlbumList(@Query("kidId") int kidId, @Query("fromGuid") long fromGuid,
                                                          @Query("fromKidId") int fromKidId, @Query("page") int page);

    @GET("getFriendStats")
    Call<ApiResponse<BabyStat>> getFriendStats(@Query("fromGuid") long fromGuid, @Query("fromKidId") int fromKidId);

    /** 点赞或取消点赞 */
    @FormUrlEncoded
    @POST("thumbsup")
    Call<ApiResponse<Integer>> thumbsup(@Field("kidId") int kidId, @Field("workId") int workId);

    /** 返回新作品的 id */
    @Multipart
    @POST("savePaint")
    Call<ApiResponse<Integer>> savePaint(@PartMap Map<String, RequestBody> params, @Part List<MultipartBody.Part> files);

    @GET("quickPaint")
    Call<ApiResponse<QuickPaint>> quickPaint(@Query("kidId") int kidId);

    /**
     * Takes no arguments; the data field is deserialized as a List of SimpleTopic.
     */
    @GET("getTopicList")
    Call<ApiResponse<List<SimpleTopic>>> getTopicList();

    @GET("getTopicInfo")
    Call<ApiResponse<TopicInfo>> getTopicInfo(@Query("topicId") int topicId);

    @GET("taskList")
    Call<ApiResponse<TaskList>> taskList(@Query("page") int page);

    @GET("getTaskInfo")
    Call<ApiResponse<TaskInfo>> getTaskInfo(@Query("taskId") int taskId);

    /**
     * All three ints are query parameters, for example taskWorkList?taskId=3&kidId=5&page=1 under
     * the base URL.
     */
    @GET("taskWorkList")
    Call<ApiResponse<TaskWorkList>> taskWorkList(@Query("taskId") int taskId, @Query("kidId") int kidId, @Query("page") int page);

    @GET("homeTask")
    Call<ApiResponse<List<HomeTask>>> homeTask();

    @GET("getRecommendGallery")
    Call<ApiResponse<List<HomeGalleryWork>>> getRecommendGallery();

    /**
     * type, page and kidId all go into the query string.
     */
    @GET("getGalleryList")
    Call<ApiResponse<GalleryListType>> getGalleryList(@Query("type") int type, @Query("page") int page, @Query("kidId") int kidId);

    /** 分享图片, 完整地址 */
    @GET
    Call<ResponseBody> getShareImg(@Url String url);

    @Streaming
    @GET
    Call<ResponseBody> imgDownload(@Url String url);
}
