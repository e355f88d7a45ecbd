/*
 * Gives the map view's tap listener an empty body, so a tap does nothing unless a subclass
 * overrides onTap.
 */
package com.dorbetor.mapgtav.helpers;

import com.qozix.tileview.TileView;

/**
 * Does nothing on its own; callers override the events they need.
 */
public class TileViewEventListenerImpl implements TileView.TileViewEventListener {

	@Override
	public void onTap(int x, int y) {
	}
}
