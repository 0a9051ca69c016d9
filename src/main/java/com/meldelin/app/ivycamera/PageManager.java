/*
 * Starts pages by launching MainActivity with an intent that names a layer class and a page class
 * as strings under PAGE_ACTION and PAGE_NAME, plus a "simple_channel" extra set to true. The
 * Layer1, Layer2 and Layer3 helpers only pick the layer class and pass -1 as the request code for
 * a plain start. Instance methods launch from the activity given to the constructor, while the
 * static variant accepts any Context.
 */
package com.meldelin.app.ivycamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PageManager {
    public final static String PAGE_ACTION = "PageAction";
    public final static String PAGE_NAME = "PageName";
    
    /**
     * Every instance launch starts from this activity, so results from startActivityForResult come
     * back to it.
     */
    private Activity mContext;
    
    public PageManager(Activity context) {
        mContext = context;
    }
    
    public <T extends Page> void startLayer1Page(Class<T> pageClass, Bundle bundle) {
        // Request code -1 makes startPage use plain startActivity.
        startPage(Layer1.class, pageClass, bundle, -1);
    }
    
    public <T extends Page> void startLayer1Page(Class<T> pageClass, Bundle bundle, int[] flags) {
        startPage(Layer1.class, pageClass, bundle, -1, flags);
    }

    public <T extends Page> void startLayer1PageForResult(Class<T> pageClass, Bundle bundle, int requestCodeRequest) {
        startPage(Layer1.class, pageClass, bundle, requestCodeRequest);
    }
    
    public <T extends Page> void startLayer2Page(Class<T> pageClass, Bundle bundle) {
        startPage(Layer2.class, pageClass, bundle, -1);
    }
    
    public <T extends Page> void startLayer2PageForResult(Class<T> pageClass, Bundle bundle, int requestCodeRequest) {
        startPage(Layer2.class, pageClass, bundle, requestCodeRequest);
    }
    
    public <T extends Page> void startLayer3Page(Class<T> pageClass, Bundle bundle) {
        startPage(Layer3.class, pageClass, bundle, -1);
    }
    
    public <T extends Page> void startLayer3PageForResult(Class<T> pageClass, Bundle bundle, int requestCodeRequest) {
        startPage(Layer3.class, pageClass, bundle, requestCodeRequest);
    }

    public <T extends Page> void startPage(Class<?> layer, Class<T> pageClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra(PAGE_ACTION, layer.getName());
        intent.putExtra("simple_channel", true);
        intent.putExtra(PAGE_NAME, pageClass.getName());
        
        // Caller extras are added after the fixed ones, so a bundle key equal to PAGE_NAME or
        // PAGE_ACTION replaces the page or layer chosen above.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        
        // Any code of 0 or above, including 0, asks for a result; negative values start without
        // one.
        if (requestCode >= 0) {
            mContext.startActivityForResult(intent, requestCode);
        } else {
            mContext.startActivity(intent);
        }
    }
    
    public <T extends Page> void startPage(Class<?> layer, Class<T> pageClass, Bundle bundle, int requestCode, int[] flags) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra(PAGE_ACTION, layer.getName());
        intent.putExtra("simple_channel", true);
        intent.putExtra(PAGE_NAME, pageClass.getName());
        
        if (flags != null) {
            // Flags are OR-ed together and applied with setFlags, which replaces any flags already
            // on the intent. For example, {FLAG_ACTIVITY_CLEAR_TOP, FLAG_ACTIVITY_SINGLE_TOP} sets
            // both bits, and an empty array sets 0.
            int result = 0;
            for (int flag : flags) {
                result |= flag;
            }
            intent.setFlags(result);
        }
        
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        
        if (requestCode >= 0) {
            mContext.startActivityForResult(intent, requestCode);
        } else {
            mContext.startActivity(intent);
        }
    }
    
    public static <T extends Page> void startPageWithContext(Context mContext, Class<?> layer, Class<T> pageClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra(PAGE_ACTION, layer.getName());
        intent.putExtra("simple_channel", true);
        intent.putExtra(PAGE_NAME, pageClass.getName());
        
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        
        // A result can only be requested from an Activity. Otherwise, and also for a negative
        // code, NEW_TASK is added, because starting an activity from a non-Activity context
        // requires it.
        if (requestCode >= 0 && mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
