/*
 * Tests ImageHeaderParserUtils with a fake parser that reads a set number of bytes, records the
 * first byte it saw, and returns a fixed type or throws. Each test checks which byte each parser
 * started at. This shows whether the input is rewound between parsers, for markable streams,
 * unmarkable streams and ByteBuffers. It also shows what comes back when no parser knows the type
 * or the input is null.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pool.ByteArrayPool;

public class ImageHeaderParserUtilsTest {
	/**
	 * Bytes 1 to 10, so a recorded first byte shows how far the input had already been read when
	 * that parser began.
	 */
	private static final byte[] DATA = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

	/** Reads `count` bytes, records the first, and reports `type` (or throws, for a null type). */
	static class Parser implements ImageHeaderParser {
		final int count;
		final ImageType type;
		final List<Integer> firstBytes = new ArrayList<Integer>();

		Parser(int count, ImageType type) {
			this.count = count;
			this.type = type;
		}

		public ImageType getType(InputStream is) throws IOException {
			firstBytes.add(is.read());
			// Skipping after the first read means the parser consumes count bytes in all, which
			// leaves the stream moved on unless it is rewound.
			is.skip(count - 1);
			if (type == null) {
				throw new IOException("bad header");
			}
			return type;
		}

		public ImageType getType(ByteBuffer buffer) {
			firstBytes.add((int) buffer.get());
			return type;
		}

		public int getOrientation(InputStream is, ByteArrayPool pool) throws IOException {
			firstBytes.add(is.read());
			is.skip(count - 1);
			// Only a JPEG-typed parser reports an orientation; the others give -1.
			return type == ImageType.JPEG ? 6 : -1;
		}
	}

	/**
	 * Reports mark as unsupported, so the tests see whether each parser still starts at byte 1
	 * when the stream itself cannot be marked.
	 */
	private static InputStream unmarkable() {
		return new FilterInputStream(new ByteArrayInputStream(DATA)) {
			@Override
			public boolean markSupported() {
				return false;
			}
		};
	}

	@Test
	public void eachParserReadsFromTheSameByteOfAnUnmarkableStream() throws IOException {
		Parser first = new Parser(6, ImageType.UNKNOWN);
		Parser second = new Parser(3, ImageType.PNG);
		// The first parser reads 6 bytes and answers UNKNOWN, yet the second still sees byte 1,
		// not byte 7.
		assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(Arrays.<ImageHeaderParser>asList(first, second), unmarkable(), new ByteArrayPool()));
		assertEquals(Arrays.asList(1), first.firstBytes);
		assertEquals(Arrays.asList(1), second.firstBytes);
	}

	@Test
	public void aThrowingParserStillLeavesTheStreamAtTheMark() throws IOException {
		// ByteArrayInputStream supports mark and reset itself.
		InputStream is = new ByteArrayInputStream(DATA);
		Parser failing = new Parser(4, null);
		try {
			ImageHeaderParserUtils.getType(Arrays.<ImageHeaderParser>asList(failing), is, new ByteArrayPool());
		} catch (IOException expected) {
		}
		// Although the parser read 4 bytes and threw, the next read returns byte 1.
		assertEquals(1, is.read());
	}

	@Test
	public void unknownWhenNoParserKnowsOrThereIsNoData() throws IOException {
		Parser parser = new Parser(2, ImageType.UNKNOWN);
		List<ImageHeaderParser> parsers = Arrays.<ImageHeaderParser>asList(parser, parser);
		assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, unmarkable(), new ByteArrayPool()));
		// Null input of either kind gives UNKNOWN rather than an exception.
		assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, (InputStream) null, new ByteArrayPool()));
		assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(parsers, (ByteBuffer) null));
	}

	@Test
	public void bufferParsersContinueWhereThePreviousOneStopped() throws IOException {
		Parser first = new Parser(1, ImageType.UNKNOWN);
		Parser second = new Parser(1, ImageType.GIF);
		// A buffer is not rewound: the first parser's get leaves position 1, so the second parser
		// sees byte 2.
		assertEquals(ImageType.GIF, ImageHeaderParserUtils.getType(Arrays.<ImageHeaderParser>asList(first, second), ByteBuffer.wrap(DATA)));
		assertEquals(Arrays.asList(2), second.firstBytes);
	}

	@Test
	public void orientationComesFromTheFirstParserThatKnowsIt() throws IOException {
		Parser unknown = new Parser(5, ImageType.UNKNOWN);
		Parser jpeg = new Parser(2, ImageType.JPEG);
		// The UNKNOWN parser reads 5 bytes first, yet the JPEG parser starts at byte 1 and its
		// orientation 6 is returned.
		assertEquals(6, ImageHeaderParserUtils.getOrientation(Arrays.<ImageHeaderParser>asList(unknown, jpeg), unmarkable(), new ByteArrayPool()));
		assertEquals(Arrays.asList(1), jpeg.firstBytes);
		// A null stream gives -1.
		assertEquals(-1, ImageHeaderParserUtils.getOrientation(Arrays.<ImageHeaderParser>asList(unknown), null, new ByteArrayPool()));
	}
}
