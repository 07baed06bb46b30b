/*
 * Carries the fields of one reimbursement or purchase form (name, type code, data and other text)
 * as a plain bean; its JSON text is what LeavlAddWaiRequest.json holds.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

import java.io.Serializable;

/**
 * 报销、采购申请内容，转成json字符串放入申请请求
 */
public class BaoCaiJson implements Serializable {

    /**
     * Fixed so Java serialization does not derive the id from the class shape, which would change
     * with any member edit.
     */
    private static final long serialVersionUID = 1L;

    private String data;
    private String name;
    private String other;
    private int type;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
