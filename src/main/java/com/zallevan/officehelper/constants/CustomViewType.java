package com.zallevan.officehelper.constants;

/**
 * 自定义模块视图
 */

public enum CustomViewType {
	
	/**
	 * 应用
	 */
	APP
			
	/**
	 * 一级模块，由后台配置
	 */
	, MODULE
			
}
