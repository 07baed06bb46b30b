/*
 * BaseResult subclass with an int data field. The field stays 0 if it is never set, which differs
 * from the success value 1.
 */
package com.zallevan.officehelper.activity.regist.dto.result;

import com.zallevan.officehelper.protocol.result.BaseResult;

/**
 * 注册返回，data 为 1 时注册成功
 */
public class RegistUserResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    private int data;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
