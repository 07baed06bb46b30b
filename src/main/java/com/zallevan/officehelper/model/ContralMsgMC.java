/*
 * Wraps a single string field, md, with a plain getter and setter.
 */
package com.zallevan.officehelper.model;

public class ContralMsgMC {

    private String md;

    public String getMd() {
        return md;
    }

    public void setMd(String md) {
        this.md = md;
    }

}
