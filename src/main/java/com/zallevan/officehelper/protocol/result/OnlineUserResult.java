/*
 * Holds the online users of a response. getContactsList collects each userId in list order and
 * passes the list to ContactDataUpdate.getContactsListByIds, returning its result.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.OnlineUser;

import java.util.ArrayList;
import java.util.List;

public class OnlineUserResult extends BaseResult {
    private List<OnlineUser> data;

    public List<OnlineUser> getData() {
        return data;
    }

    public void setData(List<OnlineUser> data) {
        this.data = data;
    }

    public List<Contacts> getContactsList() {
        List<String> userIds = new ArrayList<String>();
        // data must be set before this runs; a null list throws NullPointerException at the loop.
        // Ids are passed on unchanged, including null or repeated ones.
        for (OnlineUser user : data) {
            userIds.add(user.getUserId());
        }
        return ContactDataUpdate
                .getInstance().getContactsListByIds(userIds);
    }
}
