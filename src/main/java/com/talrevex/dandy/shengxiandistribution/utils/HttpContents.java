package com.talrevex.dandy.shengxiandistribution.utils;

/**
 * Every server address, built from one host setting. The host points at this machine, where the
 * backend's stand-in (stubs/server) listens. Addresses that callers follow directly with a value
 * end in "?cid=" or "?id=".
 */
public class HttpContents {
    // 服务器地址（本机）
    public static final String HOST = "http://127.0.0.1:18631";

    // 登录：tel, password
    public static String login = HOST + "/api/login";
    // 版本检测：version_num
    public static String getVerCodeAboutUs = HOST + "/api/version";
    // 新版本安装包
    public static String downloadUrl = HOST + "/download/courier.apk";
    // 意见反馈：tel, username, content
    public static String feedBack = HOST + "/api/feedback";
    // 待配送与配送中的订单：cid, lng2, lat2
    public static String waitDistribution = HOST + "/api/wait?cid=";
    // 上传位置：cid, lng, lat
    public static String updatePlace = HOST + "/api/place?cid=";
    // 配送此单：id
    public static String distributeThis = HOST + "/api/take?id=";
    // 确认送达：id, order_id, box_num, box_pwd
    public static String alreadyArrive = HOST + "/api/arrive";
    // 未送达订单详情：id
    public static String noArriveDetails = HOST + "/api/detail?id=";
    // 已送达订单详情：id
    public static String alreadyArriveDetails = HOST + "/api/arrived_detail?id=";
    // 已配送列表：cid
    public static String yetArrive = HOST + "/api/arrived?cid=";
    // 配送记录：cid, p
    public static String dispatchRecord = HOST + "/api/record";
    // 个人资料：cid
    public static String refreshSelfInfo = HOST + "/api/profile?cid=";
    /**
     * Same path as refreshSelfInfo but without the trailing "?cid=".
     */
    public static String refreshPersonalInfo = HOST + "/api/profile";
    // 修改资料：phone, username, sex, age, cid；上传头像：head_image, cid
    public static String editInfo = HOST + "/api/edit";
    // 获取验证码：tel
    public static String messageCode = HOST + "/api/sms";
    // 重置密码：tel, auth_code, new_pwd
    public static String resetPwd = HOST + "/api/reset";
    // 系统消息：cid, p
    public static String systemInfo = HOST + "/api/messages";
    // 删除消息：id
    public static String deleteMsg = HOST + "/api/delete_msg?id=";
    // 图片
    public static String imageUrl = HOST + "/images/";

    public static String setImagUrl(String cover) {
        // The name is appended as given, e.g. "a.jpg" gives HOST + "/images/a.jpg".
        return imageUrl + cover;
    }
}
