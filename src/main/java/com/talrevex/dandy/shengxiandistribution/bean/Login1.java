/*
 * LoginActivity parses the login reply into this class with fastjson. A reply without code leaves
 * 0 and takes the failure branch there. On success cid becomes MyApplication.uuid, and username
 * and tel are saved to preferences.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

/**
 * 登录接口的返回：code 1 成功、0 失败，以及配送员 id、姓名、手机号。
 */
public class Login1 {
    private int code;
    private String cid;
    private String username;
    private String tel;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
