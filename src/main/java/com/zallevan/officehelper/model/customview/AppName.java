package com.zallevan.officehelper.model.customview;

/**
 * 自定义应用分组名称
 */
public class AppName {
}
