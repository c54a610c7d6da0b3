package com.netease.huatian.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The places a profile names: provinces and their cities, each under a key (its 1-based position:
 * province key p is PROVINCES[p - 1], city key c of that province is its cities[c - 1]). The
 * pickers work with 0-based indices into the same lists; with {@code withAll} a list starts with
 * "不限" (any), which has key 0.
 */
public final class CityTableUtils {

    static final String ANY = "不限";

    /** Provinces, each followed by its cities. */
    static final String[][] TABLE = {
            {"北京", "东城", "西城", "朝阳", "海淀", "丰台", "石景山", "通州", "昌平", "大兴", "顺义", "房山", "门头沟", "怀柔", "平谷", "密云", "延庆"},
            {"天津", "和平", "河东", "河西", "南开", "河北", "红桥", "滨海新区", "东丽", "西青", "津南", "北辰", "武清", "宝坻", "宁河", "静海", "蓟州"},
            {"上海", "黄浦", "徐汇", "长宁", "静安", "普陀", "虹口", "杨浦", "闵行", "宝山", "嘉定", "浦东新区", "金山", "松江", "青浦", "奉贤", "崇明"},
            {"重庆", "渝中", "江北", "南岸", "沙坪坝", "九龙坡", "大渡口", "渝北", "巴南", "北碚", "万州", "涪陵", "永川", "合川", "江津"},
            {"河北", "石家庄", "唐山", "秦皇岛", "邯郸", "邢台", "保定", "张家口", "承德", "沧州", "廊坊", "衡水"},
            {"山西", "太原", "大同", "阳泉", "长治", "晋城", "朔州", "晋中", "运城", "忻州", "临汾", "吕梁"},
            {"内蒙古", "呼和浩特", "包头", "乌海", "赤峰", "通辽", "鄂尔多斯", "呼伦贝尔", "巴彦淖尔", "乌兰察布"},
            {"辽宁", "沈阳", "大连", "鞍山", "抚顺", "本溪", "丹东", "锦州", "营口", "阜新", "辽阳", "盘锦", "铁岭", "朝阳", "葫芦岛"},
            {"吉林", "长春", "吉林", "四平", "辽源", "通化", "白山", "松原", "白城", "延边"},
            {"黑龙江", "哈尔滨", "齐齐哈尔", "鸡西", "鹤岗", "双鸭山", "大庆", "伊春", "佳木斯", "七台河", "牡丹江", "黑河", "绥化"},
            {"江苏", "南京", "无锡", "徐州", "常州", "苏州", "南通", "连云港", "淮安", "盐城", "扬州", "镇江", "泰州", "宿迁"},
            {"浙江", "杭州", "宁波", "温州", "嘉兴", "湖州", "绍兴", "金华", "衢州", "舟山", "台州", "丽水"},
            {"安徽", "合肥", "芜湖", "蚌埠", "淮南", "马鞍山", "淮北", "铜陵", "安庆", "黄山", "滁州", "阜阳", "宿州", "六安", "亳州", "池州", "宣城"},
            {"福建", "福州", "厦门", "莆田", "三明", "泉州", "漳州", "南平", "龙岩", "宁德"},
            {"江西", "南昌", "景德镇", "萍乡", "九江", "新余", "鹰潭", "赣州", "吉安", "宜春", "抚州", "上饶"},
            {"山东", "济南", "青岛", "淄博", "枣庄", "东营", "烟台", "潍坊", "济宁", "泰安", "威海", "日照", "临沂", "德州", "聊城", "滨州", "菏泽"},
            {"河南", "郑州", "开封", "洛阳", "平顶山", "安阳", "鹤壁", "新乡", "焦作", "濮阳", "许昌", "漯河", "三门峡", "南阳", "商丘", "信阳", "周口", "驻马店"},
            {"湖北", "武汉", "黄石", "十堰", "宜昌", "襄阳", "鄂州", "荆门", "孝感", "荆州", "黄冈", "咸宁", "随州", "恩施"},
            {"湖南", "长沙", "株洲", "湘潭", "衡阳", "邵阳", "岳阳", "常德", "张家界", "益阳", "郴州", "永州", "怀化", "娄底", "湘西"},
            {"广东", "广州", "韶关", "深圳", "珠海", "汕头", "佛山", "江门", "湛江", "茂名", "肇庆", "惠州", "梅州", "汕尾", "河源", "阳江", "清远", "东莞", "中山", "潮州", "揭阳", "云浮"},
            {"广西", "南宁", "柳州", "桂林", "梧州", "北海", "防城港", "钦州", "贵港", "玉林", "百色", "贺州", "河池", "来宾", "崇左"},
            {"海南", "海口", "三亚", "三沙", "儋州"},
            {"四川", "成都", "自贡", "攀枝花", "泸州", "德阳", "绵阳", "广元", "遂宁", "内江", "乐山", "南充", "眉山", "宜宾", "广安", "达州", "雅安", "巴中", "资阳"},
            {"贵州", "贵阳", "六盘水", "遵义", "安顺", "毕节", "铜仁"},
            {"云南", "昆明", "曲靖", "玉溪", "保山", "昭通", "丽江", "普洱", "临沧", "大理", "西双版纳"},
            {"西藏", "拉萨", "日喀则", "昌都", "林芝", "山南", "那曲", "阿里"},
            {"陕西", "西安", "铜川", "宝鸡", "咸阳", "渭南", "延安", "汉中", "榆林", "安康", "商洛"},
            {"甘肃", "兰州", "嘉峪关", "金昌", "白银", "天水", "武威", "张掖", "平凉", "酒泉", "庆阳", "定西", "陇南"},
            {"青海", "西宁", "海东", "海西"},
            {"宁夏", "银川", "石嘴山", "吴忠", "固原", "中卫"},
            {"新疆", "乌鲁木齐", "克拉玛依", "吐鲁番", "哈密", "昌吉", "伊犁", "喀什", "阿克苏", "和田"},
            {"台湾", "台北", "高雄", "台中", "台南", "新北", "桃园"},
            {"香港", "香港岛", "九龙", "新界"},
            {"澳门", "澳门半岛", "氹仔", "路环"},
            {"海外", "海外"},
    };

    private CityTableUtils() {
    }

    /** The table is built into the app, so there is nothing to load; kept for the start chain. */
    public static void initCityTable(Context context) {
    }

    public static String[] getProvinces(Context context, boolean withAll) {
        int off = withAll ? 1 : 0;
        String[] names = new String[TABLE.length + off];
        if (withAll) {
            names[0] = ANY;
        }
        for (int i = 0; i < TABLE.length; i++) {
            names[i + off] = TABLE[i][0];
        }
        return names;
    }

    /** The cities of the province at 0-based {@code provinceIndex} ({} for no such province). */
    public static String[] getCities(Context context, int provinceIndex, boolean withAll) {
        if (provinceIndex < 0 || provinceIndex >= TABLE.length) {
            return withAll ? new String[]{ANY} : new String[0];
        }
        String[] row = TABLE[provinceIndex];
        int off = withAll ? 1 : 0;
        String[] names = new String[row.length - 1 + off];
        if (withAll) {
            names[0] = ANY;
        }
        System.arraycopy(row, 1, names, off, row.length - 1);
        return names;
    }

    /** The key of the province at 0-based {@code provinceIndex}; 0 (any) when out of range. */
    public static int getProvinceKey(int provinceIndex) {
        return provinceIndex >= 0 && provinceIndex < TABLE.length ? provinceIndex + 1 : 0;
    }

    public static int getProvinceKey(Context context, int provinceIndex) {
        return getProvinceKey(provinceIndex);
    }

    /** The 0-based index of the province with {@code provinceKey}; -1 for none. */
    public static int getProvinceIndex(int provinceKey) {
        return provinceKey >= 1 && provinceKey <= TABLE.length ? provinceKey - 1 : -1;
    }

    /** The key of the city at 0-based {@code cityIndex} in that province; 0 (any) when out of range. */
    public static int getCityKey(Context context, int provinceIndex, int cityIndex) {
        if (provinceIndex < 0 || provinceIndex >= TABLE.length) {
            return 0;
        }
        return cityIndex >= 0 && cityIndex < TABLE[provinceIndex].length - 1 ? cityIndex + 1 : 0;
    }

    /** The 0-based index of the city with {@code cityKey} in the province with {@code provinceKey}; -1 for none. */
    public static int getCityIndex(Context context, int provinceKey, int cityKey) {
        int provinceIndex = getProvinceIndex(provinceKey);
        return provinceIndex >= 0 && cityKey >= 1 && cityKey < TABLE[provinceIndex].length ? cityKey - 1 : -1;
    }

    /** The province's name; "" for an unknown key. */
    public static String getProvinceName(Context context, int provinceKey) {
        int i = getProvinceIndex(provinceKey);
        return i < 0 ? "" : TABLE[i][0];
    }

    /** The city's name; "" for an unknown key. */
    public static String getCityName(Context context, int provinceKey, int cityKey) {
        int i = getProvinceIndex(provinceKey);
        if (i < 0 || cityKey < 1 || cityKey >= TABLE[i].length) {
            return "";
        }
        return TABLE[i][cityKey];
    }

    /**
     * Province and city as one text ("浙江杭州"); the province alone when the city is unknown or has
     * the province's name (the municipalities: "北京").
     */
    public static String getPlaceName(Context context, int provinceKey, int cityKey) {
        String province = getProvinceName(context, provinceKey);
        String city = getCityName(context, provinceKey, cityKey);
        if (TextUtils.isEmpty(city) || city.equals(province)) {
            return province;
        }
        return province + city;
    }

    /** {provinceKey, cityKey} with keys that name no place replaced by 0 (any). */
    public static int[] getAreaKeys(Context context, int provinceKey, int cityKey) {
        if (getProvinceIndex(provinceKey) < 0) {
            return new int[]{0, 0};
        }
        return new int[]{provinceKey, TextUtils.isEmpty(getCityName(context, provinceKey, cityKey)) ? 0 : cityKey};
    }
}
