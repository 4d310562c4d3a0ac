// Stands in for the OkGo HTTP library (not served by any registry); written from its callers in this app.
package com.lzy.okgo.cache;

public enum CacheMode {
    /**
     * OkGo's CacheMode also has DEFAULT and modes that read a cache.
     */
    NO_CACHE
}
