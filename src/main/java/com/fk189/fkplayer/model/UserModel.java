/*
 * Holds a user's phone number, a masked form of that number and three auth strings on top of
 * whatever BaseModel provides. Each field starts as "", so a getter returns an empty string, not
 * null, until its setter is called.
 */
package com.fk189.fkplayer.model;

public class UserModel extends BaseModel {

    /**
     * All five fields start as "", so a fresh instance returns "" from every getter.
     */
    private String userPhone = "";
    private String userPhoneMask = "";
    private String userAuth1 = "";
    private String userAuth2 = "";
    private String userAuth3 = "";

    public String getUserAuth1() {
        return userAuth1;
    }

    public String getUserAuth2() {
        return userAuth2;
    }

    public String getUserAuth3() {
        return userAuth3;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserPhoneMask() {
        return userPhoneMask;
    }

    /**
     * The setters store their arguments as given, so passing null replaces the "" default with
     * null.
     */
    public void setUserAuth1(String userAuth1) {
        this.userAuth1 = userAuth1;
    }

    public void setUserAuth2(String userAuth2) {
        this.userAuth2 = userAuth2;
    }

    public void setUserAuth3(String userAuth3) {
        this.userAuth3 = userAuth3;
    }

    /**
     * Sets only userPhone; userPhoneMask is a separate field and is not updated here.
     */
    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserPhoneMask(String userPhoneMask) {
        this.userPhoneMask = userPhoneMask;
    }

}
