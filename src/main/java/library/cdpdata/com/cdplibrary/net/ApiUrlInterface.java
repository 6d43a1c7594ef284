package library.cdpdata.com.cdplibrary.net;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Requests of the identity data service (base URL Constant.APIURL_PROD). Each is a form POST; a
 * null field is left out. memberShip is the member's secret given to checkMembership.
 */
public interface ApiUrlInterface {

    /**
     * ID card OCR (interface 1985) of an uploaded image.
     */
    @FormUrlEncoded
    @POST("trade/user/1985")
    Call<ResponseBody> callCardOcrApi(@Field("key") String key, @Field("imageId") String photo,
                                      @Field("memberShip") String memberShip);

    /**
     * Name and ID number check (interface 1882).
     */
    @FormUrlEncoded
    @POST("communication/personal/1882")
    Call<ResponseBody> callRealNameAuthApi(@Field("key") String key, @Field("name") String name,
                                           @Field("idcard") String idCard, @Field("memberShip") String memberShip);

    /**
     * Compares an uploaded face image with the ID photo of name and idCard (interface 2061).
     */
    @FormUrlEncoded
    @POST("communication/personal/2061")
    Call<ResponseBody> callImageCompareApi(@Field("key") String key, @Field("name") String name,
                                           @Field("idcard") String idCard, @Field("imageId") String imageId,
                                           @Field("memberShip") String memberShip);

    /**
     * Checks the membership; the reply carries the member's credentials and product keys.
     */
    @FormUrlEncoded
    @POST("member/check")
    Call<ResponseBody> checkMembership(@Field("memberShip") String memberShip);
}
