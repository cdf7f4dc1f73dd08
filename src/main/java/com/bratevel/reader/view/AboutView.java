/*
 * Builds the about screen from a layout and handles its two buttons. The update button shows a
 * progress dialog and hands a CheckUpdateTask to TaskExecutor together with an AboutHandler bound
 * to this view. The submit button checks the feedback text, builds a query-string fragment and
 * hands it to a SubmitFeedbackTask. Fields such as checkDialog, submitButton and the two inputs
 * are package-visible rather than private, so same-package helpers like AboutHandler and
 * SubmitFeedbackTask can use them.
 */
package com.bratevel.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import com.bratevel.reader.R;
import com.bratevel.reader.g.TaskExecutor;
import com.bratevel.reader.h.CheckUpdateTask;
import com.bratevel.reader.i.AppInfo;
import com.bratevel.reader.i.DialogUtils;

public class AboutView extends LinearLayout implements View.OnClickListener {
	
	private View rootView;
	private Button checkUpdateButton;
	Dialog checkDialog;
	EditText emailInput;
	EditText contentInput;
	Button submitButton;
	private TextView versionLabel;
	private TextView titleLabel;
	private TextView label1;
	private TextView label2;
	private TextView label3;
	Handler handler = new AboutHandler(this);

	public AboutView(Context context) {
		super(context);
		initView(context);
	}

	public AboutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		// The layout is inflated without a parent and then added with MATCH_PARENT in both
		// directions, so it fills this LinearLayout.
		rootView = LayoutInflater.from(context).inflate(R.layout.view_about, null);
		
		checkUpdateButton = (Button) rootView.findViewById(R.id.about_update_button);
		emailInput = (EditText) rootView.findViewById(R.id.about_email);
		contentInput = (EditText) rootView.findViewById(R.id.about_feedback);
		submitButton = (Button) rootView.findViewById(R.id.about_submit);
		versionLabel = (TextView) rootView.findViewById(R.id.about_version_label);
		titleLabel = (TextView) rootView.findViewById(R.id.about_title_label);
		label1 = (TextView) rootView.findViewById(R.id.about_feedback_label1);
		label2 = (TextView) rootView.findViewById(R.id.about_feedback_label2);
		label3 = (TextView) rootView.findViewById(R.id.about_feedback_label3);
		
		// Fake bold is drawn by the paint itself, so these labels look bold without a bold
		// typeface.
		versionLabel.getPaint().setFakeBoldText(true);
		titleLabel.getPaint().setFakeBoldText(true);
		label1.getPaint().setFakeBoldText(true);
		label2.getPaint().setFakeBoldText(true);
		label3.getPaint().setFakeBoldText(true);
		addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		checkUpdateButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		String feedback;
		switch (view.getId()) {
		case R.id.about_update_button:
			if (checkDialog == null) {
				// The dialog is created on the first tap and reused on later taps, and the
				// isShowing check keeps show from being called on a dialog that is already
				// visible.
				checkDialog = DialogUtils.createDialog(getContext(), "检查版本中...", true);
			}
			if (!checkDialog.isShowing()) {
				checkDialog.show();
			}			
			// A new task is queued on every tap, even while an earlier check may still be pending.
			TaskExecutor.execute(new CheckUpdateTask(getContext(), handler));
			break;
		case R.id.about_submit:
			String email = emailInput.getText().toString();
			String content = contentInput.getText().toString();
			
			// Whitespace-only content counts as empty; in that case only a toast appears and the
			// submit button stays enabled. The email is not checked and may be empty.
			if (content.trim().equals("")) {
				Toast.makeText(getContext(), "反馈内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Both values are trimmed and then URL-encoded with the platform default charset, so
			// content "hi there" becomes "hi+there". The fragment begins with "&".
			feedback = "&udid=" + AppInfo.getUdid(getContext()) + "&version=" + AppInfo.getVersion(getContext())
			+ "&sort_id=2420" + "&email=" + URLEncoder.encode(email.trim()) + "&content=" + URLEncoder.encode(content.trim());
			// The button is disabled before the task is queued, so a second tap cannot queue a
			// duplicate submission.
			submitButton.setEnabled(false);
			TaskExecutor.execute(new SubmitFeedbackTask(this, feedback));
			break;
		}
	}
}
