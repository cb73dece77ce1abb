/*
 * Customer-service contact dialog. Construction inflates the layout, posts a request for the
 * contact info and wires three rows. onResponse stores the phone, QQ and WeChat values from the
 * JSON and fills the labels. The phone row leads through ServiceCallDialog to a permission check
 * and a dial, the QQ row opens a chat URL with ACTION_VIEW, and the WeChat row copies the id to
 * the clipboard.
 */
package com.braverex.dd.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/** 客服联系方式 */
public class ServiceDialog extends Dialog implements View.OnClickListener, HttpRequester.HttpCallback{
	private TextView mTvPhone;
	private TextView qqView;
	private TextView wxView;
	private Context context;
	//客服电话
	private String servicePhone;
	private String qq;
	private String wx;
	
    public ServiceDialog(Context context) {
        super(context, R.style.Custom_Dialog_Dim);
        this.context = context;
        init();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
    	View view = LayoutInflater.from(context).inflate(R.layout.dialog_service, null);
    	setContentView(view);
    	// Contact info is requested on construction. The labels are filled in onResponse.
    	requestServiceInfo();
    	LinearLayout layoutPhone = (LinearLayout) view.findViewById(R.id.ll_phone);
    	LinearLayout layoutQQ = (LinearLayout) view.findViewById(R.id.ll_qq);
    	LinearLayout layoutWX = (LinearLayout) view.findViewById(R.id.ll_wx);
    	mTvPhone = (TextView) view.findViewById(R.id.tv_phone);
    	qqView = (TextView) view.findViewById(R.id.tv_qq);
    	wxView = (TextView) view.findViewById(R.id.tv_wx);
    	layoutPhone.setOnClickListener(this);
    	layoutQQ.setOnClickListener(this);
    	layoutWX.setOnClickListener(this);
    	
    	setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕信息
        lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕的70%
        dialogWindow.setAttributes(lp);
    }
    
 // 从服务器获取客服联系信息
    private void requestServiceInfo(){
	    // Passing this as the callback routes the result to onResponse or onError, tagged with
	    // ApiConfig.serviceInfo.id.
	    new HttpRequester(context).post(this, ApiConfig.serviceInfo, new PostFormBuilder());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_phone:
			// This dialog closes first, so only the call confirmation is on screen.
			dismiss();
			showCallConfirm();
			break;
		case R.id.ll_qq:
			// If no app handles the URL, startActivity throws, and the catch shows a toast; the
			// dialog closes in both cases.
			try {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;//uin是发送过去的qq号码
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				dismiss();
	        } catch (Exception e) {
	        	CommonUtils.showToast(context, "请先安装手机QQ");
	        	dismiss();
	        }
			break;
		case R.id.ll_wx:
			//微信是复制平台微信号，然后到微信指定客服聊
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(null, wx));
			CommonUtils.showToast(context, "复制成功");
			dismiss();
			break;
		default:
			break;
		}
	}
	
	private void showCallConfirm() {
		ServiceCallDialog dialog = new ServiceCallDialog(context);
		dialog.show();
		// The listener captures the local dialog, so confirming closes the confirmation before
		// dialing.
		dialog.setConfirmListener(new ServiceCallDialog.ConfirmListener() {
			
			@Override
			public void onClick() {
				dialog.dismiss();
				callServicePhone();
			}
		});
	}

	private void callServicePhone() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + servicePhone));
		// ACTION_CALL needs CALL_PHONE. Without that permission, the intent is built but not
		// started, and only a toast is shown; the permission is not requested.
		if (ActivityCompat.checkSelfPermission(context,Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			CommonUtils.showToast(context, "您未开启拨打电话权限");
			return;
		}
		context.startActivity(intent);
	}

	@Override
	public void onResponse(int requestId, String result) {
		// Responses for other request ids are ignored.
		if (requestId == ApiConfig.serviceInfo.id) {
			CommonUtils.log("result:" + result);
			try {
				JSONObject object = new JSONObject(result);
				// getString throws when a key is missing. Example: if serviceWx is absent,
				// servicePhone and qq are stored, wx keeps its old value, and no label is updated.
				servicePhone = object.getString("servicePhone");					
				qq = object.getString("serviceQQ");					
				wx = object.getString("serviceWx");
				mTvPhone.setText("客服热线：" + servicePhone);
				qqView.setText("客服QQ：" + qq);
				wxView.setText("客服微信：" + wx);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}

	@Override
	public void onError(int requestId, int errorCode, String msg) {
		
	}
}
