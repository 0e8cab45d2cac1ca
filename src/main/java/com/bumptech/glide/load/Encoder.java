package com.bumptech.glide.load;

/**
 * Writes data of type T to a cache.
 */
public interface Encoder<T> {
}
