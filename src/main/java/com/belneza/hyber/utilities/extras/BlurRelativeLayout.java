package com.belneza.hyber.utilities.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The layout behind the profile header. It draws no blur: the blur renderer is not available
 * here, so the radius is accepted and the children are drawn as they are.
 */
public class BlurRelativeLayout extends RelativeLayout {

    public BlurRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The radius is dropped and nothing is redrawn, so calling this has no visible effect.
     */
    public void setBlurRadius(int radius) {
    }
}
