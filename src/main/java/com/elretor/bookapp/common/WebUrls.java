package com.elretor.bookapp.common;

/**静态url，必须的
 */
public class WebUrls {

    /*拼接所有url*/
    public static final String WebHost = System.getProperty("bookapp.host", "http://www.bookhost.example");
    /* 首页 */
    public static final String Home_Url = WebHost + "/category/category/list/cid/304/version/n";
    /*隐藏页*/
    public static final String Hiddle_Url = WebHost + "/category/category/list/cid/305";
    /* 用户注册协议 */
    public static final String AGREEMENT = WebHost + "/user/user/registerdeal/id/1";
    /* 我的收藏 */
    public static final String COLLECTION = WebHost + "/user/articlescollection/articleslist";
    /* 用户反馈 */
    public static final String FEEK_BACK = WebHost + "/message/message/index/id/289";
    /* 我的订单 */
    public static final String MY_ORDER = WebHost + "/user/user/order";
    /* 推广赢取点数 */
    public static final String EXTENSION = WebHost + "/user/user/index";
    /* 帮助 */
    public static final String HELP = WebHost + "/category/category/list/cid/308";
    /* 音乐列表 */
    public static final String MUSIC_LIST = WebHost + "/reader/book";
    /* 搜书*/
    public static final String SEARCH = WebHost + "/search/search/index/keywords/";
    /*会员购买*/
    public static final String PAY = WebHost + "/user/user/buyvip";
    /* 听课You修轻课程 */
    public static final String YX_KECHENG = WebHost + "/category/Category/index/cid/325";
    /* 听课 */
    public static final String TINGKE = WebHost + "/category/Category/index/cid/311";
    /* 用户登陆 */
    public static final String ANDROID_LOGIN = WebHost + "/user/user/login";
    /*会员购买*/
    public static final String ACTION_BUY_VIP = WebHost + "/user/user/buyvip";

    //APP接口地址
    /*用户登录*/
    public static final String login = WebHost + "/api/api/login";
    /*检测是否需要更新*/
    public static final String auto=WebHost+"/api/api/auto";
    /*下载*/
    public static final String checkDownLoad=WebHost+"/api/api/download";
    /*添加下载次数*/
    public static final String addDownLoad=WebHost+"/api/api/downloadadd";
    /*获取手机验证码*/
    public static final String getCode=WebHost+"/api/api/mobile";
    /*用户注册*/
    public static final String register=WebHost+"/api/api/reg";
    /*用户退出*/
    public static final String logout =WebHost+"/api/api/loginout";
    /*修改密码*/
    public static final String modify=WebHost+"/api/api/password";
    /*忘记密码*/
    public static final String forget=WebHost+"/api/api/getpass";
    /*修改昵称*/
    public static final String modifyNick=WebHost+"/api/api/nick";
    /*用户信息*/
    public static final String userInfo=WebHost+"/api/api/userinfo";
    /*修改用户头像*/
    public static final String modifyPhoto=WebHost+"/api/api/upload";
    /*获取微信订单*/
    public static final String getWeixinOrder=WebHost+"/api/api/wxorder";
    /*校验订单结果*/
    public static final String checkWeixinOrder=WebHost+"/api/api/orderres";
    /*广播跳转地址*/
    public static final String ACTION_WAIZHAN="action/waizhan";
    /*广播跳转外站视频*/
    public static final String ACTION_VIDEO ="action/video";
    /*广播跳转外站视频tag*/
    public static final String ACTION_VIDEO2 ="tag/yes";

    /*版权分享*/
    public static final String ACTION_SHARE="act/share";
    /*绑定手机*/
    public static final String bindPhone=WebHost+"/api/api/bind";
    /*授权登录*/
    public static final String otherLogin=WebHost+"/api/api/otherlogin";

}
