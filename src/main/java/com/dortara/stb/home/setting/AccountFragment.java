/*
 * Fills six text views from MujiTVApplication.contract and the device MAC, once when the view is
 * built and again whenever the page is unhidden. With no contract only the device line and the
 * no-account text remain; with one, every line is shown and the days left come from the end date.
 */
package com.dortara.stb.home.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.model.Contract;
import com.dortara.stb.tool.Tool;

/**
 * Settings page with the contract's name, id, dates and days left, and the device id.
 */
public class AccountFragment extends Fragment {

    /**
     * Set from getActivity in onCreateView and used for all string formatting in showContract.
     */
    private Context mContext;
    private TextView name, contractId, startDate, endDate, leftDay, deviceId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.setting_account_layout, container, false);
        name = (TextView) rootView.findViewById(R.id.account_name);
        contractId = (TextView) rootView.findViewById(R.id.account_contract_id);
        startDate = (TextView) rootView.findViewById(R.id.account_start_date);
        endDate = (TextView) rootView.findViewById(R.id.account_end_date);
        leftDay = (TextView) rootView.findViewById(R.id.account_left_day);
        deviceId = (TextView) rootView.findViewById(R.id.account_device_id);
        showContract();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A recharge may have moved the end date while this page was hidden.
        if (!hidden && name != null) {
            showContract();
        }
    }

    private void showContract() {
        Contract contract = MujiTVApplication.contract;
        // The device line is written before the null check, so it shows in both cases.
        deviceId.setText(mContext.getString(R.string.setting_account_device, MujiTVApplication.mac));
        if (contract == null) {
            name.setText(R.string.setting_account_none);
            // Rows hidden here are made visible again in the other branch, so the page recovers
            // once a contract appears.
            contractId.setVisibility(View.GONE);
            startDate.setVisibility(View.GONE);
            endDate.setVisibility(View.GONE);
            leftDay.setVisibility(View.GONE);
            return;
        }
        // Each line is built from a format string with the contract field as its argument.
        name.setText(mContext.getString(R.string.setting_account_name, contract.getFullName()));
        contractId.setText(mContext.getString(R.string.setting_account_id, contract.getContractId()));
        startDate.setText(mContext.getString(R.string.setting_account_start, contract.getStartDate()));
        endDate.setText(mContext.getString(R.string.setting_account_end, contract.getEndDate()));
        // An expired (or unreadable) end date counts as no days left.
        int days = Tool.isVaild(contract.getEndDate()) ? Tool.contractLeftDay(contract.getEndDate()) : 0;
        leftDay.setText(mContext.getString(R.string.setting_account_left, days));
        contractId.setVisibility(View.VISIBLE);
        startDate.setVisibility(View.VISIBLE);
        endDate.setVisibility(View.VISIBLE);
        leftDay.setVisibility(View.VISIBLE);
    }
}
