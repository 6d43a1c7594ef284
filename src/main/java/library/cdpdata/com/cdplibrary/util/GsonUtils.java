package library.cdpdata.com.cdplibrary.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import library.cdpdata.com.cdplibrary.bean.BaseModel;

/**
 * Singleton that reads the service's replies into BaseModel beans.
 */
public class GsonUtils {

    private static final GsonUtils INSTANCE = new GsonUtils();

    /**
     * One Gson instance shared by every call; Gson is thread-safe.
     */
    private Gson gson = new Gson();

    private GsonUtils() {
    }

    public static GsonUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Reads json as a BaseModel whose data is of type clazz. Returns null for empty or
     * malformed json.
     */
    public <T> BaseModel<T> fromJson(String json, Class<T> clazz) {
        // Null or empty input gives null without calling Gson.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // The parameterized type makes data come out as clazz instead of a generic map.
            return gson.fromJson(json, TypeToken.getParameterized(BaseModel.class, clazz).getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
