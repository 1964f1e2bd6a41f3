/*
 * Configures the shared HTTP stack from an Application. It sets up an OkHttp client with
 * file-backed cookies and 10-second timeouts, debug output, and a disk cache under the external
 * cache directory that falls back to cached data when the network request fails.
 */
package tai.mengzhu.circle.util;

import android.app.Application;

import httpkit.HttpPlugins;
import httpkit.core.cache.CacheMode;
import httpkit.core.cookie.FileCookieStore;
import httpkit.core.param.HttpClientPlugins;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpInitializer {

    static {
        new OkHttpClient.Builder().build();
    }


    public static void initHttp(Application application) {
        File sdCache = new File(application.getExternalCacheDir(), "RxHttpCookie");
        HttpClientPlugins.init(
                new OkHttpClient.Builder()
                        .cookieJar(new FileCookieStore(sdCache))
                        .connectTimeout(10, TimeUnit.SECONDS)//连接超时任务
                        .readTimeout(10, TimeUnit.SECONDS)//读取超时任务
                        .writeTimeout(10, TimeUnit.SECONDS)//写入超时任务
                        .build()
        );
        HttpClientPlugins.setDebug(true, true);
        HttpPlugins.setCache(
                new File(application.getExternalCacheDir(), "RxHttpCache"),
                100000L, //设置缓存大小
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE // 请求网络失败后，读取缓存
        );
        // Requests whose parameters differ only in "time" are meant to share one cache entry,
        // since that key is left out.
        HttpPlugins.setExcludeCacheKeys("time");
    }
}
