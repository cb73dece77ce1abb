/*
 * Confirmation dialog shown before a phone call. The left button dismisses it; the right button
 * only forwards to the ConfirmListener, which has to dismiss the dialog and act. The window is
 * sized to 70% of screen width in the constructor, and outside touches do not cancel it.
 */
package com.braverex.dd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.braverex.dd.R;

public class ServiceCallDialog extends Dialog {
	private Button mBtRight;
	private Button mBtLeft;
	private Context context;
	private ConfirmListener listener;
	
// 确认接口
	public interface ConfirmListener {
		void onClick();
	}
	
// setter
	public void setConfirmListener(ConfirmListener listener) {
		this.listener = listener;
	}
	
    public ServiceCallDialog(Context context) {
        super(context, R.style.Custom_Dialog_Dim);
        this.context = context;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
    	View view = LayoutInflater.from(context).inflate(R.layout.dialog_service_call,
                null);
    	setContentView(view);
    	
    	mBtLeft = (Button) view.findViewById(R.id.bt_left);
    	mBtRight = (Button) view.findViewById(R.id.bt_right);
    	
    	mBtLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    	
    	mBtRight.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (listener != null) {
    				listener.onClick();
    			}
    		}
    	});
    	
    	setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕信息
        // Example: on a screen 1080 px wide, the dialog is (int)(1080 * 0.7) = 756 px wide.
        lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕的70%
        dialogWindow.setAttributes(lp);
    }
}
