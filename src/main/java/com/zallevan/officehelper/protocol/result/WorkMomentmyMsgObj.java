/*
 * Holds a list of WorkMomentmyMsg entries under resObjs.
 */
package com.zallevan.officehelper.protocol.result;

import java.util.ArrayList;
import java.util.List;

public class WorkMomentmyMsgObj {

    /**
     * Starts empty, so an absent resObjs reads as an empty list instead of null.
     */
    private List<WorkMomentmyMsg> resObjs = new ArrayList<>();

    public List<WorkMomentmyMsg> getResObjs() {
        return resObjs;
    }

    public void setResObjs(List<WorkMomentmyMsg> resObjs) {
        this.resObjs = resObjs;
    }

}
