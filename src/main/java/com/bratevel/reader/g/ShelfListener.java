package com.bratevel.reader.g;

import com.bratevel.reader.d.MagazineList;

/**
 * Source of the issues on the user's shelf; called off the UI thread.
 */
public interface ShelfListener {

	/**
	 * Returns null when no user is logged in or the server does not answer.
	 */
	MagazineList getMagazines();
}
