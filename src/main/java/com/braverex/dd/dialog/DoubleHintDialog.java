/*
 * Dimmed two-button dialog. The constructor inflates the layout, looks up both buttons and the
 * content text, and sizes the window, so the setters work right after construction and before
 * show. Clicks go to an optional ButtonListener. The dialog never dismisses itself on a click;
 * closing it is left to the listener.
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
import android.widget.TextView;

import com.braverex.dd.R;

public class DoubleHintDialog extends Dialog {
	private Button mBtRight;
	private Button mBtLeft;
	private TextView mTvContent;
	private String rightText;
	private String leftText;
	private String content;
	private Context context;
	private ButtonListener listener;
	
// 点击接口
	public interface ButtonListener {
		void onRightClick();
		void onLeftClick();
	}

	// 监听事件
	public void setButtonListener(ButtonListener listener) {
		this.listener = listener;
	}

    public DoubleHintDialog(Context context) {
        super(context, R.style.Custom_Dialog_Dim);
        this.context = context;
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
    	View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_double_hint,
                null);
    	setContentView(view);
    	
    	mBtRight = (Button) view.findViewById(R.id.bt_right);
    	mBtLeft = (Button) view.findViewById(R.id.bt_left);
    	mTvContent = (TextView) view.findViewById(R.id.tv_content);
    	mBtRight.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (listener != null) {
    				listener.onRightClick();
    			}
    		}
    	});
    	mBtLeft.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (listener != null) {
    				listener.onLeftClick();
    			}
    		}
    	});
    	
    	// Touching outside cancels the dialog without calling either listener method.
    	setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕信息
        // Example: on a screen 1080 px wide, the dialog is (int)(1080 * 0.85) = 918 px wide.
        lp.width = (int) (d.widthPixels * 0.85); // 宽度为屏幕的85%
        dialogWindow.setAttributes(lp);
    }
    
	/**
	 * The button and text views already exist after construction, so these setters update the UI
	 * directly.
	 */
	public void setRightText(String rightText) {
		this.rightText = rightText;
		mBtRight.setText(rightText);
	}
	
	public void setLeftText(String leftText) {
		this.leftText = leftText;
		mBtLeft.setText(leftText);
	}
	
	public void setContentText(String content) {
		this.content = content;
		mTvContent.setText(content);
	}
}
