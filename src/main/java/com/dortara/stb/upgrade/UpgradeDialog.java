/*
 * A dialog that offers an app upgrade described by an UpgradeBean and, once accepted, downloads
 * the package and launches its installation. onCreate sizes the window to half the screen and
 * calls initView, which wires the ignore, OK and quit buttons. OK starts a MyDownloader; its
 * listener drives the progress bar and, at 100 percent, hands the file to the package installer
 * and dismisses the dialog. isShowTip is true only while a download is running, so a dismiss at
 * that time shows a tip, and hasInstalled keeps the installer from being started twice.
 */
package com.dortara.stb.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dortara.stb.R;
import com.dortara.stb.tool.LogUtil;
import com.dortara.stb.tool.ToastUtil;
import com.dortara.stb.tool.Tool;
import com.dortara.stb.ui.DownLoadProgressBar;

import java.io.File;

public class UpgradeDialog extends Dialog {

    private Activity mContext;
    private UpgradeBean upgradeBean;
    private DownLoadProgressBar progressBar;
    private MyDownloader myDownloader;
    /**
     * Set when a download starts and cleared by quit or by install; read by the dismiss listener.
     */
    private boolean isShowTip = false;
    /**
     * Set just before the installer intent is sent; later 100 percent callbacks then do nothing.
     */
    private boolean hasInstalled = false;

    public UpgradeDialog(Activity context, int themeResId, UpgradeBean bean) {
        super(context, themeResId);
        mContext = context;
        upgradeBean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upgrade_layout);

        // A forced upgrade cannot be cancelled with Back or by touching outside the dialog.
        if (null != upgradeBean && upgradeBean.getMust_be() == 1) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);

        // Half the display in each direction, for example 960×540 on a 1920×1080 screen.
        params.width = point.x / 2;
        params.height = point.y / 2;
        params.gravity = Gravity.CENTER;

        getWindow().setAttributes(params);

        initView();
    }

    private void initView() {

        View iv = UpgradeDialog.this.findViewById(R.id.upgrade_ignore);

        // A forced upgrade cannot be skipped, so the ignore control is hidden.
        if (null != upgradeBean && upgradeBean.getMust_be() == 1) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
        }

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != upgradeBean) {
                    Tool.saveIgnoreVer(mContext, upgradeBean.getVersion_code());
                }
                UpgradeDialog.this.dismiss();
            }
        });

        final LinearLayout ll = (LinearLayout) findViewById(R.id.upgrage_btns);
        final TextView tv = (TextView) findViewById(R.id.upgrage_txt);
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv.setFocusable(false);
        progressBar = (DownLoadProgressBar) findViewById(R.id.upgrade_progress);
        String viStr = null;
        if (null != upgradeBean) {
            viStr = upgradeBean.getUpgradeInfo();
            if (!Tool.isEmpty(viStr)) {
                // Each space-separated word gets its own CRLF-terminated line, so "Fix crash"
                // becomes "Fix\r\ncrash\r\n".
                String[] infoArr = viStr.split(" ");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < infoArr.length; i++) {
                    sb.append(infoArr[i]).append("\r\n");
                }
                tv.setText(sb.toString());
            } else {
                // Empty notes show the no_items string; a null bean leaves the text as the layout
                // defines it.
                tv.setText(R.string.no_items);
            }
        }

        final Button okBtn = (Button) UpgradeDialog.this.findViewById(R.id.upgrage_ok);
        okBtn.requestFocus();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons give way to the progress bar for the rest of the dialog's life.
                ll.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Removes any earlier package at the path MyDownloader writes to, which uses the
                // same subdirectory and file name.
                cleanDownloadPath();
                //调用下载
                String downloadUri = null;
                if (null != upgradeBean) {
                    downloadUri = upgradeBean.getDownloadUrl();
                    LogUtil.e("fuck", "downloadUri: " + downloadUri);
                    if ((!TextUtils.isEmpty(downloadUri))) {
                        // From here on, a dismiss before installation shows the
                        // background-download tip.
                        isShowTip = true;
                        myDownloader = new MyDownloader(mContext,downloadUri, "MujiTV.apk");
                        myDownloader.setDownloadListener(mDownloadListener);
                    } else {
                        ToastUtil.showLong("downloadUri is empty.");
                        // With no URL the dialog closes; isShowTip is still false, so no tip
                        // appears.
                        dismiss();
                    }
                }
            }
        });

        final Button noBtn = (Button) UpgradeDialog.this.findViewById(R.id.upgrage_quit);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first so the dismiss listener shows no tip.
                isShowTip = false;
                UpgradeDialog.this.dismiss();
                if (null != upgradeBean && upgradeBean.getMust_be() == 1) {
                    // Declining a forced upgrade also closes the host Activity.
                    mContext.finish();
                }
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isShowTip) {
                    ToastUtil.showLong(R.string.upgrage_bg);
                }
            }
        });
    }

    private MyDownloader.MyDownloadListener mDownloadListener = new MyDownloader.MyDownloadListener() {

        @Override
        public void download(final int percent) {
            // Callbacks arrive on MyDownloader's observer thread, so the progress bar is updated
            // on the UI thread.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(percent);
                }
            });
            LogUtil.i("0730", "percent: " + percent + " hasInstalled->" + hasInstalled);
            // hasInstalled makes any later report of 100 do nothing.
            if (percent == 100 && !hasInstalled) {
                // Cleared so that this dismiss shows no tip.
                isShowTip = false;
                installAPK(myDownloader.getDownloadUri());
                UpgradeDialog.this.dismiss();
            }
        }

    };

    private void cleanDownloadPath() {
        // Same subdirectory and file name as MyDownloader's destination.
        File file = new File(mContext.getExternalFilesDir("MujiTV"), "MujiTV.apk");
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    private void installAPK(Uri uri) {
        // Null when DownloadManager has no successful file for the id.
        if (uri == null) {
            return;
        }

        // Nothing is launched once the Activity is going away, and hasInstalled stays false in
        // that case.
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            LogUtil.e("hello", "activity is destroyed.");
            return;
        }

        hasInstalled = true;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File file = new File(mContext.getExternalFilesDir("MujiTV"), "MujiTV.apk");
        LogUtil.i("0730", "version: " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(mContext, "com.dortara.stb.fileProvider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Below M the DownloadManager URI is passed as it is; from M up to N a file URI for
            // the same path is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
        }
        mContext.startActivity(intent);
    }
}
