/*
 * Request bean that asks for an SMS code. It carries the mobile number, the code typed from the
 * image challenge, and the temporary token these belong to. Every field is a string, and none is
 * validated here.
 */
package com.zallevan.officehelper.activity.regist.dto.send;

import java.io.Serializable;

/**
 * 注册时发送短信验证码请求
 */
public class SendVerifyCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imgCode;
    private String mobile;
    private String tempToken;

    public String getImgCode() {
        return imgCode;
    }

    public void setImgCode(String imgCode) {
        this.imgCode = imgCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTempToken() {
        return tempToken;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }
}
