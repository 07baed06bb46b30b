/*
 * Holds client-wide settings as static fields: server host and port, page size and image
 * compression rate are non-final and can be changed at runtime, while request codes, message
 * action codes and message category strings are final. TIME_SLITE evaluates to 1*60*5*1000 =
 * 300000.
 */
package com.zallevan.officehelper.constants;

public class ClientConfig {
	/** 
	 * 设定服务器IP地址
	 */
	public static String SERVIER_ADDRESS_IP = "192.168.0.20";
	/**
	 * 设定服务器PORT
	 */
	public static int SERVIER_ADDRESS_PORT = 9333;
	/**
	 * 设定每页加载条数
	 */
	 public static int PAGE_SIZE = 10;
	/**
	 * 网络切换约定会话持续时间
	 */
	public static final long TIME_SLITE = 1 * 60 * 5 * 1000;
	/**
	 * 终点拍照获取
	 */
	public static final int NEW_PICTURE_REQUEST = 1;
	/**
	 * 终点图库获取
	 */
	public static final int SELECT_PICTURE_REQUEST = 2;
	
	/**
	 * Distinct from the other request codes here, 1, 2 and 10086, so a result handler can tell
	 * which request it belongs to.
	 */
	public static final int SELECT_PICTURE_REQUEST_NEW = 3;
	/**
	 * 背景图片获取
	 */
	public static final int BG_PICTURE_REQUEST = 10086;
	/**
	 * 设备宽高
	 */
	public static int[] deviceWidthHeight;
	
	/**
	 * 图片压缩比率值
	 */
	public static int IMAGE_COMPRESS_RATE = 70;
	
	/**
	 * 消息收藏
	 */
	public static final int MESSAGE_COLLECT = 30258;
	
	/**
	 * 消息位置
	 */
	public static final int MESSAGE_LOCATION = 20172;
	
	/**
	 * 消息转发
	 */
	public static final int MESSAGE_COLLECT_SELECT = 40344;
	/**
	 * 消息分类-全部
	 */
	public static final String MESSAGE_TYPE_ALL = "0";
	/**
	 * 消息分类-内部
	 */
	public static final String MESSAGE_TYPE_INTERNAL = "10";
	
	/**
	 * 消息分类-群组
	 */
	public static final String MESSAGE_TYPE_GROUP = "61";
	
}
