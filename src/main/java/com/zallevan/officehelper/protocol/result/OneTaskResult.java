/*
 * Reads a response whose data object wraps one Task under resObj, so the task is reached as
 * getData().getResObj(). Either step is null when absent.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.Task;

public class OneTaskResult extends BaseResult {
    private AddTaskResultData data;


    public AddTaskResultData getData() {
        return data;
    }

    public void setData(AddTaskResultData data) {
        this.data = data;
    }

    public class AddTaskResultData {
        private Task resObj;

        public Task getResObj() {
            return resObj;
        }

        public void setResObj(Task resObj) {
            this.resObj = resObj;
        }
    }
}
