/*
 * Maps six cities between a Chinese display name and a short lowercase key, with linear lookups in
 * each direction that return null when nothing matches.
 */
package com.zallevan.officehelper.activity.meeting;

public enum MapAddress {
    HK("香港","hk"),
    BJ("北京","bj"),
    SH("上海","sh"),
    XA("西安","xa"),
    CD("成都","cd"),
    GD("广州","gd");
    public String index;
    public String key;
    private MapAddress(String index, String key) {
        this.index = index;
        this.key = key;
    }

    /**
     * Compares each constant's key against the argument, so a null or unknown key returns null
     * instead of throwing.
     */
    public static String getIndex(String key){
        MapAddress[] values = MapAddress.values();
        for(MapAddress type : values){
            if(type.key.equals(key)){
                return type.index;
            }
        }
        return null;
    }

    /**
     * Reverse lookup by display name. For example, "北京" returns "bj".
     */
    public static String getKey(String index){
        MapAddress[] values = MapAddress.values();
        for(MapAddress type : values){
            if(type.index.equals(index)){
                return type.key;
            }
        }
        return null;
    }
}
