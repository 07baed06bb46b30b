/*
 * Holds one PublicAccount model object under resObj; it stays null until set by the setter or by
 * deserialization.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.PublicAccount;

public class PublicAccountDetailObj {

    private PublicAccount resObj;

    public PublicAccount getResObj() {
        return resObj;
    }

    public void setResObj(PublicAccount resObj) {
        this.resObj = resObj;
    }

}
