/*
 * Serializable holder for one WorkMomentObj carried under resObj, null until set.
 */
package com.zallevan.officehelper.protocol.result;

import java.io.Serializable;

public class WorkMomentData implements Serializable{
    private WorkMomentObj resObj;

    public WorkMomentObj getResObj() {
        return resObj;
    }

    public void setResObj(WorkMomentObj resObj) {
        this.resObj = resObj;
    }
}
