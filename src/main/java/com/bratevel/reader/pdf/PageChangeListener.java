/*
 * Callback contract for page changes, readiness checks and refresh requests.
 */
package com.bratevel.reader.pdf;

public interface PageChangeListener {
	void onPageChanged(int newPage, int oldPage);

	boolean isReady();

	void onRefresh();
}
