package util;

import android.support.v4.util.ArrayMap;

/**
 * The support library's ArrayMap keeps its entries in arrays ordered by key hash and compares by
 * content; android.util.ArrayMap is final.
 */
public final class HashedArrayMap<K, V> extends ArrayMap<K, V> {
}
