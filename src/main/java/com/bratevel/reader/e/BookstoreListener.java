package com.bratevel.reader.e;

import com.bratevel.reader.g.LocalBookStore;

/**
 * What the store page asks of its screen: the local store, categories and a tapped issue.
 */
public interface BookstoreListener {

	void showMessage(String message);

	void showProgress();

	void hideProgress();

	/**
	 * The store that StoreListAdapter reads its rows from through getBooks.
	 */
	LocalBookStore getStoreAdapter();

	void openCategory(String categoryId, int mode);

	void onCategorySelected(String categoryId, int mode);

	/** The category's issues are fetched first, then it opens. */
	void onCategoryRequested(String categoryId);

	void openMagazine(String magazineId);
}
