package com.bratevel.reader.e;

import com.bratevel.reader.g.LocalBookStore;
import com.bratevel.reader.g.ShelfListener;

/**
 * What the shelf needs: the store that downloads and the source of the owned issues.
 */
public interface ShelfData {

	/**
	 * The store whose download ShelfAdapter calls when a tapped issue has no PDF on disk.
	 */
	LocalBookStore getDownloadTask();

	ShelfListener getShelfListener();
}
