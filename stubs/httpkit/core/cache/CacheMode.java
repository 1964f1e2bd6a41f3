// Stand-in for the httpkit library: how requests use the response cache.
package httpkit.core.cache;

public enum CacheMode {
    ONLY_NETWORK,
    ONLY_CACHE,
    REQUEST_NETWORK_FAILED_READ_CACHE
}
