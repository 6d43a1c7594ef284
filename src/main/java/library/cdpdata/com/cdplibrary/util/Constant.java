package library.cdpdata.com.cdplibrary.util;

public class Constant {

    /**
     * These empty defaults are meant to be set at runtime before they are used.
     */
    public static String KEY1985 = "";
    public static String KEY1882LINEONE = "";
    public static String KEY2061LINEONE = "";
    public static String KEY1882LINETWO = "";
    public static String KEY2061LINETWO = "";

    public static String APIKEY = "";
    /**
     * Names ending in KEY hold lookup names, while the fields without that ending hold the values.
     */
    public static String APIKEYKEY = "apiKey";
    public static String APISECRET = "";
    public static String APISECRETKEY = "apiSecretKey";

    public static final String HOMEURL_PROD = "http://www.service.example";
    public static final String HOMEURL_PROD_TEST = "http://test.service.example:9080";

    /**
     * ApiUrlService always uses this base URL, and the _TEST variants are not used here. The API and
     * file base URLs are the setting cdp.base.url (a system property), by default this machine.
     */
    public static final String APIURL_PROD = System.getProperty("cdp.base.url", "http://127.0.0.1:8091/");
    public static final String APIURL_PROD_TEST = "http://testapi.service.example:83";

    public static final String APIURL_PROD_FILE = System.getProperty("cdp.base.url", "http://127.0.0.1:8091/");
}
