/*
 * Declares the Retrofit calls for uploading and downloading files and for searching materials and
 * reading their metadata; ApiClientProvider turns it into a working client. Methods returning Call
 * run only when executed or enqueued, while Observable ones send their request on subscription,
 * through the RxJava 2 adapter. LibrarySearchBean results are parsed by the Gson converter, and
 * ResponseBody results come back raw.
 */
package com.obnevio.library.http

import com.evernote.util.Global
import com.obnevio.library.bean.LibrarySearchBean
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import io.reactivex.Observable

interface LibraryApi {

    /**
     * uploadSingleFile, uploadSingleAttachment and uploadBinaryFile share this endpoint and
     * parameters, so identical arguments send identical requests.
     */
    @POST("/files/common-services/uploaded/single")
    fun uploadSingleFile(
            @Header("yxbj-auth-token") authToken: String, // 用户授权令牌
            @Header("yxbj-account-type") xYxBjAccountType: Int, //账号类型
            @Header("User-Agent") ua: String, // 设备标识
            @Query("serviceType") serviceType: Int,
            @Query("serviceData") serviceData: String, // 自定义service data
            @Body body: RequestBody): Call<ResponseBody>


    @POST("/files/common-services/uploaded/single")
    fun uploadSingleAttachment(
            @Header("yxbj-auth-token") authToken: String, // 用户授权令牌
            @Header("yxbj-account-type") xYxBjAccountType: Int, //账号类型
            @Header("User-Agent") ua: String, // 设备标识
            @Query("serviceType") serviceType: Int,
            @Query("serviceData") serviceData: String, // 自定义service data
            @Body body: RequestBody): Call<ResponseBody>

    // 下载文件
    @Streaming
    @GET("/files/common-services/binary-datas")
    fun fetchBinaryData(
            @Header("yxbj-auth-token") authToken: String, // 用户授权令牌
            @Header("yxbj-account-type") xYxBjAccountType: Int, //账号类型
            @Header("User-Agent") ua: String, // 设备标识
            @Header("Range") range: String,
            @Query("serviceType") serviceType: Int,
            @Query("serviceData") serviceData: String // 自定义service data
    ): Observable<ResponseBody>

    // 上传文件
    @POST("/files/common-services/uploaded/single")
    fun uploadBinaryFile(
            @Header("yxbj-auth-token") authToken: String, // 用户授权令牌
            @Header("yxbj-account-type") xYxBjAccountType: Int, //账号类型
            @Header("User-Agent") ua: String, // 设备标识
            @Query("serviceType") serviceType: Int,
            @Query("serviceData") serviceData: String, // 自定义service data
            @Body body: RequestBody): Call<ResponseBody>

    // 搜索素材
    @Headers("Content-Type: application/json")
    @GET("/material-lib-service/restful/materials/search")
    fun searchMaterials(
            @Header("yxbj-auth-token") authToken: String, // 用户授权令牌
            @Header("yxbj-account-type") xYxBjAccountType: Int, //账号类型
            @Header("User-Agent") ua: String, // 设备标识
            @Query("keyword") searchFileName: String,
            @Query("lastId") lastFileId: String,
            @Query("lastScore") lastSortScore: Float,
            @Query("pageSize") pageSize: Int): Observable<LibrarySearchBean>

    // 获取素材元信息
    @Headers("Content-Type: application/json")
    @GET("/material-lib-service/restful/materials/metadatas")
    fun fetchMaterialMetadatas(
            @Header("yxbj-auth-token") authToken: String, // 用户授权令牌
            @Header("yxbj-account-type") xYxBjAccountType: Int, //账号类型
            @Header("User-Agent") ua: String, // 设备标识
            @QueryMap data: Map<String, String>
    ): Call<ResponseBody>

    /**
     * Because this companion is named AccountType, it hides the top-level AccountType in this
     * package, hence the fully qualified names below; Java reaches it as
     * LibraryApi.AccountType.getAccountType().
     */
    companion object AccountType {
        // Reads the account on every call: business users get BUSINESS.id, all others
        // INDIVIDUAL.id.
        fun getAccountType(): Int {
            val account = Global.accountManager().account
            return if (account.info().isBusinessUser)
                com.obnevio.library.http.AccountType.BUSINESS.id
            else
                com.obnevio.library.http.AccountType.INDIVIDUAL.id
        }
    }
}
