/*
 * Sends form posts to the server through one shared OkHttpClient and hands each result back on the
 * main thread. post builds the URL from the "server_url" preference, or the built-in default, plus
 * the endpoint path. It adds the session cookie and queues the call. The OkHttp callback parses
 * the reply and passes it to deliver, which posts to the main handler. There the loading dialog is
 * dismissed and either onResponse runs, or a toast is shown and onError runs. Every outcome goes
 * through deliver, so the dialog closes on success, network failure and unreadable replies alike.
 */
package com.braverex.dd;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.braverex.dd.dialog.LoadingDialog;
import com.braverex.dd.util.CommonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 网络请求：把表单发到服务器，服务器的回复为 {"code":0,"msg":"..","data":{..}}，code 不为 0 时出错
 */
public class HttpRequester {

    /**
     * One client for all instances, so connections and threads are shared between requests.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * enqueue calls back on OkHttp's worker threads; this handler moves delivery onto the UI
     * thread, where dialogs, toasts and views may be touched.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context context;
    private AppSession session;

    public HttpRequester(Context context) {
        this.context = context;
        session = AppSession.getInstance(context);
    }

    public interface HttpCallback {
        void onResponse(int id, String result);

        /**
         * code is the server's code, -1 when the connection failed, or the HTTP status when the
         * body could not be read as a reply.
         */
        void onError(int id, int code, String message);
    }

    public void post(final HttpCallback callback, final ApiConfig api, PostFormBuilder builder) {
        // 只有界面发起的请求显示加载框
        final LoadingDialog loadingDialog = context instanceof Activity ? new LoadingDialog(context) : null;
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // A "server_url" saved in the session preferences takes precedence over the address from
        // resources.
        String serverUrl = session.getPreferences().getString("server_url", context.getString(R.string.server_url));
        builder.url(serverUrl + api.path);
        if (!TextUtils.isEmpty(session.getCookie())) {
            builder.addHeader("Cookie", session.getCookie());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks a network failure; there is no body, so data is null.
                deliver(-1, "网络连接失败", null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    // data is passed on as raw JSON text for the callback to parse. A reply
                    // without "data" yields "{}" rather than null: {"code":0,"msg":"ok"} reaches
                    // onResponse as "{}".
                    String data = reply.has("data") ? reply.get("data").toString() : "{}";
                    deliver(reply.get("code").getAsInt(), reply.get("msg").getAsString(), data);
                } catch (RuntimeException e) {
                    deliver(response.code(), "服务器异常", null);
                }
            }

            private void deliver(final int code, final String message, final String data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked first, since the dialog may no longer be showing by the time
                        // this runs.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // Only code 0 counts as success. Any other value, including -1 and HTTP
                        // statuses such as 200, shows the message as a toast and then calls
                        // onError.
                        if (code == 0) {
                            callback.onResponse(api.id, data);
                        } else {
                            CommonUtils.showToast(context, message);
                            callback.onError(api.id, code, message);
                        }
                    }
                });
            }
        });
    }
}
