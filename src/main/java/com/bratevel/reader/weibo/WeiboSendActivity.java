/*
 * Lets the user write a post of at most 120 characters, optionally with an image, and send it in
 * the background. The text starts as the share label plus the title extra, or as the saved draft
 * after recreation, and a counter shows how many characters remain. Sending checks the login
 * state, then the length, then emptiness, locks the form and hands a WeiboSendTask to
 * TaskExecutor. The task reads uploadFiles from this activity and reports back through handler. A
 * separate button logs out or opens the login screen, and onResume relabels it.
 */
package com.bratevel.reader.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.reader.R;
import com.bratevel.reader.g.TaskExecutor;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.LoginManager;
import com.bratevel.reader.pdf.ReaderStats;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WeiboSendActivity extends Activity implements TextWatcher, View.OnClickListener {
	
	private EditText contentEdit;
	private TextView countText;
	private ImageView backButton;
	Button sendButton;
	private Button logoutButton;
	private String articleId;
	private String magId;
	private String imagePath;
	private String title;
	/**
	 * Limit on the trimmed text at send time; the counter shows maxLength minus the current
	 * length.
	 */
	private final int maxLength = 120;
	/**
	 * Filled only when an image path exists and read by WeiboSendTask while it posts, so it must
	 * be set before the task starts.
	 */
	Map uploadFiles = null;
	TextView statusText;
	
	public Handler handler = new WeiboSendHandler(this);
	
	private String getInputText(){
		return contentEdit.getText().toString().trim();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	/**
	 * Sets the counter itself because onCreate calls this before the text listener is added, so
	 * onTextChanged does not run for this text.
	 */
	private void setInputText(String txt){
		contentEdit.setText(txt);
		int len = maxLength-txt.length();
		contentEdit.setSelection(txt.length());
		countText.setText(String.valueOf(len));
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Counts untrimmed text: with 125 characters this shows -5 in red; at exactly 120 it shows
		// 0, also red, while send still passes because only a negative remainder is refused.
		int len = maxLength-s.length();
		if(len>0){
			countText.setTextColor(0xFF808080);
		}else{
			countText.setTextColor(Color.RED);
		}
		countText.setText(String.valueOf(len));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send:
			if(LoginManager.getLoginState(this)==-1){
				openLogin();
			}else{
				// The length check comes first, so an overlong text gets the limit message;
				// whitespace-only text trims to 0 and gets the empty message.
				if(maxLength-getInputText().length() < 0) {
					showToast("字数超出限制！");
				} else if(getInputText().length()<=0){
					showToast("请输入评论内容！");
				}else{
					Map params = new HashMap();
					params.put("article_id", articleId);
					params.put("mag_id", magId);
					
					params.put("_udid",AppInfo.getUdid(this));
					params.put("from", "android_single");
					params.put("_appname", "movieworld");
					params.put("_version",AppInfo.getVersion(this));
					params.put("uploadText", getInputText());
					if(imagePath!=null){
						uploadFiles = new HashMap();
						File file = new File(imagePath);
						uploadFiles.put("files", file);
					}
					ReaderStats.hideKeyboard(this);
					
					contentEdit.clearFocus();
					statusText.setText("发送weibo中...");
					statusText.setVisibility(View.VISIBLE);
					// Disabled so another tap cannot start a second post while this one is
					// running.
					sendButton.setEnabled(false);
					
					TaskExecutor.execute(new WeiboSendTask(this,params));
				}
			}
			break;
			
		case R.id.btn_logout:
			if(LoginManager.getLoginState(this)==-1){
				openLogin();
			}else{
				showToast("注销成功！");
				// Writing -1 makes getLoginState report logged out, so the next send opens the
				// login screen.
				LoginManager.setLoginState(this, -1);
				logoutButton.setText("登录");
			}
			break;
		}
	}
	
	public final void openLogin(){
		Intent intent = new Intent(this,WeiboLoginActivity.class);
		intent.putExtra("title", "发送微博");
		startActivity(intent);
	}
	
	public final void showToast(String msg){
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_send);
		
		backButton = (ImageView)findViewById(R.id.btn_back);
		sendButton = (Button)findViewById(R.id.btn_send);
		logoutButton = (Button)findViewById(R.id.btn_logout);
		contentEdit = (EditText)findViewById(R.id.edit_input);
		countText = (TextView)findViewById(R.id.text_count);
		statusText = (TextView)findViewById(R.id.text_status);
		
		imagePath = getIntent().getStringExtra("imagePath");
		articleId = getIntent().getStringExtra("articleId");
		magId = getIntent().getStringExtra("magId");
		title = getString(R.string.share)+ " "+ getIntent().getStringExtra("title");
		
		// Saved values replace the intent extras, and the saved draft replaces the title as the
		// starting text.
		if (savedInstanceState!=null) {
			imagePath = savedInstanceState.getString("imagePath");
			articleId = savedInstanceState.getString("articleId");
			magId = savedInstanceState.getString("magId");
			title = savedInstanceState.getString("title");
			setInputText(savedInstanceState.getString("edit"));
		}else{
			setInputText(title);
		}
		
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		
		contentEdit.addTextChangedListener(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
		outState.putString("edit", getInputText());
		outState.putString("articleId", articleId);
		outState.putString("magId", magId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to this screen, such as after WeiboLoginActivity, so the button text
		// follows the current login state.
		if(LoginManager.getLoginState(this)==-1){
			logoutButton.setText("登录");
		}else{
			logoutButton.setText("注销");
		}
	}
	
	
}
