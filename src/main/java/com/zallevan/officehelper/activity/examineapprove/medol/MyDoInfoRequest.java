/*
 * Request body for fetching an account's approval list, carrying only the account and its token.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

import java.io.Serializable;

/**
 * 审批列表请求
 */
public class MyDoInfoRequest implements Serializable {

    /**
     * Fixed so the serialized form does not depend on the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String account;
    private String token;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
