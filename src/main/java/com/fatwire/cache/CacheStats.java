package com.fatwire.cache;

/**
 * Statistics of one cache region; its toString gives the figures.
 */
public interface CacheStats {
}
