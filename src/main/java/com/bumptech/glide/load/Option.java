/*
 * Names a typed setting by a string key, with an optional default value and a hook that writes the
 * setting into a message digest when a disk cache key is built. Identity rests on the key alone,
 * so two options with the same key are equal whatever their defaults or updaters. The key is
 * encoded with Key.CHARSET on first use, cached, and handed to the updater along with each value.
 */
package com.bumptech.glide.load;

import util.Checks;

import java.security.MessageDigest;

public final class Option<T> {

  public interface KeyUpdater<T> {

    void update(byte[] keyBytes, T value, MessageDigest messageDigest);
  }

  /**
   * A shared no-op updater; emptyUpdater casts this single instance to any T, which holds because
   * it never touches the value.
   */
  private static final KeyUpdater<Object> EMPTY_UPDATER = new KeyUpdater<Object>() {
    @Override
    public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
    }
  };
  private final T value;
  private final KeyUpdater<T> updater;
  private final String key;
  private volatile byte[] keyBytes;

  public static <T> Option<T> of(String key) {
    return new Option<T>(key, null, Option.<T>emptyUpdater());
  }

  public static <T> Option<T> of(String key, T value) {
    return new Option<T>(key, value, Option.<T>emptyUpdater());
  }

  public static <T> Option<T> of(String key, T value, KeyUpdater<T> updater) {
    return new Option<T>(key, value, updater);
  }

  private Option(String key, T value, KeyUpdater<T> updater) {
    this.key = Checks.checkNotNull(key);
    this.value = value;
    this.updater = Checks.checkNotNull(updater);
  }

  public T getValue() {
    return value;
  }

  public void update(T value, MessageDigest md) {
    updater.update(getKeyBytes(), value, md);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option<?> anotherOption = (Option<?>) o;
      return key.equals(anotherOption.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "Option{"
        + "key='"
        + key
        + '\''
        + '}';
  }

  private byte[] getKeyBytes() {
    if (keyBytes == null) {
      keyBytes = key.getBytes(Key.CHARSET);
    }
    return keyBytes;
  }

  @SuppressWarnings("unchecked")
  private static <T> KeyUpdater<T> emptyUpdater() {
    return (KeyUpdater<T>) EMPTY_UPDATER;
  }
}
