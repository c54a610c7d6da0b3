// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not on Maven Central: a frame
// that hosts a pager navigator view and hands it the ViewPager's scroll events.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    default void notifyDataSetChanged() {
    }
}
