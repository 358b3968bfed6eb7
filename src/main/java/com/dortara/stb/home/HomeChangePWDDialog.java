/*
 * Lets the user change a numeric password from SettingActivity. A centered dialog takes the old
 * and new values, checks that neither is empty, and posts them with the session token to the
 * change-password endpoint. The token comes from MujiTVApplication.contract as read in onCreate. A
 * success status shows a confirmation and closes the dialog. A failure status or a network error
 * shows a message and leaves the dialog open for another try.
 */
package com.dortara.stb.home;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.home.setting.SettingActivity;
import com.dortara.stb.model.Contract;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;
import com.dortara.stb.tool.ToastUtil;

public class HomeChangePWDDialog extends Dialog {
    
    private static final String TAG = "HomeChangePWDDialog";
    private SettingActivity mContext;
    private Contract contract;

    public HomeChangePWDDialog(SettingActivity context) {
        super(context, R.style.selectorDialog);
        mContext = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_changepwd_layout);
        
        // Captured once here, so a contract the application sets later is not seen until a new
        // dialog instance is created.
        contract = MujiTVApplication.contract;
        
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        
        Point size = new Point();
        display.getSize(size);
        getWindow().setBackgroundDrawableResource(R.drawable.playback_dialog_bg);
        // The dialog takes half the display width and a third of its height; on a 1920 by 1080
        // display that is 960 by 360 pixels.
        layoutParams.width = size.x / 2;
        layoutParams.height = size.y / 3;
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        
        initView();
    }
    
    private void initView() {
        final EditText input_old_pwd = (EditText) findViewById(R.id.input_old_pwd);
        // setRawInputType changes only the content type handed to the input method and leaves the
        // key listener as the layout set it.
        input_old_pwd.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText input_new_pwd = (EditText) findViewById(R.id.input_new_pwd);
        input_new_pwd.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        View confirm = findViewById(R.id.change_pwd_ok);
        View cancel = findViewById(R.id.change_pwd_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String oldPwd = input_old_pwd.getText().toString();
                String newPwd = input_new_pwd.getText().toString();
                // Only emptiness is checked on the device before sending.
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
                    ToastUtil.show(R.string.pwd_not_empty);
                    return;
                }
                changePwd(oldPwd, newPwd);
            }
        });
        
        cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    
    private void changePwd(String oldPwd, String newPwd) {
        
        LogUtil.i(TAG, "changePwd");
        
        // With no contract or an empty token, the request is dropped after a log line. The user
        // sees no message and the dialog stays open.
        if (contract == null || TextUtils.isEmpty(contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }
        
        // The old password, the new password and the token travel as POST form parameters under
        // the keys shown.
        RequestParams params = new RequestParams();
        params.put("password_19_old", oldPwd);
        params.put("password_19_new", newPwd);
        params.put("token", contract.getToken());
        
        HttpUtil.post(Constants.CHANGE_PWD, params, new MyHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, final String result) {
                // The response callback moves to the activity's UI thread before showing toasts or
                // dismissing.
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        boolean flag = JsonUtil.judgeStatus(result);
                        if (flag) {
                            ToastUtil.show(R.string.pwd_suc);
                            dismiss();
                        } else {
                            ToastUtil.show(R.string.pwd_failed);
                        }
                    }
                });
            }
            
            // A network failure is told as such, and the dialog stays open.
            @Override
            public void onFailure(Throwable error, String content) {
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.show(R.string.net_request_fail);
                    }
                });
            }
        });
    }
}
