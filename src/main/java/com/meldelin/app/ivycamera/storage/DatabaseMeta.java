/*
 * Schema constants: the database version, file name and authority, plus column names for a member
 * table and an alarm table.
 */
package com.meldelin.app.ivycamera.storage;

import android.net.Uri;

public interface DatabaseMeta {

    int VERSION = 1;

    String AUTHORITY = "com.meldelin.loversring";
    
    String DATABASE_NAME = "loversing.db";

    interface MemberTableMeta {

        String TABLE_NAME = "member";

        String _ID = "_id";

        String MEMBER_NAME = "name";

        String MEMBER_PASSWORD = "pwd";

        /**
         * Content URI is the authority followed by the member path.
         */
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/member");

        /**
         * MIME types for a member list and a single member.
         */
        String CONTACT_LIST = "vnd.android.cursor.dir/vnd.loversring.member";

        String CONTACT_ITEM = "vnd.andorid.cursor.item/vnd.loversring.member";
    }

    interface AlarmTableMeta {

        String TABLE_NAME = "alarmjson";

        String _ID = "_id";

        String ALARM_MODEL = "model";

        String ALARM_CONTENT = "content";

        String ALARM_NAME = "name";

        String ALARAM_TIME = "alarmtime";
        String ALARM_DATE = "alarmdate";

        String ALARM_ONOFF = "onoff";

        String ALARM_JSON = "jsondata";
    }

}
