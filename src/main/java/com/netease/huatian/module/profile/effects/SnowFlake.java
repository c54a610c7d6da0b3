/*
 * Holds the mutable state of one flake for Snow: its top-left position and per-tick speed in
 * pixels, its drawn size and its image. createFlakes sets every field, and updateFlakes changes
 * only x and y.
 */
package com.netease.huatian.module.profile.effects;

import android.graphics.Bitmap;

public class SnowFlake {
    private int x; // 位置X
    private int y; // 位置Y
    /**
     * Added to x and y on each 20 ms tick; speedX may be negative for leftward drift.
     */
    private int speedX; // 移动速度X
    private int speedY; // 移动速度Y
    private int width; // 宽度
    private int height; // 高度
    private Bitmap bitmap;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getSpeedX() {
        return speedX;
    }

    public int getSpeedY() {
        return speedY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setSpeedX(int speedX) {
        this.speedX = speedX;
    }

    public void setSpeedY(int speedY) {
        this.speedY = speedY;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
