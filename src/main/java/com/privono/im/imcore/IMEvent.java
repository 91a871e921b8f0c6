/*
 * Static string names of the events used by the IM layer, grouped by purpose. They cover messages,
 * groups, login, heartbeat, push, push settings, socket disconnect, task groups, user actions and
 * chat-group operations, plus photo, photo-count and voice events. The fields are not final, so
 * any code can reassign them. Senders and listeners match only while they read the same current
 * value.
 */
package com.privono.im.imcore;

//路由名字
public class IMEvent {

    public static String MESSAGE_EVENT = "MessageEvent";

    public static String GROUP_EVENT = "GroupEvent";

    public static String IM_EVENT_EMITTER = "IMEventEmitter";

    public static String LOGIN_ENVENT = "LoginEvent";

    public static String HEARTBEAT_ENVENT = "HeartBeatEvent";

    //收到推送通知事件
    public static String PUSH_EVENT = "PushEvent";

    //设置app推送状态
    public static String ACCEPT_APP_PUSH_EVENT = "AcceptAppPushEvent";

    //设置app聊天，任务通知声音
    public static String ACCEPT_MESSAGE_TOAST_EVENT = "AcceptMessageToastEvent";

    //socket断开连接
    public static String SOCKET_DISCONNECT_EVENT = "SocketDisconnectEvent";

    //任务组事件
    public static String TASK_GROUP_EVENT = "TaskGroupEvent";

    //用户动作类
    public static String USER_ACTION_EVENT = "UserActionEvent";

    //任务消息送达事件
    public static String Message_Action_Event = "MessageActionEvent";

    //聊天群创建事件
    public static String CREATE_GROUP_EVENT = "CreateGroupEvent";
    /**
     * Like CREATE_GROUP_EVENT, each of these values is the field name in camel case ending in
     * Event, except MESSAGE_HIS.
     */
    public static String UPDATE_GROUP_NAME_EVENT = "UpdateGroupNameEvent";
    public static String GET_GROUP_LIST_EVENT = "GetGroupListEvent";
    public static String DELETE_GROUP_EVENT = "DeleteGroupEvent";
    public static String GET_GROUP_MEMBERS_BY_GROUP_ID_EVENT = "GetGroupMembersByGroupIdEvent";
    public static String ADD_GROUP_MEMBERS_EVENT = "AddGroupMembersEvent";
    public static String DELETE_GROUP_MEMBERS_EVENT = "DeleteGroupMembersEvent";
    public static String MESSAGE_HIS = "MESSAGE_HIS";

    //拍照获取图片路径事件
    public static String TAKE_PHOTO_RESULT_EVENT = "ImTakePhotoResultEvent";

    //获取图片张数事件
    public static String TAKE_PHOTO_NUM_EVENT = "ImPhotoNumEvent";

    //语音事件
    public static String VOICE_EVENT = "ImVoiceEvent";
}
