/*
 * Shows the shared AppInfo.sortItems as centered category titles for the gallery, reusing any
 * TextView it is given. The adapter keeps no copy of the list: count, items and views all read the
 * shared list on each call. Changes to that list appear once the adapter is notified.
 */
package com.bratevel.reader.a;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.model.BookCategory;
import com.bratevel.reader.view.GalleryFlow;

/**
 * Store categories from {@link AppInfo#sortItems}, each shown as its title in the gallery.
 */
public class GalleryAdapter extends BaseAdapter {

	private final Context context;

	public GalleryAdapter(Context context, GalleryFlow gallery) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return AppInfo.sortItems.size();
	}

	/**
	 * Returns the {@link BookCategory} at the position.
	 */
	@Override
	public Object getItem(int position) {
		return AppInfo.sortItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(context);
			textView.setTextColor(0xFF333333);
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(24, 12, 24, 12);
		}
		// The title is set on every call because a recycled view still holds the text of its
		// previous position.
		BookCategory category = AppInfo.sortItems.get(position);
		textView.setText(category.getTitle());
		return textView;
	}
}
