package com.dalnenex.volumebooster;

/**
 * Helper for MainActivity; SetupTask creates it.
 */
public class ActivityHelper {
	MainActivity activity;

	public ActivityHelper(MainActivity activity) {
		this.activity = activity;
	}
}
