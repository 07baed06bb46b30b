package com.baidu.mobstat;

/**
 * Stand-in for Baidu Mobile Statistics' send strategy (there is no statistics service here).
 */
public enum SendStrategyEnum {
	APP_START
}
