/*
 * Builds each server endpoint URL as a compile-time string constant by joining BASE_URL, a
 * controller/action path and, on most entries, the TOKEN segment. Entries that end in a parameter
 * name followed by a slash, such as /userId/ or /taskId/, expect the caller to append the value
 * straight onto the string. SHARE_PERSON_HOME_URL, SHARE_TASK_DETAIL_URL and TASK_DETAIL_PAGE_URL
 * are built without TOKEN.
 */
package com.zalmenia.buytime_android.net;

/**
 * web请求参数
 */

public class HttpConstant {
    /**
     * Every other URL here begins with this base; it ends in a slash, so each path joined to it
     * starts without one, as in BASE_URL + Task/taskList.
     */
    public final static String BASE_URL = "https://service.example/api/";

    /**
     * TOKEN starts with a slash and ends without one, so it goes directly after an action name,
     * and the next segment, such as /userId/, supplies its own leading slash.
     */
    public final static String TOKEN = "/token/YOUR_API_TOKEN";
    /**
     * The caller appends the id; for user 42 the string is BASE_URL + Home/getLastTaskByUserId +
     * TOKEN + /userId/ + 42.
     */
    public final static String HOME_PERSON_TASK_URL = BASE_URL + "Home/getLastTaskByUserId" + TOKEN + "/userId/";// 获取发布人的最新一条任务
    public final static String HOME_BIG_TASK_TYPE_URL = BASE_URL + "Task/getBigTaskType" + TOKEN;//大任务类型
    /**
     * A type id is appended after the trailing /typeId/.
     */
    public final static String HOME_SMALL_TASK_TYPE_URL = BASE_URL + "Task/getSmallTaskType" + TOKEN + "/typeId/";//小任务类型
    public final static String HOME_TASK_TYPE_URL = BASE_URL + "Home/taskTypeList" + TOKEN; //获取任务分类
    /**
     * A tag value is appended after /tag/, as with USER_PAY_URL.
     */
    public final static String HOME_AD_LIST_URL = BASE_URL + "Home/getAdList" + TOKEN + "/tag/"; //首页广告列表
    public final static String HOME_PERSON_LIST_URL = BASE_URL + "Home/recommendPeople" + TOKEN; //首页人员列表
    /**
     * This has the same path as GET_PERSON_HOME_PAGE_URL except that it ends in /userId with no
     * trailing slash, so a caller adding an id must insert the slash itself.
     */
    public final static String PERSION_HOME_PAGE_URL = BASE_URL + "User/personalHomePageAndroid" + TOKEN + "/userId"; // 用户首页
    public final static String GET_PERSON_HOME_PAGE_URL = BASE_URL + "User/personalHomePageAndroid" + TOKEN + "/userId/"; //获取用户主页数据
    public final static String PERSON_CENTER_PAGE_URL = BASE_URL + "User/index" + TOKEN + "/userId/"; //用户个人中心首页数据
    public final static String PERSON_HOME_PAGE_URL = BASE_URL + "User/personalHomePage" + TOKEN + "/userId/"; //做为发布人时基本数据
    /**
     * There is no TOKEN here: the link is BASE_URL + User/personalHomePage/userId/ followed by the
     * id, unlike PERSON_HOME_PAGE_URL, which carries TOKEN.
     */
    public final static String SHARE_PERSON_HOME_URL = BASE_URL + "User/personalHomePage/userId/"; //提供分享的首页链接url
    public final static String USER_REGISTER_URL = BASE_URL + "User/regist" + TOKEN; // 用户注册
    public final static String USER_LOGIN_URL = BASE_URL + "User/login" + TOKEN; // 用户登录
    public final static String EIDT_PERSON_EXPERTISE_URL = BASE_URL + "User/editUserAreasOfExpertiseMulti" + TOKEN; //修改人员从业领域
    public final static String USER_INFO_UPDATE_URL = BASE_URL + "User/editorUserInfo" + TOKEN; // 用户人员信息更新
    /**
     * Home/getUserListByTaskTypeId takes no path parameter, while SUBMIT_RECOMMEND_USER_URL below
     * uses the Task controller and appends the type id after /taskTypeId/.
     */
    public final static String USERS_LIST_URL = BASE_URL + "Home/getUserListByTaskTypeId" + TOKEN; //根据任务类型获取达人列表
    public final static String SUBMIT_RECOMMEND_USER_URL = BASE_URL + "Task/getUserListByTaskTypeId" + TOKEN + "/taskTypeId/";//获取匹配达人列表
    public final static String REAL_NAME_AUTHENTICATION_URL = BASE_URL + "User/applyRealNameAuth" + TOKEN; //进行实名认证
    public final static String VERIFICATION_PHONE_NUMBER_URL = BASE_URL + "User/isRegistedOfPhone" + TOKEN; //验证号码是否注册
    public final static String RESET_PASSWORD_URL = BASE_URL + "User/resetPassword" + TOKEN; // 用户重置密码
    /**
     * The slash after appRecommend and the leading slash of TOKEN together put two slashes in a
     * row at this point of the URL.
     */
    public final static String APP_DOWN_URL = BASE_URL + "User/appRecommend/" + TOKEN; //app 下载
    public final static String BACK_MANAGED_DEPOSIT_URL = BASE_URL + "Task/TaskManagedPriceRefund" + TOKEN; //接单者托管退款
    public final static String IS_AGREE_BACK_MANAGED_DEPSOIT = BASE_URL + "Task/receiverAgreeRefundTaskManagedPrice" + TOKEN; //是否同意托管退款
    public final static String ADD_DEPOSIT_URL = BASE_URL + "User/addForegift" + TOKEN; //发布者添加托管或预算
    public final static String ACCEPT_TASK_URL = BASE_URL + "Task/receiverReceiveTask" + TOKEN; //接受任务请求接口
    /**
     * This holds the same string as SUBMIT_ACCEPTANCE_TASK_URL; both name
     * Task/receiverSubmitAcceptance.
     */
    public final static String GET_TASK_ACCEPTANCE_STATUS_URL = BASE_URL + "Task/receiverSubmitAcceptance" + TOKEN; // 获取验收状态
    public final static String PUBLISH_TASK_URL = BASE_URL + "Task/publishTask" + TOKEN; //发布任务接口
    public final static String GET_TASK_REQUEST_LIST_URL = BASE_URL + "User/receiveredTaskRequest" + TOKEN + "/userId/"; //获取任务请求列表任务
    /**
     * Only the status value is a path segment here, and it is appended after /status/.
     */
    public final static String GET_PERSON_TASK_URL = BASE_URL + "User/getTaskByStatus" + TOKEN + "/status/"; //按状态获取用户任务
    public final static String GET_USER_ACCOUNT_BALANCE_URL = BASE_URL + "Pay/getAccountBalance" + TOKEN + "/userId/"; //获取用户账户余额
    /**
     * Like SHARE_PERSON_HOME_URL, this is built without TOKEN; the task id is appended after
     * /taskId/.
     */
    public final static String SHARE_TASK_DETAIL_URL = BASE_URL + "Task/shareTaskDetail/taskId/"; //任务分享的连接地址
    public static final String GET_PERSONAL_EXPERTISE_URL = BASE_URL + "User/getUserAreasOfExpertise" + TOKEN; //获取个人从业领域
    /**
     * This uses Task/taskDetail without TOKEN, unlike SHARE_TASK_DETAIL_URL, which uses
     * Task/shareTaskDetail.
     */
    public static final String TASK_DETAIL_PAGE_URL = BASE_URL + "Task/taskDetail/taskId/"; //分享任务详细页的url
    /**
     * The keyword is appended as a path segment, so it should be URL-encoded first; otherwise a
     * space or slash in it would break the path.
     */
    public static final String APP_SREACH_TASK_LIST_URL = BASE_URL + "Home/search" + TOKEN + "/keyword/"; //APP搜索任务列表
    public static final String TASK_LIST_PAGE_URL = BASE_URL + "Task/taskList" + TOKEN; //任务列表接口
    public static final String PLATFORM_PAY_URL = BASE_URL + "User/balancePay" + TOKEN; //平台付款接口
    /**
     * The id of the task being accepted is appended after /taskId/.
     */
    public static final String PUBLISHER_ACCEPTANCE_URL = BASE_URL + "Task/publisherAcceptance" + TOKEN + "/taskId/"; //发布者验收接口
    public static final String GET_USER_DEFAULT_ADDRESS = BASE_URL + "Task/getDefaultAddress" + TOKEN + "/userId/"; //获取用户默认的地址
    public static final String USER_ADDRESS_LIST = BASE_URL + "User/addressList" + TOKEN; //获取用户地址列表
    public static final String USER_ADD_ADDRESS_URL = BASE_URL + "User/addAddress" + TOKEN; //用户添加地址接口
    public static final String EDIT_ADDRESS_URL = BASE_URL + "User/editAddress" + TOKEN; //用户编辑地址接口
    public static final String DELETE_ADDRESS_URL = BASE_URL + "User/deleteAddress" + TOKEN; //用户删除地址接口
    public static final String SELECT_DEFULT_ADDRESS_URL = BASE_URL + "User/selectDefaultAddress" + TOKEN;//用户选择默认地址
    public static final String SELECT_ONGOING_TASK_URL = BASE_URL + "User/queryManagedTask" + TOKEN; //查询托管任务的变化
    public final static String FINANICAL_MANAGEMENT_URL = BASE_URL + "Pay/getUserTradeDetail" + TOKEN;//查询用户的财务管理
    public static final String CHANGE_PERSON_PROFILE_URL = BASE_URL + "User/personHomePageEditProfile" + TOKEN; //个人主页编辑保存
    public static final String PERSONAL_HIRE_HIM = BASE_URL + "Task/personalPublisherHireReceiver" + TOKEN; //个人首页雇佣（托管预算）
    public final static String BIDPEOPLE_LIST_URL = BASE_URL + "Task/getOfferedReceiver" + TOKEN;
    public final static String UPLOAD_USER_ICON_URL = BASE_URL + "User/uploadImage" + TOKEN; //上传用户头像信息
    public final static String ADD_TEXT_TEMPLATE_URL = BASE_URL + "User/addUserTextTemplate" + TOKEN; //添加模版
    public final static String GET_USER_TEXT_TEMPLATE_URL = BASE_URL + "User/getUserTextTemplateList" + TOKEN; //获取所有模版
    public final static String EDITOR_TEXT_TEMPLATE_URL = BASE_URL + "User/editUserTextTemplate" + TOKEN; //编辑模版
    public final static String DELETE_TEXT_TEMPLATE_URL = BASE_URL + "User/deleteUserTextTemplate" + TOKEN; //删除模版
    /**
     * A tag value is appended after /tag/.
     */
    public static final String USER_PAY_URL = BASE_URL + "Pay/client_pay_ok" + TOKEN + "/tag/"; //用户支付
    public final static String UPDATE_PERSON_CENTER_BALANCE = BASE_URL + "User/updatePersonalhBalance" + TOKEN;//刷新
    public final static String GET_TRANSACTION_DETAIL_URL = BASE_URL + "Pay/getUserEachTradeDetail" + TOKEN;//获取交易详情
    public final static String GET_BID_DETAIL_URL = BASE_URL + "Task/queryReplyInfo" + TOKEN;
    public final static String RECEIVER_CANCEL_DEPOSIT_URL = BASE_URL + "Task/receiverCancelDeposit" + TOKEN;//接单者取消托管或预算
    public final static String RECEIVER_AGREE_HIRED_URL = BASE_URL + "Task/receiverAgreeHired" + TOKEN;//接单者同意发布者托管或预算
    /**
     * This is the same string as GET_TASK_ACCEPTANCE_STATUS_URL above.
     */
    public final static String SUBMIT_ACCEPTANCE_TASK_URL = BASE_URL + "Task/receiverSubmitAcceptance" + TOKEN;//提交任务验收
    public final static String REFUND_DEPOSIT_REQUEST_URL = BASE_URL + "Task/toRefundTips" + TOKEN;//提示客服，退款
    public final static String HIRE_HIM_URL = BASE_URL + "Task/publisherHireReceiver" + TOKEN;//托管或挂单
    public final static String APPLY_REFUND_FROM_BALANCE = BASE_URL + "User/applyRefundFromBalance" + TOKEN; //账户余额退款操作
    public final static String GET_BANKCARD_LIST_URL = BASE_URL + "User/getBankCardAccordingUsreId" + TOKEN;//获取银行卡列表
    public final static String DELETE_BANK_CARD_URL = BASE_URL + "User/deleteBankcardOflogic" + TOKEN; //删除银行卡
    public final static String ADD_BANK_CARD_INFO_URL = BASE_URL + "User/applyBankcardAuth" + TOKEN;//添加银行卡并认证
    public final static String USER_ASSESS_URL = BASE_URL + "User/publisherToReceiverEvaluation" + TOKEN;//用户评价
    public final static String USER_UPDATE_PASSWORD_URL = BASE_URL + "User/updatePassword" + TOKEN; //修改密码
    public final static String USER_TASK_ASSESS_URL = BASE_URL + "User/getCommentList" + TOKEN; //获取用户评论列表
    public final static String UPDATE_TASK_CONTENT_URL = BASE_URL + "Task/updateTask" + TOKEN; //更新任务的相关内容
    public final static String FEED_BACK_REQUEST_URL = BASE_URL + "User/feedBack" + TOKEN; //意见反馈


    /**
     * The success value that CommonHttp.isDataValid checks.
     */
    public final static int HTTP_RESPONSE_CODE = 200;
}
