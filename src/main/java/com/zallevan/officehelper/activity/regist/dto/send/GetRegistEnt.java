/*
 * Request bean carrying one key string for looking up already registered company names.
 */
package com.zallevan.officehelper.activity.regist.dto.send;

import java.io.Serializable;

/**
 * 注册时查询已注册企业名称请求
 */
public class GetRegistEnt implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
