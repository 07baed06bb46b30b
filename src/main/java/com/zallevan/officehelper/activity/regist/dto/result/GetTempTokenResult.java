/*
 * BaseResult subclass carrying a single string in data. The same shape serves both the
 * temporary-token call and the SMS-code call.
 */
package com.zallevan.officehelper.activity.regist.dto.result;

import com.zallevan.officehelper.protocol.result.BaseResult;

/**
 * 获取临时token返回，data 为临时token（也用于发送短信验证码的返回）
 */
public class GetTempTokenResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
