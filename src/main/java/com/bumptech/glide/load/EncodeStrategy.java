package com.bumptech.glide.load;

/**
 * How a ResourceEncoder writes its resource.
 */
public enum EncodeStrategy {
}
