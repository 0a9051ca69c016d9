/*
 * Four sort keys, each with a lowercase word returned by toString and matched back by parseType.
 */
package com.meldelin.app.ivycamera.entity.device;

public enum FileSortType {
    SORT_BY_NAME("name"),
    SORT_BY_TYPE("type"),
    SORT_BY_TIME("time"),
    SORT_BY_SIZE("size"),;

    private String value;

    FileSortType(String value) {
        this.value = value;
    }

    /**
     * Exact matches on "size", "time" and "type" select those keys; "name", null and any other
     * string all give SORT_BY_NAME.
     */
    public static FileSortType parseType(String type) {
        FileSortType sortBy;
        if (SORT_BY_SIZE.toString().equals(type)) {
            sortBy = SORT_BY_SIZE;
        } else if (SORT_BY_TIME.toString().equals(type)) {
            sortBy = SORT_BY_TIME;
        } else if (SORT_BY_TYPE.toString().equals(type)) {
            sortBy = SORT_BY_TYPE;
        } else {
            sortBy = SORT_BY_NAME;
        }
        return sortBy;
    }

    @Override
    public String toString() {
        return this.value;
    }
}
