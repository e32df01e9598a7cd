/* Stand-in for the maker's Talon core library (com.lanronia.talon.core). */
package com.lanronia.talon.core;

import com.lanronia.talon.core.cachemanager.IETCacheManager;

public final class ETTalonContributorsProvider {
    private static final ETTalonContributorsProvider INSTANCE = new ETTalonContributorsProvider();

    private ETTalonContributorsProvider() {}

    public static ETTalonContributorsProvider getContributorsProvider() {
        return INSTANCE;
    }

    /** Metadata is read from the database on demand: the cache is always enabled. */
    public IETCacheManager getCacheManager() {
        return () -> true;
    }
}
