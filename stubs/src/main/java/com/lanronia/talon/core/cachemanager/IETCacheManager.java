/* Stand-in for the maker's Talon core library (com.lanronia.talon.core.cachemanager). */
package com.lanronia.talon.core.cachemanager;

public interface IETCacheManager {
    boolean isEnabled();
}
