/*
 * Declares no fields, so every instance carries the same empty request.
 */
package com.zallevan.officehelper.protocol.send;

import java.io.Serializable;

/**
 * 获取我的会议常用参会人请求，无参数
 */
public class GetMeetingFcUser implements Serializable {

	private static final long serialVersionUID = 1L;

}
