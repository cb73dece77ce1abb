/*
 * Dialog-styled activity that offers an app update described by a VersionInfo passed as the "data"
 * extra. The right button starts ApkDownloadThread, which streams the APK into the session's
 * download directory and posts percentage messages to the handler. The handler moves the progress
 * bar, and at 100 with the file present it launches the installer and exits the app. isDownloading
 * blocks dismissing, Back and a second start; it is also the cancel flag the thread checks after
 * each chunk. When isForceUpdate is 1, closing exits the whole app instead of just this screen.
 */
package com.braverex.dd.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.braverex.dd.AppSession;
import com.braverex.dd.MyApplication;
import com.braverex.dd.R;
import com.braverex.dd.modle.VersionInfo;
import com.braverex.dd.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VersionUpdateActivity extends Activity implements View.OnClickListener {
    @Bind(R.id.iv_dismiss)
    ImageView mIvDismiss;
    @Bind(R.id.ll_dismiss)
    LinearLayout mLlDismiss;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.tv_content)
    TextView mTvContent;
    @Bind(R.id.update_must)
    TextView mUpdateMust;
    @Bind(R.id.update_progressbar)
    ProgressBar mUpdateProgressbar;
    @Bind(R.id.bt_left)
    Button mBtLeft;
    @Bind(R.id.bt_right)
    Button mBtRight;
    @Bind(R.id.dialog_root)
    LinearLayout mDialogRoot;

    private AppSession session;
    private MyApplication application;
    /**
     * Set by the ApkDownloadThread constructor on the main thread before start; the thread writes
     * the file there and the handler checks it.
     */
    private String apkPath;
    /**
     * True from the right-button tap until finish or downloadFailed; the download loop stops at
     * the next chunk once it is false.
     */
    private boolean isDownloading;
    private VersionInfo versionInfo;

    /**
     * Created on the main thread, so progress sent from the worker thread runs here. arg1 carries
     * the percent done.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages that arrive while the activity is finishing are dropped.
            if (!isFinishing()) {
                int progress = msg.arg1;
                // The installer starts only at 100 with the file on disk. For example, a
                // 10,000-byte file with 9,999 bytes written gives 99, which only moves the bar.
                if (progress >= 100 && new File(apkPath).exists()) {
                    installApk();
                } else {
                    ProgressBar bar = (ProgressBar) findViewById(R.id.update_progressbar);
                    bar.setProgress(progress);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplicationContext();
        session = AppSession.getInstance(this);
        application.addActivity(this);
        setContentView(R.layout.activity_version_update);
        // Must follow setContentView, because binding finds the views in the inflated layout.
        ButterKnife.bind(this);
        initDialog();
    }

    private void initDialog() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = this.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // The dialog width is 85% of the screen, so a 1080-pixel-wide screen gives 918 pixels.
        lp.width = (int) (d.widthPixels * 0.85);
        dialogWindow.setAttributes(lp);

        // The launching intent must carry a VersionInfo under "data"; without it versionInfo is
        // null and the next line throws NullPointerException.
        versionInfo = (VersionInfo) getIntent().getSerializableExtra("data");
        if (versionInfo.getIsForceUpdate() == 1) {
            mUpdateMust.setVisibility(View.VISIBLE);
        }
        mTvContent.setText(versionInfo.getDescription());

        // 清除下载目录
        CommonUtils.delete(session.getDownloadDir());

        mBtLeft.setOnClickListener(this);
        mBtRight.setOnClickListener(this);
        mLlDismiss.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The dismiss area and the left button share one path.
            case R.id.ll_dismiss:
            case R.id.bt_left:
                if (isDownloading) {
                    CommonUtils.showToast(this, "下载中，请稍后...");

                } else {
                    // For a forced update, closing the dialog quits the app rather than returning
                    // to it.
                    if (versionInfo.getIsForceUpdate() == 1) {
                        application.exitApp();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.bt_right:
                if (isDownloading) {
                    CommonUtils.showToast(this, "下载中，请稍后...");

                } else {
                    // 开始下载
                    isDownloading = true;
                    // The flag is set before the thread starts, so a repeat tap only shows a
                    // toast, and the loop's cancel check sees true.
                    mUpdateProgressbar.setVisibility(View.VISIBLE);
                    // The constructor fixes apkPath from the session version code plus one.
                    new ApkDownloadThread(versionInfo.getDownLoadUrl()).start();
                }
                break;
        }
    }


    /**
     * @see #apkPath 下载完成后，安装APK，并且退出程序
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //判断Android版本是否是7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(this, "com.braverex.dd.fileprovider", new File(apkPath)), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            // setFlags replaces any flags already set; on this branch that is the new-task flag
            // alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        // The app exits right after handing the APK to the installer.
        application.exitApp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While downloading, Back is consumed and only shows a toast.
        if (isDownloading) {
            CommonUtils.showToast(this, "下载中，请稍后...");

            return true;

        } else {

            // For a forced update the app exits here, and super.onKeyDown still runs after it.
            if (versionInfo.getIsForceUpdate() == 1) {
                application.exitApp();
            }

            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // Clearing the flag stops a running download loop after its current chunk. Removing queued
        // messages means no install starts after finish.
        isDownloading = false;

        handler.removeCallbacksAndMessages(null);

        super.finish();
    }


    /**
     * A failed download leaves no partial file behind to be installed, and the dialog can be
     * closed or the download started again.
     */
    private void downloadFailed(File f) {
        f.delete();
        isDownloading = false;
        // downloadFailed is called from the worker thread, so the toast is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.showToast(VersionUpdateActivity.this, "下载失败，请重试");
            }
        });
    }

    /**
     * Worker thread for one download; its constructor runs on the caller's thread and only run
     * executes in the background.
     */
    private class ApkDownloadThread extends Thread {


        private String downloadUrl;

        public ApkDownloadThread(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            // For example, a session version code of 12 gives braverex_13_dd.apk in the download
            // directory.
            int versionCode = session.getVersionCode() + 1;
            apkPath = session.getDownloadDir() + "/braverex_" + versionCode + "_dd.apk";
        }

        @Override
        public void run() {

            File f = new File(apkPath);

            // 已经下载完成了，直接安装
            if (f.exists()) {
                // A file already at apkPath counts as complete: 100 is posted at once and the
                // handler installs it without downloading.
                Message msg = new Message();
                msg.arg1 = 100;
                handler.sendMessage(msg);

            } else {
                // 去下载后再安装
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(downloadUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    // Exceeding either timeout throws an IOException, which sends the thread to
                    // downloadFailed.
                    conn.setConnectTimeout(12 * 1000); // 链接的超时时间
                    conn.setReadTimeout(15 * 1000); // 输入流读取数据的超时时间
                    conn.setDoInput(true); // 打开输入流
                    conn.connect(); // 连接
                    // getContentLength returns -1 when the server sends no length, and then no
                    // progress messages are posted.
                    long len = conn.getContentLength();
                    is = conn.getInputStream();
                    fos = new FileOutputStream(f);
                    long count = 0;
                    byte[] buffer = new byte[2048];
                    int length = -1;
                    /*
                     * 将文件从输入流中读取然后输出到文件输出流中
                     */
                    while ((length = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                        count += length;
                        // With len 10,240 and full 2048-byte reads, the messages carry 20, 40, 60,
                        // 80, then 100. long arithmetic keeps count * 100 from overflowing for
                        // large files.
                        if (len > 0) {
                            Message msg = new Message();
                            // 100 only once every byte is written, so the installer gets the whole file
                            msg.arg1 = (int) (count * 100 / len);
                            handler.sendMessage(msg);
                        }
                        // The flag is checked after each write, so a cancel takes effect one chunk
                        // late, and the loop ends without an error.
                        if (!isDownloading) {
                            break;
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    downloadFailed(f);
                } catch (IOException e) {
                    e.printStackTrace();
                    downloadFailed(f);
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadFailed(f);
                } finally {
                    // The input and file streams are closed on every path, success or failure, and
                    // the connection is disconnected last.
                    try {
                        if (is != null) is.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) conn.disconnect();
                }
            }
        }
    }
}
