/*
 * Checks for an app update once per start. onCreate posts a form with type 2 to the version-update
 * endpoint, and the JSON reply is parsed into a VersionInfo. If its current version exceeds
 * helper.getVersionCode(), the update activity is opened with it. The service stops itself after
 * either a response or an error, and onBind returns no binder.
 */
package com.braverex.dd.service;

import android.content.Intent;
import android.os.IBinder;

import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.activity.VersionUpdateActivity;
import com.braverex.dd.base.BaseService;
import com.braverex.dd.modle.VersionInfo;
import com.google.gson.Gson;
import com.zhy.http.okhttp.builder.PostFormBuilder;

/**
 * 描述  ：程序更新Service
 */

public class VersionUpdateService extends BaseService implements HttpRequester.HttpCallback {

    private VersionInfo versionInfo;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        requestVersionInfo();
    }

    private void requestVersionInfo() {
        PostFormBuilder builder = new PostFormBuilder();
        builder.addParams("type", String.valueOf(2));
        new HttpRequester(this).post(this, ApiConfig.VERSION_UPDATE, builder);
    }

    @Override
    public void onResponse(int tag, String result) {
        CommonUtils.log("result_version:" + result);
        Gson gson = new Gson();
        versionInfo = gson.fromJson(result, VersionInfo.class);
        // Equal versions open nothing; only a strictly larger server version shows the update
        // screen.
        if (versionInfo.getCurrentVersion() > helper.getVersionCode()) {
            startUpdateActivity();
        }
        stopSelf();
    }

    private void startUpdateActivity() {
        Intent intent = new Intent(context, VersionUpdateActivity.class);
        // A Service context has no activity task, so Android needs NEW_TASK to start an activity
        // from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", versionInfo);
        startActivity(intent);
    }

    @Override
    public void onError(int tag, int errorCode, String reason) {
        stopSelf();
    }
}
