/*
 * Reuses the login layout as a register form with a relabelled button, and starts an AccountTask
 * with false and the trimmed name when it is tapped. The task's result comes back as a message on
 * the main looper to handleMessage. That method enables the button again and shows the outcome,
 * calling the callback only when the account was accepted.
 */
package com.bratevel.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.reader.R;
import com.bratevel.reader.g.TaskExecutor;

/**
 * Register form. The server refuses a name already taken; an accepted one tells the callback.
 */
public class RegisterView extends LinearLayout implements View.OnClickListener, Handler.Callback {

	private Button registerButton;
	private EditText usernameInput;
	private EditText passwordInput;
	private TextView statusLabel;
	private RegisterCallback registerCallback;
	/**
	 * Bound to the main looper with this view as callback, so messages sent from the task's
	 * background thread are handled on the UI thread, where the views may be changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), this);

	public RegisterView(Context context) {
		super(context);
		initView(context);
	}

	public RegisterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// The login form's fields serve the register form too.
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_login, null);
		registerButton = (Button) rootView.findViewById(R.id.login_button);
		usernameInput = (EditText) rootView.findViewById(R.id.login_username);
		passwordInput = (EditText) rootView.findViewById(R.id.login_password);
		statusLabel = (TextView) rootView.findViewById(R.id.login_status);
		// Set after inflation, so this label replaces the one in the shared layout.
		registerButton.setText("注册");
		addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		registerButton.setOnClickListener(this);
	}

	public final void setRegisterCallback(RegisterCallback registerCallback) {
		this.registerCallback = registerCallback;
	}

	@Override
	public void onClick(View view) {
		// handleMessage enables the button again for every message code, including ones it does
		// not know.
		registerButton.setEnabled(false);
		statusLabel.setText("正在注册...");
		TaskExecutor.execute(new AccountTask(getContext(), handler, false,
				usernameInput.getText().toString().trim(), passwordInput.getText().toString()));
	}

	@Override
	public boolean handleMessage(Message message) {
		registerButton.setEnabled(true);
		// 1 clears the status and tells the callback if one is set; 0 shows a fixed failure text;
		// 2 shows message.obj, which must be a String or the cast throws; any other code leaves
		// the progress text in place.
		switch (message.what) {
		case 1:
			statusLabel.setText("");
			if (registerCallback != null) registerCallback.onRegisterSuccess();
			break;
		case 0:
			statusLabel.setText("注册请求失败");
			break;
		case 2:
			statusLabel.setText((String) message.obj);
			break;
		}
		// Returning true marks the message as handled, so the Handler's own handleMessage is not
		// called.
		return true;
	}
}
