/*
 * Holds session-wide settings in an eagerly created singleton. The video-record task limit is read
 * once from preferences when the class loads, while the two feature switches are read from
 * AnalyticsUtil's config on every call.
 */
package com.meldelin.app.ivycamera.util;

import com.meldelin.app.ivycamera.MySharedPreference;

public final class SessionConfig 
{
	
	protected static final String TAG = RequestAddress.class.getSimpleName();
	

	
	private int maxVideoRecordTaskSize = 5;
	
	private SessionConfig()
	{
		int maxSize = MySharedPreference.getInstance().getIntValue("max_video_record_task_size");		
		// Only a positive stored value replaces the default of 5; a stored 0 or negative value
		// keeps 5.
		if (maxSize > 0)
		{
			maxVideoRecordTaskSize = maxSize;			
		}
		
	}
	
	
	public int getMaxVideoRecordTaskSize() 
	{
		return maxVideoRecordTaskSize;
	}

	private static SessionConfig inst = new SessionConfig();
	
    public static SessionConfig getInstance() 
    {  
        return inst;  
    }
    
    public boolean isEnableShowErrorCode()
    {
    	return AnalyticsUtil.getInstance().getConfig().isEnableShowErrorCode();
    }
    
    public boolean isEnableConfigServer()
    {
    	return AnalyticsUtil.getInstance().getConfig().isEnableConfigServer();
    }
}
