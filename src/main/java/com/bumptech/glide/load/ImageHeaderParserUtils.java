/*
 * Asks an ordered list of header parsers, one after another, for an image's type or orientation,
 * and returns the first answer that is not unknown. Stream input is marked once before the loop
 * and reset after each parser, so every parser starts reading from the same point. A stream
 * without mark support is first wrapped in a MarkableInputStream backed by the given byte array
 * pool. Buffer input goes straight to each parser, with no rewinding done here.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;

import pool.ByteArrayPool;
import stream.MarkableInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import static com.bumptech.glide.load.ImageHeaderParser.ImageType.UNKNOWN;

public final class ImageHeaderParserUtils {
  // Read limit while the parsers look at the header
  private static final int MARK_POSITION = 5242880;
  /**
   * Sentinel for no known orientation, also returned for a null stream or an empty parser list.
   */
  private static final int UNKNOWN_ORIENTATION = -1;

  public static ImageType getType(List<ImageHeaderParser> list, InputStream is, final ByteArrayPool byteArrayPool) throws IOException {
    if (is == null) {
      return ImageType.UNKNOWN;
    }

    if (!is.markSupported()) {
      is = new MarkableInputStream(is, byteArrayPool);
    }

    is.mark(MARK_POSITION);

    for (int i = 0, size = list.size(); i < size; i++) {
      ImageHeaderParser parser = list.get(i);
      try {
        ImageType type = parser.getType(is);
        if (type != UNKNOWN) {
          return type;
        }
      } finally {
        // This runs even when a parser throws, so the stream is rewound before the exception
        // leaves or before the next parser starts.
        is.reset();
      }
    }

    return UNKNOWN;
  }

  public static ImageType getType(List<ImageHeaderParser> list, ByteBuffer byteBuffer) throws IOException {
    if (byteBuffer == null) {
      return ImageType.UNKNOWN;
    }

    for (int i = 0, size = list.size(); i < size; i++) {
      ImageHeaderParser parser = list.get(i);
      ImageType type = parser.getType(byteBuffer);
      if (type != UNKNOWN) {
        return type;
      }
    }

    return UNKNOWN;
  }

  public static int getOrientation(List<ImageHeaderParser> list, InputStream is,
                                   final ByteArrayPool byteArrayPool) throws IOException {
    if (is == null) {
      return UNKNOWN_ORIENTATION;
    }

    if (!is.markSupported()) {
      is = new MarkableInputStream(is, byteArrayPool);
    }

    is.mark(MARK_POSITION);

    for (int i = 0, size = list.size(); i < size; i++) {
      ImageHeaderParser parser = list.get(i);
      try {
        int orientation = parser.getOrientation(is, byteArrayPool);
        if (orientation != UNKNOWN_ORIENTATION) {
          return orientation;
        }
      } finally {
        is.reset();
      }
    }

    return UNKNOWN_ORIENTATION;
  }
}
