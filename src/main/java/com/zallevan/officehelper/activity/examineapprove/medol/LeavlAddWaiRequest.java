/*
 * Request body for submitting a new application. It carries who submits (account, token), the
 * title, remark, type code, level and approvers, plus json, the JSON text of a form bean such as
 * QingJiaWaiJson, ChuChaiJson or BaoCaiJson.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

import java.io.Serializable;

/**
 * 提交审批申请请求（请假、加班、外勤、报销、采购、出差、自定义）
 */
public class LeavlAddWaiRequest implements Serializable {

    /**
     * Fixed so the serialized form does not depend on the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String account;
    private String approvers;
    /**
     * The type-specific fields travel as one string inside this body rather than as a nested
     * object, so the form bean must be turned into JSON before it is set here.
     */
    private String json;
    private int level;
    private String name;
    private String remark;
    private int type;
    private String token;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getApprovers() {
        return approvers;
    }

    public void setApprovers(String approvers) {
        this.approvers = approvers;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
