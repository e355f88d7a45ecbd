/*
 * Shows a large tiled map whose markers are the locations of the category chosen in a spinner, and
 * keeps visit progress for that category. onCreate runs a fixed order of steps: it opens
 * preferences, sets the develop flag on the DataProvider singleton, loads the data files, builds
 * the spinner and the map, shows either the develop bar or the ad, and finally handles the launch
 * intent. Choosing a spinner item sets mCurrentCategory and redraws the markers and the progress
 * counters. Map taps add locations in edit mode. Marker taps delete the marker in delete mode;
 * otherwise they open a popup whose checkbox saves the visited state.
 */
package com.dorbetor.mapgtav;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.qozix.tileview.markers.MarkerEventListener;
import com.dorbetor.mapgtav.adapters.CategorySpinnerAdapter;
import com.dorbetor.mapgtav.helpers.MapTileView;
import com.dorbetor.mapgtav.helpers.TileViewEventListenerImpl;
import com.dorbetor.mapgtav.models.Category;
import com.dorbetor.mapgtav.models.Location;
import com.dorbetor.mapgtav.providers.DataProvider;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MainActivity extends ActionBarActivity {

	/**
	 * Key in the "com.dorbetor.mapgtav.profile" preferences; its stored value stays between 0 and
	 * 8 (see onMarkerClick).
	 */
	private static final String CLICK_COUNT = "clickCount";
	/**
	 * Once this is true, onMarkerClick stops counting clicks and never prompts for a rating again.
	 */
	private static final String IS_APP_RATED_BY_USER = "isAppRated";
	private MapTileView mTileView;
	/**
	 * Static so the static load/save helpers can reach it; onCreate assigns it, so those helpers
	 * must not run before onCreate.
	 */
	private static SharedPreferences mSharedPref;
	private Spinner mCategorySpinner;
	private CategorySpinnerAdapter mCategoryAdapter;
	/**
	 * Assigned only in loadCategory from the spinner position; addMarker, deleteMarker,
	 * addLocation and the redraw methods all read it.
	 */
	private Category mCurrentCategory;

	protected static boolean loadIsAppRated() {
		return mSharedPref.getBoolean(IS_APP_RATED_BY_USER, false);
	}

	protected static void saveIsAppRated(boolean isAppRated) {
		SharedPreferences.Editor prefEditor = mSharedPref.edit();
		prefEditor.putBoolean(IS_APP_RATED_BY_USER, isAppRated);
		// commit() writes synchronously, so the value is stored before this method returns.
		prefEditor.commit();
	}

	protected static int loadClickCount() {
		return mSharedPref.getInt(CLICK_COUNT, 0);
	}

	protected static void saveClickCount(int count) {
		SharedPreferences.Editor prefEditor = mSharedPref.edit();
		prefEditor.putInt(CLICK_COUNT, count);
		prefEditor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21 (Lollipop), hence the version
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		
		setContentView(R.layout.activity_main);
		
		// Must come before anything below that reads or writes the click count or the rated flag.
		mSharedPref = getSharedPreferences(
        				"com.dorbetor.mapgtav.profile", Context.MODE_PRIVATE);
		
		// The develop flag is set before loadData because loadData uses it to choose its source.
		// handleIntent runs last because selectCategory needs the spinner. Any exception here
		// skips the remaining steps and is shown as a toast.
		try {
			DataProvider.getInstance().setIsDevelop(BuildConfig.DEBUG);
			loadData();
			initCategorySpinner();
			createMap();
			
			if (DataProvider.getInstance().isDevelop()){
				initDevelopBar();
			} else {
				initAdMob();
			}
			handleIntent(getIntent());
			
		} catch (Exception ex){
			handleException(ex);
		}
	}
	
    private void handleIntent(Intent intent) {
    	// Only the custom VIEW action is handled. For data "mapgtav:weapons", the category id
    	// becomes "weapons"; replace removes every occurrence of the prefix, not just a leading
    	// one.
    	if (intent==null || !"com.dorbetor.mapgtav.VIEW".equals(intent.getAction())) return;
    	
    	String dataString = intent.getDataString();
    	if (dataString == null) return;
    	
    	String categoryId = dataString.replace("mapgtav:", "");
		if (categoryId != null){
			selectCategory(categoryId);
		}
	}

	private void initCategorySpinner() {

		mCategorySpinner = (Spinner)findViewById(R.id.categorySpinner);
		mCategoryAdapter = new CategorySpinnerAdapter(this, R.layout.spinner_item,
						DataProvider.getInstance().getCategories());
		mCategorySpinner.setAdapter(mCategoryAdapter);
		// Position p maps to DataProvider.getCategory(p), which relies on getCategories() listing
		// categories in the same order.
		mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadCategory(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Shown only in develop mode. The save button writes db.xml to private storage, and loadData
	 * prefers that file over the bundled resource on the next start.
	 */
	private void initDevelopBar() {
		((LinearLayout)findViewById(R.id.developBar)).setVisibility(View.VISIBLE);
		Button saveButton = (Button)findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					saveData();
					showToast("saved");
				} catch (Exception ex){
					handleException(ex);
				}
			}
		});
		
	}

	/**
	 * Prints the stack trace and shows the exception's message in a long toast.
	 */
	private void handleException(Exception ex) {
		ex.printStackTrace();
		showToast(ex.getMessage());
	}

	private void showToast(CharSequence text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * In develop mode a previously saved db.xml is used if one exists; otherwise the bundled raw
	 * resource is used. visits.xml is optional, and null is passed when it has never been written.
	 */
	private void loadData() throws Exception {
		
		InputStream dbInputStream = null;
		if (DataProvider.getInstance().isDevelop()){
			try {
				dbInputStream = openFileInput("db.xml");
			} catch (FileNotFoundException ex){
				// ignore
			}
		}
		
		if (dbInputStream == null){
			dbInputStream = getResources().openRawResource(R.raw.db);
		}

		InputStream visitsInputStream = null;
		try {
			visitsInputStream = openFileInput("visits.xml");
		} catch (FileNotFoundException ex){
			// ignore
		}
		
		DataProvider.getInstance().load(dbInputStream, visitsInputStream);
		// The streams are closed only after load returns, so load may read them fully first.
		dbInputStream.close();
		if (visitsInputStream != null){
			visitsInputStream.close();
		}
	}

	/**
	 * Both files are rewritten in private storage on every call. The db.xml written here is read
	 * back only when develop mode is on.
	 */
	private void saveData() throws Exception {
		FileOutputStream dbOutputStream = openFileOutput("db.xml", Context.MODE_PRIVATE);
		FileOutputStream visitsOutputStream = openFileOutput("visits.xml", Context.MODE_PRIVATE);
		DataProvider.getInstance().save(dbOutputStream, visitsOutputStream);
		dbOutputStream.close();
		visitsOutputStream.close();
	}

	/**
	 * The map is 8192x8192 pixels at scale 1. It has four detail levels, each half the previous
	 * scale, whose tile paths fill in %col% and %row%. The sample image is shown until tiles
	 * arrive.
	 */
	private void createMap() {

        mTileView = new MapTileView(this);
        mTileView.setSize(8192, 8192);
        mTileView.addDetailLevel(1.000f, "tiles/map/1000/%col%_%row%.jpg", "samples/map.jpg");
        mTileView.addDetailLevel(0.500f, "tiles/map/500/%col%_%row%.jpg",  "samples/map.jpg");
        mTileView.addDetailLevel(0.250f, "tiles/map/250/%col%_%row%.jpg",  "samples/map.jpg");
        mTileView.addDetailLevel(0.125f, "tiles/map/125/%col%_%row%.jpg",  "samples/map.jpg");
        // Anchors are fractions of the marker size: -0.5 and -1 put the marker's bottom centre on
        // its coordinate.
        mTileView.setMarkerAnchorPoints(-0.5f, -1f);

        // Starts fully zoomed out, at the lower limit of the 0 to 4 scale range set below.
        mTileView.setScale(0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mTileView.setLayoutParams(params);
        mTileView.setScaleLimits(0f,4);

        mTileView.addTileViewEventListener(new TileViewEventListenerImpl() {
			@Override
			public void onTap(int x, int y) {
				onTileViewTap(x, y);
			}
		});
        
        mTileView.addMarkerEventListener(new MarkerEventListener() {
			
			@Override
			public void onMarkerTap(View view, int x, int y) {
				onMarkerClick(view);
			}
		});
        
        RelativeLayout mapLayout = (RelativeLayout)findViewById(R.id.map); 
        mapLayout.addView(mTileView);
	}
	
	/**
	 * A tap adds a location only while the edit-mode radio button is checked.
	 */
	protected void onTileViewTap(int x, int y) {
		if (isEditMode()){
			addMarker(x, y);
		}
	}

	/**
	 * The view's tag is the Location set in drawMarker, so the same location is removed from both
	 * the map and the current category.
	 */
	private void deleteMarker(View marker) {
		mTileView.removeMarker(marker);
		mCurrentCategory.removeLocation((Location) marker.getTag());
	}

	private void drawMarkers(Category category) {
		for(Location location : category.getLocations())
			drawMarker(location);
	}

	/**
	 * Longitude is used as the map x and latitude as the y, both in unscaled map pixels.
	 */
	private void drawMarker(final Location location) {
        ImageView marker = new ImageView(this);
        marker.setTag(location);
        marker.setImageURI(location.getImage());
        
        mTileView.addMarker(marker, location.getLng(), location.getLat());
	}

	/**
	 * The stored count is checked before incrementing. A stored 3 becomes 4 and is saved; a stored
	 * 8 passes the check, resets to 0 and opens RatingActivity. In both cases the location popup
	 * opens afterwards.
	 */
	private void onMarkerClick(View v) {
		if (isDeleteMode()){
			deleteMarker(v);
		} else {
			if (!loadIsAppRated()) {
				int clickCount = loadClickCount();
				// ask for a rating on every 9th marker click
				if (clickCount++ >= 8) {
					clickCount = 0;
					Intent intent = new Intent(this, RatingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				saveClickCount(clickCount);
			}
			final Location location = (Location)v.getTag();
			openLocation(location);
		}
	}

	/**
	 * Checking or unchecking the box saves at once and closes the popup. The OK button only closes
	 * it.
	 */
	private void openLocation(final Location location) {

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.popup);

		TextView text = (TextView) dialog.findViewById(R.id.message);
		text.setText(location.getDesc());

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(location.getName());

		CheckBox isVisited = (CheckBox)dialog.findViewById(R.id.isVisited);
		isVisited.setChecked(DataProvider.getInstance().isVisited(location));
		isVisited.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setLocationVisited(location, isChecked);
				dialog.dismiss();
			}
		});
		
		Button dialogButton = (Button) dialog.findViewById(R.id.ok);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();		
	}

	/**
	 * The visited count changes, so both files are saved and the markers and progress counters are
	 * redrawn.
	 */
	private void setLocationVisited(Location location, boolean isVisited) {
		DataProvider.getInstance().setVisited(location, isVisited);
		try {
			saveData();
			redrawMarkersAndCounters();
		} catch (Exception ex){
			handleException(ex);
		}
	}

	/**
	 * Links the location and category in both directions before showing its marker.
	 */
	private void addLocation(Location newLocation){
		mCurrentCategory.addLocation(newLocation);
		newLocation.setCategory(mCurrentCategory);
		drawMarker(newLocation);
	}

	/**
	 * The ad stays hidden until one loads. Emulators receive test ads, and layouts without an
	 * adView skip this step.
	 */
	private void initAdMob() {
		final AdView adView = (AdView)findViewById(R.id.adView);
		if (adView != null){
		    AdRequest adRequest = new AdRequest.Builder()
		    		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    		.build();
		    adView.setAdListener(new AdListener() {
		    	   @Override
		    	   public void onAdLoaded() {
		    	       adView.setVisibility(View.VISIBLE);
		    	       super.onAdLoaded();
		    	   }
		    	});
		    adView.loadAd(adRequest);
		}
	}

	/**
	 * unscale converts tap pixels at the current zoom into map pixels; y becomes lat and x becomes
	 * lng, after rounding. The name is numbered one past the current count, e.g. "Shops #4" when
	 * three locations already exist.
	 */
	private void addMarker(int x, int y) {

		Location newLocation = new Location();
		newLocation.setId(DataProvider.getInstance().getNextId());
		newLocation.setLat((int) Math.round(mTileView.unscale(y)));
		newLocation.setLng((int) Math.round(mTileView.unscale(x)));
		newLocation.setName(mCurrentCategory.getName() + " #" + (mCurrentCategory.getLocations().size() + 1));
		
		addLocation(newLocation);
	}

	private boolean isEditMode() {
		return ((RadioButton)findViewById(R.id.editModeCheckbox)).isChecked();
	}

	private boolean isDeleteMode() {
		return ((RadioButton)findViewById(R.id.deleteModeCheckbox)).isChecked();
	}

	/**
	 * A negative index means the category is unknown. Otherwise, changing the selection fires
	 * onItemSelected, which loads that category.
	 */
	private void selectCategory(String categoryId) {
		int categoryIndex = DataProvider.getInstance().getCategoryIndex(categoryId);
		if (categoryIndex < 0){
			showToast("Category" + categoryId + " not found!");
		} else {
			mCategorySpinner.setSelection(categoryIndex);
		}
	}

	private void loadCategory(int position) {
		mCurrentCategory = DataProvider.getInstance().getCategory(position);
		redrawMarkersAndCounters();
	}

	private void redrawMarkersAndCounters() {
		redrawMarkers();
		redrawCounters();
	}

	/**
	 * Clears every marker, including ones from a previously shown category, before drawing the
	 * current one's.
	 */
	private void redrawMarkers() {
		mTileView.removeAllMarkers();
		drawMarkers(mCurrentCategory);
	}

	/**
	 * With 3 of 10 visited, the bar's max is 10, its progress is 3, and the text reads "3/10".
	 */
	private void redrawCounters() {
		int totalCount = mCurrentCategory.getTotalCount();
		int visitedCount = mCurrentCategory.getVisitedCount();
		
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setMax(totalCount);
		progressBar.setProgress(visitedCount);
		TextView progressText = (TextView)findViewById(R.id.progressText);
		progressText.setText(visitedCount + "/" + totalCount);
	}
	

}
