/*
 * Integer codes for how a call is started: ordinary, creating a meeting, task, or message group
 * call.
 */
package com.zallevan.officehelper.activity.smartphone;

public class CallStartType {
	public static final int COMMEN = 0; // 普通
	public static final int MEETING = 1; // 创建会议
	public static final int TASK = 2; // 任务
	public static final int MESSAGE = 3; // 消息群呼
}
