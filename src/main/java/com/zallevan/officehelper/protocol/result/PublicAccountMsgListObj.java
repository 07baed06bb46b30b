/*
 * Holds a list of PublicAccountMsgList entries under resObjs.
 */
package com.zallevan.officehelper.protocol.result;

import java.util.ArrayList;
import java.util.List;

public class PublicAccountMsgListObj {

    /**
     * Starts empty, so a response without resObjs reads as an empty list; passing null to the
     * setter still replaces it.
     */
    private List<PublicAccountMsgList> resObjs = new ArrayList<>();

    public List<PublicAccountMsgList> getResObjs() {
        return resObjs;
    }

    public void setResObjs(List<PublicAccountMsgList> resObjs) {
        this.resObjs = resObjs;
    }

}
