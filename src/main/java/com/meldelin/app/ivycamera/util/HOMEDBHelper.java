/*
 * Defines the per-account SQLite schema for families, contacts, shared posts, likes, comments and
 * chat data. The constructor picks a database file named after the account. SQLiteOpenHelper calls
 * onCreate once, the first time that file is opened. onCreate builds each table in turn with a
 * StringBuilder, logs the statement and executes it. Tables link only by matching values in
 * columns such as family_id, post_id, group_id and msg_id; the one declared foreign key ties
 * contacts to families.
 */
package com.meldelin.app.ivycamera.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldelin.creative.library.util.LogUtil;

public class HOMEDBHelper extends SQLiteOpenHelper
{
    private static final String TAG = HOMEDBHelper.class.getSimpleName();
    
    /**
     * The constructor always prefixes this with the account, so no database file has exactly this
     * name.
     */
    public static final String DB_NAME = "home.db";
    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on files created at a
     * lower version.
     */
    public static final int DB_VERSION = 1;
    
	public HOMEDBHelper(Context context, String account)
	{
		// Each account gets its own file: account "u1" opens "u1_home.db". A null account yields
		// "null_home.db", because string concatenation turns null into "null".
		super(context, account + "_" + DB_NAME, null, DB_VERSION);
	}

	/**
	 * SQLiteOpenHelper runs this inside the transaction it opens for creation. If any execSQL
	 * throws, every table made so far is rolled back and the version is not recorded, so creation
	 * is tried again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		LogUtil.d(TAG, "onCreate");
		// family_id is the text primary key, so there is one row per family.
		StringBuilder familyBuilder = new StringBuilder();
		familyBuilder.append("create table ");
		familyBuilder.append("TABLE_FAMILY").append(" (");
		familyBuilder.append("family_id").append(" text primary key,");
		familyBuilder.append("family_name").append(" text,");
		familyBuilder.append("creater_id").append(" text,");
		familyBuilder.append("location").append(" text,");
		familyBuilder.append("photo_url").append(" text");
		familyBuilder.append(");");
		String familySql = familyBuilder.toString();
		LogUtil.d(TAG, familySql);
		db.execSQL(familySql);
		
		// Keyed on (family_id, id), so the same contact id can appear once in each family.
		StringBuilder contactBuilder = new StringBuilder();
		contactBuilder.append("create table ");
		contactBuilder.append("TABLE_CONTACT").append(" (");
		contactBuilder.append("id").append(" text,");
		contactBuilder.append("family_id").append(" text,");
		contactBuilder.append("nick_name").append(" text, ");
		contactBuilder.append("mark_name").append(" text,");
		contactBuilder.append("signature").append(" text,");
		contactBuilder.append("location").append(" text, ");
		contactBuilder.append("photo_url").append(" text,");
		contactBuilder.append("gender").append(" integer,");
		contactBuilder.append("type").append(" integer,");
		contactBuilder.append("device_info").append(" text,");
		contactBuilder.append(" primary key ").append("(");
		contactBuilder.append("family_id").append(",");
		contactBuilder.append("id").append(")");
		// Deleting or changing a family_id in TABLE_FAMILY deletes or updates its contacts, but
		// only on connections where SQLite foreign-key enforcement is switched on.
		contactBuilder.append(" foreign key(");
		contactBuilder.append("family_id").append(") references ");
		contactBuilder.append("TABLE_FAMILY").append("(");
		contactBuilder.append("family_id").append(")");
		contactBuilder.append("  on delete cascade on update cascade");
		contactBuilder.append(");");
		String contactSql = contactBuilder.toString();
		LogUtil.d(TAG, contactSql);
		db.execSQL(contactSql);
		
		// post_id is declared integer primary key, which SQLite treats as the rowid, so an insert
		// that leaves it out gets the next free number.
		StringBuilder shareBuilder = new StringBuilder();
		shareBuilder.append("create table ");
		shareBuilder.append("TABLE_SHARE").append(" (");
		shareBuilder.append("post_id").append(" integer primary key,");
		shareBuilder.append("id").append(" text,");
		shareBuilder.append("type").append(" integer,");
		shareBuilder.append("nick_name").append(" text, ");
		shareBuilder.append("mark_name").append(" text,");
		shareBuilder.append("photo_url").append(" text,");
		shareBuilder.append("txt").append(" text,");
		shareBuilder.append("image_list").append(" text,");
		shareBuilder.append("date").append(" text");
		shareBuilder.append(");");
		String shareSql = shareBuilder.toString();
		LogUtil.d(TAG, shareSql);
		db.execSQL(shareSql);
		
		// No key is declared, so the same post_id and id pair can be stored more than once.
		StringBuilder loveBuilder = new StringBuilder();
		loveBuilder.append("create table ");
		loveBuilder.append("TABLE_LOVE").append(" (");
		loveBuilder.append("post_id").append(" integer,");
		loveBuilder.append("id").append(" text,");
		loveBuilder.append("type").append(" integer,");
		loveBuilder.append("nick_name").append(" text, ");
		loveBuilder.append("mark_name").append(" text,");
		loveBuilder.append("photo_url").append(" text");
		loveBuilder.append(");");
		String loveSql = loveBuilder.toString();
		LogUtil.d(TAG, loveSql);
		db.execSQL(loveSql);
		
		// comment_id is likewise a rowid alias; post_id ties a comment to a TABLE_SHARE row by
		// value only.
		StringBuilder commentBuilder = new StringBuilder();
		commentBuilder.append("create table ");
		commentBuilder.append("TABLE_COMMENT").append(" (");
		commentBuilder.append("comment_id").append(" integer primary key,");
		commentBuilder.append("post_id").append(" integer,");
		commentBuilder.append("id").append(" text,");
		commentBuilder.append("type").append(" integer,");
		commentBuilder.append("nick_name").append(" text, ");
		commentBuilder.append("mark_name").append(" text,");
		commentBuilder.append("photo_url").append(" text,");
		commentBuilder.append("comment").append(" text,");
		commentBuilder.append("date").append(" text");
		commentBuilder.append(");");
		String commentSql = commentBuilder.toString();
		LogUtil.d(TAG, commentSql);
		db.execSQL(commentSql);
		
		// A plain pairing of post_id and family_id with no key, so one post can map to several
		// families and duplicate pairs are not rejected.
		StringBuilder shareFamilyBuilder = new StringBuilder();
		shareFamilyBuilder.append("create table ");
		shareFamilyBuilder.append("TABLE_SHARE_FAMILY").append(" (");
		shareFamilyBuilder.append("post_id").append(" integer,");
		shareFamilyBuilder.append("family_id").append(" text");
		shareFamilyBuilder.append(");");
		String shareFamilySql = shareFamilyBuilder.toString();
		LogUtil.d(TAG, shareFamilySql);
		db.execSQL(shareFamilySql);
		
		// msg_id is the text key; the send and receive dates are stored as integers, not text.
		StringBuilder chatMsgBuilder = new StringBuilder();
		chatMsgBuilder.append("create table ");
		chatMsgBuilder.append("TABLE_CHAT_MSG").append(" (");
		chatMsgBuilder.append("msg_id").append(" text primary key,");
		chatMsgBuilder.append("msg").append(" text,");
		chatMsgBuilder.append("msg_type").append(" text,");
		chatMsgBuilder.append("msg_description").append(" text,");
		chatMsgBuilder.append("thumbnail_url").append(" text,");
		chatMsgBuilder.append("sender_id").append(" text,");
		chatMsgBuilder.append("sender_type").append(" integer,");
		chatMsgBuilder.append("receiver_id").append(" text,");
		chatMsgBuilder.append("receiver_type").append(" integer,");
		chatMsgBuilder.append("group_id").append(" text,");
		chatMsgBuilder.append("send_date").append(" integer,");
		chatMsgBuilder.append("receive_date").append(" integer,");
		chatMsgBuilder.append("state").append(" integer");
		chatMsgBuilder.append(");");
		String charMsgSql = chatMsgBuilder.toString();
		LogUtil.d(TAG, charMsgSql);
		db.execSQL(charMsgSql);
		
		// Keyed on (group_id, member_id), so a group has one row per member, with group_name
		// repeated on each row.
		StringBuilder chatGroupBuilder = new StringBuilder();
		chatGroupBuilder.append("create table ");
		chatGroupBuilder.append("TABLE_CHAT_GROUP").append(" (");
		chatGroupBuilder.append("group_id").append(" text,");
		chatGroupBuilder.append("group_name").append(" text,");
		chatGroupBuilder.append("member_id").append(" text,");
		chatGroupBuilder.append("nick_name").append(" text, ");
		chatGroupBuilder.append("mark_name").append(" text,");
		chatGroupBuilder.append("signature").append(" text,");
		chatGroupBuilder.append("location").append(" text, ");
		chatGroupBuilder.append("photo_url").append(" text,");
		chatGroupBuilder.append("gender").append(" integer,");
		chatGroupBuilder.append("type").append(" integer,");
		chatGroupBuilder.append(" primary key ").append("(");
		chatGroupBuilder.append("group_id").append(",");
		chatGroupBuilder.append("member_id").append(")");
		chatGroupBuilder.append(");");
		String chatGroupSql = chatGroupBuilder.toString();
		LogUtil.d(TAG, chatGroupSql);
		db.execSQL(chatGroupSql);
		
		
		// contact_id is the key, so the table holds at most one row per contact, with msg_id,
		// msg_num and date stored beside it.
		StringBuilder chatRecordBuilder = new StringBuilder();
		chatRecordBuilder.append("create table ");
		chatRecordBuilder.append("TABLE_CHAT_RECORD").append(" (");
		chatRecordBuilder.append("contact_id").append(" text primary key ,");
		chatRecordBuilder.append("msg_id").append(" text,");
		chatRecordBuilder.append("msg_num").append(" integer,");
		chatRecordBuilder.append("date").append(" integer");
		chatRecordBuilder.append(");");
		String chatRecordSql = chatRecordBuilder.toString();
		LogUtil.d(TAG, chatRecordSql);
		db.execSQL(chatRecordSql);
	}

	/**
	 * Empty: raising DB_VERSION leaves existing tables as they are, and onCreate is not run again
	 * for an existing file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}
}
