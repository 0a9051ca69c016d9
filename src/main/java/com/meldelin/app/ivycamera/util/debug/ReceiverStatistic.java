/*
 * Sorts a 30-second invalid-packet count into GOOD, NORMAL and BAD, levels 0, 1 and 2; parse picks
 * a level from each constant's bounds.
 */
package com.meldelin.app.ivycamera.util.debug;

public enum ReceiverStatistic {
    STATE_BAD       (400,   Integer.MAX_VALUE,  ReceiverStatistic.STATISTIC_PERIOD, 2),
    STATE_NORMAL    (100,   400,                ReceiverStatistic.STATISTIC_PERIOD, 1),
    STATE_GOOD      (0,     100,                ReceiverStatistic.STATISTIC_PERIOD, 0);

    private int minValue;
    private int maxValue;
    private long period;
    private int level;

    ReceiverStatistic(int minValue, int maxValue, long period, int level){
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.period = period;
        this.level = level;
    }

    public int getLevel(){
        return level;
    }

    /** 统计周期（单位：毫秒） */
    public static final long STATISTIC_PERIOD = 30000L; // 错误统计周期

    /**
     * Checks run from worst down: 400 or more is bad, 100 to 399 is normal, and anything lower,
     * negatives included, is good; e.g. 150 gives NORMAL.
     */
    public static ReceiverStatistic parse(int value){
        ReceiverStatistic result;
        if(value >= STATE_BAD.minValue){
            result = STATE_BAD;
        } else if(value >= STATE_NORMAL.minValue && value < STATE_NORMAL.maxValue){
            result = STATE_NORMAL;
        } else {
            result = STATE_GOOD;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("minValue: ").append(minValue).append(',');
        sb.append("maxValue: ").append(maxValue).append(',');
        sb.append("period: ").append(period);
        return sb.toString();
    }
}
