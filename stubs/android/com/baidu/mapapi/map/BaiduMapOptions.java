package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BaiduMapOptions. The code only declares one; it holds no
 * settings.
 */
public class BaiduMapOptions {
}
