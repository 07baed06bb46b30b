package com.zallevan.officehelper.activity.smartphone;

/**
 * 主被叫哪个号码类型
 */
public class NumberSelectType {
    /**
     * 企业总机类型
     */
    public static final int IPPHONE = 0;
    /**
     * 私人电话类型
     */
    public static final int MOBILEPHONE = 1;
    /**
     * 家庭电话类型
     */
    public static final int HOMEPHONE = 2;
}
