/*
 * BaseResult subclass with one string data field, the token returned once the SMS code checks out.
 */
package com.zallevan.officehelper.activity.regist.dto.result;

import com.zallevan.officehelper.protocol.result.BaseResult;

/**
 * 校验短信验证码返回，data 为注册用的token
 */
public class VerifyCodeResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
