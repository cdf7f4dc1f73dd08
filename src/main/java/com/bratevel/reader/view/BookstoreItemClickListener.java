package com.bratevel.reader.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.bratevel.reader.i.AppInfo;

/**
 * Adapter between the bookstore gallery view and the item click listener.
 */
final class BookstoreItemClickListener implements OnItemClickListener
{
	/**
	 * The associated {@link BookstoreView} object.
	 */
	final BookstoreView bookstoreView;
	
	/**
	 * Constructs a new instance of {@link BookstoreItemClickListener}.
	 * @param bookstoreView The associated {@link BookstoreView} object.
	 */
	BookstoreItemClickListener(BookstoreView bookstoreView)
	{
		this.bookstoreView = bookstoreView;
	}
	
	/**
     * Changes the UI based on the gallery selection item. 
     * @param parent The AdapterView where the click happened.
     * @param itemView The thumbnail image.
     * @param position The number position of the image.
     * @param id The id of the item that was clicked.
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView,
			int position, long id)
	{
		// Only a click on the item that is already selected opens its category. Clicks on other
		// positions do nothing here.
		if (bookstoreView.galleryFlow.getSelectedItemPosition() == position)
		{
			// categoryId is set by the selection listener. Special categories open with mode 2,
			// and all others with mode 1.
			if (AppInfo.specialCategoryIds.contains(bookstoreView.categoryId))
			{
				bookstoreView.storeListener.openCategory(bookstoreView.categoryId, 2);
			}
			else
			{
				bookstoreView.storeListener.openCategory(bookstoreView.categoryId, 1);
			}
		}
	}
}
