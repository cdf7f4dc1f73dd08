/*
 * Shows one magazine's details: title, author, price, old price, and either a catalog list or an
 * intro text. loadDetail first tries a cached JSON copy on disk. It shows that copy when it looks
 * complete or when the id is already listed in AppInfo.loadedDetails; otherwise it queues a
 * MagazineInfoTask that reports to a BookinfoHandler. setLoadState switches which of the price
 * labels and the cover image are visible. Taps on those views are passed to the BookinfoListener
 * once the user is logged in. setDetailListener must be called before loadDetail or any tap.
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
import com.bratevel.reader.a.CatalogAdapter;
import com.bratevel.reader.d.BookInfo;
import com.bratevel.reader.e.BookinfoListener;
import com.bratevel.reader.g.JsonParser;
import com.bratevel.reader.g.TaskExecutor;
import com.bratevel.reader.h.MagazineInfoTask;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.FileUtils;
import com.bratevel.reader.i.LoginManager;

public class BookinfoView extends LinearLayout implements View.OnClickListener {
	
	private View rootView;
	private TextView titleLabel;
	TextView priceLabel;
	TextView oldPriceLabel;
	private TextView authorLabel;
	private TextView sectionLabel;
	private TextView introLabel;
	ImageView coverImage;
	private ListView catalogList;
	String magazineId;
	BookInfo magazineDetail;
	BookinfoListener detailListener;
	public Handler handler = new BookinfoHandler(this);
	
	public BookinfoView(Context context) {
		super(context);
		initView(context);
	}
	
	public BookinfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.view_bookinfo, null);
		titleLabel = (TextView) rootView.findViewById(R.id.bookinfo_label_1);
		priceLabel = (TextView) rootView.findViewById(R.id.bookinfo_price_label);
		oldPriceLabel = (TextView) rootView.findViewById(R.id.bookinfo_price_label2);
		authorLabel = (TextView) rootView.findViewById(R.id.bookinfo_label_2);
		sectionLabel = (TextView) rootView.findViewById(R.id.bookinfo_label_3);
		introLabel = (TextView) rootView.findViewById(R.id.bookinfo_intro_label);
		coverImage = (ImageView) rootView.findViewById(R.id.bookinfo_image_1);
		catalogList = (ListView) rootView.findViewById(R.id.bookinfo_listview_1);
		addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		coverImage.setOnClickListener(this);
		priceLabel.setOnClickListener(this);
		oldPriceLabel.setOnClickListener(this);
	}
	
	/**
	 * Does nothing for null. A null or empty catalog switches the section to the intro text and
	 * hides the list; otherwise the list is shown and the intro is hidden. getOldPrice must not be
	 * null here.
	 */
	void showDetail(BookInfo detail) {
		if (detail != null) {
			titleLabel.setText(detail.getTitle());
			authorLabel.setText(detail.getAuthor());
			
			if (detail.getCatalog() == null || detail.getCatalog().size() == 0) {
				sectionLabel.setText("简介");
				introLabel.setText(detail.getIntro());
				catalogList.setVisibility(View.GONE);
				introLabel.setVisibility(View.VISIBLE);
			} else {
				sectionLabel.setText("目录预览");
				catalogList.setVisibility(View.VISIBLE);
				introLabel.setVisibility(View.GONE);
			}
			
			priceLabel.setText(FileUtils.formatPrice(detail.getPrice()));
			
			// An old price of "0" hides its label. This method never makes that label visible
			// again; only setLoadState(2) does.
			if (!detail.getOldPrice().equals("0")) {
				oldPriceLabel.setText(FileUtils.formatPrice(detail.getOldPrice()));
			} else {
				oldPriceLabel.setVisibility(View.INVISIBLE);
			}
			
			catalogList.setAdapter(new CatalogAdapter(getContext(), detail.getCatalog()));
		}
	}

	/**
	 * Leaves the views as setLoadState(1) would, with both prices hidden and the cover shown, and
	 * empties every text and the catalog list. The section label, magazineId and magazineDetail
	 * are kept.
	 */
	public final void clearDetail() {
		priceLabel.setVisibility(View.INVISIBLE);
		oldPriceLabel.setVisibility(View.INVISIBLE);
		coverImage.setVisibility(View.VISIBLE);
		titleLabel.setText("");
		authorLabel.setText("");
		priceLabel.setText("");
		oldPriceLabel.setText("");
		introLabel.setText("");
		catalogList.setAdapter(null);
	}
	
	/**
	 * State 1 hides both prices and shows the cover, 2 shows the price and hides the cover, and 0
	 * hides all three; any other value changes nothing.
	 */
	public final void setLoadState(int state) {
		if (state == 1) {
			priceLabel.setVisibility(View.INVISIBLE);
			oldPriceLabel.setVisibility(View.INVISIBLE);
			coverImage.setVisibility(View.VISIBLE);
		} else if (state == 2) {
			priceLabel.setVisibility(View.VISIBLE);
			// The old price appears only for a loaded detail whose old price is not "0", which is
			// the same rule showDetail uses.
			if (magazineDetail != null && !magazineDetail.getOldPrice().equals("0")) {
				oldPriceLabel.setVisibility(View.VISIBLE);
			}
			coverImage.setVisibility(View.INVISIBLE);
		} else if (state == 0) {
			priceLabel.setVisibility(View.INVISIBLE);
			oldPriceLabel.setVisibility(View.INVISIBLE);
			coverImage.setVisibility(View.INVISIBLE);
		}
	}
	
	public final void setDetailListener(BookinfoListener listener) {
		this.detailListener = listener;
	}
	
	public final void loadDetail(String magazineId) {
		this.magazineId = magazineId;
		
		try {
			// The cache path is derived from the id; a null result means there is no cached copy
			// and leads straight to the network request.
			String cache = FileUtils.readFile(AppInfo.getDetailPath(magazineId));
			if (cache != null) {
				magazineDetail = JsonParser.parseBookInfo(cache, "detail");
				// A cached detail counts as complete when it has a catalog and an old price other
				// than "0". An incomplete copy is refetched only once: its id is added to
				// loadedDetails, and on later calls that entry makes the cached copy show instead.
				// Example: if the first call finds no catalog, it fetches; the second call shows
				// the cache. If parsing yields null but the id is listed, showDetail does nothing
				// and no request is made.
				if ((magazineDetail != null && magazineDetail.getCatalog() != null && !magazineDetail.getOldPrice().equals("0")) || AppInfo.loadedDetails.contains(magazineId)) {
					showDetail(magazineDetail);
					return;
				}
				AppInfo.loadedDetails.add(magazineId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		TaskExecutor.execute(new MagazineInfoTask(magazineId, handler, "detail"));
		detailListener.showLoading("正在获取杂志详细信息...");
	}

	@Override
	public void onClick(View view) {
		// Every tap needs a logged-in user; without one, the listener is asked to show a message
		// and to start a login.
		if (LoginManager.getUserId(getContext()) == null) {
			detailListener.showMessage("请先登录");
			detailListener.onLoginRequired();
		} else {
			switch (view.getId()) {
			case R.id.bookinfo_image_1:
				if (LoginManager.getUserId(getContext()) != null) {
					detailListener.showLoading("正在获取数据...");
					TaskExecutor.execute(new BookinfoSubscribeTask(this));
				}
			 	break;
			case R.id.bookinfo_price_label:
				// Taps on the price labels only pass the magazine id on; what follows is up to the
				// listener.
				detailListener.onPriceClicked(magazineId);
				break;
			case R.id.bookinfo_price_label2:
				detailListener.onSubscribeClicked(magazineId);
				break;
			}
		}
	}

}
