/*
 * Draws a circular progress indicator with four parts: an outer stroked ring, a filled inner
 * circle, a round-capped arc over the ring that grows evenly from the bottom as progress rises,
 * and the whole percentage with a smaller percent sign centred inside. The constructor reads sizes
 * and colors from styled attributes and builds the paints from them. The bounding rectangle is
 * computed lazily on the first draw, once the view has a size. setPercent stores a 0–1 fraction
 * and schedules a redraw, and onDraw turns it into a whole percent that indexes PERCENT_TO_ANGLE.
 */
package com.meldelin.app.ivycamera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meldelin.app.ivycamera.R;

import java.text.DecimalFormat;

public class CircleProgressView extends View {

	private static final double PERCENT_TO_ARC[] = { 0.0, 0.364413, 0.4616,
			0.530831, 0.586699, 0.634474, 0.676734, 0.714958, 0.750081,
			0.782736, 0.813377, 0.842337, 0.869872, 0.896184, 0.921432,
			0.945747, 0.969237, 0.991993, 1.01409, 1.035600, 1.05657, 1.07706,
			1.0971, 1.11674, 1.13601, 1.15494, 1.17356, 1.19189, 1.20996,
			1.22779, 1.24539, 1.26279, 1.27999, 1.29702, 1.31389, 1.33061,
			1.3472, 1.36366, 1.38, 1.39625, 1.4124, 1.42847, 1.44446, 1.46039,
			1.47627, 1.49209, 1.50788, 1.52364, 1.53937, 1.55509, Math.PI / 2,
			1.58651, 1.60222, 1.61796, 1.63371, 1.6495, 1.66533, 1.6812,
			1.69713, 1.71313, 1.72919, 1.74535, 1.76159, 1.77794, 1.79440,
			1.81098, 1.8277, 1.84457, 1.8616, 1.87880, 1.8962, 1.9138, 1.93163,
			1.9497, 1.96803, 1.98665, 2.00558, 2.02485, 2.04449, 2.06454,
			2.08502, 2.10599, 2.1275, 2.1496, 2.17236, 2.19585, 2.22016,
			2.24541, 2.27172, 2.29926, 2.32822, 2.35886, 2.39151, 2.42663,
			2.46486, 2.50712, 2.55489, 2.61076, 2.67999, 2.77718, Math.PI };

	/**
	 * Entry i is i × 1.8 degrees for i from 0 to 100, so entry 50 is 90 and entry 100 is 180.
	 * onDraw doubles it into the sweep, i × 3.6 degrees, which closes the full circle at 100.
	 */
	private static final double PERCENT_TO_ANGLE[] = { 0,
			1.800000, //1%
			3.600000, //2%
			5.400000, //3%
			7.200000, 9.000000, 10.800000, 12.600000, 14.400000, //8%
			16.200000, 18.000000, 19.800000, 21.600000, 23.400000, 25.200000, 27.000002, //15%
			28.800000, 30.600000, 32.400000, 34.200000, 36.000000, //20%
			37.800000, 39.600000, 41.400000, 43.200000, 45.000000, 46.800000, 48.600002, //27%
			50.400000, 52.199997, 54.000004, 55.800000, 57.600000, //32%
			59.400000, 61.200000, 63.000000, 64.800000, 66.600000, 68.400000, 70.200000, //39%
			72.000000, 73.800000, 75.600000, 77.400000, 79.200000, 81.000000, 82.800000, //46%
			84.600000, 86.400000, 88.200005, 90.000000, 91.799995, 93.600000, 95.399994, 97.200005, //54%
			99.000000, 100.800000, 102.600000, 104.399994, 106.200000, 108.000010, 109.800000, 111.600000, //62%
			113.400000, 115.200000, 116.999990, 118.800000, 120.600006, 122.400000, 124.200000, 126.000000, //70%
			127.799995, 129.600000, 131.400010, 133.200000, 135.000000, 136.800000, 138.599990, 140.400000, //78%
			142.200000, 144.000000, 145.800000, 147.600000, 149.400000, 151.200000, 153.000000, 154.800000, //86%
			156.600000, 158.400000, 160.200000, 162.000000, 163.800000, 165.600000, 167.400000, 169.200000, 171.000000, 172.800000, //96%
			174.600000, 176.400000, 178.200000, 180.000000 }; //100%

	/** 圆环半径 */
	private float mRingRadius;
	/** 整个重心圆的半径 */
	private float mRadius;

	String txt = "0";

	String txt_pencent = "%";

	private float pencentWidth;

	/**
	 * 画笔宽度
	 */
	private float mStrokeWidth;
	/**
	 * 圆心的x坐标
	 */
	private int mXCenter = 0;
	/**
	 * 圆心的y坐标
	 */
	private int mYCenter = 0;
	/**
	 * 当前进度
	 */
	private float mPercent = 0.0f;

	/** 内圆画笔 */
	private Paint mCirclePaint;
	/** 扇形画笔 */
	private Paint mSectorPaint;
	/** 文字画笔 */
	private Paint mTextPaint;
	/** 文b画笔 百分号 */
	private Paint mTextPaint2;
	/** 圆环画笔 */
	private Paint mRingPaint;

	/** 内圆的颜色 */
	private int mCircleColor;
	/** 扇形的颜色 */
	private int mSectorColor;
	/** 圆环的颜色 */
	private int mRingColor;
	/** 字体颜色 */
	private int mTextColor;
	/** 字体大小 */
	private float mTextSize;

	/**
	 * oval bounds a circle of radius mRingRadius, the centre line of the ring, and the progress
	 * arc is drawn in it so the arc sits exactly over the ring.
	 */
	private RectF oval, sectorOval;

	private float mTxtWidth;

	private float mTxtHeight;

	private float mTextHeight2;

	private double radians;

	private float totalLen;

	DecimalFormat df;

	public CircleProgressView(Context context, AttributeSet attrs) {

		super(context, attrs);
		initAttrs(context, attrs);
		initVariable();
		df = new DecimalFormat("###");
	}

	// TypedArray
	// 中的一些属性，定义扇形的半径，画笔的宽度,还有扇形，外圆即大灰圆的颜色，以及百分比文字的颜色和大小。
	private void initAttrs(Context context, AttributeSet attrs) {
		// Attributes are read by position within the CircleProgressView styleable: 0 radius, 1
		// stroke width, 2 inner circle color, 3 arc color, 4 text size, 5 text color, 6 ring
		// color.
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.CircleProgressView, 0, 0);
		mRadius = typeArray.getDimension(0, dp2px(80));
		mStrokeWidth = typeArray.getDimension(1, dp2px(10));
		mCircleColor = typeArray.getColor(2, Color.WHITE);
		mRingColor = typeArray.getColor(6, Color.WHITE);
		mSectorColor = typeArray.getColor(3, Color.WHITE);
		mTextColor = typeArray.getColor(5, Color.WHITE);
		// The text size defaults to a quarter of the radius, so mRadius must be read first; with
		// the 80 dp default at density 2.0 the radius is 160.5 px and the text 40.125 px.
		mTextSize = typeArray.getDimension(4, mRadius / 4);
		// The ring stroke is centred on this radius, so it covers from mRadius out to mRadius +
		// mStrokeWidth and meets the filled inner circle without covering it.
		mRingRadius = mRadius + mStrokeWidth / 2;
		totalLen = mRadius + mStrokeWidth;
		typeArray.recycle();
	}

	// 有一点值得说下，就是canvas中画圆的话，是要指定圆心坐标和半径的，画布的圆心坐标x,y是依据view的最外层的圆心来决定的。而绘制一扇一扇的扇形的话，要指定扇形所在的圆的一个封闭矩形。
	/*
	 * 进行了画笔的初始化，圆圈扇形画笔，文字画笔的初始化，设置属性。文字的高度用fontMetrics来计算。
	 */
	private void initVariable() {
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Style.FILL);

		mSectorPaint = new Paint();
		mSectorPaint.setAntiAlias(true);
		mSectorPaint.setColor(mSectorColor);
		mSectorPaint.setStrokeCap(Cap.ROUND);
		mSectorPaint.setStyle(Style.STROKE);
		mSectorPaint.setStrokeWidth(mStrokeWidth);

		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Style.FILL);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextSize(mTextSize);

		mTextPaint2 = new Paint();
		mTextPaint2.setAntiAlias(true);
		mTextPaint2.setStyle(Style.FILL);
		mTextPaint2.setColor(mTextColor);
		mTextPaint2.setTextSize(dp2px(20));

		FontMetrics fm = mTextPaint.getFontMetrics();
		// Full line height of the number font, rounded up to whole pixels; onDraw moves the
		// baseline down by a quarter of it to roughly centre the digits vertically.
		mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
	}

	private void initRectF() {
		// The centre comes from the current view size, so this must run after layout. onDraw calls
		// it only while mXCenter is still 0, so later size changes move neither the centre nor the
		// rectangle.
		mXCenter = getWidth() / 2;
		mYCenter = getHeight() / 2;
		// 记录界外圆的宽高
		oval = new RectF();
		oval.left = mXCenter - mRingRadius;
		oval.top = mYCenter - mRingRadius;
		oval.right = mXCenter - mRingRadius + mRingRadius * 2;
		oval.bottom = mYCenter - mRingRadius + mRingRadius * 2;

		// 记录扇形的宽高
		sectorOval = new RectF();
		sectorOval.left = mXCenter - mRadius;
		sectorOval.top = mYCenter - mRadius;
		sectorOval.right = mXCenter - mRadius + mRadius * 2;
		sectorOval.bottom = mYCenter - mRadius + mRadius * 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mXCenter == 0)
			initRectF();

		canvas.drawCircle(mXCenter, mYCenter, mRingRadius, mRingPaint);

		canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);

		if (mPercent > 0) {
			// Truncates to a whole percent, so 0.376 becomes 37; progress must stay at or below
			// 1.0 because the table only has indices 0 to 100.
			int percent = (int) (mPercent * 100);
			if (percent < 50) {
				// Android measures angles clockwise from 3 o'clock, so 90 is the bottom, and
				// starting half the sweep before it grows the arc evenly on both sides. At 30% the
				// half-angle is 54, so the arc starts at 36 and sweeps 108 degrees.
				float startAngle = (float) (90 - PERCENT_TO_ANGLE[percent]);
				canvas.drawArc(oval, startAngle,
						(float) (PERCENT_TO_ANGLE[percent] * 2), false,
						mSectorPaint);

				txt = df.format(percent);
			} else {
				// 450 is 90 plus a full turn, the same point on the circle. At 75% the arc starts
				// at 315 and sweeps 270 degrees; at 100% it sweeps all 360.
				float startAngle = (float) (450 - PERCENT_TO_ANGLE[percent]);
				canvas.drawArc(oval, startAngle,
						(float) (PERCENT_TO_ANGLE[percent] * 2), false,
						mSectorPaint);

				txt = df.format(percent);
			}
			mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
			pencentWidth = mTextPaint2
					.measureText(txt_pencent, 0, txt_pencent.length());
			// The number and the sign are placed as one run centred on mXCenter: the number starts
			// half of both widths left of centre, and the sign starts where the number ends.
			canvas.drawText(txt, mXCenter - mTxtWidth / 2 - pencentWidth / 2,
					mYCenter + mTxtHeight / 4, mTextPaint);
			canvas.drawText(txt_pencent, mXCenter + mTxtWidth / 2 - pencentWidth / 2,
					mYCenter + mTxtHeight / 4, mTextPaint2);
		} else {
			// At zero or negative progress no arc is drawn and the label reads 0%.
			txt = "0";
			mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
			pencentWidth = mTextPaint2.measureText(txt_pencent, 0,
					txt_pencent.length());
			canvas.drawText(txt, mXCenter - mTxtWidth / 2 - pencentWidth / 2,
					mYCenter + mTxtHeight / 4, mTextPaint);
			canvas.drawText(txt_pencent, mXCenter + mTxtWidth / 2 - pencentWidth / 2,
					mYCenter + mTxtHeight / 4, mTextPaint2);
		}
	}

	/**
	 * 设置当前进度百分比
	 * 
	 * @param progress
	 */
	public void setPercent(float progress) {
		// Expects a fraction from 0 to 1; postInvalidate only schedules the redraw, so this may be
		// called off the UI thread.
		mPercent = progress;
		postInvalidate();
	}

	public float getPercent() {
		return mPercent;
	}

	public float dp2px(float dp) {
		// The 0.5 is added but the result is not truncated, so 10 dp at density 3.0 gives 30.5 px.
		final float scale = getResources().getDisplayMetrics().density;
		return dp * scale + 0.5f;
	}

}
