/*
 * Simulates a pendulum that swings around a center point and is pushed by drag gestures. The call
 * order is setSize, then setCenter, then start. start derives the swing length, the starting angle
 * and the force scale from the stored touch point. After that, onMove adds angular velocity from
 * drag deltas, and update advances the swing by the real time elapsed. The getters read the shared
 * angle state and write their result into one reused PointF, so each call overwrites the point the
 * previous call returned.
 */
package com.netease.huatian.yixinstack;

import android.content.Context;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.ViewConfiguration;

import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.FloatUtils;

public class SimpleTorque {
    private static final float MAX_ANGULAR_VELOCITY = 12.566371f;
    private static final double HALF_PI = Math.PI / 2;

    private boolean running = false;
    private float radius;
    private float length;

    /**
     * Half the system touch slop. onMove ignores drags shorter than this, measured after scaling.
     */
    private float touchSlop;
    private float timeScale = 1f;

    private double initialAngle;
    private double currentAngle;
    private float angularVelocity;
    private float scale;
    private PointF origin = new PointF();
    private PointF center = new PointF();
    private PointF touchPoint = new PointF();
    private PointF tempPoint = new PointF();
    private long lastTime;

    public SimpleTorque(final Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 0.5f;
    }

    private void clampAngularVelocity() {
        // clamp angular velocity
        if (angularVelocity > MAX_ANGULAR_VELOCITY) {
            angularVelocity = MAX_ANGULAR_VELOCITY;
        } else if (angularVelocity < -MAX_ANGULAR_VELOCITY) {
            angularVelocity = -MAX_ANGULAR_VELOCITY;
        }
    }

    /**
     * The drag length is scaled, and only the drag component perpendicular to the center-origin
     * direction changes velocity. Example: center equal to origin gives a start angle of 0. At
     * scale 1, a drag of (10,0) gives d=10·0.06=0.6 and a drag angle of π/2, so sin=1 and the
     * velocity drops by 0.6.
     */
    private void applyTorque(float dx, float dy, final boolean flingEnabled) {
        float d = (float) Math.sqrt(dx * dx + dy * dy) * scale;
        if (flingEnabled) {
            if (d < touchSlop) {
                return;
            }
        }

        float k = 0.06f;
        d *= k;

        tempPoint.set(center);
        tempPoint.offset(-origin.x, -origin.y);
        double startAngle = angleOf(tempPoint);

        tempPoint.set(dx, dy);
        double radian = angleOf(tempPoint);
        double deltaAngle = radian - startAngle;
        float sinAngle = (float) Math.sin(deltaAngle);

        angularVelocity -= d * sinAngle;
        clampAngularVelocity();
    }

    /**
     * Splits dt into 2 ms substeps for stability, e.g. 0.016 s becomes 8 steps of 0.002 s. Each
     * step pulls the angle toward 0, where getCurrentPosition lies straight below the center in
     * screen coordinates. The pull is 20, plus 10 when sin(angle)·velocity is negative and minus
     * 10 when it is positive, times scale·sin(angle).
     */
    private void simulate(float deltaTime) {
        float deltaAngle;
        float angularAcceleration;
        int s;
        float lastV;

        s = Math.max(1, (int) (deltaTime / 0.002f));
        deltaTime /= s;
        for (int i = 0; i < s; ++i) {
            float factor = (float) Math.sin(currentAngle);
            lastV = factor * angularVelocity;
            if (lastV > 0) {
                angularAcceleration = -10;
            } else if (lastV < 0) {
                angularAcceleration = 10;
            } else {
                angularAcceleration = 0;
            }
            angularAcceleration += 20;

            angularVelocity += angularAcceleration * scale * deltaTime * factor;
            // Positive velocity lowers the angle, which is why applyTorque subtracts to turn the
            // swing the other way.
            deltaAngle = -angularVelocity * deltaTime;
            currentAngle += deltaAngle;
        }
    }

    /** 计算PointF的弧度 */
    private double angleOf(final PointF p) {
        final float v = p.x;
        if (FloatUtils.nearlyEquals(v, 0)) {
            return p.y < 0 ? Math.PI : 0.0d;
        }
        // Angle is measured from +y toward +x, for example (1,0) → π/2 and (1,1) → π/4. This
        // matches sin for x and cos for y in getCurrentPosition. Any x near 0 returns π for a
        // negative y and 0 otherwise.
        double radius = -Math.atan(p.y / v);
        if (v > 0.0f) {
            radius += HALF_PI;
        } else {
            radius -= HALF_PI;
        }
        return radius;
    }

    /**
     * Returns seconds since the previous call, scaled by timeScale. A backwards clock counts as 0.
     * Example: 16 ms gives 0.016.
     */
    private float computeDeltaTime() {
        long time = SystemClock.uptimeMillis();
        long delta = time - lastTime;
        if (delta < 0l) {
            delta = 0l;
        }
        lastTime = time;
        return delta * 1.0f * timeScale / 1000;
    }

    public boolean isRunning() {
        return running;
    }

    public void onMove(final float dx, final float dy) {
        applyTorque(dx, dy, true);
    }

    public void resetScale() {
        scale = 1;
    }

    /**
     * The returned point is the shared tempPoint; copy it before calling another getter.
     */
    public PointF getOrigin() {
        tempPoint.set(origin.x, origin.y);
        return tempPoint;
    }

    /**
     * Positive when the current angle is below the start angle, converted from radians to degrees.
     */
    public double getRotationDegrees() {
        return (initialAngle - currentAngle) * (180 / Math.PI);
    }

    public PointF getCurrentPosition(){
        float offsetx = length * (float) Math.sin(currentAngle);
        float offsety = length * (float) Math.cos(currentAngle);
        float x = center.x + offsetx;
        float y = center.y + offsety;
        tempPoint.set(x, y);
        return tempPoint;
    }

    public PointF getCenter() {
        tempPoint.set(center);
        return tempPoint;
    }

    /**
     * 在调用update之前调用
     */
    public void start() {
        // Shifts touchPoint in place to be relative to center. setSize resets it to origin, so it
        // must run again before another start.
        touchPoint.offset(-center.x, -center.y);
        currentAngle = initialAngle = angleOf(touchPoint);
        angularVelocity = 0;
        length = touchPoint.length();
        // Force scale. Example: width 200 gives radius 100, so a length of 50 gives scale 0.5,
        // which halves both the drag push and the gravity pull.
        scale = length / radius;
        running = true;

        lastTime = SystemClock.uptimeMillis();
        float offsetx = length * (float) Math.sin(currentAngle);
        float offsety = length * (float) Math.cos(currentAngle);
        L.debug("SimpleTorque", "center-0:"+origin.x+":"+origin.y+";"+((int)(currentAngle*180/Math.PI)));
        L.debug("SimpleTorque", "center-1:"+(center.x+offsetx)+":"+(center.y+offsety));
        L.debug("SimpleTorque", "center-2:"+(center.x)+":"+(center.y));
        L.debug("SimpleTorque", "center-3:"+(touchPoint.x)+":"+(touchPoint.y));
    }

    public void stop() {
        running = false;
    }

    public void update() {
        if (!running) {
            return;
        }

        // 计算DeltaTime
        final float dt = computeDeltaTime();

        // 模拟运动
        simulate(dt);
    }

    public SimpleTorque setSize(final float width, final float height) {
        radius = width * 0.5f;
        // Floored at 1 so the scale division in start never divides by zero or a tiny width.
        radius = Math.max(1f, radius);
        origin.set(width * 0.5f, height * 0.5f);
        touchPoint.set(origin);
        return this;
    }

    public SimpleTorque setCenter(final float x, final float y) {
        center.set(x, y);
        return this;
    }
}
