package collection;

import java.util.Map;

/**
 * A map whose entries can also be read by their index in map order.
 */
public interface IndexedMap<K, V> extends Map<K, V> {

  K keyAt(int index);

  V valueAt(int index);
}
