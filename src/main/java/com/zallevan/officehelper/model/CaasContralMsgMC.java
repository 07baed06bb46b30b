/*
 * Extends ContralMsgMC with one extra field, ob, carrying a CaasPushStatus read and written
 * through plain accessors.
 */
package com.zallevan.officehelper.model;

/**
 * 
 * @ClassName: CaasContralMsgMC
 * 
 * @Description: 控制信息推送封装类
 * 
 */
public class CaasContralMsgMC extends ContralMsgMC {

    private CaasPushStatus ob;

    public CaasPushStatus getOb() {
        return ob;
    }

    public void setOb(CaasPushStatus ob) {
        this.ob = ob;
    }


}
