package com.tw.norvimex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Table "p2p_bean" of P2P transfers in the database file the caller names. Enums are stored by
 * name, so conditions compare them with String.valueOf(enum).
 */
public class P2PBeanDao {

    private static final String TABLE = "p2p_bean";
    private static final String[] COLUMNS = {"id", "method", "offset", "size", "source", "target", "status",
            "source_type", "p2p_uid", "dev_id"};

    private final SQLiteOpenHelper helper;

    public P2PBeanDao(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, method TEXT,"
                        + " offset INTEGER, size INTEGER, source TEXT, target TEXT, status TEXT, source_type TEXT,"
                        + " p2p_uid TEXT, dev_id TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Stores the bean (its id is ignored) and returns the new row id, or -1 on failure. */
    public long add(P2PBean bean) {
        ContentValues values = new ContentValues();
        values.put("method", name(bean.getMethod()));
        values.put("offset", bean.getOffset());
        values.put("size", bean.getSize());
        values.put("source", bean.getSource());
        values.put("target", bean.getTarget());
        values.put("status", name(bean.getStatus()));
        values.put("source_type", name(bean.getSourceType()));
        values.put("p2p_uid", bean.getP2p_uid());
        values.put("dev_id", bean.getDev_id());
        return helper.getWritableDatabase().insert(TABLE, null, values);
    }

    public P2PBean findById(long id) {
        List<P2PBean> list = findByCondition("id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean isExist(long id) {
        return findById(id) != null;
    }

    public List<P2PBean> findByCondition(String where, String... args) {
        List<P2PBean> list = new ArrayList<P2PBean>();
        Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                P2PBean bean = new P2PBean();
                bean.setId(c.getLong(0));
                bean.setMethod(c.isNull(1) ? null : P2PMethod.valueOf(c.getString(1)));
                bean.setOffset(c.getLong(2));
                bean.setSize(c.getLong(3));
                bean.setSource(c.getString(4));
                bean.setTarget(c.getString(5));
                bean.setStatus(c.isNull(6) ? null : P2PStatus.valueOf(c.getString(6)));
                bean.setSourceType(c.isNull(7) ? null : SourceType.valueOf(c.getString(7)));
                bean.setP2p_uid(c.getString(8));
                bean.setDev_id(c.getString(9));
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void updateStatus(long id, P2PStatus status) {
        ContentValues values = new ContentValues();
        values.put("status", name(status));
        helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Writes the fields the partial bean sets: objects that are not null, numbers above 0. The
     * source type is left alone, since every new bean carries TYPE_P2P by default.
     */
    public boolean updateBySelective(long id, P2PBean bean) {
        ContentValues values = new ContentValues();
        if (bean.getMethod() != null) {
            values.put("method", bean.getMethod().name());
        }
        if (bean.getOffset() > 0) {
            values.put("offset", bean.getOffset());
        }
        if (bean.getSize() > 0) {
            values.put("size", bean.getSize());
        }
        if (bean.getSource() != null) {
            values.put("source", bean.getSource());
        }
        if (bean.getTarget() != null) {
            values.put("target", bean.getTarget());
        }
        if (bean.getStatus() != null) {
            values.put("status", bean.getStatus().name());
        }
        if (bean.getP2p_uid() != null) {
            values.put("p2p_uid", bean.getP2p_uid());
        }
        if (bean.getDev_id() != null) {
            values.put("dev_id", bean.getDev_id());
        }
        if (values.size() == 0) {
            return false;
        }
        return helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean deleteById(long id) {
        return helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public void deleteByCondition(String where, String... args) {
        helper.getWritableDatabase().delete(TABLE, where, args);
    }

    public void deleteAll() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    public void destroy() {
        helper.close();
    }

    private static String name(Enum<?> e) {
        return e == null ? null : e.name();
    }
}
