/*
 * On/off switch drawn from two background bitmaps scaled to the size given in XML. nowX holds the
 * drawn position and nowStatus the state. A tap, or a drag past the threshold, flips the state
 * captured at touch-down and reports it through setChecked, which callers also use to set the
 * state directly. The view's layout size is pinned to the scaled bitmap size.
 */
package com.meldelin.app.ivycamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.meldelin.creative.library.util.LogUtil;

/**
 * 自定义的开关
 * 
 */
public class CustomSwitch extends View {

	private Bitmap bg_on;// 选中的
	private Bitmap bg_off;// 未选中状态的
	private boolean onSlip = false;// 当前是否在滑动
	private float downX;// 按当X坐标
	private float nowX;// 当前滑动的X坐标
	private boolean nowStatus = false;// 当前的状态
	private int mBitmapHeight = 0;
	private int mBitmapWidth = 0;
	private int mThumbWidth = 0;
	private boolean isSlideEnable = true;
	boolean oldb;
	private Context context;
	/**
	 * 用来回掉监听的改变
	 *
	 */
	public interface OnChangedListener {
		public void OnChanged(CustomSwitch view, boolean checkState,
				boolean isVoiceAdical);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Any width and height the caller passes are replaced by the scaled bitmap size computed
		// in init.
		params.width = mBitmapWidth;
		params.height = mBitmapHeight;

		super.setLayoutParams(params);
	}

	private OnChangedListener listener;

	public CustomSwitch(Context context) {
		super(context);
		this.context = context;
		// With null attributes both dimensions read as 0, so the bitmaps keep their drawable size.
		init(null);
	}



	public CustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);

	}
	private void init(AttributeSet attrs){
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.customswitch);
		float widthLayout = typeArray.getDimension(0, 0);// 第一个可选值 设置的属性，第二个是默认值
		float heightLayout = typeArray.getDimension(1, 0);// 第一个可选值 设置的属性，第二个是默认值
		Bitmap bg_on1 = BitmapFactory.decodeResource(getResources(),
				 R.drawable.check_on);
		Bitmap bg_off1 = BitmapFactory.decodeResource(getResources(),
				 R.drawable.check_off);
		Bitmap slipper_btn1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.check_flag);
		mBitmapHeight = bg_on1.getHeight();
		mBitmapWidth = bg_on1.getWidth();
		mThumbWidth = slipper_btn1.getWidth();

		float scaleWidth = 0;
		float scaleHeight = 0;
	

		// For example, a 100x40 drawable with a 50x20 layout gives scales of 0.5 and 0.5. If
		// either dimension is missing, its scale is 0 and both scales fall back to 1, so the
		// drawable size is used.
		scaleWidth = widthLayout / mBitmapWidth;
		scaleHeight = heightLayout / mBitmapHeight;

		Matrix m = new Matrix();
		if (scaleHeight == 0||scaleWidth==0) {
			m.postScale(1.0f, 1.0f);
		} else {
			m.postScale(scaleWidth, scaleHeight);
		}

		LogUtil.v("--33--", scaleWidth + " " + scaleHeight);
		bg_on = Bitmap.createBitmap(bg_on1, 0, 0, mBitmapWidth, mBitmapHeight,
				m, true);
		bg_off = Bitmap.createBitmap(bg_off1, 0, 0, mBitmapWidth,
				mBitmapHeight, m, true);
	
		// Stored after scaling, so setLayoutParams and the touch bounds use the scaled size.
		mBitmapHeight = bg_on.getHeight();
		mBitmapWidth = bg_on.getWidth();
		

		typeArray.recycle(); // 这句 必须加上
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		// Outside a gesture nowX is either 0 or the full width, so comparing it with half the
		// width picks the state. isSlideEnable only changes what is drawn; touches still toggle
		// the state and notify the listener.
		if (nowX < (bg_on.getWidth() / 2)) {
			canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景
		} else {
			if (isSlideEnable) {
				canvas.drawBitmap(bg_on, matrix, paint);// 画出打开时的背景
			} else {
				canvas.drawBitmap(bg_off, matrix, paint);// 不可滑动时画出关闭时的背景
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 滑动
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch starting beyond the bitmap's width or height is not consumed, so the rest of
			// that gesture is not delivered here.
			if (event.getX() > bg_off.getWidth()
					|| event.getY() > bg_off.getHeight()) {
				return false;
			}
			oldb = nowStatus;
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!onSlip) {
				return true;
			}
			nowX = event.getX();
			
			// Moves within 20 px are swallowed. A larger move toggles at once, like a release, and
			// later moves and the release of the same gesture are ignored.
			if (Math.abs(nowX-downX)>20.0) {
				break;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!onSlip) {
				return true;
			}
			break;
		default:
			return true;
		}
		// nowStatus is set to the new value before setChecked runs, so setChecked's change test
		// sees no change and skips invalidate; the invalidate below redraws instead.
		onSlip = false;
		if (!oldb) {
			nowStatus = true;
			nowX = bg_on.getWidth();
		} else {
			nowStatus = false;
			nowX = 0;

		}

		if (oldb) {
			setChecked(false, true);
		} else {
			setChecked(true, true);
		}

		invalidate();
		return true;

	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public synchronized void setChecked(boolean checked, boolean notifyUI) {
		if (checked) {
			nowX = bg_off.getWidth();
		} else {
			nowX = 0;
		}

		
		// XOR is true only when the state changes, e.g. false to true. The listener is still
		// called when it does not change, with notifyUI passed as its third argument.
		boolean isNeedUpdateUI = (nowStatus ^ checked);
		nowStatus = checked;

		if (isNeedUpdateUI) {
			invalidate();
		}

		if (listener != null) {
			listener.OnChanged(CustomSwitch.this, nowStatus, notifyUI);
		}
	}

	public boolean isChecked() {
		return nowStatus;
	}

	public void setSlideEnable(boolean enable) {
		isSlideEnable = enable;
	}

}
