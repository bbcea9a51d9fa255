/*
 * Holds one login result as plain fields, with a getter and setter for each and a toString that
 * prints all twelve fields. Nothing validates or converts values. Unset strings stay null and
 * unset ints stay 0, except isBind.
 */
package com.galmera.ghomecore.login;

public class LoginResponse {
    /**
     * Fields are package-private, so code in com.galmera.ghomecore.login can set them directly as
     * well as through the setters.
     */
    int result;
    String userid;
    int activation;
    String ticket;
    String autokey;
    String message;
    String guestId;

    /**
     * Defaults to 1, not 0, so a response whose bind value is never set still reads 1 from
     * getIsBind.
     */
    int isBind = 1;
    int loginType;

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * These three are declared after the accessors above but are still included in toString.
     */
    String useridMd5;
    int needCollectInfo;
    int forceCollectInfo;

    @Override
    public String toString() {
        // Every field is printed as stored, including ticket and autokey, so any log of this
        // object contains those values in full.
        return "LoginResponse{" +
                "userid='" + userid + '\'' +
                ", activation=" + activation +
                ", ticket='" + ticket + '\'' +
                ", autokey='" + autokey + '\'' +
                ", result=" + result +
                ", message='" + message + '\'' +
                ", guestId='" + guestId + '\'' +
                ", isBind=" + isBind +
                ", loginType=" + loginType +
                ", useridMd5='" + useridMd5 + '\'' +
                ", needCollectInfo=" + needCollectInfo +
                ", forceCollectInfo=" + forceCollectInfo +
                '}';
    }

    public String getGuestId() {
        return guestId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public int getIsBind() {
        return isBind;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    public String getUserid() {
        return userid;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }
    public int getActivation() {
        return activation;
    }
    public void setActivation(int activation) {
        this.activation = activation;
    }
    public String getTicket() {
        return ticket;
    }
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
    public String getAutokey() {
        return autokey;
    }
    public void setAutokey(String autokey) {
        this.autokey = autokey;
    }
    public int getResult() {
        return result;
    }
    public void setResult(int result) {
        this.result = result;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public String getUseridMd5() {
        return useridMd5;
    }

    public void setUseridMd5(String useridMd5) {
        this.useridMd5 = useridMd5;
    }

    public int getNeedCollectInfo() {
        return needCollectInfo;
    }

    public void setNeedCollectInfo(int needCollectInfo) {
        this.needCollectInfo = needCollectInfo;
    }

    public int getForceCollectInfo() {
        return forceCollectInfo;
    }

    public void setForceCollectInfo(int forceCollectInfo) {
        this.forceCollectInfo = forceCollectInfo;
    }
}
