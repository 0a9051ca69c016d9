package com.tw.norvimex.db;

/**
 * Kind of a P2P transfer; stored by name in the "source_type" column of P2PBeanDao.
 */
public enum SourceType {
    TYPE_P2P, TYPE_DEFAULT, TYPE_THUMNAIL, TYPE_MEDIA, TYPE_FILE
}
