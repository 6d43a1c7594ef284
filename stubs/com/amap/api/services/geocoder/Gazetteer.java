/*
 * Gazetteer of the AMap search and location stand-ins (the served SDKs need AMap's servers): a small
 * table of real Chinese places (province, city, district) with approximate coordinates of their
 * centres. Reverse geocoding names the nearest entry within MAX_KM.
 */
package com.amap.api.services.geocoder;

/**
 * Nearest-place lookup over a fixed table.
 */
public final class Gazetteer {

    /** Points farther than this from every entry have no place. */
    private static final double MAX_KM = 300;

    /** province, city, district, latitude, longitude. */
    private static final String[][] PLACES = {
            {"北京市", "北京市", "东城区", "39.928", "116.416"},
            {"北京市", "北京市", "朝阳区", "39.921", "116.443"},
            {"北京市", "北京市", "海淀区", "39.959", "116.298"},
            {"北京市", "北京市", "丰台区", "39.858", "116.287"},
            {"北京市", "北京市", "大兴区", "39.727", "116.341"},
            {"北京市", "北京市", "通州区", "39.909", "116.657"},
            {"天津市", "天津市", "和平区", "39.117", "117.195"},
            {"天津市", "天津市", "滨海新区", "39.003", "117.710"},
            {"上海市", "上海市", "黄浦区", "31.231", "121.484"},
            {"上海市", "上海市", "浦东新区", "31.221", "121.544"},
            {"上海市", "上海市", "徐汇区", "31.188", "121.437"},
            {"上海市", "上海市", "闵行区", "31.113", "121.382"},
            {"重庆市", "重庆市", "渝中区", "29.556", "106.569"},
            {"河北省", "石家庄市", "长安区", "38.036", "114.539"},
            {"山西省", "太原市", "小店区", "37.736", "112.565"},
            {"内蒙古自治区", "呼和浩特市", "新城区", "40.858", "111.666"},
            {"辽宁省", "沈阳市", "和平区", "41.789", "123.396"},
            {"辽宁省", "大连市", "中山区", "38.918", "121.644"},
            {"吉林省", "长春市", "朝阳区", "43.834", "125.288"},
            {"黑龙江省", "哈尔滨市", "南岗区", "45.760", "126.669"},
            {"江苏省", "南京市", "玄武区", "32.048", "118.797"},
            {"江苏省", "苏州市", "姑苏区", "31.312", "120.617"},
            {"浙江省", "杭州市", "西湖区", "30.260", "120.130"},
            {"浙江省", "杭州市", "上城区", "30.242", "120.169"},
            {"浙江省", "宁波市", "鄞州区", "29.817", "121.547"},
            {"安徽省", "合肥市", "蜀山区", "31.851", "117.261"},
            {"福建省", "福州市", "鼓楼区", "26.082", "119.304"},
            {"福建省", "厦门市", "思明区", "24.446", "118.083"},
            {"江西省", "南昌市", "东湖区", "28.685", "115.899"},
            {"山东省", "济南市", "历下区", "36.666", "117.077"},
            {"山东省", "青岛市", "市南区", "36.067", "120.383"},
            {"河南省", "郑州市", "金水区", "34.800", "113.661"},
            {"湖北省", "武汉市", "江汉区", "30.601", "114.270"},
            {"湖北省", "武汉市", "武昌区", "30.554", "114.316"},
            {"湖南省", "长沙市", "芙蓉区", "28.186", "112.988"},
            {"广东省", "广州市", "越秀区", "23.129", "113.267"},
            {"广东省", "广州市", "天河区", "23.125", "113.361"},
            {"广东省", "深圳市", "福田区", "22.541", "114.055"},
            {"广东省", "深圳市", "南山区", "22.532", "113.930"},
            {"广东省", "东莞市", "", "23.021", "113.752"},
            {"广西壮族自治区", "南宁市", "青秀区", "22.817", "108.346"},
            {"海南省", "海口市", "龙华区", "20.032", "110.328"},
            {"四川省", "成都市", "锦江区", "30.657", "104.083"},
            {"四川省", "成都市", "武侯区", "30.642", "104.043"},
            {"贵州省", "贵阳市", "南明区", "26.568", "106.715"},
            {"云南省", "昆明市", "五华区", "25.043", "102.707"},
            {"西藏自治区", "拉萨市", "城关区", "29.655", "91.141"},
            {"陕西省", "西安市", "雁塔区", "34.214", "108.948"},
            {"甘肃省", "兰州市", "城关区", "36.057", "103.826"},
            {"青海省", "西宁市", "城中区", "36.621", "101.784"},
            {"宁夏回族自治区", "银川市", "兴庆区", "38.474", "106.289"},
            {"新疆维吾尔自治区", "乌鲁木齐市", "天山区", "43.794", "87.632"},
    };

    private Gazetteer() {
    }

    /** A named place of the table. */
    public static final class Place {
        public final String province;
        public final String city;
        public final String district;

        Place(String province, String city, String district) {
            this.province = province;
            this.city = city;
            this.district = district;
        }

        /** Province, city and district in one line; a city named like its province appears once. */
        public String formatAddress() {
            return province + (city.equals(province) ? "" : city) + district;
        }
    }

    /** The nearest place to the point, or null when none is within MAX_KM. */
    public static Place nearest(double latitude, double longitude) {
        String[] best = null;
        double bestKm = MAX_KM;
        for (String[] p : PLACES) {
            double km = distanceKm(latitude, longitude, Double.parseDouble(p[3]), Double.parseDouble(p[4]));
            if (km <= bestKm) {
                bestKm = km;
                best = p;
            }
        }
        return best == null ? null : new Place(best[0], best[1], best[2]);
    }

    /** Great-circle distance in km. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
