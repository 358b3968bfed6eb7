/*
 * Blocks the app with an expiry notice whose text depends on two intent extras, and offers
 * recharge or exit. Recharge opens SettingActivity over this screen. On coming back, onRestart
 * rereads the shared contract and either closes when three or more days remain or switches to the
 * warning text with the new count.
 */
package com.dortara.stb.home.active;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.home.setting.SettingActivity;
import com.dortara.stb.model.Contract;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;

/**
 * Shown by HomeActivity when the contract has expired (no extras) or ends within 0 to 2 days
 * (flag true and day). Exit sets expiredExit so that HomeActivity finishes too; recharge opens the
 * settings and this screen checks the contract again when it comes back.
 */
public class ExpiredActivity extends Activity {
    private static final String TAG = "ExpiredActivity";

    private boolean isWarning;
    private int day;
    private TextView msgText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MujiTVApplication.addActivity(this);
        setContentView(R.layout.expired_layout);
        // Missing extras give false and 0, which selects the expired message.
        isWarning = getIntent().getBooleanExtra("flag", false);
        day = getIntent().getIntExtra("day", 0);
        LogUtil.i(TAG, "isWarning: " + isWarning + " day: " + day);
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        msgText = (TextView) findViewById(R.id.expired_msg);
        findViewById(R.id.expired_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raised before SettingActivity opens, whether or not a code is later sent.
                MujiTVApplication.rechargeFlag = true;
                Intent intent = new Intent();
                intent.setClass(ExpiredActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.expired_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        showMsg();
        findViewById(R.id.expired_recharge).requestFocus();
    }

    /**
     * The expired text is shown when isWarning is false; otherwise day 0 or below gives the today
     * text and, for example, day 2 formats the warning with 2.
     */
    private void showMsg() {
        if (!isWarning) {
            msgText.setText(R.string.expired_msg);
        } else if (day <= 0) {
            msgText.setText(R.string.expired_warning_today);
        } else {
            msgText.setText(getString(R.string.expired_warning, day));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the settings: a recharge may have moved the end date.
        Contract contract = MujiTVApplication.contract;
        // A missing contract, or an end date that isVaild rejects, leaves the current text and
        // state unchanged.
        if (contract != null && Tool.isVaild(contract.getEndDate())) {
            day = Tool.contractLeftDay(contract.getEndDate());
            // For example, 5 days left closes this screen, while 1 day left shows the warning with
            // 1 and keeps the screen open.
            if (day >= 3) {
                LogUtil.i(TAG, "recharged, left day: " + day);
                finish();
                return;
            }
            // From here on, Back only closes the screen instead of exiting.
            isWarning = true;
            showMsg();
        }
    }

    private void exit() {
        // Set before finish, so the flag is already true when the screen below resumes.
        MujiTVApplication.expiredExit = true;
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A warning is just closed; an expired contract leaves the app.
            if (isWarning) {
                finish();
            } else {
                exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
