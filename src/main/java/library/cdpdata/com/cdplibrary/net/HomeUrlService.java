package library.cdpdata.com.cdplibrary.net;

/**
 * Singleton for the service's home site (Constant.HOMEURL_PROD). The library makes no request of
 * it yet.
 */
public class HomeUrlService {

    /**
     * Created when the class loads; the constructor does nothing.
     */
    private static final HomeUrlService INSTANCE = new HomeUrlService();

    private HomeUrlService() {
    }

    public static HomeUrlService getApiService() {
        return INSTANCE;
    }
}
