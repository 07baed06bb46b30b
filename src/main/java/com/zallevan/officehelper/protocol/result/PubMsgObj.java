/*
 * Holder for one PublicAccountMsg carried under a response's resObj field, null until set.
 */
package com.zallevan.officehelper.protocol.result;

public class PubMsgObj {

    private PublicAccountMsg resObj;

    public PublicAccountMsg getResObj() {
        return resObj;
    }

    public void setResObj(PublicAccountMsg resObj) {
        this.resObj = resObj;
    }

}
