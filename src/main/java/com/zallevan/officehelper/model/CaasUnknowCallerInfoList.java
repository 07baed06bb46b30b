/*
 * Wraps a CaasUnknowCallerInfo list in users, a package-private field that same-package code can
 * reach directly.
 */
package com.zallevan.officehelper.model;

import java.util.List;

public class CaasUnknowCallerInfoList {
   List<CaasUnknowCallerInfo> users;

    public List<CaasUnknowCallerInfo> getUsers() {
        return users;
    }

    public void setUsers(List<CaasUnknowCallerInfo> users) {
        this.users = users;
    }
}
