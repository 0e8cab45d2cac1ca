/*
 * Turns three parallel arrays, all indexed by list position, into song rows. The titles are the
 * adapter's items, and positions and artists are read at the same index, so neither array may be
 * shorter than the titles. getView reuses a recycled row when it is given one and fills its three
 * text views. getIndicatorForPosition gives QuickScroll the whole title.
 */
package com.dalnenex.volumebooster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.andraskindler.quickscroll.Scrollable;

/**
 * The song list's rows (number, title, artist); QuickScroll asks it for a position's index letter.
 */
public class SongListAdapter extends ArrayAdapter<String> implements Scrollable {
	private final int rowLayout;
	/**
	 * Shown plus one, so an index of 0 appears as 1.
	 */
	private final Integer[] positions;
	private final String[] artists;

	public SongListAdapter(Context context, int rowLayout, String[] titles, Integer[] positions, String[] artists) {
		super(context, rowLayout, titles);
		this.rowLayout = rowLayout;
		this.positions = positions;
		this.artists = artists;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// A row is inflated only when none is recycled; false keeps it unattached, since the
		// ListView adds it itself.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		}
		((TextView) row.findViewById(R.id.song_number)).setText(String.valueOf(positions[position] + 1));
		((TextView) row.findViewById(R.id.song_title)).setText(getItem(position));
		((TextView) row.findViewById(R.id.song_artist)).setText(artists[position]);
		return row;
	}

	@Override
	public String getIndicatorForPosition(int position) {
		// The whole title upper-cased, not just its first letter: "Alpha" gives "ALPHA".
		return getItem(position).toUpperCase();
	}
}
