package com.zallevan.officehelper.protocol.result;

/**
 * 绑定、解绑设备返回
 */
public class SetDeviceResult extends BaseResult {
}
