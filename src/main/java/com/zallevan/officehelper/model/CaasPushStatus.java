/*
 * Carries one call status push as five short-named fields, read and written by plain accessors.
 * Unlike App, it is neither Serializable nor annotated to ignore unknown JSON properties; dr is a
 * long that reads 0 when never set.
 */
package com.zallevan.officehelper.model;

/**
 *
 * @ClassName: CaasPushStatus
 *
 * @Description: 个呼状态推送
 *
 */
public class CaasPushStatus {
    private String ss;// 话单id
    private String wk;// 业务id
    private String cl;// 主叫号
    private String st;// 状态
    private long dr;// 通话时长

    public String getSs() {
        return ss;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }

    public String getWk() {
        return wk;
    }

    public void setWk(String wk) {
        this.wk = wk;
    }

    public String getCl() {
        return cl;
    }

    public void setCl(String cl) {
        this.cl = cl;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public long getDr() {
        return dr;
    }

    public void setDr(long dr) {
        this.dr = dr;
    }
}
