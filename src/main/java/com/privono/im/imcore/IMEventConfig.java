/*
 * Static int codes for the socket protocol. They cover packet head values for login, chat message,
 * task group, user action, message ack and server push, and the packet kinds request, response and
 * other. They also cover result and error codes. Most negative codes have comments naming server,
 * token or parameter failures, while the 10000x values name local conditions such as a send
 * timeout or no login.
 */
package com.privono.im.imcore;

public class IMEventConfig {
    public static int PacketHeadLogin = 0x02;
    public static int PacketHeadImMessage = 0x03;
    public static int PacketHeadTaskGroup = 0x04;
    public static int PacketHeadUserAction = 0x05;
    public static int PacketHeadMsgAckAction = 0x06;
    public static int PacketHeadServicePushAction = 0x07;

    /**
     * MessageActionEvent is 8, outside the 0x02 to 0x07 run of packet heads above.
     */
    public static int MessageActionEvent = 8;

    //包类型
    //请求
    public static int RequestType = 0x01;
    //响应
    public static int ResponseType = 0x02;
    //第三类 包括断开事件 或者 piper 事件

    public static int OtherType = 3;

    //服务器未启动
    public static int FS_FW_OTHER_ERROR = -10000;
    //服务器接收数据异常
    public static int FS_FWQ_RECEIVE_FAILED = -2001;

    public static int FS_RESPONE_SUCCESS = 0;

    public static int FS_RESPONE_TOKEN_INVALID = -2;

    public static int FS_RESPONE_FWQ_ERROR = -1;

    public static int FS_LOGIN_SUCCESS = 2000;

    public static int FS_KICKED_OUT = -1003;

    public static int FS_TOKEN_INVALID = -1001;

    // 参数为空
    public static int FS_PARAM_IS_EMPTY = -1004;

    public static int FS_ERRORCODE_UNKNOWN = -100;

    // API接口服务器未启动
    public static int FS_CUSTOMER_COMMUNICATION_CLOSED = -2006;

    // websocket未连接(登录)
    public static int FS_NET_CHANNEL_INVALID = 100005;

    // 信息发送超时
    public static int FS_NET_TIME_OUT = 100006;

    // 当前用户未登录
    public static int FS_NOT_LOGIN = 100007;

    // 发送信息参数格式错误
    public static int FS_PARAM_STYLE_INVALID = 100008;

    // 服务器响应数据格式错误
    public static int FS_RESPONE_DATA_FORMAT_ERROR = 100004;

    //回调服务器错误
    public static int FS_FWQ_ADD_GROUP_FAILED = -3001;
}
