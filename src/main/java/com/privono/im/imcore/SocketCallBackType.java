/*
 * Integer codes for socket callback kinds, numbered consecutively from 10000 through 10003.
 */
package com.privono.im.imcore;

public class SocketCallBackType {

    public static final int LoginSucess_CallBack = 10000;//监听登陆选择回调
    public static final int MessageChatRemindSwitch = 10001;//对话免打扰设置
    public static final int KICKED = 10002;
    public static int ACCEPT_APP_PUSH_MSG = 10003;
}
