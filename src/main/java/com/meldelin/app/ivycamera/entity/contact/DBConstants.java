/*
 * Collects SQLite table and column names for the local contact, chat, group, family, share,
 * comment and like data as string constants. Column names are not bound to a table in this code,
 * so any schema can use any of them, and several tables here have no column constants of their
 * own.
 */
package com.meldelin.app.ivycamera.entity.contact;

/**
 * 本地联系人数据库相关类
 */
public final class DBConstants {

	/**
	 * Private so the class only serves as a constant holder and cannot be instantiated.
	 */
	private DBConstants() {
	}

	// 表的主键
	public static final String TABLE_ID = "t_id";

	// 联系人表===============================================
	public static final String TABLE_CONTACT = "TABLE_CONTACT";// 保存联系人表

	/**
	 * Contact table columns; each one lines up with a field of ContactsInfo.
	 */
	public static final String COLUMN_NAME_FAMILY_ID = "family_id";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_NICK_NAME = "nick_name";
	public static final String COLUMN_NAME_PHOTO_URL = "photo_url";
	public static final String COLUMN_NAME_LOCATION = "location";
	public static final String COLUMN_NAME_SIGNATURE = "signature";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_MARK_NAME = "mark_name";
	public static final String COLUMN_NAME_GENDER = "gender";

	/** JSON字符串用来存放需要备份的字段 */
	public static final String COLUMN_NAME_DEVICE_INFO = "device_info";

	// 聊天记录表================================================
	public static final String TABLE_CHAT_RECORD = "TABLE_CHAT_RECORD";// 聊天记录
	/**
	 * Chat record columns, covering the sender and receiver with their types, the message and its
	 * dates.
	 */
	public static final String COLUMN_NAME_SENDER_ID = "sender_id";
	public static final String COLUMN_NAME_SENDER_TYPE = "sender_type";
	public static final String COLUMN_NAME_MSG_ID = "msg_id";// 消息id
	public static final String COLUMN_NAME_RECEIVER_ID = "receiver_id";
	public static final String COLUMN_NAME_RECEIVER_TYPE = "receiver_type";
	public static final String COLUMN_NAME_MSG_TYPE = "msg_type";
	public static final String COLUMN_NAME_MSG = "msg";
	public static final String COLUMN_NAME_SEND_DATE = "send_date";
	public static final String COLUMN_NAME_RECEIVE_DATE = "receive_date";
	public static final String COLUMN_NAME_MSG_DESCRIPTION = "msg_description";
	public static final String COLUMN_NAME_STATE = "state";// 消息状态 0-未接收 1-已接收
															// 2-发送中 3-发送成功
															// 4-发送失败

	// 聊天群组表
	public static final String TABLE_CHAT_GROUP = "TABLE_CHAT_GROUP";// 聊天群组
	/**
	 * Group columns store each member together with the group.
	 */
	public static final String COLUMN_NAME_GROUP_ID = "group_id";
	public static final String COLUMN_NAME_GROUP_NAME = "group_name";
	public static final String COLUMN_NAME_MEMBER_ID = "member_id";
	public static final String COLUMN_NAME_MEMBER_NICKNAME = "member_nickname";

	// 聊天消息表
	public static final String TABLE_CHAT_MSG = "TABLE_CHAT_MSG";// 聊天消息列表
	/**
	 * Column for the chat message list.
	 */
	public static final String COLUMN_NAME_MSG_NUM = "msg_num";// 未读消息数量

	// 家庭信息协议
	public static final String TABLE_FAMILY = "TABLE_FAMILY";
	/**
	 * Family table columns.
	 */
	public static final String COLUMN_NAME_FAMILY_NAME = "family_name";
	public static final String COLUMN_NAME_CREATER_ID = "creater_id";

	// 家庭分享给好友的设备
	public static final String TABLE_SHARE_FAMILY = "TABLE_SHARE_FAMILY";

	// 分享的数据表
	public static final String TABLE_SHARE = "TABLE_SHARE";
	/**
	 * Share table columns; the image list is stored as a single JSON text value.
	 */
	public static final String COLUMN_NAME_POST_ID = "post_id";
	public static final String COLUMN_NAME_TXT = "txt";
	public static final String COLUMN_NAME_IMAGE_LIST = "image_list";// json
																		// array
	public static final String COLUMN_NAME_THUMBNAIL_URL = "thumbnail_url";
	public static final String COLUMN_NAME_DATE = "date";

	// 评论数据表
	public static final String TABLE_COMMENT = "TABLE_COMMENT";
	/**
	 * Comment table columns.
	 */
	public static final String COLUMN_NAME_COMMENT = "comment";
	public static final String COLUMN_NAME_COMMENT_ID = "comment_id";

	// 点赞数据表
	public static final String TABLE_LOVE = "TABLE_LOVE";

}
