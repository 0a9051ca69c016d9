/*
 * Holds one alarm's text fields, on/off flag, mode and id, and numbers alarms within their mode
 * group as ids are assigned. Two static counters, shared by every instance, hand out the type id.
 * setId reads the mode, so the mode must be set first, through the full constructor or setMode.
 */
package com.meldelin.app.ivycamera.entity;

public class AlarmEntity {

    private String name;
    private String content;
    private boolean onoff;

    private String time;
    private String date;
    private String id;
    private AlarmMode mode;
    private String mTypeId;

    /**
     * Counters for mode values 1 and 2 (index1) and mode value 3 (index2). They are static, so
     * they keep counting across all instances until restoreIndex resets both.
     */
    private static int index1 = 0;
    private static int index2 = 0;

    public void restoreIndex() {
        index1 = 0;
        index2 = 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        // The id must parse as an int, or parseInt throws NumberFormatException. A counter larger
        // than the new id restarts at 0. For example, with mode 1, index1 at 3 and id "2", index1
        // becomes 0, the type id is "0" and index1 ends at 1.
        if (index1 > Integer.parseInt(id)) {
            index1 = 0;
        }
        if (index2 > Integer.parseInt(id)) {
            index2 = 0;
        }

        switch (getMode().getM()) {
            case 1:
            case 2:
                setTypeId(Integer.toString(index1));
                index1++;
                break;
            case 3:
                setTypeId(Integer.toString(index2));
                index2++;
                break;
            // Any other mode value leaves the type id unchanged, while the id is still stored
            // below.
            default:
                break;
        }
        this.id = id;
    }

    public String getTypeId() {
        return mTypeId;
    }

    private void setTypeId(String id) {
        this.mTypeId = id;
    }

    public boolean isOnoff() {
        return onoff;
    }

    public void setOnoff(boolean onoff) {
        this.onoff = onoff;
    }

    public AlarmEntity() {

    }

    public AlarmEntity(String name, String content, boolean onoff, String time,
                       String date, AlarmMode mode) {
        this.name = name;
        this.content = content;
        this.onoff = onoff;
        this.time = time;
        this.date = date;
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "AlarmEntity [name=" + name + ", content=" + content
                + ", onoff=" + onoff + ", time=" + time + ", date=" + date
                + ", mode=" + mode + "]";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public AlarmMode getMode() {
        return mode;
    }

    public void setMode(AlarmMode mode) {
        this.mode = mode;
    }
}
