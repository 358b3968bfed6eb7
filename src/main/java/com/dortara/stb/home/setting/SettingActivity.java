/*
 * Hosts the settings screen: a left list of five titles and a content area that shows one of five
 * fragment pages. Changing the selected row calls setSelection with its position. setSelection
 * hides every page created so far, then adds the chosen page on its first visit or shows it again
 * after that, all in one transaction. So each page is created at most once per activity instance
 * and keeps its views while hidden.
 */
package com.dortara.stb.home.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dortara.stb.MujiTVApplication;
import com.dortara.stb.R;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.ui.MyListView;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends FragmentActivity {

    private static final String TAG = "SettingActivity";
    //左侧滑动配列
    private MyListView settingLeft ;
    private Context mContext;
    /**
     * Each page field stays null until that page is first selected; non-null means the page was
     * added to setting_content.
     */
    private AccountFragment accountFragment;
    private ChargeFragment chargeFragment;
    private DecodeFragment decodeFragment;
    private ModeFragment modeFragment;
    private TipFragment tipFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MujiTVApplication.addActivity(this);
        mContext = this;
        setContentView(R.layout.setting_layout);
        initView();
        // Pages are not restored from saved state: the fields that track them start empty, so
        // setSelection adds each again and restored copies would stay beside them.
        super.onCreate(null);
    }

    private void initView(){
        settingLeft = (MyListView)findViewById(R.id.setting_leftId);
        // Pages switch when the selected row changes, not only on a click.
        settingLeft.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setSelection(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The order of these titles must match the case numbers in setSelection: row 3 opens
        // ModeFragment, row 4 TipFragment.
        List<String> mTitleList = new ArrayList<>();
        mTitleList.add(mContext.getString(R.string.setting_account));
        mTitleList.add(mContext.getString(R.string.setting_recharge));
        mTitleList.add(mContext.getString(R.string.setting_decode));
        mTitleList.add(mContext.getString(R.string.setting_mode_title));
        mTitleList.add(mContext.getString(R.string.setting_tip_title));

        SettingTitleAdapter settingTitleAdapter = new SettingTitleAdapter(mContext,mTitleList);
        settingLeft.setAdapter(settingTitleAdapter);
        // Gives the list the initial focus, so the first key input moves through the titles.
        settingLeft.requestFocus();
    }

    /**
     *
     * @param i 0：account；1：recharge；2：decode；3：mode；4：tip
     */
    public void setSelection(int i){
        // Example: selecting 3, then 0, then 3 adds ModeFragment, then hides it and adds
        // AccountFragment, then hides both and shows ModeFragment again. Hide and show in one
        // transaction leave only the chosen page visible.
        LogUtil.i(TAG,"setSelection pos: " + i);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragment(transaction);
        // A position outside 0 to 4 matches no case, so the transaction only hides pages and the
        // content area is left empty.
        switch (i){
            case 0:
                if(accountFragment == null){
                    accountFragment = new AccountFragment();
                    transaction.add(R.id.setting_content, accountFragment);
                }else{
                    transaction.show(accountFragment);
                }
                break;
            case 1:
                if(chargeFragment == null){
                    chargeFragment = new ChargeFragment();
                    transaction.add(R.id.setting_content, chargeFragment);
                }else{
                    transaction.show(chargeFragment);
                }
                break;
            case 2:
                if(decodeFragment == null){
                    decodeFragment = new DecodeFragment();
                    transaction.add(R.id.setting_content, decodeFragment);
                }else{
                    transaction.show(decodeFragment);
                }
                break;
            case 3:
                if(modeFragment == null){
                    modeFragment = new ModeFragment();
                    transaction.add(R.id.setting_content,modeFragment);
                }else{
                    transaction.show(modeFragment);
                }
                break;
            case 4:
                if(tipFragment == null){
                    tipFragment = new TipFragment();
                    transaction.add(R.id.setting_content,tipFragment);
                }else{
                    transaction.show(tipFragment);
                }
                break;
        }
        // Unlike commit, this does not throw if the activity state was already saved; the change
        // can then be lost when the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    private void hideAllFragment(FragmentTransaction transaction){
        // Null fields are skipped because those pages were never added and cannot be hidden.
        if(transaction != null){
            if(accountFragment != null)
                transaction.hide(accountFragment);
            if(chargeFragment != null)
                transaction.hide(chargeFragment);
            if(decodeFragment != null)
                transaction.hide(decodeFragment);
            if(modeFragment != null)
                transaction.hide(modeFragment);
            if(tipFragment != null)
                transaction.hide(tipFragment);
        }
    }
}
