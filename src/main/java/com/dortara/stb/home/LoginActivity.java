/*
 * Reads an account and password, rejects either when empty, saves them with Tool and starts
 * HomeActivity with both as extras after finishing every tracked screen. A loginFailed extra shows
 * the refusal text above fields prefilled from the saved values, and focus goes to the button only
 * when both fields are prefilled.
 */
package com.dortara.stb.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;

/**
 * Account login. The credentials are saved and handed to a new HomeActivity, which posts the login
 * itself and comes back here with loginFailed when it is refused.
 */
public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";

    private EditText accountEdit, pwdEdit;
    private TextView msgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered first, so justRemoveActivities in login() finishes this screen along with any
        // others.
        MujiTVApplication.addActivity(this);
        setContentView(R.layout.login_layout);
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        accountEdit = (EditText) findViewById(R.id.login_account);
        pwdEdit = (EditText) findViewById(R.id.login_pwd);
        msgText = (TextView) findViewById(R.id.login_msg);
        // The saved values come from the last login() call, so after a refusal the same account
        // and password are shown again for correction.
        accountEdit.setText(Tool.getUserName(this));
        pwdEdit.setText(Tool.getUserPwd(this));

        // A missing extra reads as false, so a plain start shows no message.
        boolean loginFailed = getIntent().getBooleanExtra("loginFailed", false);
        LogUtil.i(TAG, "loginFailed: " + loginFailed);
        if (loginFailed) {
            msgText.setText(R.string.login_failed);
            msgText.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.login_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // With saved credentials the button is the likely next step; otherwise the account field.
        if (TextUtils.isEmpty(accountEdit.getText()) || TextUtils.isEmpty(pwdEdit.getText())) {
            accountEdit.requestFocus();
        } else {
            findViewById(R.id.login_ok).requestFocus();
        }
    }

    private void login() {
        // Only the account is trimmed; the password is kept exactly as typed. An account of only
        // spaces becomes empty and stops here.
        String account = accountEdit.getText().toString().trim();
        String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            msgText.setText(R.string.input_empty);
            msgText.setVisibility(View.VISIBLE);
            return;
        }
        // Saved before navigating, so a later LoginActivity can prefill them even if this attempt
        // is refused.
        Tool.saveUserInfo(this, account, pwd);
        // Finishes every tracked screen (this one included) and drops the contract, so the new
        // HomeActivity logs in with these credentials.
        MujiTVApplication.justRemoveActivities();
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("pwd", pwd);
        startActivity(intent);
        finish();
    }
}
