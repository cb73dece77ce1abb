/*
 * Non-cancellable spinner dialog. init sets the progress layout, hides its message text, and
 * starts a rotation animation on the progress image. Back and outside touches cannot close it, so
 * the caller has to dismiss it.
 */
package com.braverex.dd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.dd.R;

public class LoadingDialog extends Dialog{

    private Context context;

    public LoadingDialog(Context context) {
        super(context,R.style.loadingdialog);
        this.context = context;
        init();
    }

    private void init() {
        setContentView(R.layout.lqc_progress_view);
        setCanceledOnTouchOutside(false);
        // Together with the previous line, this blocks both the back key and outside touches.
        setCancelable(false);
        ImageView iv = (ImageView) findViewById(R.id.progress_img);
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        tvMessage.setVisibility(View.GONE);
        Animation operatingAnim = AnimationUtils.loadAnimation(context,
                R.anim.lqc_rotating);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the rotation at constant speed instead of easing at each
        // cycle.
        operatingAnim.setInterpolator(lin);

        iv.startAnimation(operatingAnim);
    }
    
}
