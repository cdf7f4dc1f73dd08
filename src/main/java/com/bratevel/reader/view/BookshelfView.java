/*
 * Shows the user's magazines in a grid backed by a ShelfAdapter, which also gets a
 * BookshelfModeAdapter bound to this view as its view-mode listener. setData hands a ShelfData to
 * the adapter and keeps its download task and shelf listener. refresh only asks the adapter to
 * redraw. startLoading and stopLoading manage one BookshelfPollThread at a time: it is started
 * through TaskExecutor while AppInfo.pendingDownloads has entries and halted by clearing its
 * running flag.
 */
package com.bratevel.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.reader.R;
import com.bratevel.reader.a.ShelfAdapter;
import com.bratevel.reader.d.MagazineList;
import com.bratevel.reader.e.ShelfData;
import com.bratevel.reader.g.LocalBookStore;
import com.bratevel.reader.g.ShelfListener;
import com.bratevel.reader.g.TaskExecutor;
import com.bratevel.reader.i.AppInfo;

public class BookshelfView extends LinearLayout {

	private View rootView;
	GridView gridView;
	ShelfAdapter shelfAdapter;
	MagazineList magazineList;
	TextView emptyLabel;
	ShelfListener shelfListener;
	private LocalBookStore downloadTask;
	private BookshelfPollThread loadThread;
	
	public BookshelfView(Context context) {
		super(context);
		initView(context);
	}
	
	public BookshelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.view_bookshelf, null);
		gridView = (GridView) rootView.findViewById(R.id.bookshelf_gridview);
		emptyLabel = (TextView) rootView.findViewById(R.id.bookshelf_textview);
		shelfAdapter = new ShelfAdapter(context, gridView);
		gridView.setAdapter(shelfAdapter);
		shelfAdapter.setViewModeListener(new BookshelfModeAdapter(this));
		addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	public final void refresh() {
		shelfAdapter.notifyDataSetChanged();
	}

	public final void setData(ShelfData shelfData) {
		// shelfListener stays null until setData runs; the field is package-visible, so
		// same-package helpers can read it.
		downloadTask = shelfData.getDownloadTask();
		shelfListener = shelfData.getShelfListener();
		shelfAdapter.setData(shelfData);
	}
	
	/**
	 * Polling starts only when pendingDownloads is non-empty and no poll runs yet, so stopLoading
	 * reaches every poll. The method is synchronized because it replaces the shared loadThread field.
	 */
	public final synchronized void startLoading() {
		if (AppInfo.pendingDownloads.size() > 0) {
			// A poll that has stopped leaves running false, so a later call builds a fresh thread
			// object rather than reusing the old one.
			if (loadThread == null || !loadThread.running) {
				loadThread = new BookshelfPollThread(this);
				// running is set before the thread is queued, so a call that arrives before the
				// thread starts sees it as running and does not queue a second one.
				loadThread.running = true;
				TaskExecutor.execute(loadThread);
			}
		}
	}
	
	public final void stopLoading() {
		if (loadThread != null) {
			// Clearing running also lets a later startLoading create a new poll; when no poll was
			// ever started, this method does nothing.
			loadThread.running = false;
			loadThread.interrupt();
		}
	}
}
