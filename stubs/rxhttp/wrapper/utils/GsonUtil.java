// Stand-in for the RxHttp library, which no registry serves: JSON parsing with Gson.
package rxhttp.wrapper.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class GsonUtil {
    private static final Gson gson = new Gson();

    private GsonUtil() {
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
