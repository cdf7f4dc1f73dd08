package com.bratevel.reader.view;

import android.view.View;

import com.bratevel.reader.adapter.ViewModeListener;

/**
 * Adapter between the bookshelf and the shelf mode notification.
 */
final class BookshelfModeAdapter implements ViewModeListener
{
	/**
	 * The {@link BookshelfView} object.
	 */
	final BookshelfView bookshelfView;

	/**
	 * Constructs a new instance of {@link BookshelfModeAdapter}.
	 * @param bookshelfView The {@link BookshelfView} object.
	 */
	BookshelfModeAdapter(BookshelfView bookshelfView)
	{
		this.bookshelfView = bookshelfView;
	}
	
	/**
     * Changes the UI based on the view mode.
     * @param mode Selected view mode.
     */
	@Override
	public void onModeChanged(int mode)
	{
		// Mode 0 shows only the empty label, and any other value shows only the grid. Exactly one
		// of the two is visible after each call.
		if (mode == 0)
		{
			bookshelfView.emptyLabel.setVisibility(View.VISIBLE);
			bookshelfView.gridView.setVisibility(View.GONE);
		}
		else
		{
			bookshelfView.emptyLabel.setVisibility(View.GONE);
			bookshelfView.gridView.setVisibility(View.VISIBLE);
		}
	}
}
