/*
 * Request body asking for the detail of one application, identified by its id, together with a
 * token.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

import java.io.Serializable;

/**
 * 审批详情请求
 */
public class DetailResquest implements Serializable {

    /**
     * Fixed so the serialized form does not depend on the class shape.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String token;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
