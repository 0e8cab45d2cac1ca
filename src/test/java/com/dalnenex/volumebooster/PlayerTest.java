package com.dalnenex.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends AppTestBase {

	@Test
	public void startListsTheSongsInTitleOrder() {
		start(true);
		ListView list = activity.findViewById(R.id.songlist);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Alpha", list.getAdapter().getItem(0));
		assertEquals("Charlie", list.getAdapter().getItem(2));
		assertEquals("31Hz", ((TextView) activity.findViewById(R.id.tv1)).getText().toString());
		assertEquals(3000, ((VerticalSeekBar) activity.findViewById(R.id.bar1)).getMax());
		assertEquals("Sound boost", ((TextView) activity.findViewById(R.id.lr_text)).getText().toString());
	}

	@Test
	public void tappingASongPlaysItAndPostsItsNotification() {
		start(true);
		tapSong(1);
		assertTrue(service.mediaPlayer.isPlaying());
		assertEquals(song(1), playing());
		assertFalse(shown(R.id.lay_list));
		Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Bravo", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(72, NowPlaying.albumArt.getWidth());

		click(R.id.play);
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play, imageOf(R.id.play));
		click(R.id.play);
		waitPlaying();
		assertTrue(service.mediaPlayer.isPlaying());
		assertEquals(R.drawable.pause, imageOf(R.id.play));
	}
}
