/*
 * Extends TileView so that every marker can be cleared: both addMarker overloads record the view
 * in a list, and removeMarker drops it again.
 */
package com.dorbetor.mapgtav.helpers;

import android.content.Context;
import android.view.View;

import com.qozix.tileview.TileView;

import java.util.ArrayList;

public class MapTileView extends TileView {

	public MapTileView(Context context) {
		super(context);
	}
	
	/**
	 * Views in the order they were added; only views added through these overrides are listed.
	 */
	private ArrayList<View> markers = new ArrayList<View>();

	public ArrayList<View> getMarkers(){
		return markers;
	}
	
	@Override
	public View addMarker(View view, double x, double y, float anchorX, float anchorY) {
		View ret = super.addMarker(view, x, y, anchorX, anchorY);
		markers.add(view);
		return ret;
	}

	@Override
	public View addMarker(View view, double x, double y) {
		View ret = super.addMarker(view, x, y);
		markers.add(view);
		return ret;
	}
	
	@Override
	public void removeMarker(View view) {
		super.removeMarker(view);
		markers.remove(view);
	}
	
	/**
	 * Always removes the first entry until the list is empty, because removeMarker also shrinks
	 * the list.
	 */
	public void removeAllMarkers() {
		while(markers.size() > 0){
			removeMarker(markers.get(0));
		}
	}
	
}
