/*
 * Holds a list of PublicAccountMsg entries under resObjs.
 */
package com.zallevan.officehelper.protocol.result;

import java.util.ArrayList;
import java.util.List;

public class PublicAccountMsgObj {

    /**
     * Starts empty, so an absent resObjs reads as an empty list rather than null.
     */
    private List<PublicAccountMsg> resObjs = new ArrayList<>();

    public List<PublicAccountMsg> getResObjs() {
        return resObjs;
    }

    public void setResObjs(List<PublicAccountMsg> resObjs) {
        this.resObjs = resObjs;
    }

}
