/*
 * Holds one page-effect item a user owns. It has the same ownership and expiry fields as
 * JSONPropAvatar, plus a list of EffectDetail files that make up the effect.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.List;

/**
 * 道具中心
 *
 */
public class JSONPropEffect implements Serializable {
    public static final int NORMAL = 0;
    public static final int BUY_MORE = 1;

    public int type;    // 0 表示该道具可使用, 1 表示此道具为买多提示, 增加买多UI处理
    public long userEffectId;   //用户道具id
    public long userId;     //用户id
    public long effectId;   //商品id
    public int equipType;   //装备类型
    public String name;     //商品名称
    public long expireTime; // 过期时间戳(0为永久)
    public int remainDays;         //剩余天数
    public int status;          //状态
    public boolean equipped;        //是否装备
    public String version;
    public List<EffectDetail> detailList;
    public String coverImage;
    public String description;

    /**
     * One file within an effect. Two details are equal whenever their effectDetailId matches,
     * whatever their name, url, location or type.
     */
    public static class EffectDetail implements Serializable {

        public long effectDetailId;     //商品明细id
        public String name;     //商品明细名称
        public String url;           //商品效果文件链接
        public int location;     //文件位置
        public int type;    // 0 表示标签, 1为消息表情

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EffectDetail that = (EffectDetail) o;

            return effectDetailId == that.effectDetailId;

        }

        @Override
        public int hashCode() {
            // Folds the high 32 bits onto the low ones, as Long.hashCode does; ids 1 and
            // 4294967296 both hash to 1.
            return (int) (effectDetailId ^ (effectDetailId >>> 32));
        }
    }
}
