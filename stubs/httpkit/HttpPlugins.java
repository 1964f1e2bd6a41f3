// Stand-in for the httpkit library: puts a disk cache on the client and keeps the cache settings.
package httpkit;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import httpkit.core.cache.CacheMode;
import httpkit.core.param.HttpClientPlugins;
import okhttp3.Cache;

public class HttpPlugins {
    // kept for the requests that read the cache
    private static CacheMode cacheMode = CacheMode.ONLY_NETWORK;
    private static final Set<String> excludeCacheKeys = new HashSet<>();

    public static void setCache(File directory, long maxSize, CacheMode mode) {
        cacheMode = mode;
        HttpClientPlugins.init(HttpClientPlugins.getOkHttpClient().newBuilder()
                .cache(new Cache(directory, maxSize)).build());
    }

    /** Query parameters left out of cache keys. */
    public static void setExcludeCacheKeys(String... keys) {
        excludeCacheKeys.clear();
        excludeCacheKeys.addAll(Arrays.asList(keys));
    }
}
