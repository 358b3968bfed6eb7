/*
 * Sends a typed activation code with the device MAC and an app code, and turns the reply into a
 * Contract. On success the contract goes into MujiTVApplication.contract and this screen closes; a
 * rejected reply shows the server's message or a fixed failure text, and a network error shows a
 * third text. A second button opens LoginActivity, and Back finishes every tracked screen.
 */
package com.dortara.stb.home.active;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.home.LoginActivity;
import com.dortara.stb.model.Contract;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;

/**
 * Activation of a box that has no contract and no saved account. A contract from the reply is put
 * into MujiTVApplication and this screen finishes; HomeActivity.onRestart then adopts it and loads.
 */
public class ActiveActivity extends Activity {
    private static final String TAG = "ActiveActivity";

    private EditText codeEdit;
    private TextView msgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered so that justRemoveActivities, called on Back here or from login, also
        // finishes this screen.
        MujiTVApplication.addActivity(this);
        setContentView(R.layout.active_layout);
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        ((TextView) findViewById(R.id.active_title)).setText(getString(R.string.active_title, MujiTVApplication.mac));
        codeEdit = (EditText) findViewById(R.id.active_code);
        msgText = (TextView) findViewById(R.id.active_msg);
        findViewById(R.id.active_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                active();
            }
        });
        findViewById(R.id.active_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActiveActivity.this, LoginActivity.class);
                // This screen is not finished, so Back from the login screen returns here.
                startActivity(intent);
            }
        });
        codeEdit.requestFocus();
    }

    /**
     * Every outcome goes through this one line; the newest text replaces the old one and the line
     * stays visible.
     */
    private void showMsg(String msg) {
        msgText.setText(msg);
        msgText.setVisibility(View.VISIBLE);
    }

    private void active() {
        // Trimmed, so a code of only spaces is rejected here without a request.
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showMsg(getString(R.string.input_empty));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("app_code", "YOUR_APP_CODE");
        params.put("mac_address", MujiTVApplication.mac);
        params.put("code", code);

        HttpUtil.post(Constants.ACTIVE_URI, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                // Both callbacks switch to the UI thread with runOnUiThread before reading or
                // changing views or finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "active onSuccess result: " + result);
                        // A null from activeInfo2Model means no contract, so the reply is searched
                        // for an error text instead.
                        Contract contract = JsonUtil.activeInfo2Model(result);
                        if (contract != null) {
                            MujiTVApplication.contract = contract;
                            // Only the static field carries the contract back; no result or extra
                            // is set.
                            finish();
                        } else {
                            String msg = JsonUtil.getErrMsg(result);
                            showMsg(TextUtils.isEmpty(msg) ? getString(R.string.active_fail) : msg);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG, "active onFailure");
                        // The throwable and err text are not shown; every network failure gives
                        // the same message.
                        showMsg(getString(R.string.net_request_fail));
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home has nothing to show without a contract, so Back leaves the app's screens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MujiTVApplication.justRemoveActivities();
            // Returning true consumes Back, so the default finish does not run after
            // justRemoveActivities.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
