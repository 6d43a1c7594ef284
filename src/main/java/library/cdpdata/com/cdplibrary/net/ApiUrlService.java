/*
 * Wraps a Retrofit interface in a lazily created singleton that hands out Call objects for card
 * OCR, real-name authentication, image comparison and membership checks. The membership value
 * passed to checkMembership is stored in the shared instance and sent with each later call, so it
 * should be called first; until then the other calls pass null.
 */
package library.cdpdata.com.cdplibrary.net;

import java.util.concurrent.TimeUnit;

import library.cdpdata.com.cdplibrary.util.Constant;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ApiUrlService {

    private String memberShip;

    /**
     * Holder class delays construction until getApiService first touches it, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final ApiUrlService INSTANCE = new ApiUrlService();
    }

    private ApiUrlInterface mApiInterface;

    private ApiUrlService() {
        // Only the connect timeout is set, to 20 seconds; read and write timeouts keep OkHttp's
        // defaults.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS);
        OkHttpClient mOkHttpClient = builder.build();

        // The base URL is read once from Constant.APIURL_PROD. No converter is added, so responses
        // stay raw ResponseBody.
        Retrofit mRetrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(Constant.APIURL_PROD)
                .build();

        mApiInterface = mRetrofit.create(ApiUrlInterface.class);
    }

    public static ApiUrlService getApiService() {
        return SingletonHolder.INSTANCE;
    }

    public Call<ResponseBody> callCardOcrApi(String key, String photo) {
        return mApiInterface.callCardOcrApi(key, photo, memberShip);
    }

    public Call<ResponseBody> callRealNameAuthApi(String key, String name, String idCard) {
        return mApiInterface.callRealNameAuthApi(key, name, idCard, memberShip);
    }

    public Call<ResponseBody> callImageCompareApi(String key, String name, String idCard, String imageId) {
        return mApiInterface.callImageCompareApi(key, name, idCard, imageId, memberShip);
    }

    public Call<ResponseBody> checkMembership(String memberShip) {
        // Stored before the request runs, so the value is kept even if the check later fails.
        this.memberShip = memberShip;
        return mApiInterface.checkMembership(memberShip);
    }
}
