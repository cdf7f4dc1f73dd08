/*
 * Inflates the shared login layout into this LinearLayout, then turns a button press into a
 * background AccountTask that carries the entered name and password. The task answers through this
 * view's handler. The button stays disabled and the status shows progress until that answer is
 * handled.
 */
package com.bratevel.reader.view;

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

import com.bratevel.reader.R;
import com.bratevel.reader.g.TaskExecutor;

/**
 * Login form. The server's answer comes back through LoginHandler, which tells the listener.
 */
public class LoginView extends LinearLayout implements View.OnClickListener {

	/**
	 * These fields have package access, so classes in this package can reach them, such as the
	 * handler built with this view.
	 */
	Button loginButton;
	EditText usernameInput;
	EditText passwordInput;
	TextView statusLabel;
	LoginListener loginListener;
	/**
	 * Built during field initialisation, so the handler exists before initView runs and before any
	 * click can hand it to a task.
	 */
	Handler handler = new LoginHandler(this);

	public LoginView(Context context) {
		super(context);
		initView(context);
	}

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflating with no parent ignores the layout root's own layout_ params, so the size is
		// set by the MATCH_PARENT width and WRAP_CONTENT height given to addView below.
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_login, null);
		loginButton = (Button) rootView.findViewById(R.id.login_button);
		usernameInput = (EditText) rootView.findViewById(R.id.login_username);
		passwordInput = (EditText) rootView.findViewById(R.id.login_password);
		statusLabel = (TextView) rootView.findViewById(R.id.login_status);
		addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loginButton.setOnClickListener(this);
	}

	public final void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	@Override
	public void onClick(View view) {
		// Nothing in this class enables the button again, so a second tap cannot start a second
		// task while the first is pending.
		loginButton.setEnabled(false);
		statusLabel.setText("正在登录...");
		// The name is trimmed but the password is passed as typed, so spaces in a password still
		// count; true is what this form passes where the register form passes false.
		TaskExecutor.execute(new AccountTask(getContext(), handler, true,
				usernameInput.getText().toString().trim(), passwordInput.getText().toString()));
	}
}
