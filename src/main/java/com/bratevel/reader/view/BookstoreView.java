/*
 * Shows the store: a GalleryFlow at the top and, below it, either a category layout or a list,
 * with a refresh label and a refresh image for reloading. viewMode records which lower view is
 * active, 1 for the category layout and 0 for the list; showRefresh reads it and toggleViewMode
 * sets it. Gallery taps and selections go to listener objects bound to this view. The refresh
 * label queues a BookstoreLoadTask, and refresh redraws both adapters and swaps the label for the
 * image. setStoreListener must be called before the refresh image is tapped, because the click
 * path uses storeListener without a null check.
 */
package com.bratevel.reader.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.reader.R;
import com.bratevel.reader.a.GalleryAdapter;
import com.bratevel.reader.a.StoreListAdapter;
import com.bratevel.reader.e.BookstoreListener;
import com.bratevel.reader.g.TaskExecutor;
import com.bratevel.reader.i.AppInfo;

public class BookstoreView extends LinearLayout implements View.OnClickListener {

	private View rootView;
	GalleryFlow galleryFlow;
	private GalleryAdapter galleryAdapter;
	private LinearLayout categoryLayout;
	private ListView listView;
	TextView emptyLabel;
	TextView refreshLabel;
	ImageView refreshImage;
	private StoreListAdapter listAdapter;
	String categoryId;
	/**
	 * Starts at 1, the category-layout mode.
	 */
	private int viewMode = 1;
	BookstoreListener storeListener;
	public Handler handler = new BookstoreHandler(this);
	
	public BookstoreView(Context context) {
		super(context);
		initView(context);
	}
	
	public BookstoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.view_bookstore, null);
		galleryFlow = (GalleryFlow) rootView.findViewById(R.id.bookstore_gallery);
		categoryLayout = (LinearLayout) rootView.findViewById(R.id.bookstore_category_layout);
		listView = (ListView) rootView.findViewById(R.id.bookstore_listview);
		emptyLabel = (TextView) rootView.findViewById(R.id.bookstore_empty_label);
		refreshLabel = (TextView) rootView.findViewById(R.id.bookstore_refresh_label);
		refreshImage = (ImageView) rootView.findViewById(R.id.bookstore_refresh_image);
		galleryAdapter = new GalleryAdapter(getContext(), galleryFlow);
		galleryFlow.setAdapter(galleryAdapter);
		// If the gallery already has items when the view is built, the refresh prompt is hidden at
		// once.
		if (galleryAdapter.getCount() > 0) {
			refreshLabel.setVisibility(View.INVISIBLE);
		}
		listAdapter = new StoreListAdapter(getContext(), listView);
		listView.setAdapter(listAdapter);
		addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		refreshImage.setOnClickListener(this);
		refreshLabel.setOnClickListener(this);
		galleryFlow.setOnItemClickListener(new BookstoreItemClickListener(this));
		galleryFlow.setOnItemSelectedListener(new BookstoreSelectionListener(this));
	}

	public final void refresh() {
		// Both adapters redraw from their data, and the refresh image replaces the refresh label.
		// The list and the category layout are left as they are, so any views hidden by
		// showRefresh(true) stay hidden here.
		galleryAdapter.notifyDataSetChanged();
		listAdapter.notifyDataSetChanged();
		refreshImage.setVisibility(View.VISIBLE);
		refreshLabel.setVisibility(View.INVISIBLE);
	}

	public final void setStoreListener(BookstoreListener listener) {
		this.storeListener = listener;
		// The list adapter gets the same listener, so list rows and this view both report to one
		// BookstoreListener.
		listAdapter.setStoreListener(listener);
	}
	
	public final void showRefresh(boolean refresh) {
		// true hides both lower views and the image, leaving only the "tap to refresh" label.
		// false restores the view chosen by viewMode: the list alone in mode 0, or the category
		// layout with the refresh image in mode 1.
		if (refresh) {
			listView.setVisibility(View.INVISIBLE);
			categoryLayout.setVisibility(View.INVISIBLE);
			refreshImage.setVisibility(View.INVISIBLE);
			refreshLabel.setText("点击刷新");
			refreshLabel.setVisibility(View.VISIBLE);
		} else {
			if (viewMode == 0) {
				listView.setVisibility(View.VISIBLE);
				refreshImage.setVisibility(View.INVISIBLE);
				categoryLayout.setVisibility(View.INVISIBLE);
			} else {
				categoryLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
				refreshImage.setVisibility(View.VISIBLE);
			}
			refreshLabel.setVisibility(View.INVISIBLE);
		}
	}

	public final int toggleViewMode() {
		// The choice depends on the category layout's actual visibility, not on viewMode. The
		// method returns the new mode: a visible category layout switches to the list and returns
		// 0. The refresh image is not touched.
		if (categoryLayout.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.VISIBLE);
			categoryLayout.setVisibility(View.INVISIBLE);
			viewMode = 0;
		} else {
			categoryLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			viewMode = 1;
		}
		return viewMode;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bookstore_refresh_label:
			// The label is disabled while loading, so repeated taps do not queue more loads.
			refreshLabel.setEnabled(false);
			refreshLabel.setText("正在刷新数据中...");
			TaskExecutor.execute(new BookstoreLoadTask(this));
			break;
		case R.id.bookstore_refresh_image:
			// A category already listed in AppInfo.loadedCategories is reselected with mode 2; any
			// other category id is passed to onCategoryRequested instead.
			if (AppInfo.loadedCategories.contains(categoryId)) {
				storeListener.onCategorySelected(categoryId, 2);
			} else {
				storeListener.onCategoryRequested(categoryId);
			}
			break;
		}
	}
}
