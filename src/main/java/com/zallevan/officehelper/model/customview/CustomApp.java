package com.zallevan.officehelper.model.customview;

/**
 * 自定义应用分组中的应用
 */
public class CustomApp {
}
