// A small working replacement of the TileView map library (com.qozix.tileview), which no registry serves:
// a scrollable, zoomable map drawn from asset tiles over a downsample image, with marker views on it.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.markers.MarkerEventListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileView extends ViewGroup {

	/**
	 * Declares only onTap in this stub, unlike TileView's own listener, which also has finger,
	 * drag, pinch, zoom and render callbacks.
	 */
	public interface TileViewEventListener {
		void onTap(int x, int y);
	}

	private static final int TILE_SIZE = 256;

	private static class DetailLevel {
		final float scale;
		final String tilePattern;
		final String downsample;

		DetailLevel(float scale, String tilePattern, String downsample) {
			this.scale = scale;
			this.tilePattern = tilePattern;
			this.downsample = downsample;
		}
	}

	private static class MarkerParams extends LayoutParams {
		final double x, y;
		final float anchorX, anchorY;

		MarkerParams(double x, double y, float anchorX, float anchorY) {
			super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.x = x;
			this.y = y;
			this.anchorX = anchorX;
			this.anchorY = anchorY;
		}
	}

	private final List<DetailLevel> mDetailLevels = new ArrayList<DetailLevel>();
	private final List<MarkerEventListener> mMarkerListeners = new ArrayList<MarkerEventListener>();
	private final List<TileViewEventListener> mTileViewListeners = new ArrayList<TileViewEventListener>();
	/** Decoded assets by path; null stands for a file that is missing. */
	private final Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private final Rect mRect = new Rect();
	private int mBaseWidth, mBaseHeight;
	private double mScale = 1, mMinScale = 0, mMaxScale = 1;
	private float mAnchorX, mAnchorY;

	public TileView(Context context) {
		super(context);
		setWillNotDraw(false);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap((int) e.getX() + getScrollX(), (int) e.getY() + getScrollY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollBy((int) distanceX, (int) distanceY);
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				double old = mScale;
				setScale(mScale * detector.getScaleFactor());
				double factor = mScale / old;
				float fx = detector.getFocusX(), fy = detector.getFocusY();
				scrollTo((int) ((getScrollX() + fx) * factor - fx), (int) ((getScrollY() + fy) * factor - fy));
				return true;
			}
		});
	}

	public void setSize(int width, int height) {
		mBaseWidth = width;
		mBaseHeight = height;
		requestLayout();
	}

	public void addDetailLevel(float scale, String tilePattern, String downsample) {
		mDetailLevels.add(new DetailLevel(scale, tilePattern, downsample));
		invalidate();
	}

	public void setScaleLimits(double min, double max) {
		mMinScale = min;
		mMaxScale = max;
		setScale(mScale);
	}

	/** Kept within the limits, and never below the scale at which the map fills the view. */
	public void setScale(double scale) {
		double fill = mBaseWidth == 0 ? 0 : Math.max((double) getWidth() / mBaseWidth, (double) getHeight() / mBaseHeight);
		mScale = Math.max(Math.max(mMinScale, fill), Math.min(mMaxScale, scale));
		scrollTo(getScrollX(), getScrollY());
		requestLayout();
		invalidate();
	}

	/** From scaled px back to base map px. */
	public double unscale(double value) {
		return value / mScale;
	}

	public void setMarkerAnchorPoints(float anchorX, float anchorY) {
		mAnchorX = anchorX;
		mAnchorY = anchorY;
	}

	public View addMarker(View view, double x, double y) {
		addView(view, new MarkerParams(x, y, mAnchorX, mAnchorY));
		return view;
	}

	public View addMarker(View view, double x, double y, float anchorX, float anchorY) {
		addView(view, new MarkerParams(x, y, anchorX, anchorY));
		return view;
	}

	public void removeMarker(View view) {
		removeView(view);
	}

	public void addMarkerEventListener(MarkerEventListener listener) {
		mMarkerListeners.add(listener);
	}

	public void addTileViewEventListener(TileViewEventListener listener) {
		mTileViewListeners.add(listener);
	}

	/** A tap in scaled map px goes to the topmost marker under it, or else to the map. */
	private void onTap(int x, int y) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			child.getHitRect(mRect);
			if (mRect.contains(x, y)) {
				for (MarkerEventListener listener : mMarkerListeners)
					listener.onMarkerTap(child, x, y);
				return;
			}
		}
		for (TileViewEventListener listener : mTileViewListeners)
			listener.onTap(x, y);
	}

	@Override
	public void scrollTo(int x, int y) {
		int maxX = Math.max(0, (int) (mBaseWidth * mScale) - getWidth());
		int maxY = Math.max(0, (int) (mBaseHeight * mScale) - getHeight());
		super.scrollTo(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress())
			mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setScale(mScale);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarkerParams params = (MarkerParams) child.getLayoutParams();
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int left = (int) (params.x * mScale + params.anchorX * w);
			int top = (int) (params.y * mScale + params.anchorY * h);
			child.layout(left, top, left + w, top + h);
		}
	}

	/** Draws the downsample over the whole map, then the tiles of the level that fits the scale. */
	@Override
	protected void onDraw(Canvas canvas) {
		DetailLevel level = null;
		for (DetailLevel candidate : mDetailLevels)
			if (candidate.scale >= mScale && (level == null || candidate.scale < level.scale))
				level = candidate;
		for (DetailLevel candidate : mDetailLevels)
			if (level == null || (level.scale < mScale && candidate.scale > level.scale))
				level = candidate;
		if (level == null) return;
		mRect.set(0, 0, (int) (mBaseWidth * mScale), (int) (mBaseHeight * mScale));
		Bitmap downsample = bitmap(level.downsample);
		if (downsample != null) canvas.drawBitmap(downsample, null, mRect, null);

		double size = TILE_SIZE * mScale / level.scale;
		int lastCol = (int) (Math.min(getScrollX() + getWidth(), mRect.right - 1) / size);
		int lastRow = (int) (Math.min(getScrollY() + getHeight(), mRect.bottom - 1) / size);
		for (int row = (int) (getScrollY() / size); row <= lastRow; row++) {
			for (int col = (int) (getScrollX() / size); col <= lastCol; col++) {
				Bitmap tile = bitmap(level.tilePattern.replace("%col%", String.valueOf(col)).replace("%row%", String.valueOf(row)));
				if (tile == null) continue;
				mRect.set((int) (col * size), (int) (row * size), (int) ((col + 1) * size), (int) ((row + 1) * size));
				canvas.drawBitmap(tile, null, mRect, null);
			}
		}
	}

	private Bitmap bitmap(String path) {
		if (!mBitmaps.containsKey(path)) {
			Bitmap bitmap = null;
			try {
				InputStream stream = getContext().getAssets().open(path);
				bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
			} catch (Exception ex) {
				// a missing tile leaves the downsample showing
			}
			mBitmaps.put(path, bitmap);
		}
		return mBitmaps.get(path);
	}
}
