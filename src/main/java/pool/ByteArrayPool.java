package pool;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out byte arrays and takes them back, so buffers are reused instead of reallocated.
 */
public class ByteArrayPool {
  private final List<byte[]> free = new ArrayList<byte[]>();

  /**
   * Returns an array of at least size bytes, a returned one where one is large enough.
   */
  public synchronized byte[] get(int size) {
    for (int i = 0; i < free.size(); i++) {
      if (free.get(i).length >= size) {
        return free.remove(i);
      }
    }
    return new byte[size];
  }

  public synchronized void put(byte[] array) {
    free.add(array);
  }
}
