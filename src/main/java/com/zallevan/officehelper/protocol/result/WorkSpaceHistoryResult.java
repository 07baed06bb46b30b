/*
 * Response result whose data field carries the WorkSpaceHistory entries on top of what BaseResult
 * holds; data stays null when not set.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.WorkSpaceHistory;

import java.util.List;

public class WorkSpaceHistoryResult extends BaseResult {
    private List<WorkSpaceHistory> data;

    public List<WorkSpaceHistory> getData() {
        return data;
    }

    public void setData(List<WorkSpaceHistory> data) {
        this.data = data;
    }
}
