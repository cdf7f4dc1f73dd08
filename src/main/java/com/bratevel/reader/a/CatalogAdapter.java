/*
 * Turns a list of strings into plain TextView rows. It styles a view only when it cannot reuse a
 * TextView, and it sets the text on every call. A null list gives zero rows.
 */
package com.bratevel.reader.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a magazine's catalog, one text line per entry. A null catalog gives no rows.
 */
public class CatalogAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> catalog;

	public CatalogAdapter(Context context, List<String> catalog) {
		this.context = context;
		this.catalog = catalog;
	}

	@Override
	public int getCount() {
		// A null catalog is read as empty, so the list shows no rows instead of failing.
		return catalog == null ? 0 : catalog.size();
	}

	@Override
	public Object getItem(int position) {
		return catalog.get(position);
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
			// Styling is set only on new views. Recycled views keep their styling and only get new
			// text below.
			textView = new TextView(context);
			textView.setTextColor(0xFF333333);
			textView.setTextSize(15);
			textView.setPadding(12, 8, 12, 8);
		}
		textView.setText(catalog.get(position));
		return textView;
	}
}
