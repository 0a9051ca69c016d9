/*
 * Draws two red strokes into a private 90×90 bitmap and copies that bitmap to the view on each
 * draw. init paints the first stroke, from (10,10) to (50,50). startDraw adds the second, from
 * (50,50) up to (80,10), which completes a tick shape, then requests a redraw. Calling startDraw
 * again repaints the same line with no visible change.
 */
package com.meldelin.app.ivycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DialogView extends View{

    private Canvas mCanvas;
    private Bitmap mBitmap;
    private Paint  mPaint;

    public DialogView(Context context) {
        super(context);
        init();
    }

    public DialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mCanvas = new Canvas();
        mBitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mBitmap);
        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        // drawLine uses the stroke width whatever the style, so each line is 10 pixels thick.
        mPaint.setStrokeWidth(10f);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        mCanvas.drawLine(10, 10, 50, 50, mPaint);
    }

    public void startDraw() {
        mCanvas.drawLine(50, 50, 80, 10, mPaint);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is drawn at the view's top-left corner at its fixed 90×90 size, whatever the
        // view's own size.
        canvas.drawBitmap(mBitmap, 0, 0 , null);
    }
}
