package com.meldelin.app.ipcamera.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DEVICE_MODEL".
 */
public class DeviceModelDao extends AbstractDao<DeviceModel, String> {

    public static final String TABLENAME = "DEVICE_MODEL";

    /**
     * Properties of entity DeviceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Dev_id = new Property(0, String.class, "dev_id", true, "DEV_ID");
        public final static Property Latitude = new Property(1, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, String.class, "longitude", false, "LONGITUDE");
        public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
        public final static Property Dev_type = new Property(4, String.class, "dev_type", false, "DEV_TYPE");
        public final static Property Icon = new Property(5, String.class, "icon", false, "ICON");
        public final static Property Alias = new Property(6, String.class, "alias", false, "ALIAS");
        public final static Property Last_login = new Property(7, String.class, "last_login", false, "LAST_LOGIN");
        public final static Property First_login = new Property(8, String.class, "first_login", false, "FIRST_LOGIN");
        public final static Property Mac = new Property(9, String.class, "mac", false, "MAC");
        public final static Property Software_ver_id = new Property(10, String.class, "software_ver_id", false, "SOFTWARE_VER_ID");
        public final static Property Is_online = new Property(11, Boolean.class, "is_online", false, "IS_ONLINE");
        public final static Property Role_level = new Property(12, Integer.class, "role_level", false, "ROLE_LEVEL");
        public final static Property Share_num = new Property(13, Integer.class, "share_num", false, "SHARE_NUM");
        public final static Property Soft_version = new Property(14, String.class, "soft_version", false, "SOFT_VERSION");
    }

    public DeviceModelDao(DaoConfig config) {
        super(config);
    }

    public DeviceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'DEVICE_MODEL' (" +
                "'DEV_ID' TEXT PRIMARY KEY NOT NULL," + // 0: dev_id
                "'LATITUDE' TEXT," + // 1: latitude
                "'LONGITUDE' TEXT," + // 2: longitude
                "'UID' TEXT," + // 3: uid
                "'DEV_TYPE' TEXT," + // 4: dev_type
                "'ICON' TEXT," + // 5: icon
                "'ALIAS' TEXT," + // 6: alias
                "'LAST_LOGIN' TEXT," + // 7: last_login
                "'FIRST_LOGIN' TEXT," + // 8: first_login
                "'MAC' TEXT," + // 9: mac
                "'SOFTWARE_VER_ID' TEXT," + // 10: software_ver_id
                "'IS_ONLINE' INTEGER," + // 11: is_online
                "'ROLE_LEVEL' INTEGER," + // 12: role_level
                "'SHARE_NUM' INTEGER," + // 13: share_num
                "'SOFT_VERSION' TEXT);"); // 14: soft_version
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEVICE_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DeviceModel entity) {
        stmt.clearBindings();

        String dev_id = entity.getDev_id();
        if (dev_id != null) {
            stmt.bindString(1, dev_id);
        }

        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(2, latitude);
        }

        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(3, longitude);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }

        String dev_type = entity.getDev_type();
        if (dev_type != null) {
            stmt.bindString(5, dev_type);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(6, icon);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(7, alias);
        }

        String last_login = entity.getLast_login();
        if (last_login != null) {
            stmt.bindString(8, last_login);
        }

        String first_login = entity.getFirst_login();
        if (first_login != null) {
            stmt.bindString(9, first_login);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(10, mac);
        }

        String software_ver_id = entity.getSoftware_ver_id();
        if (software_ver_id != null) {
            stmt.bindString(11, software_ver_id);
        }

        Boolean is_online = entity.getIs_online();
        if (is_online != null) {
            stmt.bindLong(12, is_online ? 1L : 0L);
        }

        Integer role_level = entity.getRole_level();
        if (role_level != null) {
            stmt.bindLong(13, role_level);
        }

        Integer share_num = entity.getShare_num();
        if (share_num != null) {
            stmt.bindLong(14, share_num);
        }

        String soft_version = entity.getSoft_version();
        if (soft_version != null) {
            stmt.bindString(15, soft_version);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DeviceModel readEntity(Cursor cursor, int offset) {
        DeviceModel entity = new DeviceModel(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // dev_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // latitude
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // longitude
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // dev_type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // icon
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // alias
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // last_login
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // first_login
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mac
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // software_ver_id
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // is_online
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // role_level
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // share_num
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // soft_version
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DeviceModel entity, int offset) {
        entity.setDev_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLatitude(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLongitude(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDev_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIcon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAlias(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLast_login(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFirst_login(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMac(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSoftware_ver_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIs_online(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setRole_level(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setShare_num(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setSoft_version(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DeviceModel entity, long rowId) {
        return entity.getDev_id();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DeviceModel entity) {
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
