/*
 * Decoder contract: handles reports whether a source is supported, and decode turns it into a held
 * resource of a given size.
 */
package com.bumptech.glide.load;

import resource.ResourceHolder;

import java.io.IOException;

public interface ResourceDecoder<T, Z> {

  boolean handles(T source, Options options) throws IOException;

  ResourceHolder<Z> decode(T source, int width, int height,
                                         Options options) throws IOException;
}
