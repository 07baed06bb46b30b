/*
 * Wraps a response carrying one FcUser, whose fc list of MeetingFcUser entries getContactsList
 * turns into Contacts. An entry with a userId that passes StringUtil.isNotBlank is first looked up
 * through the ContactDataUpdate singleton. When that finds nothing, or the id is blank, a new
 * Contacts is built from the entry's own fields. The result keeps the order of fc.
 */
package com.zallevan.officehelper.protocol.result;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.MeetingFcUser;
import com.zallevan.officehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingFcUserResult extends BaseResult {
    private FcUser fcUser;

    public FcUser getFcUser() {
        return fcUser;
    }

    public void setFcUser(FcUser fcUser) {
        this.fcUser = fcUser;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public class FcUser {
        private String ownerId;
        private List<MeetingFcUser> fc;

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public List<MeetingFcUser> getFc() {
            return fc;
        }

        public void setFc(List<MeetingFcUser> fc) {
            this.fc = fc;
        }

        public List<Contacts> getContactsList() {
            List<Contacts> contactsList = new ArrayList<Contacts>();
            Contacts contacts;
            // A null fc gives an empty list, never null.
            if (fc != null) {
                for (MeetingFcUser user : fc) {
                    String userId = user.getUserId();
                    // Reset on each pass so that a contact found for the previous entry is not
                    // reused when this entry's id is blank.
                    contacts = null;
                    if (StringUtil.isNotBlank(userId)) {
                        // 先根据id在本地查询，如果没有本地联系人，则创建之
                        contacts = ContactDataUpdate.getInstance().getContacts(userId);
                    }
                    // 如果没有本地联系人，则使用会议参加人员信息填充contacts
                    if (contacts == null) {
                        contacts = new Contacts();
                        // Only built contacts get fcId from the entry; a contact found locally is
                        // added as returned, without the entry's id.
                        contacts.setFcId(user.getId());
                        contacts.setId(user.getUserId());
                        contacts.setName(user.getUserName());
                        contacts.setEmail(user.getEmail());
                        contacts.setMobileNumber(user.getMobilePhone());
                    }
                    contactsList.add(contacts);
                }
            }
            return contactsList;
        }
    }
}
