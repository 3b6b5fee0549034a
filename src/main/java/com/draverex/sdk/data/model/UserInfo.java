/*
 * Mutable holder for account data: user id, login name, email, token and expiry, sign, reset
 * token, status and flags, plus error fields. Besides plain getters and setters, two getters
 * derive values: getBindStatus turns status into a bind code, and getShowName uses that code to
 * choose which stored string to show.
 */
package com.draverex.sdk.data.model;

public class UserInfo {
    private String email;
    private int errorCode;
    private String errorMessage;
    private int formalBind;
    private String loginName;
    private String resetPwdToken;
    private String sign;
    private int status;
    private String token;
    private String tokenExpire;
    /**
     * Starts at 0, as the other int fields do by default, until setTpOpen runs.
     */
    private int tpOpen = 0;
    private String userId;

    /**
     * Derived from status on every call instead of being stored: status 2 gives 3, and any other
     * value, including 0, 1 or a negative, gives 0.
     */
    public int getBindStatus() {
        int bindStatus = 0;
        if (this.status == 2) {
            bindStatus = 3;
        }
        return bindStatus;
    }

    public String getEmail() {
        return email;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getFormalBind() {
        return formalBind;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getResetPwdToken() {
        return resetPwdToken;
    }

    public String getShowName() {
        // Goes through getBindStatus, so status decides the result: status 2 gives bind code 3 and
        // returns the email, while status 5 gives 0 and returns loginName. Either field is
        // returned as stored, so it may be null.
        switch (getBindStatus()) {
            case 0:
                return this.loginName;
            case 1:
                return "";
            case 2:
                return "";
            case 3:
                return this.email;
        }
        return "";
    }

    public String getSign() {
        return sign;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getTokenExpire() {
        return tokenExpire;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public String getUserId() {
        return userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFormalBind(int formalBind) {
        this.formalBind = formalBind;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setResetPwdToken(String resetPwdToken) {
        this.resetPwdToken = resetPwdToken;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenExpire(String tokenExpire) {
        this.tokenExpire = tokenExpire;
    }

    public void setTpOpen(int tpOpen) {
        this.tpOpen = tpOpen;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
