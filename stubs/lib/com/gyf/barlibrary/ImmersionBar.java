// Stand-in for the ImmersionBar library (com.gyf.barlibrary), which no registry serves: a small
// status bar helper with only the members the app calls. It makes the status bar transparent
// and lets content draw under it, switches the status bar icons dark or light, sizes a
// placeholder view to the status bar height, colours the navigation bar and sets the keyboard
// resize mode, all through plain Window flags and system UI visibility flags.
package com.gyf.barlibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {

    private static final int MANAGED_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

    private Activity activity;

    private boolean statusBarDarkFont;
    private float statusBarDarkAlpha;
    private int statusBarViewId = View.NO_ID;
    private boolean keyboardEnable;
    private boolean navigationBarTransparent;
    private int navigationBarColorRes;
    private boolean navigationBarColorSet;
    private boolean fullScreen;
    private boolean navigationBarWithKitkat = true;

    private ImmersionBar(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null");
        }
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Works on the fragment's activity, so the fragment must be attached. */
    public static ImmersionBar with(android.support.v4.app.Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null) {
            throw new IllegalArgumentException("fragment is not attached to an activity");
        }
        return new ImmersionBar(fragment.getActivity());
    }

    /**
     * Moves the view's content below the status bar: the status bar height is added to its top
     * padding and, when the view has a fixed height, to that height too.
     */
    public static void setTitleBar(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        int height = getStatusBarHeight(activity);
        if (height <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += height;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Transparent status bar and transparent navigation bar. */
    public ImmersionBar transparentBar() {
        return transparentNavigationBar();
    }

    /** Transparent navigation bar; content is laid out behind it. */
    public ImmersionBar transparentNavigationBar() {
        navigationBarTransparent = true;
        navigationBarColorSet = false;
        fullScreen = true;
        return this;
    }

    /** The view with this id gets the status bar height as its height on init. */
    public ImmersionBar statusBarView(int viewId) {
        statusBarViewId = viewId;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        return statusBarDarkFont(isDarkFont, 0f);
    }

    /**
     * Dark status bar icons. Where the system cannot draw dark icons, the status bar is instead
     * darkened with black at the given alpha (0..1) so light icons stay readable.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float alpha) {
        statusBarDarkFont = isDarkFont;
        statusBarDarkAlpha = Math.max(0f, Math.min(1f, alpha));
        return this;
    }

    /** When enabled, init sets the window's soft input mode to adjustResize. */
    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    /** Navigation bar colour, given as a colour resource id. */
    public ImmersionBar navigationBarColor(int colorRes) {
        navigationBarColorRes = colorRes;
        navigationBarColorSet = true;
        navigationBarTransparent = false;
        return this;
    }

    /** Whether content is laid out behind the navigation bar. */
    public ImmersionBar fullScreen(boolean isFullScreen) {
        fullScreen = isFullScreen;
        return this;
    }

    /** Whether the translucent navigation bar flag may be used on KitKat (API 19-20). */
    public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
        navigationBarWithKitkat = enable;
        return this;
    }

    /** Applies the settings to the activity's window. */
    public void init() {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int statusColor = Color.TRANSPARENT;
            if (statusBarDarkFont && sdk < Build.VERSION_CODES.M) {
                statusColor = Color.argb(Math.round(statusBarDarkAlpha * 255), 0, 0, 0);
            }
            window.setStatusBarColor(statusColor);
            if (navigationBarTransparent) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } else if (navigationBarColorSet) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setNavigationBarColor(resolveColor(navigationBarColorRes));
            }
        } else if (sdk >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (navigationBarTransparent && navigationBarWithKitkat) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }

        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() & ~MANAGED_UI_FLAGS;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (statusBarDarkFont && sdk >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);

        if (statusBarViewId != View.NO_ID) {
            View statusBarView = activity.findViewById(statusBarViewId);
            if (statusBarView != null) {
                int height = getStatusBarHeight(activity);
                ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                } else {
                    lp.height = height;
                }
                statusBarView.setLayoutParams(lp);
            }
        }

        if (keyboardEnable) {
            int mode = window.getAttributes().softInputMode;
            mode = (mode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            window.setSoftInputMode(mode);
        }
    }

    /** Drops the reference to the activity; later calls to init do nothing. */
    public void destroy() {
        activity = null;
    }

    private int resolveColor(int colorRes) {
        try {
            return activity.getResources().getColor(colorRes);
        } catch (Resources.NotFoundException e) {
            return Color.BLACK;
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id == 0) {
            return 0;
        }
        try {
            return res.getDimensionPixelSize(id);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }
}
