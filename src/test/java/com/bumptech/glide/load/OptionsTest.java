/*
 * Tests Options, a set of typed Option values. get falls back to an option's default only when
 * nothing is stored, and equality and hashCode follow the stored values. Options are matched by
 * their key name, and the disk cache key is written only through an option's KeyUpdater.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OptionsTest {
	/**
	 * Writes the key's bytes and the value's low byte, so the expected digest can be rebuilt by
	 * hand below.
	 */
	private static final Option.KeyUpdater<Integer> WRITE_VALUE = new Option.KeyUpdater<Integer>() {
		@Override
		public void update(byte[] keyBytes, Integer value, MessageDigest messageDigest) {
			messageDigest.update(keyBytes);
			messageDigest.update(value.byteValue());
		}
	};

	@Test
	public void getFallsBackToTheDefaultButKeepsAStoredNull() {
		Option<String> format = Option.of("format", "png");
		Options options = new Options();
		assertEquals("png", options.get(format));
		options.set(format, null);
		// A stored null is returned instead of the default.
		assertNull(options.get(format));
	}

	@Test
	public void equalityIsByOptionsAndValuesAndPutAllCopiesThem() {
		Option<Integer> quality = Option.of("quality", 90);
		Options a = new Options().set(quality, 50);
		Options b = new Options();
		assertNotEquals(a, b);
		b.putAll(a);
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		// an option is known by its key alone
		assertEquals(50, (int) b.get(Option.of("quality", 10)));
	}

	@Test
	public void diskCacheKeyWritesEachOptionThroughItsUpdater() throws NoSuchAlgorithmException {
		Option<Integer> width = Option.of("width", 0, WRITE_VALUE);
		// Made without an updater.
		Option<Integer> silent = Option.of("silent", 0);
		Options options = new Options().set(width, 7).set(silent, 9);
		MessageDigest written = MessageDigest.getInstance("SHA-256");
		options.updateDiskCacheKey(written);

		MessageDigest expected = MessageDigest.getInstance("SHA-256");
		expected.update("width".getBytes(Key.CHARSET));
		expected.update((byte) 7);
		// The digest equals one over "width" and the byte 7 only, so the option without an updater
		// added nothing.
		assertArrayEquals(expected.digest(), written.digest());
	}
}
