/*
 * Holds one News object under resObj, null until set.
 */
package com.zallevan.officehelper.protocol.result;

public class WorkMomentReviewObj {
    private News resObj;

    public News getResObj() {
        return resObj;
    }

    public void setResObj(News resObj) {
        this.resObj = resObj;
    }
}
