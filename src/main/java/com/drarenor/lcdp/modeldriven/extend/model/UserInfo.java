/*
 * Carries tenant and user identity plus a token. An instance built directly has no null fields:
 * empty strings and zero ids. getIntance fills one from the current DWServiceContext, taking the
 * tenant and user entries from its profile and the token from the context itself.
 */
package com.drarenor.lcdp.modeldriven.extend.model;

import com.drarenor.app.service.DWServiceContext;

import java.util.Map;

public class UserInfo {

    private String tenantId ="";

    private long tenantSid = 0L;

    private String tenantName = "";

    private String userId = "";

    private long userSid = 0L;

    private String userName = "";

    private String token = "";

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public long getTenantSid() {
        return tenantSid;
    }

    public void setTenantSid(long tenantSid) {
        this.tenantSid = tenantSid;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getUserSid() {
        return userSid;
    }

    public void setUserSid(long userSid) {
        this.userSid = userSid;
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

    /**
     * Every profile key must be present, because a missing tenantId, tenantName, userId or
     * userName throws NullPointerException from toString(). tenantSid and userSid must be stored
     * as Long. An Integer there fails the cast, and a null fails unboxing into the long setter.
     */
    public static UserInfo getIntance(){
        DWServiceContext context = DWServiceContext.getContext();
        Map<String, Object> profile = context.getProfile();
        UserInfo userInfo = new UserInfo();
        userInfo.setTenantId(profile.get("tenantId").toString());
        userInfo.setTenantName(profile.get("tenantName").toString());
        userInfo.setTenantSid((Long) profile.get("tenantSid"));

        userInfo.setUserId(profile.get("userId").toString());
        userInfo.setUserName(profile.get("userName").toString());
        userInfo.setUserSid((Long) profile.get("userSid"));

        userInfo.setToken(context.getToken());

        return userInfo;

    }
}
