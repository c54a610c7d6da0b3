/*
 * Holds the size preset for one avatar display and turns a preset into dp dimensions and margins.
 * HeadViewType carries head and crown sizes in dp; getSideMargin and getBottomMargin map a type to
 * its margins, and HeadView converts all of these to pixels.
 */
package com.netease.huatian.base.view.headview;

/**
 * @desc 头像组件配置项
 * @desp 头像尺寸配置
 */
public class HeadViewConfig {

    /**
     * Stores the size preset given to the constructor; getHeadViewType returns it.
     */
    private HeadViewType bottomMargin;

    private int sex;

    public enum HeadViewType{
        //第一项为头像宽度，第二项为头像高度，第三项为皇冠宽度，第四项皇冠高度，单位dp
        Tiny(39f,39f, 45f, 54f),Small(50.5f, 50.5f, 59f, 67f)
        ,Normal(61f, 61f, 72f, 82f),Large(62.5f, 62.5f, 72.5f, 87f), Large2(82.5f, 82.5f, 92.5f, 111f),SuperLarge(110f, 110f, 126.5f, 152f);

        /**
         * Enum constants are single shared instances, so the setters below change the sizes for
         * every config and every HeadView using that constant.
         */
        HeadViewType(float width, float height, float crownWidth, float crownHeight){
            this.width = width;
            this.height = height;
            this.crownWidh = crownWidth;
            this.crownHeight = crownHeight;
        }
        private float width;
        private float height;
        private float crownWidh;
        private float crownHeight;

        public float getCrownHeight() {
            return crownHeight;
        }

        public float getCrownWidh() {
            return crownWidh;
        }

        public float getHeight() {
            return height;
        }

        public float getWidth() {
            return width;
        }

        public void setCrownHeight(float crownHeight) {
            this.crownHeight = crownHeight;
        }

        public void setCrownWidh(float crownWidh) {
            this.crownWidh = crownWidh;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setWidth(float width) {
            this.width = width;
        }
    }

    public HeadViewConfig(HeadViewType headViewType) {
        this.bottomMargin = headViewType;
    }

    /**
     * 头像左右边距，单位是dp
     */
    public static float getSideMargin(HeadViewType headViewType){
        float margin = 5.5f; //默认5.5dp的边距,单位是dp
        // Normal and Large2 have no case and keep the 5.5dp default.
        switch (headViewType){
            case Tiny: margin = 3;break;
            case Small: margin = 4.25f;break;
            case Large: margin = 5;break;
            case SuperLarge: margin = 8.5f;break;
        }
        return margin;
    }

    /**
     * 底部边距单位是dp
     */
    public static float getBottomMargin(HeadViewType headViewType){
        float margin = 9f;
        // Large2 has no case and keeps the 9dp default, the same value Normal sets explicitly.
        switch (headViewType){
            case Tiny: margin = 4.5f;break;
            case Small: margin = 6.5f;break;
            case Normal: margin = 9f;break;
            case Large: margin = 7f;break;
            case SuperLarge: margin = 12f;break;
        }
        return margin;
    }

    public HeadViewType getHeadViewType() {
        return bottomMargin;
    }

    public int getSex() {
        return sex;
    }
}
