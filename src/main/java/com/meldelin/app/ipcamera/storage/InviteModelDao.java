package com.meldelin.app.ipcamera.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "INVITE_MODEL". Invites are keyed by dev_id, as the caller that stores them says.
 */
public class InviteModelDao extends AbstractDao<InviteModel, String> {

    public static final String TABLENAME = "INVITE_MODEL";

    /**
     * Properties of entity InviteModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Dev_id = new Property(0, String.class, "dev_id", true, "DEV_ID");
        public final static Property Invite_id = new Property(1, Long.class, "invite_id", false, "INVITE_ID");
        public final static Property Create_time = new Property(2, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        public final static Property Guest_head = new Property(4, String.class, "guest_head", false, "GUEST_HEAD");
        public final static Property Guest_name = new Property(5, String.class, "guest_name", false, "GUEST_NAME");
        public final static Property Guest_mobile = new Property(6, String.class, "guest_mobile", false, "GUEST_MOBILE");
        public final static Property Host_head = new Property(7, String.class, "host_head", false, "HOST_HEAD");
        public final static Property Host_name = new Property(8, String.class, "host_name", false, "HOST_NAME");
        public final static Property Host_mobile = new Property(9, String.class, "host_mobile", false, "HOST_MOBILE");
        public final static Property Mobile = new Property(10, String.class, "mobile", false, "MOBILE");
        public final static Property Email = new Property(11, String.class, "email", false, "EMAIL");
    }

    public InviteModelDao(DaoConfig config) {
        super(config);
    }

    public InviteModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'INVITE_MODEL' (" +
                "'DEV_ID' TEXT PRIMARY KEY NOT NULL," + // 0: dev_id
                "'INVITE_ID' INTEGER," + // 1: invite_id
                "'CREATE_TIME' INTEGER," + // 2: create_time
                "'STATUS' TEXT," + // 3: status
                "'GUEST_HEAD' TEXT," + // 4: guest_head
                "'GUEST_NAME' TEXT," + // 5: guest_name
                "'GUEST_MOBILE' TEXT," + // 6: guest_mobile
                "'HOST_HEAD' TEXT," + // 7: host_head
                "'HOST_NAME' TEXT," + // 8: host_name
                "'HOST_MOBILE' TEXT," + // 9: host_mobile
                "'MOBILE' TEXT," + // 10: mobile
                "'EMAIL' TEXT);"); // 11: email
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'INVITE_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, InviteModel entity) {
        stmt.clearBindings();

        String dev_id = entity.getDev_id();
        if (dev_id != null) {
            stmt.bindString(1, dev_id);
        }

        Long invite_id = entity.getInvite_id();
        if (invite_id != null) {
            stmt.bindLong(2, invite_id);
        }

        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(3, create_time);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }

        String guest_head = entity.getGuest_head();
        if (guest_head != null) {
            stmt.bindString(5, guest_head);
        }

        String guest_name = entity.getGuest_name();
        if (guest_name != null) {
            stmt.bindString(6, guest_name);
        }

        String guest_mobile = entity.getGuest_mobile();
        if (guest_mobile != null) {
            stmt.bindString(7, guest_mobile);
        }

        String host_head = entity.getHost_head();
        if (host_head != null) {
            stmt.bindString(8, host_head);
        }

        String host_name = entity.getHost_name();
        if (host_name != null) {
            stmt.bindString(9, host_name);
        }

        String host_mobile = entity.getHost_mobile();
        if (host_mobile != null) {
            stmt.bindString(10, host_mobile);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(11, mobile);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(12, email);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public InviteModel readEntity(Cursor cursor, int offset) {
        InviteModel entity = new InviteModel(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // dev_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // invite_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // create_time
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // guest_head
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // guest_name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // guest_mobile
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // host_head
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // host_name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // host_mobile
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mobile
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // email
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InviteModel entity, int offset) {
        entity.setDev_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setInvite_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreate_time(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGuest_head(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGuest_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGuest_mobile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHost_head(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHost_name(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHost_mobile(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMobile(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEmail(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(InviteModel entity, long rowId) {
        return entity.getDev_id();
    }

    /** @inheritdoc */
    @Override
    public String getKey(InviteModel entity) {
        if (entity != null) {
            return entity.getDev_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
