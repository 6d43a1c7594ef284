package library.cdpdata.com.cdplibrary.bean;

import java.util.List;

/**
 * Payload of the membership check: the liveness credentials and the products the member may use,
 * in two lines.
 */
public class CheckUserModel {

    public String apiKey;

    public String apiSecret;

    /**
     * Each entry pairs an interface id with its key.
     */
    public List<InterfaceProduct> interfaceProductOne;

    public List<InterfaceProduct> interfaceProductTwo;
}
