/*
 * Holds a list of PublicAccount model objects under resObjs.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.PublicAccount;

import java.util.ArrayList;
import java.util.List;

public class PublicObject {

    /**
     * Starts as an empty list, so a response lacking resObjs gives an empty list; a setter call
     * with null replaces it.
     */
    private List<PublicAccount> resObjs = new ArrayList<PublicAccount>();

    public List<PublicAccount> getResObjs() {
        return resObjs;
    }

    public void setResObjs(List<PublicAccount> resObjs) {
        this.resObjs = resObjs;
    }

}
