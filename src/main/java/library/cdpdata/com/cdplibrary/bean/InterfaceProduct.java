package library.cdpdata.com.cdplibrary.bean;

/**
 * One product of a member: the interface id (1985 OCR, 1882 real name, 2061 image compare) and
 * the key to call it with.
 */
public class InterfaceProduct {

    public int interfaceId;

    /**
     * The key to send with requests to this interface.
     */
    public String appkey;
}
