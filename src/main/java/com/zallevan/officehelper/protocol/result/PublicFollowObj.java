/*
 * Holds one PublicFollow under resObj, null until set.
 */
package com.zallevan.officehelper.protocol.result;

public class PublicFollowObj {

    private PublicFollow resObj;

    public PublicFollow getResObj() {
        return resObj;
    }

    public void setResObj(PublicFollow resObj) {
        this.resObj = resObj;
    }

}
