package com.rennenia.smartshoppinglist.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent layer over a list's photo: the finger draws strokes into a bitmap the size of the
 * view, or clears them in eraser mode.
 */
public class DrawingView extends View {
	private Bitmap canvasBitmap;
	private Canvas drawCanvas;
	private Bitmap pendingBitmap;
	private Paint paint;
	private float lastX, lastY;

	public DrawingView(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
		switchToNormal();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawCanvas = new Canvas(canvasBitmap);
		if (pendingBitmap != null) {
			drawBitmapOnCanvas(pendingBitmap);
			pendingBitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvasBitmap != null) {
			canvas.drawBitmap(canvasBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (drawCanvas != null) {
				drawCanvas.drawLine(lastX, lastY, x, y, paint);
			}
			lastX = x;
			lastY = y;
			break;
		default:
			return false;
		}
		invalidate();
		return true;
	}

	public void switchToEraser() {
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void switchToNormal() {
		paint.setXfermode(null);
		paint.setColor(Color.RED);
	}

	public void clearCanvas() {
		if (canvasBitmap != null) {
			canvasBitmap.eraseColor(Color.TRANSPARENT);
		}
		invalidate();
	}

	/**
	 * Puts a stored drawing onto the canvas, scaled to the view. Before the view has a size the
	 * drawing is kept and put on once the size is known.
	 */
	public void drawBitmapOnCanvas(Bitmap bitmap) {
		if (drawCanvas == null) {
			pendingBitmap = bitmap;
			return;
		}
		drawCanvas.drawBitmap(bitmap, null, new Rect(0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight()), null);
		invalidate();
	}
}
