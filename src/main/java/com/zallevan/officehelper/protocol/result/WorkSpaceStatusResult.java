/*
 * Response result carrying a list of WorkSpaceInfo entries in data on top of BaseResult's fields;
 * null when not set.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.WorkSpaceInfo;

import java.util.List;

public class WorkSpaceStatusResult extends BaseResult {
    private List<WorkSpaceInfo> data;

    public List<WorkSpaceInfo> getData() {
        return data;
    }

    public void setData(List<WorkSpaceInfo> data) {
        this.data = data;
    }
}
