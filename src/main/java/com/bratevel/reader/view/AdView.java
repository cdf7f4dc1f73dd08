/*
 * Shows a strip of ad images in an AdScrollLayout over a semi-transparent container. loadAds only
 * queues an AdLoadTask. showAds rebuilds the strip from a list of AdResponse entries, using image
 * files already in the ad directory and falling back to a default image while ImageLoader fetches
 * any that are missing. Clicks on the close image, on the container and on each ad go to listener
 * objects built with this view. hideAd hides the container before queueing an AdViewRefreshTask.
 */
package com.bratevel.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.File;
import java.util.ArrayList;

import com.bratevel.reader.R;
import com.bratevel.reader.d.AdResponse;
import com.bratevel.reader.f.ImageLoader;
import com.bratevel.reader.g.TaskExecutor;
import com.bratevel.reader.i.AppInfo;

public class AdView extends LinearLayout {

	private View rootView;
	AdScrollLayout scrollLayout;
	View adContainer;
	private ImageView adImage;
	PopupWindow popupWindow;
	private ImageLoader imageLoader;
	Handler handler = new AdHandler(this);
	
	public AdView(Context context) {
		super(context);
		initView(context);
	}
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.view_ad, null);
		scrollLayout = (AdScrollLayout) rootView.findViewById(R.id.ad_scroll);
		adContainer = rootView.findViewById(R.id.ad_container);
		// An alpha of 180 out of 255 leaves the background about 71% opaque; the container needs a
		// background in the layout for this call to work.
		adContainer.getBackground().setAlpha(180);
		adImage = (ImageView) rootView.findViewById(R.id.ad_close_image);
		addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		adImage.setOnClickListener(new AdImageClickListener(this));
		adContainer.setOnClickListener(new AdContainerClickListener(this));
		imageLoader = new ImageLoader();
	}

	public final void loadAds() {
		TaskExecutor.execute(new AdLoadTask(this));
	}

	public final void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}
	
	public final void showAds(ArrayList<AdResponse> ads) {		
		// Old items are removed first, so a second call replaces the strip rather than appending
		// to it; an empty list leaves the strip empty.
		scrollLayout.removeAllViews();
		File dir = new File(AppInfo.getAdDir());
		// The directory is created up front, so the local paths built below point into a directory
		// that exists.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		for (AdResponse ad : ads) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ScaleType.CENTER_CROP);
			// Each ad's local file sits in the ad directory under ad.getFileName(); decodeFile
			// returns null when the file is absent or cannot be decoded, and that null selects the
			// download branch.
			String adPath = AppInfo.getAdDir() + "/" + ad.getFileName();
			Bitmap bitmap = BitmapFactory.decodeFile(adPath);
			imageView.setTag(ad.getImageUrl());
			
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				// 未下载的图片先显示默认的广告图片
				imageView.setImageResource(R.drawable.ad_default);
				// 通过图片加载器按地址和本地路径加载图片
				imageLoader.loadBitmap(ad.getImageUrl(), adPath, new AdImageCallback(this));
			}
			// Each item gets its own click listener carrying its AdResponse.
			imageView.setOnClickListener(new AdItemClickListener(this, ad));
			scrollLayout.addView(imageView);
		}
	}
	
	public final void hideAd() {
		// INVISIBLE keeps the container's space in the layout, unlike GONE.
		adContainer.setVisibility(View.INVISIBLE);
		TaskExecutor.execute(new AdViewRefreshTask(this));
	}
}
