/*
 * Shows the rating screen and wires its two buttons: rate records the app as rated, opens the
 * store page for this package and closes; later only closes, leaving the rated flag unset.
 */
package com.dorbetor.mapgtav;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Asks the player to rate the app; MainActivity opens it on every 9th marker click until rated.
 */
public class RatingActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rating);

		findViewById(R.id.rateButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored before the store is opened, so the flag is set whatever happens there.
				MainActivity.saveIsAppRated(true);
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.dorbetor.mapgtav")));
				finish();
			}
		});

		findViewById(R.id.laterButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
