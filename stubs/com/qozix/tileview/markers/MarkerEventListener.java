// Part of the small working replacement of the TileView map library (see TileView.java); no registry serves the original.
package com.qozix.tileview.markers;

import android.view.View;

public interface MarkerEventListener {
	void onMarkerTap(View view, int x, int y);
}
