package com.zallevan.officehelper.protocol.result;

/**
 * 公共号消息(前一版本)：字段与 PublicAccountMsg 相同
 */
public class PublicAccountMsgFormer extends PublicAccountMsg {
}
