/*
 * Int action codes 10000 to 10007 name actions such as logout, being kicked, group queries and
 * history queries; the fields are static but not final.
 */
package com.privono.im.imcore;

/**
 * 本地事件通知 IMClient 发送操作命令
 */
public class UserActionType {
    // 请求服务器推离线消息
    public static int REQUEST_OFFLINE_DATA = 10000;
    public static int LOGOUT = 10001;
    // 收到服务器通知被踢
    public static int KICKED = 10002;
    public static int ACCEPT_APP_PUSH_MSG = 10003;

    // 获取群组成员
    public static int GET_GROUP_MEMBERS_BY_GROUP_ID = 10004;

    public static int GET_GROUP_LIST = 10005;
    //app提醒标志发生改变
    public static int Chat_Remind_Switch = 10006;
    //查询历史消息
    public static int GET_HISTORY_MESSAGE = 10007;
}
