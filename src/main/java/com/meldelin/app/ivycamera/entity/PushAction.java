package com.meldelin.app.ivycamera.entity;

/**
 * <p>Description:  	Push action define </p>
 */
public  enum PushAction {
    /**
     * Registration with the push service and its reverse.
     */
    ACTION_REGISTER,//register
    ACTION_UN_REGISTER//un register
}
