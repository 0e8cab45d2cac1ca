/*
 * A cache key that maps one held resource to another at a target size.
 */
package com.bumptech.glide.load;

import android.content.Context;

import resource.ResourceHolder;

public interface Transformation<T> extends Key {
  ResourceHolder<T> transform(Context context, ResourceHolder<T> resource, int outWidth,
                                    int outHeight);
}
