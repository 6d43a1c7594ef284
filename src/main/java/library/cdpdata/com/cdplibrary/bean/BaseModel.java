package library.cdpdata.com.cdplibrary.bean;

/**
 * Reply of the identity data service: a message and the payload.
 */
public class BaseModel<T> {

    public String msg;

    /**
     * Its type is the class passed to GsonUtils.fromJson; null when the reply has no data.
     */
    public T data;
}
