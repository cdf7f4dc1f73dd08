/*
 * Lets the user write a comment on an article and posts it in the background. A tap on send first
 * checks the login state and opens WeiboLoginActivity when it is -1. Otherwise it builds request
 * parameters from the ids this activity received, locks the form and hands a CommentSendTask to
 * TaskExecutor. The task reports back through the public handler field, which the field
 * initializer creates before any task can run.
 */
package com.bratevel.reader.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.HashMap;
import java.util.Map;

public class CommentSendAcitivty extends Activity implements View.OnClickListener {
	
	private EditText contentEdit;
	private ImageView backButton;
	Button sendButton;
	private String articleId;
	private String magId;
	private String replyName;
	TextView statusText;
	
	/**
	 * Created together with the activity object, so it is ready before onCreate; CommentSendTask
	 * posts the result codes 0, -1 and -2 to it.
	 */
	public Handler handler = new CommentSendHandler(this);
	
	/**
	 * Trimmed, so input made only of spaces gives length 0 and is refused as empty.
	 */
	private String getInputText(){
		return contentEdit.getText().toString().trim();
	}
	
	public final void showToast(String msg){
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_back:
			finish();
			break;
		case R.id.comment_send:
			// -1 is the value the logout branch in WeiboSendActivity writes, so here the user is
			// treated as logged out and sent to log in instead of posting.
			if(LoginManager.getLoginState(this)==-1){
				Intent intent = new Intent(this,WeiboLoginActivity.class);
				intent.putExtra("title", "评论");
				startActivity(intent);
			}else{
				if(getInputText().length()<=0){
					showToast("请输入评论内容！");
				}else{
					Map params = new HashMap();
					params.put("article_id", articleId);
					params.put("mag_id", magId);
					params.put("sort_id","2420");
					params.put("content", getInputText());
					
					params.put("_udid",AppInfo.getUdid(this));
					params.put("from", "android_single");
					params.put("_appname", "movieworld");
					params.put("post_to_weibo", "0");
					params.put("_version",AppInfo.getVersion(this));
					ReaderStats.hideKeyboard(this);
					
					contentEdit.clearFocus();
					statusText.setText("发送评论中...");
					statusText.setVisibility(View.VISIBLE);
					// Disabled so repeated taps cannot start a second request while this one is in
					// flight.
					sendButton.setEnabled(false);
					
					TaskExecutor.execute(new CommentSendTask(this,params));
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_send);
		
		magId = getIntent().getStringExtra("magId");
		articleId = getIntent().getStringExtra("articleId");
		replyName = getIntent().getStringExtra("name");
		
		backButton = (ImageView)findViewById(R.id.comment_back);
		sendButton = (Button)findViewById(R.id.comment_send);
		contentEdit = (EditText)findViewById(R.id.comment_input);
		statusText = (TextView)findViewById(R.id.comment_status);
		
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// Saved values replace the intent extras read above, so the ids survive recreation of the
		// activity.
		if(savedInstanceState!=null){
			magId = savedInstanceState.getString("magId");
			articleId = savedInstanceState.getString("articleId");
			replyName = savedInstanceState.getString("name");
		}
		// A reply name prefills the text as a mention prefix and puts the cursor after it, so
		// typing continues the reply.
		if(replyName!=null){
			String initString = "回复@"+replyName+":";
			contentEdit.setText(initString);
			contentEdit.setSelection(initString.length());
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("magId", magId);
		outState.putString("articleId", articleId);
		outState.putString("name", replyName);
	}
	

}
