/*
 * Holds the backend addresses the app calls, as public string constants. Most are built by joining
 * a private base with a relative path: the ".do" API endpoints hang off host_test, and the two H5
 * pages hang off h5_host. Each base is a static final String literal, so every joined value is a
 * compile-time constant that Java copies into the classes that read it. After a base changes,
 * those callers must be recompiled or they keep the old address. Several constants share one
 * relative path, and two routes are full literal addresses that no base reaches.
 */
package com.mimenix.tools;

/**
 * 网络请求地址
 */
public class UrlTools {

    // 主请求接口
    private static final String host_test = "https://api.guideapp.example/services/";
    // H5地址
    private static final String h5_host = "https://h5.guideapp.example/";
    // 七牛云图片请求地址
    public static final String qiniu_host = "https://image.guideapp.example/";
    /**
     * This attachment host is separate from qiniu_host. Like qiniu_host it is public and carries
     * no path, so any code using it has to append its own path.
     */
    public static final String qiniu_host_video = "https://attach.guideapp.example/";
    // 验证码
    public static final String ver_code = host_test + "sms/sendGuideRegisterCode.do";
    // 找回密码的验证码
    public static final String ver_code_find = host_test + "sms/sendGuideFindPwdCode.do";
    // 获取国家列表
    public static final String country_list = host_test + "region/getRegionList.do";
    // 获取城市列表
    public static final String city_list = host_test + "publish/searchScenicCity.do";
    // 获取城市列表2
    public static final String city_list2 = host_test + "publish/searchScenicCityWhole.do";
    // 获取指南主页
    public static final String get_guidehome = host_test + "publish/getGuideHomePage.do";

    // 获取指南专业
    public static final String get_job = host_test + "guide/getProfession.do";
    // 获取指南语言
    public static final String get_language = host_test + "guide/getLanguage.do";
    // 获取全球城市数据
    public static final String get_all_city = host_test + "guide/getGlobalCity.do";
    // 获取全球城市数据
    public static final String get_all_city2 = host_test + "guide/getGlobalCityGroupByName.do";

    // 获取景区列表
    public static final String scenic_list = host_test + "publish/searchScenic.do";
    // 获取景区详情
    public static final String scenic_detail = host_test + "publish/getScenicDetail.do";

    // 发布路线
    public static final String save_route_detail = host_test + "publish/publishSelfRoute.do";

    // 注册
    public static final String register = host_test + "guide/register.do";
    // 登录
    public static final String login = host_test + "guidelogin/login.do";
    // 获取指南基本信息
    public static final String get_guide_detail = host_test + "guide/getGuideApplyInfo.do";
    // 申请成为指南
    public static final String apply_guide = host_test + "guide/applyAsGuide.do";
    // 获取指南申请审核状态
    public static final String get_guideapply_state = host_test + "guidereview/getReviewGuide.do";
    // 验证码找回登录密码
    public static final String find_login_pwd = host_test + "guide/findPassword.do";

    /**
     * 待审核指南
     */
    // 获取指南审核内容
    public static final String reviewd_guide_detail = host_test + "publish/getGuideDetail.do";

    /**
     * 已审核
     */
    // 获取指南基本资料
    public static final String guide_info = host_test + "guide/getGuideBaseInfo.do";
    // 获取指南服务项目
    public static final String get_store_service = host_test + "publish/getGuideItem.do";
    // 获取指南路线集合
    public static final String get_store_routes = host_test + "publish/getRouteList.do";
    // 获取路线详情
    public static final String get_routes_detail = host_test + "publish/getRouteDetail.do";
    /**
     * This is a full literal address rather than host_test plus a path, so changing host_test
     * leaves it untouched. Its relative path is the same as get_routes_detail's.
     */
    public static final String get_routes_detail2 = "http://192.168.0.117:8080/services/publish/getRouteDetail.do";
    // 获取店铺信息
    public static final String get_store_info = host_test + "publish/getGuideDecor.do";
    // 获取我的故事
    public static final String get_guide_stories = host_test + "publish/getGuideStory.do";
    /**
     * This has the same path as get_guide_stories, so both constants reach one endpoint. Editing
     * the path in one of them does not change the other.
     */
    public static final String query_mystories = host_test + "publish/getGuideStory.do";
    /**
     * This is the write endpoint paired with query_mystories. The two differ only in the action
     * name after the publish/ prefix.
     */
    public static final String publish_mystories = host_test + "publish/publishGuideStory.do";


    /**
     * 设置接单
     */
    // 接送机设置
    public static final String set_guide_info = host_test + "guide/modifyGuideInfo.do";
    // 获取订单列表
    public static final String get_guide_orders = host_test + "order/getOrderApplyListOfGuide.do";
    // 获取订单详情
    public static final String orders_detail = host_test + "order/getOrderApplyDetail.do";
    // 确认订单
    public static final String sure_orders = host_test + "order/confirmOrderOfGuide.do";
    // 金额修改申请
    public static final String change_fee = host_test + "order/modifyOrderAmount.do";
    // 修改退款金额
    public static final String change_refund_fee = host_test + "cancelOrder/modifyRefundAmount.do";
    // 退款
    public static final String sure_refund = host_test + "cancelOrder/confirmOrderOfGuide.do";
    // 修改密码
    public static final String pwd_find = host_test + "guide/findPassword.do";
    /**
     * pwd_find, just above, resolves to exactly the same endpoint as find_login_pwd. This constant
     * is the distinct guide/modifyPassword.do path.
     */
    public static final String pwd_change = host_test + "guide/modifyPassword.do";
    // 获取接送机 实时报价
    public static final String get_trueprice = host_test + "carRentPrice/getCarRentPrice.do";
    // ali_pay
    public static final String ali_pay = host_test + "alipay/mobileOrder.do";
    // 微信支付
    public static final String wx_pay = host_test + "wxpay/unifiedOrder.do";
    /**
     * 我的钱包
     */
    // 获取我的钱包信息
    public static final String get_balance = host_test + "accountCash/getAccountUserCash.do";
    // 获取账号绑定状态
    public static final String get_account_state = host_test + "accountCash/getAccountCashStatus.do";
    // 设置支付密码
    public static final String set_paypwd = host_test + "accountCash/resetPassword.do";
    // 更改支付密码
    public static final String change_cash_pwd = host_test + "accountCash/modifyPassword.do";
    // 获取我的流水
    public static final String transaction_list = host_test + "accountBill/getAccountBillDetailList.do";
    // 绑定支付宝
    public static final String bind_alipay = host_test + "accountBind/bindAlipay.do";
    // 绑定银联卡
    public static final String bind_bankcard = host_test + "accountBind/bindBank.do";
    // 获取绑定账号列表
    public static final String get_account_list = host_test + "accountBind/getAccountBindList.do";
    // 提现
    public static final String do_cash = host_test + "accountCash/withdraw.do";
    // 发送找回密码验证码
    public static final String find_cash_pwd_sendcode = host_test + "sms/sendFindPwdCodeOfCash.do";
    // 发送绑定卡验证码
    public static final String send_bindbankcard_verifycode = host_test + "sms/sendBindUnionCode.do";
    // 找回密码
    public static final String find_cash_pwd = host_test + "accountCash/findPassword.do";

    /**
     * 我的评价
     */
    // 获取评价列表
    public static final String get_comment_list = host_test + "comment/getUserComment.do";
    // 回复评价
    public static final String recovery_comment = host_test + "commentmanage/replyComment.do";

    /**
     * 我的店铺
     */
    // 获取我的路线列表
    public static final String query_route_list = host_test + "publish/getRouteBaseInfoList.do";
    // 获取路线详情
    public static final String query_route_detail = host_test + "publish/getRouteDetail.do";
    // 发布/更新路线
    public static final String save_shop_routelist = host_test + "disPublish/saveRoute.do";
    // 获取系统精选路线列表
    public static final String query_official_list = host_test + "publish/getRouteRecommendList.do";
    // 发布店铺
    public static final String query_shop_publish = host_test + "disPublish/publish.do";
    // 获取店铺路线详情
    public static final String get_routedetail = host_test + "publish/getRouteDetail.do";
    // 保存服务项目详情
    public static final String save_shop_servicecontent = host_test + "disPublish/saveItem.do";
    // 店铺路线排序
    public static final String save_shop_routesort = host_test + "disPublish/saveRouteSort.do";
    // 店铺路线删除
    public static final String del_shop_route = host_test + "disPublish/deleteRoute.do";
    // 发布店铺页面信息,全部替换原来的店铺内容
    public static final String publish_store_new = host_test + "publish/publishDecor.do";

    // 保存店铺封面，包导航
    public static final String save_shop_baseinfo = host_test + "disPublish/saveDecor.do";
    // 店铺编辑全部
    public static final String query_shop_editstate = host_test + "disPublish/decorModuleIsFulfilled.do";
    // 保存路线页面
    public static final String publish_store = host_test + "publish/publish.do";
    /**
     * Like get_routes_detail2, this is a full literal address with its own host rather than
     * host_test. It carries the same relative path as publish_store, and a change to host_test
     * does not reach it.
     */
    public static final String publish_store2 = "http://10.10.10.102:8080/services/publish/publish.do";
    // 获取token
    public static final String upload_token = host_test + "upload/uploadToken.do";
    // 获取统计分析
    public static final String query_shopdesc = host_test + "guideStatistic/getGuideDecorStatistic.do";
    // 获取服务质量
    public static final String query_shopscore = host_test + "guideStatistic/getGuideScoreStatistic.do";

    // 访客
    public static final String query_visitorlist = host_test + "guideStatistic/getGuideVisitorStatistic.do";

    // 个人欢迎语
    public static final String guide_get_greeting = host_test + "guidereception/getGuideReception.do";
    /**
     * Reading and saving the greeting use two different action names under the same
     * guidereception/ prefix. guide_get_greeting reads and this constant saves, so the two must be
     * changed together if the prefix moves.
     */
    public static final String guide_save_greeting = host_test + "guidereception/guideReception.do";

    // 获取通知 信息
    public static final String get_notifylist = host_test + "pushNotice/getGuideAppNoticeList.do";
    // 检测指南更新
    public static final String update_guide = host_test + "autoupdate/checkGuideAutoUpdate.do";
    // 自定义景区
    public static final String custom_scenic = host_test + "publish/pubScenic.do";
    // 推送不在线的消息
    public static final String send_to_server = host_test + "im/pushNotOnline.do";

    // 没读通知
    public static final String have_noreadnotify = host_test + "pushNotice/getUnreadNoticeCount.do";

    // h5
    // 使用指南
    public static final String h5_useguide = h5_host + "guide/guide.html";
    // 常见问题
    public static final String h5_normalproblem = h5_host + "location/problem.html";
}
