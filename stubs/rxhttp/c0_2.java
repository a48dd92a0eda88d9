// Stand-in for the RxHttp library, which no registry serves, under the code's (minified) names: the global settings. i(client) sets the OkHttpClient
// every request uses; m(debug) logs each request and its status; o(hook) sees (and may add headers to) every
// request's p_2 before it is sent, unless the request turned that off with z(false).
package rxhttp;

import io.reactivex.functions.Consumer;
import okhttp3.OkHttpClient;
import rxhttp.wrapper.param.p_2;

public final class c0_2 {
    private static final c0_2 settings = new c0_2();
    private static OkHttpClient client;
    private static Consumer<p_2> onParamAssembly;
    private static boolean debug;

    private c0_2() {
    }

    public static c0_2 i(OkHttpClient okHttpClient) {
        client = okHttpClient;
        return settings;
    }

    public c0_2 m(boolean debug) {
        c0_2.debug = debug;
        return this;
    }

    public c0_2 o(Consumer<p_2> onParamAssembly) {
        c0_2.onParamAssembly = onParamAssembly;
        return this;
    }

    public static synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    public static boolean debug() {
        return debug;
    }

    public static void assemble(p_2 param) throws Exception {
        if (onParamAssembly != null) onParamAssembly.accept(param);
    }
}
