/*
 * Checks that formatTime truncates to whole seconds and never wraps minutes into hours.
 */
package com.dalnenex.volumebooster;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NowPlayingTest {

	@Test
	public void formatTimeGivesMinutesAndTwoDigitSeconds() {
		assertEquals("0:00", NowPlaying.formatTime(999));
		assertEquals("1:05", NowPlaying.formatTime(65000));
		assertEquals("61:00", NowPlaying.formatTime(3660000));
	}
}
