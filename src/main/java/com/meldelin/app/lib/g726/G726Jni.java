/*
 * Lazily created singleton wrapping native routines that convert byte buffers between G.726 and
 * PCM, with init and exit around them. The static block loads the native library on first use of
 * the class. If the library is missing, the message is only printed and not rethrown.
 */
package com.meldelin.app.lib.g726;

public class G726Jni {

    private static G726Jni mInstance;

    private G726Jni() {

    }

    public static G726Jni getInstance() {
        if (mInstance == null) {
            synchronized (G726Jni.class) {
                if (mInstance == null) {
                    mInstance = new G726Jni();
                }
            }
        }
        return mInstance;
    }

    public native int init();

    public native int g726ToPcm(byte[] g726, int size, byte[] pcm);

    public native int pcmToG726(byte[] pcm, int size, byte[] g726);

    public native void exit();

    static {
        try {
            System.loadLibrary("g726-jni");
            System.out.println("load g726-jni ok");
        } catch(UnsatisfiedLinkError ule) {
            System.out.println("loadLibrary(g726-jni)," + ule.getMessage());
        }
    }

}
