/*
 * Wraps a native mDNS discovery library that is loaded once when the class is first used.
 * startDiscover marks discovery as active and passes its argument to the native discoverService.
 * The public on* methods pass results to the callback given at construction, if it is not null.
 * onStopDiscoverService clears the active flag, so a later startDiscover call can run again.
 */
package com.meldelin.mdns;

/**
 * Discovers services on the local network by the mDNS protocol,
 * using the native mdns-jni library.
 * 
 */
public class MdnsHelper {
	public static final String SERVICE_TYPE = "_ipc_http._tcp";
	
	public interface IMdnsCallback
	{
		public void onDiscoverService(String rtspInfo);
		public void onLostService(String instanceName);
		public void onStopDiscoverService();
	}

	private IMdnsCallback callback;
	/**
	 * Only startDiscover sets this and only onStopDiscoverService clears it; stopDiscover leaves
	 * it true until the stop callback arrives.
	 */
	private boolean isDiscover = false;
	
	/**
	 * A failed load is only printed, so the class still loads; any native method called afterwards
	 * throws UnsatisfiedLinkError.
	 */
	static
	{
		try
		{
		    System.loadLibrary("mdns-jni");
		    System.out.println("load mdns-jni ok");
		}
		catch (UnsatisfiedLinkError ule)
		{
		    System.out.println("loadLibrary(mdns-jni)," + ule.getMessage());
		}
	}

	public MdnsHelper(IMdnsCallback obj)
	{
		callback = obj;
	}

	/**
	 * Calls made while discovery is active are ignored.
	 */
	public void startDiscover(String other)
	{
		if (! isDiscover)
		{
			isDiscover = true;
			discoverService(other);
		}
	}

	public void stopDiscover()
	{
		if (isDiscover)
		{
			stopDiscoverService();
		}
	}

	public void onDiscoverService(String rtspInfo)
	{
		if (callback != null)
			callback.onDiscoverService(rtspInfo);
	}

	public void onLostService(String instanceName)
	{
		if (callback != null)
			callback.onLostService(instanceName);
	}

	public void onStopDiscoverService()
	{
		isDiscover = false;
		if (callback != null)
			callback.onStopDiscoverService();
	}

	public native void init();
	public native void uninit();
	private native String discoverService(String other);
	private native String stopDiscoverService();
}
