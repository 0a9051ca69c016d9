package com.tw.norvimex.db;

/**
 * Direction of a P2P file transfer; stored by name in the "method" column of P2PBeanDao.
 */
public enum P2PMethod {
    METHOD_DOWNLOAD, METHOD_UPLOAD
}
