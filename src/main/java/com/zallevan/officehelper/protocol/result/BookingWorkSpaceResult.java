package com.zallevan.officehelper.protocol.result;

/**
 * 预订工位返回
 */
public class BookingWorkSpaceResult extends BaseResult {
}
