package library.cdpdata.com.cdplibrary.call;

/**
 * Result of a call to the identity data service: the raw reply, or an error text.
 */
public interface CallBackListener {

    /**
     * Receives the raw reply text; parsing it is left to the receiver.
     */
    void onSuccess(String data);

    void onFailure(String err);
}
