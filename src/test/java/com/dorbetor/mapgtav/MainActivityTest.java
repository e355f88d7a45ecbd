/*
 * Drives MainActivity under Robolectric through its category spinner, map markers, popups and mode
 * checkboxes. The tests check the counters, markers and saved data against the bundled database.
 * start builds a fresh activity each time, optionally launched by a link. Every action is followed
 * by idle, so posted main-looper work finishes before the asserts. The other helpers read or press
 * views by id.
 */
package com.dorbetor.mapgtav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbetor.mapgtav.helpers.MapTileView;
import com.dorbetor.mapgtav.models.Category;
import com.dorbetor.mapgtav.models.Location;
import com.dorbetor.mapgtav.providers.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup() runs create, start, resume and making the activity visible, in order. idle then
	 * drains what those callbacks posted, so the returned activity is laid out.
	 */
	private MainActivity start(String link) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (link != null) intent.setAction("com.dorbetor.mapgtav.VIEW").setData(Uri.parse(link));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Runs every task queued on the main looper, which otherwise stays pending under Robolectric's
	 * paused looper.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Relies on the map view being the first child of the map container; the cast fails otherwise.
	 */
	private static MapTileView map(MainActivity activity) {
		return (MapTileView) ((RelativeLayout) activity.findViewById(R.id.map)).getChildAt(0);
	}

	private static String progress(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.progressText)).getText().toString();
	}

	/**
	 * idle lets the selection listener run, since the spinner may deliver the selection through a
	 * post.
	 */
	private static void select(MainActivity activity, int position) {
		((Spinner) activity.findViewById(R.id.categorySpinner)).setSelection(position);
		idle();
	}

	/** A tap at a point of the map view's window, scroll not included. */
	private static void tap(MapTileView map, float x, float y) {
		// Down and up share one time and one point, so the gesture detector sees a tap with no
		// movement and no long press.
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/**
	 * Marker bounds are in scrolled content coordinates, so the scroll is subtracted here and the
	 * map adds it back. For example, a marker from left 90 to right 110 with scrollX 40 is tapped
	 * at x 60.
	 */
	private static void tapMarker(MapTileView map, int index) {
		View marker = map.getMarkers().get(index);
		tap(map, (marker.getLeft() + marker.getRight()) / 2f - map.getScrollX(),
				(marker.getTop() + marker.getBottom()) / 2f - map.getScrollY());
	}

	@Test
	public void startShowsCategoriesMarkersAndCounters() {
		MainActivity activity = start(null);
		Spinner spinner = (Spinner) activity.findViewById(R.id.categorySpinner);
		// Two entries come before the loaded categories, with Collectibles next; the spinner keeps
		// the provider's order.
		String[] names = {"All", "None", "Collectibles", "Spaceship Parts", "Stunt Jumps", "Weapons"};
		assertEquals(names.length, spinner.getCount());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], ((Category) spinner.getItemAtPosition(i)).getName());
		assertEquals("All", ((TextView) spinner.getSelectedView().findViewById(R.id.categoryName)).getText());
		// Shows visited over total for the selected category; All covers all seven locations.
		assertEquals("0/7", progress(activity));
		assertEquals(7, map(activity).getMarkers().size());
		// A positive width shows the markers were measured and laid out, not only added.
		assertTrue(map(activity).getMarkers().get(0).getWidth() > 0);
	}

	@Test
	public void choosingCategoryRedrawsMarkersAndCounters() {
		MainActivity activity = start(null);
		// Position 4 is Stunt Jumps, which holds two locations.
		select(activity, 4);
		assertEquals("0/2", progress(activity));
		// Each marker carries its Location as its tag.
		assertEquals("Stunt Jump #1", ((Location) map(activity).getMarkers().get(0).getTag()).getName());
		assertEquals(2, map(activity).getMarkers().size());
		// None holds no locations, so every marker goes and the counter reads zero of zero.
		select(activity, 1);
		assertEquals("0/0", progress(activity));
		assertEquals(0, map(activity).getMarkers().size());
	}

	@Test
	public void markerTapOpensPopup() {
		MainActivity activity = start(null);
		select(activity, 4);
		// The second marker opens a popup filled from the second stunt jump, so markers follow the
		// location order.
		tapMarker(map(activity), 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Stunt Jump #2", ((TextView) dialog.findViewById(R.id.title)).getText());
		assertEquals("Hillside road, full speed.", ((TextView) dialog.findViewById(R.id.message)).getText());
	}

	@Test
	public void visitedIsSavedAndKeptOverRestart() {
		MainActivity activity = start(null);
		tapMarker(map(activity), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Ticking the popup checkbox marks the location visited, closes the popup, raises the
		// counter and writes visits.xml to the app's files directory.
		dialog.findViewById(R.id.isVisited).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("1/7", progress(activity));
		assertTrue(new File(activity.getFilesDir(), "visits.xml").exists());
		Location location = (Location) map(activity).getMarkers().get(0).getTag();
		// The location's own image switches to the visited drawable of its kind.
		assertTrue(location.getImage().toString().endsWith("/drawable/spaceshipvisited"));

		// A second activity reads the saved visits back, so both the counter and the checkbox keep
		// the visit.
		MainActivity restarted = start(null);
		assertEquals("1/7", progress(restarted));
		tapMarker(map(restarted), 0);
		assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.isVisited)).isChecked());
	}

	@Test
	public void everyNinthTapAsksForRatingUntilRated() {
		MainActivity activity = start(null);
		// dispatchTouchEvent goes straight to the map view, so the open popup does not block later
		// taps. Eight taps start nothing, and the ninth starts RatingActivity.
		for (int i = 0; i < 8; i++) tapMarker(map(activity), 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		tapMarker(map(activity), 0);
		assertEquals(RatingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Later closes the screen and leaves the rated flag false.
		RatingActivity later = Robolectric.buildActivity(RatingActivity.class).setup().get();
		later.findViewById(R.id.laterButton).performClick();
		assertTrue(later.isFinishing());
		assertFalse(MainActivity.loadIsAppRated());

		// Rate closes the screen and sends a store VIEW intent for this package.
		RatingActivity rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
		rating.findViewById(R.id.rateButton).performClick();
		assertTrue(rating.isFinishing());
		Intent store = shadowOf(rating).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.dorbetor.mapgtav", store.getDataString());

		// With the flag set, nine more taps start nothing, although eighteen in all is again a
		// multiple of nine.
		for (int i = 0; i < 9; i++) tapMarker(map(activity), 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void linkSelectsCategoryAndUnknownIdToasts() {
		// The part of the link after the scheme names a category: weapon selects Weapons at
		// position 5, which has two locations.
		MainActivity activity = start("mapgtav:weapon");
		assertEquals(5, ((Spinner) activity.findViewById(R.id.categorySpinner)).getSelectedItemPosition());
		assertEquals("0/2", progress(activity));

		// An unknown name shows a toast built from that name.
		start("mapgtav:nope");
		assertEquals("Categorynope not found!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void releaseBuildShowsAdAndHidesDevelopBar() {
		MainActivity activity = start(null);
		// In the default release mode the ad view is shown and the develop bar is gone.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.developBar).getVisibility());
	}

	@Test
	public void editModeTapAddsLocationAtUnscaledPoint() {
		MainActivity activity = start(null);
		select(activity, 4);
		// performClick calls the listener even while the develop bar is gone.
		activity.findViewById(R.id.editModeCheckbox).performClick();
		MapTileView map = map(activity);
		// Assumes an 8192-px square map shown at the scale that fills the view, with no scroll.
		// For example, an 800-px-tall view gives a scale of 800/8192, so the tap at 100,50 maps to
		// 1024,512.
		double scale = Math.max(map.getWidth(), map.getHeight()) / 8192.0;
		tap(map, 100, 50);
		Category category = DataProvider.getInstance().getCategory(4);
		// The new location is added third, named from the category name and its new count, with id
		// 8, the next id after the seven loaded locations.
		Location added = category.getLocations().get(2);
		assertEquals("Stunt Jumps #3", added.getName());
		assertEquals(Math.round(100 / scale), added.getLng());
		assertEquals(Math.round(50 / scale), added.getLat());
		assertEquals(8, added.getId());
		assertEquals(3, map.getMarkers().size());
	}

	@Test
	public void deleteModeTapRemovesMarkerAndLocation() {
		MainActivity activity = start(null);
		select(activity, 4);
		activity.findViewById(R.id.deleteModeCheckbox).performClick();
		// In delete mode, tapping a marker removes both the marker and its location and opens no
		// popup.
		tapMarker(map(activity), 0);
		assertEquals(1, map(activity).getMarkers().size());
		assertEquals("Stunt Jump #2", DataProvider.getInstance().getCategory(4).getLocations().get(0).getName());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
