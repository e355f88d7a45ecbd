/*
 * Binds Category items to rows inflated from the one layout resource given to the constructor.
 * That layout must hold a TextView with id categoryName and an ImageView with id categoryImage.
 * The closed spinner and its drop-down both go through bindView, so they look the same.
 */
package com.dorbetor.mapgtav.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbetor.mapgtav.R;
import com.dorbetor.mapgtav.models.Category;

import java.util.List;

/**
 * Shows each category by name with its image, both in the spinner and in its drop-down.
 */
public class CategorySpinnerAdapter extends ArrayAdapter<Category> {

	/**
	 * Kept so bindView can inflate the same layout that was passed to the superclass.
	 */
	private final int mResource;

	public CategorySpinnerAdapter(Context context, int resource, List<Category> categories) {
		super(context, resource, categories);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent);
	}

	/**
	 * The image is the "visited" one once all the category's locations are visited, and none for
	 * virtual categories.
	 */
	private View bindView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, because every row comes from the same layout. The row
		// is inflated with attachToRoot false because the adapter view adds the row itself.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		Category category = getItem(position);
		((TextView) row.findViewById(R.id.categoryName)).setText(category.getName());
		((ImageView) row.findViewById(R.id.categoryImage)).setImageURI(category.getImageURI());
		return row;
	}
}
