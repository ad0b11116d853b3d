/*
 * An account with a uid, a name and a session id. login fills the uid, and fills the session id
 * from the reply's token. toString gives Gson's JSON, leaving out null fields.
 */
package com.velvonex.sdk.bean;

import com.google.gson.Gson;

/**
 * A signed-in account. toString() is its JSON.
 */
public class User {

    private String uid;
    private String name;
    private String sessionId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
