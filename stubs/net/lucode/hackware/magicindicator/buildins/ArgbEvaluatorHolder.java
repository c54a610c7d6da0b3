// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not on Maven Central: a frame
// that hosts a pager navigator view and hands it the ViewPager's scroll events.
package net.lucode.hackware.magicindicator.buildins;

public final class ArgbEvaluatorHolder {
    private ArgbEvaluatorHolder() {
    }

    /** The colour fraction of the way from startValue to endValue, channel by channel. */
    public static int eval(float fraction, int startValue, int endValue) {
        int sa = startValue >>> 24, sr = (startValue >> 16) & 0xff, sg = (startValue >> 8) & 0xff, sb = startValue & 0xff;
        int ea = endValue >>> 24, er = (endValue >> 16) & 0xff, eg = (endValue >> 8) & 0xff, eb = endValue & 0xff;
        return (sa + (int) (fraction * (ea - sa))) << 24 | (sr + (int) (fraction * (er - sr))) << 16
                | (sg + (int) (fraction * (eg - sg))) << 8 | (sb + (int) (fraction * (eb - sb)));
    }
}
