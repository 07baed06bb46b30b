/*
 * Carries a sign record for task tId: an sTm timestamp as a long, sLo and sLa as doubles, the text
 * fields sDes and sCt, and string fields for voice durations, preview size, and image and voice
 * uploads. Numeric fields default to 0 and strings to null.
 */
package com.zallevan.officehelper.protocol.send;

public class SendSign {

    /**
     * Accessor names such as gettId and getsLa keep the field's leading lower-case letter, so
     * renaming a field means renaming its getter and setter to match.
     */
    private int tId;
    private long sTm;
    private double sLo;
    private double sLa;
    private String sDes;
    private String sCt;
    private String wavDurs;
    private String previewSize;
    private String imageUploads;
    private String wavUploads;

    public int gettId() {
        return tId;
    }

    public void settId(int tId) {
        this.tId = tId;
    }

    public long getsTm() {
        return sTm;
    }

    public void setsTm(long sTm) {
        this.sTm = sTm;
    }

    public double getsLo() {
        return sLo;
    }

    public void setsLo(double sLo) {
        this.sLo = sLo;
    }

    public double getsLa() {
        return sLa;
    }

    public void setsLa(double sLa) {
        this.sLa = sLa;
    }

    public String getsDes() {
        return sDes;
    }

    public void setsDes(String sDes) {
        this.sDes = sDes;
    }

    public String getsCt() {
        return sCt;
    }

    public void setsCt(String sCt) {
        this.sCt = sCt;
    }

    public String getWavDurs() {
        return wavDurs;
    }

    public void setWavDurs(String wavDurs) {
        this.wavDurs = wavDurs;
    }

    public String getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(String previewSize) {
        this.previewSize = previewSize;
    }

    public String getImageUploads() {
        return imageUploads;
    }

    public void setImageUploads(String imageUploads) {
        this.imageUploads = imageUploads;
    }

    public String getWavUploads() {
        return wavUploads;
    }

    public void setWavUploads(String wavUploads) {
        this.wavUploads = wavUploads;
    }
}
