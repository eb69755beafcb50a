package com.belneza.hyber.utilities.extras;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner on a transparent window. show() and dismiss() do nothing when the dialog is already in
 * that state, or when its activity is finishing (show) or gone (dismiss), since network callbacks
 * may call them late. A finishing activity's window is still there, so dismiss() still closes it.
 */
public class TransparentProgressDialog extends Dialog {

    private Context mContext;

    public TransparentProgressDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent background, only the spinner shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(new ProgressBar(context));
    }

    private boolean isOwnerFinishing() {
        // A context that is not an Activity counts as never finishing, so show() goes ahead.
        return mContext instanceof Activity && ((Activity) mContext).isFinishing();
    }

    private boolean isOwnerDestroyed() {
        if (!(mContext instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) mContext;
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1). On older devices, isFinishing is
        // the closest check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity.isDestroyed() : activity.isFinishing();
    }

    @Override
    public void show() {
        if (!isShowing() && !isOwnerFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Dismissing after the activity is destroyed can throw, because the window is no longer
        // attached.
        if (isShowing() && !isOwnerDestroyed()) {
            super.dismiss();
        }
    }
}
