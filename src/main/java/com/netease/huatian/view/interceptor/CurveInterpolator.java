/*
 * An Android Interpolator that maps each input through a CurveSampler built from a Curve, and
 * reports each input and output pair to an optional CurveListener. The curve must be set, and
 * optionally a sampler, before buildSampler links the two.
 */
package com.netease.huatian.view.interceptor;

import android.view.animation.Interpolator;

/**
 * base interpolator for curves, it can add curve and sampler via interface.
 */
public class CurveInterpolator implements Interpolator {

    private Curve curve;
    private CurveSampler sampler;
    private CurveListener listener;

    /**
     * Defaults to a DisplacementSampler; setCurve on the sampler builds its whole lookup table at
     * this point.
     */
    public void buildSampler() throws RuntimeException {
        if (curve == null) {
            throw new RuntimeException("Can not build curve sampler without curve,please create curve first");
        }

        if (sampler == null) {
            sampler = new DisplacementSampler();
        }
        sampler.setCurve(curve);
    }

    public void notifyListener(float t, float value) {
        if (listener != null) {
            listener.onValueChanged(t, value);
        }
    }

    public void setCurve(Curve curve) {
        this.curve = curve;
    }

    public void setSampler(CurveSampler sampler) {
        this.sampler = sampler;
    }

    @Override
    public float getInterpolation(float t) {
        // Without a sampler the input is returned unchanged.
        float value = t;
        if (null != sampler) {
            value = sampler.sample(t);
        }
        notifyListener(t, value);
        return value;
    }

    public interface CurveListener {
        void onValueChanged(float t, float value);
    }
}
