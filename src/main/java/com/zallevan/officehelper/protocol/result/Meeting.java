/*
 * Holds one meeting as read from JSON and as a Java-serializable object, with int codes for
 * status, confirmation, recurrence and edit state kept as constants beside plain fields. Unknown
 * JSON fields are dropped instead of failing. Invitees arrive as nested Inviter entries in
 * inviterList. getInviterContacts turns them into Contacts objects, and the static
 * convertContactToInviter maps Contacts back into Inviter entries. Attachments travel as nested
 * Attachment entries in docList.
 */
package com.zallevan.officehelper.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallevan.officehelper.model.Contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Meeting implements Serializable {
    public static final int TYPE_ACTIVE = 0;
    public static final int TYPE_HISTORY = 2;
    /**
     * 0：准备中   申请中
     * 1：会议中
     * 2：会议结束
     * 3：取消会议
     * 4：会议异常
     * 5：新会议   待审批
     * 6：审批失败
     * 7：待上传资料
     * 9：待确认
     */
    public static final int STATUS_APPROVED = 0;// 准备中   申请中
    public static final int STATUS_IN_PROGRESS = 1;// 会议中
    public static final int STATUS_CLOSED = 2;// 会议结束
    public static final int STATUS_CANCEL = 3;// 取消会议
    public static final int STATUS_ABSENT = 4;// 会议异常
    public static final int STATUS_IN_REVIEW = 5;// 新会议   待审批
    public static final int STATUS_FAILED = 6;// 审批失败
    public static final int STATUS_7 = 7;// 待上传资料
    public static final int STATUS_8 = 8;// 我主持的会议审批中
    public static final int STATUS_9 = 9;// 我参与的会议待确认
    // 是否要发消息
    public static final int CONFIRM_NO = 0;// 不用发消息
    public static final int CONFIRM_YES = 1;// 允许发消息
    // 是否循环会议
    public static final int CYCLE_NO = 0;// 不是循环会议
    public static final int CYCLE_YES = 1;// 是循环会议
    /**
     * Value set for cycleType: 0 and 1 match the codes noted on the cycleType field, and 2 adds a
     * non-recurring case.
     */
    public static final int CYCLE_TYPE_WEEK = 0;// 按周进行循环操作
    public static final int CYCLE_TYPE_MONTH = 1;// 按月进行循环操作
    public static final int CYCLE_TYPE_NO = 2;// 不循环
    /**
     * Value set for allowEdit, following the 1 and 0 meaning noted on that field.
     */
    public static final int ALLOW_EDIT_NO = 0;
    public static final int ALLOW_EDIT_YES = 1;
    /**
     * Must keep its value for Meeting objects serialized earlier to read back; a different value
     * makes such reads throw InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String meetingRoomId;
    /**
     * Plain int with no range check, so the setter and JSON binding store whatever value arrives.
     * An absent field leaves 0, which equals STATUS_APPROVED.
     */
    private int status;
    private String meetingRoomName;
    private String meetingName;
    private String startTime;
    private String endTime;

    private String creatorId;
    private String holdId;
    private String members;
    private String roomDevices;
    private String roomDeivceId;
    /**
     * Kept apart from the String startTime and endTime. Nothing in this class converts between the
     * two forms, so each pair must be set on its own.
     */
    private long beginTime;
    private long stopTime;
    /**
     * Raw string form of the invitees. getInviterContacts reads inviterList, not this field.
     */
    private String inviters;
    private int isNeedConfirm;
    private int remindType;
    /**
     * Declared as Object, so Jackson fills it with its untyped form: a LinkedHashMap for a JSON
     * object, an ArrayList for an array, or a String, number or boolean for a scalar. Callers must
     * check the type before casting.
     */
    private Object responseInfo;
    private String roomManager;
    private int offerValue;
    private String remark;// 备注

    private String hostUrl;// 主持人链接

    private String memberUrl;// 成员链接

    private int cycleMeetingId;

    /**
     * Java's default of 0 equals CYCLE_TYPE_WEEK, so a meeting whose JSON omits cycleType reads as
     * weekly unless the value is set.
     */
    private int cycleType;// 循环的类型，0按周循环，1按月循环

    private String cycleWeek;// 循环的星期，按周循环的时候才有值

    private String cycleDayForMonth;// 按月循环的时候的天，按月循环的时候才有值

    private String cycleStartDate;// 循环开始日期

    private String cycleEndDate;// 循环结束日期

    /**
     * Has no default list, so it is null when the JSON omits it. The getter hands out this same
     * list object.
     */
    private List<Attachment> docList;// 资料列表

    private String roomOptionDevices;
    private List<Devices> optionDevices;

    /**
     * Source for getInviterContacts. It stays null when the JSON has no inviterList, and that
     * method treats null like an empty list.
     */
    private List<Inviter> inviterList;

    private String contact;
    private String tip1;
    private String tip2;

    /**
     * Jackson applies this ignore to the whole rates property, so the getter and setter are
     * skipped as well and the value never goes to or comes from JSON. The field is not transient,
     * so it still survives Java serialization.
     */
    @JsonIgnore
    private int rates;

    public int getAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(int allowEdit) {
        this.allowEdit = allowEdit;
    }

    /**
     * An absent value leaves 0, which equals ALLOW_EDIT_NO.
     */
    private int allowEdit;//是否已经添加纪要和资料 1 已添加 0 未添加

    /**
     * Without this, Jackson would take the getter as an inviterContacts property and write it out.
     * The method builds a new list on every call, one Contacts per inviter in list order.
     */
    @JsonIgnore
    public List<Contacts> getInviterContacts() {
        List<Contacts> contacts = new ArrayList<>();
        // A null list and an empty list both fall through to return an empty list, so callers
        // never get null.
        if (inviterList != null && inviterList.size() != 0) {
            for (Inviter inviter : inviterList) {
                Contacts contact = new Contacts();
                // A new random UUID is made per call, so two calls give different ids for the same
                // inviter. The Inviter's own id and ownerId are not copied, so these ids cannot
                // match a contact across calls.
                contact.setId(UUID.randomUUID().toString());
                // Mapping: userName becomes name, mobilePhone becomes mobileNumber, and email is
                // copied as is.
                contact.setName(inviter.getUserName());
                contact.setMobileNumber(inviter.getMobilePhone());
                contact.setEmail(inviter.getEmail());
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * Reverses getInviterContacts for name, phone and email only. The Contacts id is dropped, each
     * Inviter's id and type stay 0, and ownerId stays null. A null or empty input gives an empty
     * list.
     */
    @JsonIgnore
    public static List<Meeting.Inviter> convertContactToInviter(List<Contacts> contacts) {
        List<Meeting.Inviter> inviters = new ArrayList<>();
        if (contacts != null && contacts.size() != 0) {
            for (Contacts contact : contacts) {
                Meeting.Inviter inviter = new Meeting.Inviter();
                inviter.setEmail(contact.getEmail());
                inviter.setMobilePhone(contact.getMobileNumber());
                inviter.setUserName(contact.getName());
                inviters.add(inviter);
            }
        }
        return inviters;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTip1() {
        return tip1;
    }

    public void setTip1(String tip1) {
        this.tip1 = tip1;
    }

    public String getTip2() {
        return tip2;
    }

    public void setTip2(String tip2) {
        this.tip2 = tip2;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMeetingRoomId() {
        return meetingRoomId;
    }

    public void setMeetingRoomId(String meetingRoomId) {
        this.meetingRoomId = meetingRoomId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getMeetingRoomName() {
        return meetingRoomName;
    }

    public void setMeetingRoomName(String meetingRoomName) {
        this.meetingRoomName = meetingRoomName;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getHoldId() {
        return holdId;
    }

    public void setHoldId(String holdId) {
        this.holdId = holdId;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getRoomDevices() {
        return roomDevices;
    }

    public void setRoomDevices(String roomDevices) {
        this.roomDevices = roomDevices;
    }

    public String getRoomDeivceId() {
        return roomDeivceId;
    }

    public void setRoomDeivceId(String roomDeivceId) {
        this.roomDeivceId = roomDeivceId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public String getInviters() {
        return inviters;
    }

    public void setInviters(String inviters) {
        this.inviters = inviters;
    }

    public int getIsNeedConfirm() {
        return isNeedConfirm;
    }

    public void setIsNeedConfirm(int isNeedConfirm) {
        this.isNeedConfirm = isNeedConfirm;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public Object getResponseInfo() {
        return responseInfo;
    }

    public void setResponseInfo(Object responseInfo) {
        this.responseInfo = responseInfo;
    }

    public String getRoomManager() {
        return roomManager;
    }

    public void setRoomManager(String roomManager) {
        this.roomManager = roomManager;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public String getMemberUrl() {
        return memberUrl;
    }

    public void setMemberUrl(String memberUrl) {
        this.memberUrl = memberUrl;
    }

    public int getCycleMeetingId() {
        return cycleMeetingId;
    }

    public void setCycleMeetingId(int cycleMeetingId) {
        this.cycleMeetingId = cycleMeetingId;
    }

    public int getCycleType() {
        return cycleType;
    }

    public void setCycleType(int cycleType) {
        this.cycleType = cycleType;
    }

    public String getCycleWeek() {
        return cycleWeek;
    }

    public void setCycleWeek(String cycleWeek) {
        this.cycleWeek = cycleWeek;
    }

    public String getCycleDayForMonth() {
        return cycleDayForMonth;
    }

    public void setCycleDayForMonth(String cycleDayForMonth) {
        this.cycleDayForMonth = cycleDayForMonth;
    }

    public String getCycleStartDate() {
        return cycleStartDate;
    }

    public void setCycleStartDate(String cycleStartDate) {
        this.cycleStartDate = cycleStartDate;
    }

    public String getCycleEndDate() {
        return cycleEndDate;
    }

    public void setCycleEndDate(String cycleEndDate) {
        this.cycleEndDate = cycleEndDate;
    }

    public List<Attachment> getDocList() {
        return docList;
    }

    public void setDocList(List<Attachment> docList) {
        this.docList = docList;
    }

    public String getRoomOptionDevices() {
        return roomOptionDevices;
    }

    public void setRoomOptionDevices(String roomOptionDevices) {
        this.roomOptionDevices = roomOptionDevices;
    }

    public List<Devices> getOptionDevices() {
        return optionDevices;
    }

    public void setOptionDevices(List<Devices> optionDevices) {
        this.optionDevices = optionDevices;
    }

    public List<Inviter> getInviterList() {
        return inviterList;
    }

    public void setInviterList(List<Inviter> inviterList) {
        this.inviterList = inviterList;
    }

    public int getRates() {
        return rates;
    }

    public void setRates(int rates) {
        this.rates = rates;
    }

    public int getOfferValue() {
        return offerValue;
    }

    public void setOfferValue(int offerValue) {
        this.offerValue = offerValue;
    }

    /**
     * 资料，用于在会议中上传资料
     */
    public static class Attachment implements Serializable {
        /**
         * Attachment carries no ignoreUnknown annotation, unlike Inviter. With Jackson's default
         * settings, an unrecognised field inside a docList entry fails reading of the whole
         * Meeting.
         */
        private static final long serialVersionUID = -1929652445440377758L;
        private int docId;
        private String docName;
        private String docUrl;
        private String docType;
        private long docSize;

        public int getDocId() {
            return docId;
        }

        public void setDocId(int docId) {
            this.docId = docId;
        }

        public String getDocName() {
            return docName;
        }

        public void setDocName(String docName) {
            this.docName = docName;
        }

        public String getDocUrl() {
            return docUrl;
        }

        public void setDocUrl(String docUrl) {
            this.docUrl = docUrl;
        }

        public String getDocType() {
            return docType;
        }

        public void setDocType(String docType) {
            this.docType = docType;
        }

        public long getDocSize() {
            return docSize;
        }

        public void setDocSize(long docSize) {
            this.docSize = docSize;
        }
    }

    /**
     * Unknown fields in an inviterList entry are skipped, the same as for the outer class.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Inviter implements Serializable {
        private static final long serialVersionUID = 2906062576893142987L;

        private String userName;
        private String email;
        private String ownerId;// 参加会议人员的id
        private String mobilePhone;
        /**
         * Set only by JSON binding or the setter; neither conversion method in Meeting reads or
         * writes id or type.
         */
        private int id;
        private int type;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public void setMobilePhone(String mobilePhone) {
            this.mobilePhone = mobilePhone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
