/*
 * Provides a single lazily created HttpClientBase per process. The constructor is private, and
 * getInstance is synchronized so that concurrent first calls still create only one.
 */
package app.http2;

public class HttpClientSingleton extends HttpClientBase {

    //static变量，只实例化一次，所以能保证只有一个HttpClientSingleton对象
    private static HttpClientSingleton instance;

    private HttpClientSingleton() {
        super();
    }

    //synchronized -->单例 保证线程同步
    public static synchronized HttpClientSingleton getInstance() {
        if (instance == null) {
            instance = new HttpClientSingleton();
        }
        return instance;
    }


}
