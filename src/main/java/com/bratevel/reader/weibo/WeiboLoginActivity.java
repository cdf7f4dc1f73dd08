/*
 * Shows a web page for logging in, titled from the intent's title extra. onCreate sets up the
 * WebView with JavaScript and custom clients, builds urlParams, then schedules a LoginPageLoader
 * on the handler.
 */
package com.bratevel.reader.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.reader.R;
import com.bratevel.reader.i.AppInfo;

public class WeiboLoginActivity extends Activity {

    WebView webView;
    ProgressBar progressBar;
    private TextView titleText;
    
    /**
     * Starts empty and gets one block of parameters in onCreate; because that block begins with &,
     * it is joined onto a query that already has parameters.
     */
    String urlParams = "";

    public final void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        
        setContentView(R.layout.activity_weibo_login);

        webView = (WebView) findViewById(R.id.mwebview);
        titleText = (TextView)findViewById(R.id.text_title);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        
        titleText.setText(title);

        // JavaScript is switched on, including opening windows without a user gesture, before any
        // page is loaded.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WeiboLoginChromeClient(this));
        webView.setWebViewClient(new WeiboLoginWebViewClient(this));

        urlParams+="&_ismobile=1&from=android_single&_appname=movieworld&_udid="+AppInfo.getUdid(this);
        // the login page is loaded a second after the activity is created
        handler.postDelayed(new LoginPageLoader(this), 1000);
    }

    /**
     * The View parameter matches the signature Android needs for a method named by a layout's
     * android:onClick.
     */
    public void weiboclose(View view) {
        finish();
    }
    
	/**
	 * Although declared last, the field is set at construction, so onCreate can already post to
	 * it.
	 */
	public Handler handler = new WeiboLoginHandler(this);
}
