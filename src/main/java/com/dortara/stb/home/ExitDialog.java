/*
 * Shows a full-height panel on the left of HomeActivity with two actions. Exit saves mode 0 and
 * closes the dialog, the activity and the application's activities. Unbind sends the stored token
 * to the unbind endpoint; on a success status it wipes the user data and opens LoginActivity. The
 * dialog keeps its own copy of MujiTVApplication.contract, taken in onCreate and again in
 * refreshContract, and the unbind check reads only that copy, so the owner must call
 * refreshContract after the shared contract changes.
 */
package com.dortara.stb.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.Contract;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;

public class ExitDialog extends Dialog {

    private static final String TAG = "ExitDialog";
    private HomeActivity mContext;
    
    private Contract contract;
    
    /**
     * The context must be a HomeActivity, because the cast throws otherwise and the click handlers
     * finish it and start activities from it.
     */
    public ExitDialog(Context context) {
        super(context, R.style.selectorDialog);
        
        mContext = (HomeActivity) context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit_layout);
        
        contract = MujiTVApplication.contract;
        
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        
        Point size = new Point();
        display.getSize(size);
        // Width is a fixed 300 dp converted to pixels. Height takes the whole display height, and
        // the gravity pins the panel to the left edge.
        layoutParams.width = Tool.dip2px(mContext, 300);
        layoutParams.height = size.y;
        layoutParams.gravity = Gravity.LEFT;
        getWindow().setBackgroundDrawableResource(R.drawable.home_exitdialog_bg);
        getWindow().setAttributes(layoutParams);
        
        initView();
    }
    
    public void refreshContract() {
        LogUtil.i(TAG, "refreshContract~");
        contract = MujiTVApplication.contract;
    }
    
    private void initView() {
        View exit = findViewById(R.id.home_exit);
        View unbind = findViewById(R.id.home_unbind);
        
        exit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Saves mode 0 first, then dismisses the dialog so its window is not left attached
                // to the activity that finishes next.
                Tool.saveMode2Sp(mContext, 0);
                dismiss();
                mContext.finish();
                MujiTVApplication.removeActivities();
            }
        });
        
        unbind.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Without a contract, or with an empty token, there is nothing to send, so the
                // user is asked to wait and the dialog stays open.
                if (contract == null || TextUtils.isEmpty(contract.getToken())) {
                    LogUtil.e(TAG, "wtf~, token is null.");
                    ToastUtil.show("please wait for logining.");
                    return;
                }
                // The request is only started here. The dialog is dismissed at once, and the
                // response is handled later through mContext, not through the dialog.
                unbind();
                dismiss();
            }
        });
    }
    
    private void unbind() {
        RequestParams params = new RequestParams();
        params.put("token", contract.getToken());
        LogUtil.d(TAG, "unbind request");
        // The token goes as a query parameter of a GET, and JsonUtil.judgeStatus judges the reply
        // body. A network failure is only logged, with no message to the user.
        HttpUtil.get(Constants.UNBIND_URI, params, new MyHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, final String result) {
                // The work moves to the activity's UI thread because the toast and the activity
                // changes must run there.
                mContext.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        boolean flag = JsonUtil.judgeStatus(result);
                        LogUtil.d(TAG, "flag: " + flag);
                        if (flag) {
                            // A successful unbind clears the stored user data and the contract
                            // and sends the user back to login.
                            Tool.clearUserInfo(mContext);
                            MujiTVApplication.contract = null;
                            Intent intent = new Intent();
                            intent.setClass(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                            mContext.finish();
                        } else {
                            ToastUtil.show("unbind failed");
                        }
                    }
                });
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                LogUtil.e(TAG, "onFailure: " + content);
            }
        });
    }

}
