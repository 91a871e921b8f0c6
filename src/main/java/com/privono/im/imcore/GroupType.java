/*
 * String names for kinds of group change: creating or dissolving a group, adding or removing
 * members, and updating its name or announcement.
 */
package com.privono.im.imcore;

/**
 *
 * 任务消息系统类型
 */

public class GroupType {
    public static final String CREATE_GROUP = "CreateGroup";//建群
    public static final String ADD_MEMBER = "AddMember";
    public static final String DELETE_MEMBER = "DeleteMember";
    public static final String DISSOLVE_GROUP = "DissolveGroup";//解散群
    public static final String UPDATE_GROUP_NAME = "UpdateGroupName";//更新群名称
    public static final String Update_Group_Announce = "UpdateGroupAnnounce";//更新群公告
}
