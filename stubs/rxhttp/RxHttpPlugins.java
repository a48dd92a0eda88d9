// Stand-in for the RxHttp library, which no registry serves: the global settings. init(client) sets the OkHttpClient
// every request uses; setDebug(debug) logs each request and its status; setOnParamAssembly(hook) sees (and may add headers to) every
// request's Param before it is sent, unless the request turned that off with setAssemblyEnabled(false).
package rxhttp;

import io.reactivex.functions.Consumer;
import okhttp3.OkHttpClient;
import rxhttp.wrapper.param.Param;

public final class RxHttpPlugins {
    private static final RxHttpPlugins settings = new RxHttpPlugins();
    private static OkHttpClient client;
    private static Consumer<Param> onParamAssembly;
    private static boolean debug;

    private RxHttpPlugins() {
    }

    public static RxHttpPlugins init(OkHttpClient okHttpClient) {
        client = okHttpClient;
        return settings;
    }

    public RxHttpPlugins setDebug(boolean debug) {
        RxHttpPlugins.debug = debug;
        return this;
    }

    public RxHttpPlugins setOnParamAssembly(Consumer<Param> onParamAssembly) {
        RxHttpPlugins.onParamAssembly = onParamAssembly;
        return this;
    }

    public static synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    public static boolean debug() {
        return debug;
    }

    public static void assemble(Param param) throws Exception {
        if (onParamAssembly != null) onParamAssembly.accept(param);
    }
}
