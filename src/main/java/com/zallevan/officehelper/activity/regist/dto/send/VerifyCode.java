/*
 * Carries a mobile number and a remote code as two plain string properties; the setters store any
 * value they are given, without checks.
 */
package com.zallevan.officehelper.activity.regist.dto.send;

public class VerifyCode {
    public String getRemoteCode() {
        return remoteCode;
    }

    public void setRemoteCode(String remoteCode) {
        this.remoteCode = remoteCode;
    }

    private String remoteCode;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    private String mobile;

}
