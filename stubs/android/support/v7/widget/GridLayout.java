// Stand-in for android.support.v7.widget.GridLayout of the support library's gridlayout-v7
// artifact, which is not among the served libraries: the framework's GridLayout, which that
// artifact backports, under the support library's name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

    public GridLayout(Context context) {
        super(context);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
