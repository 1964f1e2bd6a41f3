// Stand-in for the httpkit library: holds the app's OkHttpClient; debug mode logs each exchange.
package httpkit.core.param;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientPlugins {
    private static OkHttpClient client;
    private static boolean debug;

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getOkHttpClient() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    /** With debug on, each request and its response code are logged (segmentPrint is accepted and unused). */
    public static void setDebug(boolean debug, boolean segmentPrint) {
        boolean wasDebug = HttpClientPlugins.debug;
        HttpClientPlugins.debug = debug;
        if (debug && !wasDebug) {
            client = getOkHttpClient().newBuilder().addInterceptor(chain -> {
                Request request = chain.request();
                Response response = chain.proceed(request);
                if (HttpClientPlugins.debug) {
                    Log.d("HttpKit", request.method() + " " + request.url() + " -> " + response.code());
                }
                return response;
            }).build();
        }
    }
}
