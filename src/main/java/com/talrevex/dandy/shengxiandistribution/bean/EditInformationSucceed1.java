/*
 * Holds one user profile: name, phone and picture as Strings, sex and age as ints. It is
 * Serializable, so the whole profile can be passed in an Intent or Bundle extra.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

import java.io.Serializable;

/**
 * 个人资料；sex 1 男、2 女。
 */
public class EditInformationSucceed1 implements Serializable {
    private String username;
    private String phone;
    private String pic;
    /**
     * 0, the default when the key is missing, matches neither of the two sex codes.
     */
    private int sex;
    private int age;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
