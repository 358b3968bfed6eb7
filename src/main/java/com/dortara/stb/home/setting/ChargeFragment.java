/*
 * Posts a typed recharge code with the current contract's token and reports the result in one text
 * line. The checks run in order, first a contract with a token and then a non-empty trimmed code,
 * and only then is the request sent. The reply handler runs on the activity's UI thread, where
 * JsonUtil.updateContract applies a successful reply to the shared contract.
 */
package com.dortara.stb.home.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.Contract;
import com.dortara.stb.tool.Constants;
import com.dortara.stb.tool.HttpUtil;
import com.dortara.stb.tool.JsonUtil;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.MyHttpResponseHandler;

/**
 * Settings page that sends a recharge code. A successful reply moves the contract's end date, and
 * rechargeFlag makes HomeActivity recompute the days left when it comes back.
 */
public class ChargeFragment extends Fragment {
    private static final String TAG = "ChargeFragment";

    /**
     * Kept as an Activity, not a plain Context, so the callbacks can use its runOnUiThread.
     */
    private Activity mContext;
    private EditText codeEdit;
    private TextView resultText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.setting_charge_layout, container, false);
        codeEdit = (EditText) rootView.findViewById(R.id.charge_code);
        resultText = (TextView) rootView.findViewById(R.id.charge_result);
        rootView.findViewById(R.id.charge_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });
        return rootView;
    }

    private void recharge() {
        Contract contract = MujiTVApplication.contract;
        // Without a token nothing is sent, and the page shows the no-account text.
        if (contract == null || TextUtils.isEmpty(contract.getToken())) {
            LogUtil.e(TAG, "wtf~, token is null.");
            resultText.setText(R.string.setting_account_none);
            return;
        }
        String code = codeEdit.getText().toString().trim();
        // A code of only spaces trims to empty and is rejected before any request.
        if (TextUtils.isEmpty(code)) {
            resultText.setText(R.string.input_empty);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("code", code);
        // The token is read from the contract captured at click time.
        params.put("token", contract.getToken());
        HttpUtil.post(Constants.RECHARGE_URI, params, new MyHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final String result) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "recharge onSuccess result: " + result);
                        // Both must hold: updateContract reports success, and the shared contract
                        // must still exist because its new end date is shown.
                        if (JsonUtil.updateContract(result) && MujiTVApplication.contract != null) {
                            MujiTVApplication.rechargeFlag = true;
                            // The field is cleared only on success, so a refused code stays for
                            // correction.
                            codeEdit.setText("");
                            resultText.setText(mContext.getString(R.string.setting_charge_success,
                                    MujiTVApplication.contract.getEndDate()));
                        } else {
                            // The server's error text is preferred; an empty one falls back to the
                            // fixed failure message.
                            String msg = JsonUtil.getErrMsg(result);
                            resultText.setText(TextUtils.isEmpty(msg) ? mContext.getString(R.string.setting_charge_fail) : msg);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable throwable, String err) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG, "recharge onFailure");
                        // A network failure leaves the field and rechargeFlag unchanged.
                        resultText.setText(R.string.net_request_fail);
                    }
                });
            }
        });
    }
}
