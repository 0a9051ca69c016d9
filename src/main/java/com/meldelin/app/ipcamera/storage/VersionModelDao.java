package com.meldelin.app.ipcamera.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "VERSION_MODEL". One firmware version row per device.
 */
public class VersionModelDao extends AbstractDao<VersionModel, String> {

    public static final String TABLENAME = "VERSION_MODEL";

    /**
     * Properties of entity VersionModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Dev_id = new Property(0, String.class, "dev_id", true, "DEV_ID");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property Platform = new Property(2, String.class, "platform", false, "PLATFORM");
        public final static Property Software_id = new Property(3, Long.class, "software_id", false, "SOFTWARE_ID");
        public final static Property Svn_version = new Property(4, Integer.class, "svn_version", false, "SVN_VERSION");
        public final static Property Alias = new Property(5, String.class, "alias", false, "ALIAS");
        public final static Property Role_level = new Property(6, Integer.class, "role_level", false, "ROLE_LEVEL");
        public final static Property Display_version = new Property(7, String.class, "display_version", false, "DISPLAY_VERSION");
        public final static Property Version_name = new Property(8, String.class, "version_name", false, "VERSION_NAME");
        public final static Property Download_url = new Property(9, String.class, "download_url", false, "DOWNLOAD_URL");
        public final static Property Flag = new Property(10, String.class, "flag", false, "FLAG");
        public final static Property Bug_repair = new Property(11, String.class, "bug_repair", false, "BUG_REPAIR");
        public final static Property Note = new Property(12, String.class, "note", false, "NOTE");
        public final static Property Md5 = new Property(13, String.class, "md5", false, "MD5");
        public final static Property Promulgrator = new Property(14, String.class, "promulgrator", false, "PROMULGRATOR");
        public final static Property Release_time = new Property(15, Long.class, "release_time", false, "RELEASE_TIME");
        public final static Property Modify_time = new Property(16, Long.class, "modify_time", false, "MODIFY_TIME");
        public final static Property Disabled = new Property(17, Integer.class, "disabled", false, "DISABLED");
    }

    public VersionModelDao(DaoConfig config) {
        super(config);
    }

    public VersionModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'VERSION_MODEL' (" +
                "'DEV_ID' TEXT PRIMARY KEY NOT NULL," + // 0: dev_id
                "'VERSION' TEXT," + // 1: version
                "'PLATFORM' TEXT," + // 2: platform
                "'SOFTWARE_ID' INTEGER," + // 3: software_id
                "'SVN_VERSION' INTEGER," + // 4: svn_version
                "'ALIAS' TEXT," + // 5: alias
                "'ROLE_LEVEL' INTEGER," + // 6: role_level
                "'DISPLAY_VERSION' TEXT," + // 7: display_version
                "'VERSION_NAME' TEXT," + // 8: version_name
                "'DOWNLOAD_URL' TEXT," + // 9: download_url
                "'FLAG' TEXT," + // 10: flag
                "'BUG_REPAIR' TEXT," + // 11: bug_repair
                "'NOTE' TEXT," + // 12: note
                "'MD5' TEXT," + // 13: md5
                "'PROMULGRATOR' TEXT," + // 14: promulgrator
                "'RELEASE_TIME' INTEGER," + // 15: release_time
                "'MODIFY_TIME' INTEGER," + // 16: modify_time
                "'DISABLED' INTEGER);"); // 17: disabled
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VERSION_MODEL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, VersionModel entity) {
        stmt.clearBindings();

        String dev_id = entity.getDev_id();
        if (dev_id != null) {
            stmt.bindString(1, dev_id);
        }

        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }

        String platform = entity.getPlatform();
        if (platform != null) {
            stmt.bindString(3, platform);
        }

        Long software_id = entity.getSoftware_id();
        if (software_id != null) {
            stmt.bindLong(4, software_id);
        }

        Integer svn_version = entity.getSvn_version();
        if (svn_version != null) {
            stmt.bindLong(5, svn_version);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(6, alias);
        }

        Integer role_level = entity.getRole_level();
        if (role_level != null) {
            stmt.bindLong(7, role_level);
        }

        String display_version = entity.getDisplay_version();
        if (display_version != null) {
            stmt.bindString(8, display_version);
        }

        String version_name = entity.getVersion_name();
        if (version_name != null) {
            stmt.bindString(9, version_name);
        }

        String download_url = entity.getDownload_url();
        if (download_url != null) {
            stmt.bindString(10, download_url);
        }

        String flag = entity.getFlag();
        if (flag != null) {
            stmt.bindString(11, flag);
        }

        String bug_repair = entity.getBug_repair();
        if (bug_repair != null) {
            stmt.bindString(12, bug_repair);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(13, note);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(14, md5);
        }

        String promulgrator = entity.getPromulgrator();
        if (promulgrator != null) {
            stmt.bindString(15, promulgrator);
        }

        Long release_time = entity.getRelease_time();
        if (release_time != null) {
            stmt.bindLong(16, release_time);
        }

        Long modify_time = entity.getModify_time();
        if (modify_time != null) {
            stmt.bindLong(17, modify_time);
        }

        Integer disabled = entity.getDisabled();
        if (disabled != null) {
            stmt.bindLong(18, disabled);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public VersionModel readEntity(Cursor cursor, int offset) {
        VersionModel entity = new VersionModel(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // dev_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // version
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // platform
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // software_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // svn_version
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // alias
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // role_level
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // display_version
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // version_name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // download_url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // flag
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // bug_repair
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // note
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // md5
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // promulgrator
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // release_time
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // modify_time
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) // disabled
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VersionModel entity, int offset) {
        entity.setDev_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPlatform(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSoftware_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSvn_version(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setAlias(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRole_level(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDisplay_version(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVersion_name(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDownload_url(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFlag(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBug_repair(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNote(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMd5(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPromulgrator(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRelease_time(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setModify_time(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setDisabled(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(VersionModel entity, long rowId) {
        return entity.getDev_id();
    }

    /** @inheritdoc */
    @Override
    public String getKey(VersionModel entity) {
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
