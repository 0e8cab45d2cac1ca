/*
 * An encoder of held resources that also picks an encode strategy from options.
 */
package com.bumptech.glide.load;

import resource.ResourceHolder;

public interface ResourceEncoder<T> extends Encoder<ResourceHolder<T>> {
  EncodeStrategy getEncodeStrategy(Options options);
}
