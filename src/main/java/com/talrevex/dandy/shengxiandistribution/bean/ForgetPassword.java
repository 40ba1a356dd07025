/*
 * Holds one int result code. A reply without code leaves 0, which reads as a wrong verification
 * code.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

/**
 * 重置密码接口的返回码：1 成功、0 验证码错误、2 手机号未注册。
 */
public class ForgetPassword {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
