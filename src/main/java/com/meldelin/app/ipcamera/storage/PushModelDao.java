package com.meldelin.app.ipcamera.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PUSH_MODEL". The key is alarm_id, the SQLite row id (column 7).
 */
public class PushModelDao extends AbstractDao<PushModel, Long> {

    public static final String TABLENAME = "PUSH_MODEL";

    /**
     * Properties of entity PushModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Title = new Property(0, String.class, "title", false, "TITLE");
        public final static Property Image_url = new Property(1, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Video_url = new Property(2, String.class, "video_url", false, "VIDEO_URL");
        public final static Property Dev_id = new Property(3, String.class, "dev_id", false, "DEV_ID");
        public final static Property Read = new Property(4, Boolean.class, "read", false, "READ");
        public final static Property Alarm_type = new Property(5, Integer.class, "alarm_type", false, "ALARM_TYPE");
        public final static Property Upload_status = new Property(6, Boolean.class, "upload_status", false, "UPLOAD_STATUS");
        public final static Property Alarm_id = new Property(7, Long.class, "alarm_id", true, "ALARM_ID");
        public final static Property Create_time = new Property(8, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property Record_id = new Property(9, String.class, "record_id", false, "RECORD_ID");
    }

    public PushModelDao(DaoConfig config) {
        super(config);
    }

    public PushModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'PUSH_MODEL' (" +
                "'TITLE' TEXT," + // 0: title
                "'IMAGE_URL' TEXT," + // 1: image_url
                "'VIDEO_URL' TEXT," + // 2: video_url
                "'DEV_ID' TEXT," + // 3: dev_id
                "'READ' INTEGER," + // 4: read
                "'ALARM_TYPE' INTEGER," + // 5: alarm_type
                "'UPLOAD_STATUS' INTEGER," + // 6: upload_status
                "'ALARM_ID' INTEGER PRIMARY KEY," + // 7: alarm_id
                "'CREATE_TIME' INTEGER," + // 8: create_time
                "'RECORD_ID' TEXT);"); // 9: record_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUSH_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PushModel entity) {
        stmt.clearBindings();

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(1, title);
        }

        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(2, image_url);
        }

        String video_url = entity.getVideo_url();
        if (video_url != null) {
            stmt.bindString(3, video_url);
        }

        String dev_id = entity.getDev_id();
        if (dev_id != null) {
            stmt.bindString(4, dev_id);
        }

        Boolean read = entity.getRead();
        if (read != null) {
            stmt.bindLong(5, read ? 1L : 0L);
        }

        Integer alarm_type = entity.getAlarm_type();
        if (alarm_type != null) {
            stmt.bindLong(6, alarm_type);
        }

        Boolean upload_status = entity.getUpload_status();
        if (upload_status != null) {
            stmt.bindLong(7, upload_status ? 1L : 0L);
        }

        Long alarm_id = entity.getAlarm_id();
        if (alarm_id != null) {
            stmt.bindLong(8, alarm_id);
        }

        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(9, create_time);
        }

        String record_id = entity.getRecord_id();
        if (record_id != null) {
            stmt.bindString(10, record_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7);
    }

    /** @inheritdoc */
    @Override
    public PushModel readEntity(Cursor cursor, int offset) {
        PushModel entity = new PushModel(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // title
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // image_url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // video_url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dev_id
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // read
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // alarm_type
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // upload_status
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // alarm_id
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // create_time
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // record_id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PushModel entity, int offset) {
        entity.setTitle(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setImage_url(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVideo_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDev_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRead(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setAlarm_type(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUpload_status(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setAlarm_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCreate_time(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setRecord_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PushModel entity, long rowId) {
        entity.setAlarm_id(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(PushModel entity) {
        if (entity != null) {
            return entity.getAlarm_id();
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
