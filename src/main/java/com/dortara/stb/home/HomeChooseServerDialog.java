/*
 * Shows the playback servers of one NewEpgInfo in a narrow list on the right of HomeActivity, with
 * the server whose play URL matches the item's current URL preselected. Choosing a row writes that
 * server's URL into the same NewEpgInfo and calls HomeActivity.playVod, and the dialog stays open.
 * A Handler message closes the dialog after five seconds, and every key event restarts that
 * countdown.
 */
package com.dortara.stb.home;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortara.stb.R;
import com.dortara.stb.live.NewServerAdapter;
import com.dortara.stb.model.NewEpgInfo;
import com.dortara.stb.model.ServerBean;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.Tool;

import java.util.ArrayList;

public class HomeChooseServerDialog extends Dialog {
    
    private static final String TAG = "HomeChooseServerDialog";
    private HomeActivity mContext;
    private NewEpgInfo info;
    private ListView chooseServer;
    
    private static final int DISMISS = 1;
    /**
     * Built on the thread that creates the dialog and uses that thread's looper. Its only job is
     * the delayed DISMISS.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISMISS) {
                dismiss();
            }
        }
        
    };

    /**
     * The context must be a HomeActivity. info may be null, in which case the list is left
     * unfilled.
     */
    public HomeChooseServerDialog(Context context, NewEpgInfo info) {
        super(context, R.style.selectorDialog);
        
        mContext = (HomeActivity) context;
        this.info = info;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_server_layout);
        
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        
        Point size = new Point();
        display.getSize(size);
        getWindow().setBackgroundDrawableResource(R.drawable.switchserver_dialog_bg);
        // Width is one sixth of the display and height is the display height minus 120 dp, so on a
        // 1920 by 1080 display the width is 320 pixels.
        layoutParams.width = size.x / 6;
        layoutParams.height = size.y - Tool.dip2px(mContext, 120);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        getWindow().setAttributes(layoutParams);
        
        // Auto-dismiss after 5 seconds without key input.
        mHandler.sendEmptyMessageDelayed(DISMISS, 5 * 1000);
        
        initView();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Removing the pending message first keeps a single countdown alive, so the dialog closes
        // five seconds after the last key event, whether down or up.
        mHandler.removeMessages(DISMISS);
        mHandler.sendEmptyMessageDelayed(DISMISS, 5 * 1000);
        return super.dispatchKeyEvent(event);
    }
    
    private void initView() {
        chooseServer = (ListView) findViewById(R.id.chooseServer_id);
        showServer();
    }
    
    private void showServer() {
        if (info == null) {
            return;
        }
        final ArrayList<ServerBean> serverList = info.getServerList();
        if (Tool.isListEmpty(serverList)) {
            return;
        }
        chooseServer.setVisibility(View.VISIBLE);
        int curPos = 0;
        ArrayList<String> showList = new ArrayList<>();
        // The servers behind the rows, in row order: null entries get no row.
        final ArrayList<ServerBean> rowServers = new ArrayList<>();
        for (int i = 0; i < serverList.size(); i++) {
            ServerBean serverBean = serverList.get(i);
            if (serverBean != null) {
                showList.add(serverBean.getServerName());
                rowServers.add(serverBean);
                // curPos is the row of the last matching server, counted among non-null entries.
                // With servers [A, null, B] and B's URL current, the rows are A and B and curPos
                // is 1.
                if (info.getCurPlayUrl() != null && info.getCurPlayUrl().equals(serverBean.getPlayUrl())) {
                    curPos = showList.size() - 1;
                }
            }
        }
        chooseServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map to rowServers, not serverList, because null servers were skipped. In
                // the example above, row 1 is B, while serverList.get(1) is null.
                if (Tool.isListEmpty(rowServers, position)) {
                    return;
                }
                ServerBean serverBean = rowServers.get(position);
                info.setCurPlayUrl(serverBean.getPlayUrl());
                mContext.playVod();
            }
        });
        LogUtil.i("hello", "serverList: " + showList);
        NewServerAdapter adapter = new NewServerAdapter(mContext, showList);
        chooseServer.setAdapter(adapter);
        chooseServer.requestFocus();
        chooseServer.setSelection(curPos);
    }
}
