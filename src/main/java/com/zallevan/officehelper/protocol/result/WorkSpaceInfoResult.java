/*
 * Response result carrying one WorkSpaceInfo in data on top of BaseResult's own fields.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.WorkSpaceInfo;

public class WorkSpaceInfoResult extends BaseResult {
    private WorkSpaceInfo data;

    public WorkSpaceInfo getData() {
        return data;
    }

    public void setData(WorkSpaceInfo data) {
        this.data = data;
    }
}
