/*
 * Platform generations; RequestAddress picks a different path segment for some endpoints when
 * PLATFORM2015 is set.
 */
package com.meldelin.app.lib.common.entity;

public enum PlatForm {
	PLATFORM2014, PLATFORM2015
}
