/*
 * Request bean for creating an account. It holds the company name, user name, password and the
 * token obtained earlier in registration, all plain strings filled through setters.
 */
package com.zallevan.officehelper.activity.regist.dto.send;

import java.io.Serializable;

/**
 * 注册用户请求
 */
public class RegistUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entName;
    /**
     * The password is held exactly as given, and this bean applies no hashing or checks of its
     * own.
     */
    private String password;
    private String userName;
    private String token;

    public String getEntName() {
        return entName;
    }

    public void setEntName(String entName) {
        this.entName = entName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
