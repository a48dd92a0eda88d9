package app.parser;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns an HTTP response into the object a request asked for.
 */
public interface ResponseParser {

    Object parse(Response response) throws IOException;

    /**
     * Reads the body as the given type: the text itself for String, else JSON through Gson. A
     * response outside 2xx fails with its code.
     */
    class TypeResponseParser implements ResponseParser {
        private static final Gson GSON = new Gson();
        private final Type type;

        public TypeResponseParser(Type type) {
            this.type = type;
        }

        @Override
        public Object parse(Response response) throws IOException {
            try (ResponseBody body = response.body()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + response.message());
                }
                String text = body == null ? "" : body.string();
                if (type == null || type == String.class || type == Object.class) {
                    return text;
                }
                try {
                    return GSON.fromJson(text, type);
                } catch (RuntimeException e) {
                    throw new IOException("cannot parse the response as " + type, e);
                }
            }
        }
    }
}
