/*
 * Plain mutable holder for one entry of a travel request: an id, a name, a number, a numeric reach
 * time with a separate display string for it, and the id of the request it belongs to; each field
 * is only set and read through its getter/setter pair, with no checks or conversion.
 */
package com.zallevan.officehelper.activity.examineapprove.medol;

/*出差申请，城市实体对象*/
public class ChuChaiItemsObj {

    private int id;
    private long reachTime;
    /**
     * Stored independently of reachTime; nothing here derives one from the other, so callers must
     * set both to keep them in step.
     */
    private String showReachTime;
    private String name;
    private int number;
    private int evectionId;//出差申请单ID

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getReachTime() {
        return reachTime;
    }

    public void setReachTime(long reachTime) {
        this.reachTime = reachTime;
    }

    public String getShowReachTime() {
        return showReachTime;
    }

    public void setShowReachTime(String showReachTime) {
        this.showReachTime = showReachTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getEvectionId() {
        return evectionId;
    }

    public void setEvectionId(int evectionId) {
        this.evectionId = evectionId;
    }
}
