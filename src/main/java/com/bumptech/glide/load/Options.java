/*
 * Holds the values chosen for Option keys and serves as a cache Key itself. get returns a stored
 * value whenever the key is present, so an explicitly stored null stays null; only a missing key
 * falls back to the option's default. updateDiskCacheKey feeds every stored entry, in map order,
 * through its own option's updater. Equality and hash come from the map contents.
 */
package com.bumptech.glide.load;

import android.support.v4.util.SimpleArrayMap;

import util.HashedArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {
  private final SimpleArrayMap<Option<?>, Object> values = new HashedArrayMap<Option<?>, Object>();

  @SuppressWarnings("unchecked")
  private static <T> void updateDiskCacheKey(Option<T> option, Object value,
                                             MessageDigest messageDigest) {
    // The unchecked cast holds because set only pairs an Option<T> with a T.
    option.update((T) value, messageDigest);
  }

  public <T> Options set(Option<T> option, T value) {
    values.put(option, value);
    return this;
  }

  public <T> T get(Option<T> option) {
    return values.containsKey(option) ? (T) values.get(option) : option.getValue();
  }

  public void putAll(Options other) {
    values.putAll(other.values);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      Option<?> option = values.keyAt(i);
      Object value = values.valueAt(i);

      updateDiskCacheKey(option, value, messageDigest);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;

      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{"
        + "values="
        + values
        + '}';
  }
}
