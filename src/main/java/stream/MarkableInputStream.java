package stream;

import pool.ByteArrayPool;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Adds mark and reset to any stream: the bytes read since the mark are kept in a buffer taken from
 * the pool, and a reset reads them again.
 */
public class MarkableInputStream extends FilterInputStream {
  private static final int INITIAL_BUFFER_SIZE = 8 * 1024;

  private final ByteArrayPool byteArrayPool;
  // Bytes read since the mark: buf[0..count); pos is the next one to hand out again.
  private byte[] buf;
  private int count;
  private int pos;
  // Negative while there is no valid mark.
  private int markLimit = -1;

  public MarkableInputStream(InputStream in, ByteArrayPool byteArrayPool) {
    super(in);
    this.byteArrayPool = byteArrayPool;
  }

  @Override
  public boolean markSupported() {
    return true;
  }

  @Override
  public synchronized void mark(int readlimit) {
    if (buf == null) {
      buf = byteArrayPool.get(Math.min(readlimit, INITIAL_BUFFER_SIZE));
    }
    // Bytes before the new mark are dropped; those not yet handed out again stay.
    System.arraycopy(buf, pos, buf, 0, count - pos);
    count -= pos;
    pos = 0;
    markLimit = readlimit;
  }

  @Override
  public synchronized void reset() throws IOException {
    if (markLimit < 0) {
      throw new IOException("Mark has been invalidated");
    }
    pos = 0;
  }

  @Override
  public synchronized int read() throws IOException {
    byte[] one = new byte[1];
    return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
  }

  @Override
  public synchronized int read(byte[] b, int off, int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    if (pos < count) {
      int n = Math.min(len, count - pos);
      System.arraycopy(buf, pos, b, off, n);
      pos += n;
      return n;
    }
    int n = in.read(b, off, len);
    if (n > 0 && markLimit >= 0) {
      keep(b, off, n);
    }
    return n;
  }

  @Override
  public synchronized long skip(long n) throws IOException {
    byte[] skipped = new byte[(int) Math.min(n, INITIAL_BUFFER_SIZE)];
    long total = 0;
    while (total < n) {
      int read = read(skipped, 0, (int) Math.min(n - total, skipped.length));
      if (read == -1) {
        break;
      }
      total += read;
    }
    return total;
  }

  @Override
  public synchronized int available() throws IOException {
    return count - pos + in.available();
  }

  @Override
  public void close() throws IOException {
    release();
    super.close();
  }

  // Stores bytes read past the buffer, growing it up to the mark's limit; past it the mark is dropped.
  private void keep(byte[] b, int off, int n) {
    if (count + n > markLimit) {
      release();
      return;
    }
    if (count + n > buf.length) {
      byte[] bigger = byteArrayPool.get(Math.min(markLimit, Math.max(buf.length * 2, count + n)));
      System.arraycopy(buf, 0, bigger, 0, count);
      byteArrayPool.put(buf);
      buf = bigger;
    }
    System.arraycopy(b, off, buf, count, n);
    count += n;
    pos = count;
  }

  private void release() {
    if (buf != null) {
      byteArrayPool.put(buf);
      buf = null;
    }
    count = 0;
    pos = 0;
    markLimit = -1;
  }
}
