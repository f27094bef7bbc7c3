/*
 * Holds the logged-in user's profile as text fields. Every field except staff has a setter, so
 * staff cannot be changed through this class.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 登录用户的资料
 */
public class UserInfo {
    /**
     * Stored as text, so leading zeros and any prefix are kept as given.
     */
    private String tele;// 手机号
    private String name;
    private String nick;
    private String userClass;
    private String sex;
    private String personSign;// 个性签名
    /**
     * Stored as given; nothing here checks it.
     */
    private String headPicture;// 头像地址
    /**
     * A null value is not equal to "0", so an equality check on "0" sorts it with the staff users.
     */
    private String staff;// "0" 普通用户，其它为专职客服（可切换环境）

    public String getTele() {
        return tele;
    }

    public void setTele(String tele) {
        this.tele = tele;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUserClass() {
        return userClass;
    }

    public void setUserClass(String userClass) {
        this.userClass = userClass;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPersonSign() {
        return personSign;
    }

    public void setPersonSign(String personSign) {
        this.personSign = personSign;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public String getStaff() {
        return staff;
    }
}
