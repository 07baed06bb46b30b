/*
 * Carries the fields of a business-trip form as a plain bean whose JSON text goes into
 * LeavlAddWaiRequest.json: start and end places, start and end times, name, type code and data
 * text.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

import java.io.Serializable;

/**
 * 出差申请内容，转成json字符串放入申请请求
 */
public class ChuChaiJson implements Serializable {

    /**
     * Fixed so Java serialization does not derive the id from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String data;
    private String endAddress;
    /**
     * Times travel here as raw longs, while the detail reply's DetailDataObj.EvectionObj returns
     * them as display strings.
     */
    private long endTime;
    private String name;
    private String startAddress;
    private long startTime;
    private int type;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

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

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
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
