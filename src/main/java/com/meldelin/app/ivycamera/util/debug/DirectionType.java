/*
 * Maps overlay anchor positions to Android Gravity flags; DebugInfoWindow reads getGravity when it
 * places its view.
 */
package com.meldelin.app.ivycamera.util.debug;

import android.view.Gravity;

public enum DirectionType {
	/**
	 * Flags are combined with bitwise OR, so TOP_LEFT holds the view against both the top and the
	 * left edge.
	 */
	TOP_LEFT     (Gravity.LEFT        | Gravity.TOP),
	TOP_CENTER   (Gravity.TOP),
	TOP_RIGHT    (Gravity.RIGHT       | Gravity.TOP),
	CENTER_LEFT  (Gravity.LEFT        | Gravity.CENTER_VERTICAL),
	CENTER       (Gravity.CENTER      | Gravity.CENTER_VERTICAL),
	CENTER_RIGHT (Gravity.CENTER_VERTICAL | Gravity.RIGHT),
	BOTTOM_LEFT  (Gravity.BOTTOM | Gravity.LEFT),
	BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER),
	BOTTOM_RIGHT (Gravity.BOTTOM | Gravity.RIGHT);


	private int gravity;
	public int getGravity(){
		return gravity;
	}
	DirectionType(int gravity){
		this.gravity = gravity;
	}
}
