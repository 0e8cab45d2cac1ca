package com.bumptech.glide.load;

import pool.ByteArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads an image's header to tell its type and orientation; callers hand in their own parsers.
 */
public interface ImageHeaderParser {

  enum ImageType {
    GIF,
    JPEG,
    PNG,
    PNG_A,
    WEBP,
    WEBP_A,
    UNKNOWN
  }

  ImageType getType(InputStream is) throws IOException;

  ImageType getType(ByteBuffer byteBuffer) throws IOException;

  int getOrientation(InputStream is, ByteArrayPool byteArrayPool) throws IOException;
}
