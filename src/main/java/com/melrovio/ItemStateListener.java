package com.melrovio;

import android.view.View;

/**
 * Callback for a list item whose checked state changed.
 */
public interface ItemStateListener {
	/**
	 * Receives an item view, its position and a boolean state.
	 */
	public void onItemStateChanged(View item, int position, boolean checked);
}
