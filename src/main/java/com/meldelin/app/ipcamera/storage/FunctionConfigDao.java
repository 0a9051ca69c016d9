/*
 * Maps FunctionConfig beans to rows of the FUNCTION_CONFIG table through greenDAO. Column
 * positions come from the Properties ordinals, which createTable, bindValues and both readEntity
 * methods share. The bind index is the ordinal plus one, and the cursor column is the offset plus
 * the ordinal. dev_id is a text primary key, so the key comes from the entity, not from the SQLite
 * row id. Changing a column means updating all four places together.
 */
package com.meldelin.app.ipcamera.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FUNCTION_CONFIG".
 */
public class FunctionConfigDao extends AbstractDao<FunctionConfig, String> {

    public static final String TABLENAME = "FUNCTION_CONFIG";

    /**
     * Properties of entity FunctionConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks dev_id as the primary key. The other six ordinals
         * match their column positions in createTable.
         */
        public final static Property Dev_id = new Property(0, String.class, "dev_id", true, "DEV_ID");
        public final static Property Resolution_width = new Property(1, Integer.class, "resolution_width", false, "RESOLUTION_WIDTH");
        public final static Property Resolution_height = new Property(2, Integer.class, "resolution_height", false, "RESOLUTION_HEIGHT");
        public final static Property Frame_rate = new Property(3, Integer.class, "frame_rate", false, "FRAME_RATE");
        public final static Property Alarm_sensitivity = new Property(4, Integer.class, "alarm_sensitivity", false, "ALARM_SENSITIVITY");
        public final static Property Duplex_speak = new Property(5, Integer.class, "duplex_speak", false, "DUPLEX_SPEAK");
        public final static Property Hardware_acceleration = new Property(6, Integer.class, "hardware_acceleration", false, "HARDWARE_ACCELERATION");
    }


    public FunctionConfigDao(DaoConfig config) {
        super(config);
    }

    public FunctionConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing table does nothing; with false,
        // execSQL throws.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'FUNCTION_CONFIG' (" +
                "'DEV_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: dev_id
                "'RESOLUTION_WIDTH' INTEGER," + // 1: resolution_width
                "'RESOLUTION_HEIGHT' INTEGER," + // 2: resolution_height
                "'FRAME_RATE' INTEGER," + // 3: frame_rate
                "'ALARM_SENSITIVITY' INTEGER," + // 4: alarm_sensitivity
                "'DUPLEX_SPEAK' INTEGER," + // 5: duplex_speak
                "'HARDWARE_ACCELERATION' INTEGER);"); // 6: hardware_acceleration
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists decides whether dropping a missing table is skipped or raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FUNCTION_CONFIG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FunctionConfig entity) {
        // The statement is reused across entities, and null fields are skipped below. Without
        // clearing, a value bound for the previous entity would stay in a skipped slot.
        stmt.clearBindings();

        // A null dev_id leaves slot 1 NULL, which the NOT NULL primary key rejects when the
        // statement runs.
        String dev_id = entity.getDev_id();
        if (dev_id != null) {
            stmt.bindString(1, dev_id);
        }
 
        // Integers widen to long for binding. For example, dev_id "a" with frame_rate 15 and all
        // else null binds slot 1 to "a" and slot 4 to 15, and leaves slots 2, 3, 5, 6 and 7 NULL.
        Integer resolution_width = entity.getResolution_width();
        if (resolution_width != null) {
            stmt.bindLong(2, resolution_width);
        }
 
        Integer resolution_height = entity.getResolution_height();
        if (resolution_height != null) {
            stmt.bindLong(3, resolution_height);
        }
 
        Integer frame_rate = entity.getFrame_rate();
        if (frame_rate != null) {
            stmt.bindLong(4, frame_rate);
        }
 
        Integer alarm_sensitivity = entity.getAlarm_sensitivity();
        if (alarm_sensitivity != null) {
            stmt.bindLong(5, alarm_sensitivity);
        }
 
        Integer duplex_speak = entity.getDuplex_speak();
        if (duplex_speak != null) {
            stmt.bindLong(6, duplex_speak);
        }
 
        Integer hardware_acceleration = entity.getHardware_acceleration();
        if (hardware_acceleration != null) {
            stmt.bindLong(7, hardware_acceleration);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from this entity's first column. The offset lets the same code read rows
        // where these columns start after others, as in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FunctionConfig readEntity(Cursor cursor, int offset) {
        // Each SQL NULL becomes a null field, so unset values survive a round trip.
        FunctionConfig entity = new FunctionConfig(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // dev_id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // resolution_width
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // resolution_height
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // frame_rate
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // alarm_sensitivity
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // duplex_speak
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // hardware_acceleration
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FunctionConfig entity, int offset) {
        // Refills an existing instance in place instead of creating a new one.
        entity.setDev_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setResolution_width(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setResolution_height(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFrame_rate(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setAlarm_sensitivity(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDuplex_speak(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setHardware_acceleration(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(FunctionConfig entity, long rowId) {
        // rowId is ignored because the key is the text dev_id that was inserted.
        return entity.getDev_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FunctionConfig entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getDev_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the greenDAO base class that instances of this entity can be updated in place.
        return true;
    }
    
}
