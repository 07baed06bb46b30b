/*
 * Carries a leave, overtime or outing form (type code, name, other, start and end times) as a
 * plain bean. It mirrors DetailDataObj.ComplexObj, and its JSON text goes into
 * LeavlAddWaiRequest.json.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

import java.io.Serializable;

/**
 * 请假、加班、外勤申请内容，转成json字符串放入申请请求
 */
public class QingJiaWaiJson implements Serializable {

    /**
     * Fixed so the serialized form does not depend on the class shape.
     */
    private static final long serialVersionUID = 1L;

    private long endTime;
    private String name;
    /**
     * Days, hours or a place depending on type, as the matching ComplexObj.other comment lists.
     */
    private String other;
    private long startTime;
    private int type;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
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

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
