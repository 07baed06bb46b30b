/*
 * Holds one PublicAccountMsgFormer under resObj, the same shape as PubMsgObj with the Former
 * message type.
 */
package com.zallevan.officehelper.protocol.result;

public class PubMsgObjFormer {
    private PublicAccountMsgFormer resObj;

    public PublicAccountMsgFormer getResObj() {
        return resObj;
    }

    public void setResObj(PublicAccountMsgFormer resObj) {
        this.resObj = resObj;
    }
}
