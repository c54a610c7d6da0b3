// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not on Maven Central: a frame
// that hosts a pager navigator view and hands it the ViewPager's scroll events.
package net.lucode.hackware.magicindicator;

public class NavigatorHelper {
    public interface OnNavigatorScrollListener {
        void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

        void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

        void onSelected(int index, int totalCount);

        void onDeselected(int index, int totalCount);
    }
}
