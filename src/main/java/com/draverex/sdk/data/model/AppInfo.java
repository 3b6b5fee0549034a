/*
 * Plain mutable holder for app-level settings: an error code and message, a Facebook app id,
 * language, store status, support mail, website and several integer flags. Each field has a getter
 * and a setter that store values with no checks, so any range or meaning of the codes is left to
 * callers.
 */
package com.draverex.sdk.data.model;

public class AppInfo {
    private int assativeOpen;
    /**
     * The setter stores the caller's array reference and the getter returns that same reference,
     * so changes made through either side show up in this object; it stays null until set.
     */
    private int czmethods[];
    //是否允许多游客
    private int enableMultiGuestAccount;
    private int errorCode;
    private String errorMessage;
    private String facebookAppId;
    private String language;
    private int storeStatus;
    private String supportMail;

    /**
     * Starts at 0, the same value the other int fields get by default, so a fresh instance reads 0
     * for every flag until a setter runs.
     */
    private int tpOpen = 0;
    private String website;

    public int getAssativeOpen() {
        return assativeOpen;
    }

    public int getEnableMultiGuestAccount() {
        return enableMultiGuestAccount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public int[] getCzmethods() {
        return czmethods;
    }

    public String getLanguage() {
        return language;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public String getSupportMail() {
        return supportMail;
    }

    public int getTpOpen() {
        return tpOpen;
    }

    public String getWebsite() {
        return website;
    }

    public void setAssativeOpen(int assativeOpen) {
        this.assativeOpen = assativeOpen;
    }

    public void setCzmethods(int[] czmethods) {
        this.czmethods = czmethods;
    }

    public void setEnableMultiGuestAccount(int enableMultiGuestAccount) {
        this.enableMultiGuestAccount = enableMultiGuestAccount;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStoreStatus(int storeStatus) {
        this.storeStatus = storeStatus;
    }

    public void setSupportMail(String supportMail) {
        this.supportMail = supportMail;
    }

    public void setTpOpen(int tpOpen) {
        this.tpOpen = tpOpen;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
