/*
 * Replacement for the quick scroll library (com.andraskindler.quickscroll), which no registry
 * serves: what QuickScroll asks of the list's adapter.
 */
package com.andraskindler.quickscroll;

public interface Scrollable {
	/** The index text shown while the strip is dragged to this position. */
	String getIndicatorForPosition(int position);
}
