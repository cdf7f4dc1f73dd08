package com.bratevel.reader.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.bratevel.reader.R;
import com.bratevel.reader.model.BookCategory;
import com.bratevel.reader.i.AppInfo;

/**
 * Adapter between the bookstore gallery view and the item selection listener.
 */
final class BookstoreSelectionListener implements OnItemSelectedListener
{
	/**
	 * The associated {@link BookstoreView} object.
	 */
	final BookstoreView bookstoreView;
	
	/**
	 * Constructs a new instance of {@link BookstoreSelectionListener}.
	 * @param bookstoreView The associated {@link BookstoreView} object.
	 */
	BookstoreSelectionListener(BookstoreView bookstoreView)
	{
		this.bookstoreView = bookstoreView;
	}
	
	/**
     * Changes the UI based on the gallery selection item.
     * @param parent The AdapterView where the selection happened.
     * @param itemView The thumbnail image.
     * @param position The number position of the image.
     * @param id The id of the item that was clicked.
     */
	@Override
	public void onItemSelected(AdapterView<?> parent, View itemView,
			int position, long id)
	{
		//Show the category title according to the selected category
		BookCategory category = (BookCategory) parent.getItemAtPosition(position);
		// The item is cast to BookCategory, so the gallery adapter must hold only BookCategory
		// items.
		bookstoreView.emptyLabel.setText(category.getTitle());
		// The click listener opens this categoryId, so a click always uses the category selected
		// last.
		bookstoreView.categoryId = category.getId();
		
		//Change the type of the refresh icon according to the selected category
		if (AppInfo.specialCategoryIds.contains(bookstoreView.categoryId))
		{
			// The icon uses the same special-category test that the click listener uses to choose
			// mode 2.
			bookstoreView.refreshImage.setImageResource(R.drawable.refresh_button_day);
		}
		else
		{
			bookstoreView.refreshImage.setImageResource(R.drawable.refresh_button);
		}
	}

	/**
	 * This method will not used for implementation.
	 * @param parent The AdapterView.
     */
	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		//Do nothing
	}
}
