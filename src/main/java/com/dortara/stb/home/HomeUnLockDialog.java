/*
 * Asks for a numeric password and posts it, with the contract token, to the check endpoint. An
 * accepted password sets the shared MujiTVApplication.checkOk flag and closes the dialog. A
 * rejected one clears the flag and leaves the dialog open. A second button opens
 * HomeChangePWDDialog on top. The contract is read in onCreate, so checkPwd relies on the dialog
 * having been created.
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
import android.widget.Button;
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

/**
 * 解锁的对话框
 */
public class HomeUnLockDialog extends Dialog {
    private static final String TAG = "HomeUnLockDialog";
    private SettingActivity mContext;
    /**
     * Snapshot of the application's contract, taken in onCreate; its token authorises the check.
     */
    private Contract contract;

    public HomeUnLockDialog(SettingActivity context) {
        super(context, R.style.selectorDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_unlock_layout);
        // A contract replaced on the application later is not seen by this dialog.
        contract = MujiTVApplication.contract;
        //对话框尺寸
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        Point size = new Point();
        d.getSize(size);
        getWindow().setBackgroundDrawableResource(R.drawable.playback_dialog_bg);
        // Half the display width and a third of its height, centred; 1920×1080 gives 960×360.
        p.width = size.x / 2;
        p.height = size.y / 3;
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);

        initView();
    }

    private void initView() {
        final EditText check_pwd = (EditText) findViewById(R.id.check_pwd);
        // setRawInputType asks for a numeric keyboard but installs no digits-only key listener, so
        // the field itself does not filter characters.
        check_pwd.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        Button unlock = (Button) findViewById(R.id.unlock_ok);
        Button change_pwd = (Button) findViewById(R.id.change_pwd);
        unlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pwd = check_pwd.getText().toString();
                // An empty field only shows a toast, and no request is sent.
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(R.string.pwd_not_empty);
                } else {
                    checkPwd(pwd);
                }
            }
        });
        change_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The change-password dialog opens above this one, which stays open.
                HomeChangePWDDialog pwdDialog = new HomeChangePWDDialog(mContext);
                pwdDialog.show();
            }
        });
    }

    /**
     * 验证密码接口
     */
    private void checkPwd(String pwd) {
        LogUtil.i(TAG, "checkPwd");
        // Without a token nothing is sent and checkOk keeps its value.
        if (contract == null || TextUtils.isEmpty(contract.getToken())) {//token为空直接返回
            LogUtil.e(TAG, "wtf~, token is null.");
            return;
        }
        RequestParams params = new RequestParams();
        // The typed text is sent as-is, under the parameter name the endpoint expects, together
        // with the token.
        params.put("password_19", pwd);
        params.put("token", contract.getToken());
        HttpUtil.post(Constants.CHECK_PWD, params, new MyHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, final String result) {
                // The result is applied on the UI thread because it shows toasts and may dismiss
                // the dialog.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // JsonUtil.judgeStatus decides from the response body whether the password
                        // was accepted.
                        if (JsonUtil.judgeStatus(result)) {
                            ToastUtil.show(R.string.pwd_suc);
                            MujiTVApplication.checkOk = true;
                            dismiss();
                        } else {
                            ToastUtil.show(R.string.pwd_failed);
                            MujiTVApplication.checkOk = false;
                        }
                    }
                });
            }

            // A network failure shows nothing and leaves checkOk and the dialog as they were.
            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }
}
