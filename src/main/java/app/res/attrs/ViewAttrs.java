package app.res.attrs;

import com.ixlarex.xddiandong.R;

/**
 * Styleable attribute arrays of the app's custom views.
 */
public class ViewAttrs {
    /** utils/cicle: index 0 = cicleBackgroundColor, 1 = cicleCircleColor */
    public static final int[] circleAttrs = R.styleable.cicle;
}
