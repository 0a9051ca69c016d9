/*
 * Describes a count sampled at a timestamp. DefaultReceiverCount stores both values, and its two
 * subclasses add nothing but a distinct type. Their constructors are package-private, so only code
 * in this package creates them.
 */
package com.meldelin.app.ivycamera.util.debug;

public interface IReceiverCount {
	int getCount();
	long getTimestamp();


	public static class DefaultReceiverCount implements IReceiverCount {
		public int lostCount;
		public long timestamp;
		DefaultReceiverCount(int lostCount, long timestamp){
			this.lostCount = lostCount;
			this.timestamp = timestamp;
		}

		public int getCount(){
			return lostCount;
		}
		public long getTimestamp(){
			return timestamp;
		}
	}

	public static class ErrorReceiverCount extends DefaultReceiverCount {
		ErrorReceiverCount(int lostCount, long timestamp){
			super(lostCount, timestamp);
		}
	}

	public static class LostReceiverCount extends DefaultReceiverCount {
		LostReceiverCount(int lostCount, long timestamp){
			super(lostCount, timestamp);
		}
	}
}
