/*
 * Translucent dialog whose content is a single ImageView that plays the power_anim animation while
 * the dialog is shown. Both constructors load the animation and inflate power_anim_layout the same
 * way. show starts the animation before the window appears, and dismiss clears it afterwards so it
 * stops.
 */
package com.meldelin.app.ivycamera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class WaitDialog2 extends CustomDialog {
    private ImageView ivAnim;
    
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Loaded once per dialog and restarted on each show.
     */
    private Animation amintion;
    
    public WaitDialog2(Context context) {
        super(context, R.style.translucent_dialog);

        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        amintion = AnimationUtils.loadAnimation(mContext, R.anim.power_anim);
        
        initUI();
        
    }

    /**
     * Builds the same content as the single-argument constructor, using the given theme.
     */
    public WaitDialog2(Context context, int theme) {
        super(context, theme);

        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        amintion = AnimationUtils.loadAnimation(mContext, R.anim.power_anim);
        
        initUI();
    }
    
    /**
     * Must run before show, which reads ivAnim.
     */
    private void initUI() {
        ViewGroup root = (ViewGroup) mLayoutInflater.inflate(R.layout.power_anim_layout, null);
        ivAnim = (ImageView) root.findViewById(R.id.powerAnimIV);
        setContentView(root);
    }
    
    @Override
    public void show() {
        ivAnim.startAnimation(amintion);
        super.show();
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        
        // Clears only when an animation is attached, so repeated dismiss calls do no extra work.
        if (ivAnim != null) {
            if (null != ivAnim.getAnimation()) {
                ivAnim.clearAnimation();
            }
        }
    }
}
