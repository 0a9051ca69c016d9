package com.tw.norvimex.db;

import java.io.Serializable;

/**
 * One P2P file transfer (a row of P2PBeanDao): where it comes from and goes to, how far it got.
 * A new bean is a P2P transfer (TYPE_P2P) unless set otherwise.
 */
public class P2PBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private P2PMethod method;
    private long offset;
    private long size;
    private String source;
    private String target;
    private P2PStatus status;
    private SourceType sourceType = SourceType.TYPE_P2P;
    private String p2p_uid;
    private String dev_id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public P2PMethod getMethod() {
        return method;
    }

    public void setMethod(P2PMethod method) {
        this.method = method;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** The file name of the source path. */
    public String getSource_name() {
        return source == null ? null : source.substring(source.lastIndexOf('/') + 1);
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public P2PStatus getStatus() {
        return status;
    }

    public void setStatus(P2PStatus status) {
        this.status = status;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getP2p_uid() {
        return p2p_uid;
    }

    public void setP2p_uid(String p2p_uid) {
        this.p2p_uid = p2p_uid;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }
}
