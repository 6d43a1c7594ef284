/*
 * Builds one Retrofit client for the file service, with a 20-second connect timeout. Callers wrap
 * a JPEG with getMultipartBodyPart and pass it with the key to imageUpload, which returns an
 * unexecuted Call whose raw body holds the reply.
 */
package library.cdpdata.com.cdplibrary.net;

import java.io.File;
import java.util.concurrent.TimeUnit;

import library.cdpdata.com.cdplibrary.util.Constant;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Singleton that uploads images to the file service (Constant.APIURL_PROD_FILE). The reply's data
 * is the id of the stored image, which the other calls take.
 */
public class FileApiUrlService {

    interface FileApiUrlInterface {
        @Multipart
        @POST("img/upload")
        Call<ResponseBody> imageUpload(@Query("appkey") String key, @Part MultipartBody.Part part);
    }

    /**
     * The holder class loads on the first getApiService call, so the client is built once, on
     * first use, under class-initialization locking.
     */
    private static class SingletonHolder {
        private static final FileApiUrlService INSTANCE = new FileApiUrlService();
    }

    private FileApiUrlInterface mApiInterface;

    private FileApiUrlService() {
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        // No converter factory is added, so the interface methods can only return ResponseBody.
        Retrofit mRetrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(Constant.APIURL_PROD_FILE)
                .build();

        mApiInterface = mRetrofit.create(FileApiUrlInterface.class);
    }

    public static FileApiUrlService getApiService() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A form part named partName holding the JPEG file.
     */
    public static MultipartBody.Part getMultipartBodyPart(String partName, File file) {
        // The part is always labelled image/jpeg, and the file's own name is sent as the part's
        // filename.
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), body);
    }

    public Call<ResponseBody> imageUpload(String key, MultipartBody.Part part) {
        return mApiInterface.imageUpload(key, part);
    }
}
