/*
 * A custom view that draws an analog meter: a frame image stretched to the view with a black rim
 * stroked on top, plus a needle line. The frame and rim are built once per size change into a
 * cached bitmap, and onDraw paints that bitmap before drawing the needle. All shapes use unit
 * coordinates, where 0..1 spans the width and height, because the canvas is scaled by width and
 * height before they are drawn. setTargetValue moves the needle tip and requests a redraw.
 */
package com.fenvetec.vumeter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class VUMeter extends View {

	private Paint paint, mBackgroundPaint,linepaint;
	private Bitmap mBackground;


	/**
	 * Tip positions in unit coordinates: the tip runs from the left rest point (minimumX,
	 * maximumY), up to the peak (centreX, centreY), and down to the right point (maximumX,
	 * maximumY).
	 */
	private float minimumX = 0.105f;
	private float maximumY = 0.44f;
	private float maximumX = 0.905f;
	private float centreX = 0.5f;
	private float centreY = 0.16f;

	float NeedlestartX = 0.5f;
	/**
	 * The needle pivots at the bottom centre of the view.
	 */
	float NeedlestartY = 1;
	/**
	 * At start the tip sits at the left rest point, the same place as a value of 0.
	 */
	private float NeedlestopX = minimumX;
	private float NeedlestopY = maximumY;

	private RectF rect;
	private Paint rectpaint;

	/**
	 * Creates a new instance of a VUMeter.
	 */
	public VUMeter(Context context) {
		super(context);
		init(context);
	}

	public VUMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VUMeter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init(Context context) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setShadowLayer(0, 0, 0, Color.BLACK);

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setFilterBitmap(true);

		rect = new RectF();

		// The unit square becomes the whole bitmap after canvas.scale(width, height), so the rim
		// outlines the view's edges.
		rect.set(0, 0, 1, 1);

		rectpaint = new Paint();
		rectpaint.setColor(Color.BLACK);
		rectpaint.setStyle(Paint.Style.STROKE);
		// The width is in unit space, so it is 4% of the width on the sides and 4% of the height
		// on the top and bottom.
		rectpaint.setStrokeWidth(0.04f);
		rectpaint.setAntiAlias(true);
		rectpaint.setDither(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		drawVUMeter();
	}

	private void drawVUMeter() {

		if (mBackground != null) {
			// The old cached bitmap is released before it is replaced at the new size.
			mBackground.recycle();
		}

		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.vu_frame);
		// The image is stretched to the view size without keeping its aspect ratio.
		mBackground = scaleBitmap(bitmap, this.getWidth(), this.getHeight());
		Canvas canvas = new Canvas(mBackground);
		canvas.scale(this.getWidth(), this.getHeight());

		drawRim(canvas);
	}

	private void drawRim(Canvas canvas) {
		canvas.drawRect(rect, rectpaint);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBackground(canvas);
		// Scaling comes after the background so the bitmap is drawn in pixels and the needle in
		// unit coordinates.
		canvas.scale(this.getWidth(), this.getHeight());
		drawNeedle(canvas);
	}

	private void drawBackground(Canvas canvas) {
		if (mBackground == null) {
			Log.i("Log", "Background not created.");
		} else {
			canvas.drawBitmap(mBackground, 0, 0, mBackgroundPaint);
		}
	}

	private void drawNeedle(Canvas canvas) {
		linepaint = new Paint();
		linepaint.setStyle(Paint.Style.STROKE);
		linepaint.setDither(true);
		linepaint.setColor(Color.BLACK);
		linepaint.setAntiAlias(true);
		linepaint.setStrokeWidth(0.01f);
		canvas.drawLine(NeedlestartX, NeedlestartY, NeedlestopX, NeedlestopY,
				linepaint);
	}

	private Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {

		Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight,
				Bitmap.Config.ARGB_8888);
		// Separate ratios stretch each axis on its own. A 250x140 image in a 500x280 view gives
		// 2.0 and 2.0.
		float ratioX = newWidth / (float) bitmapToScale.getWidth();
		float ratioY = newHeight / (float) bitmapToScale.getHeight();
		float pivotX = 0.0f;
		float pivotY = 0.0f;
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, pivotX, pivotY);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bitmapToScale, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// defaults in pixels
		int desiredWidth = 500;
		// If the parent gives no limit, the view asks for 500x280. An AT_MOST limit of 400 wide
		// yields a width of 400.
		int desiredHeight = 280;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		// measure width
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(desiredWidth, widthSize);
		} else {
			width = desiredWidth;
		}

		// measure height
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(desiredHeight, heightSize);
		} else {
			height = desiredHeight;
		}

		setMeasuredDimension(width, height);
	}

	// Maps a value in 0..100 onto the needle's end point, clamping outside that range.
	public void setTargetValue(float targetValue) {

		// Each half of the range is a straight segment. For 25: X = 0.105 + (0.395/50)*25 = 0.3025
		// and Y = 0.44 - (0.28/50)*25 = 0.30. For 75, X is 0.7025 and Y is again 0.30.
		if (targetValue >= 0 && targetValue <= 50) {
			NeedlestopX = minimumX + ((centreX - minimumX) / 50) * targetValue;
			NeedlestopY = maximumY - ((maximumY - centreY) / 50) * targetValue;
			invalidate();
		} else if (targetValue > 50 && targetValue <= 100) {
			NeedlestopX = centreX + ((maximumX - centreX) / 50) * (targetValue - 50);
			NeedlestopY = centreY + ((maximumY - centreY) / 50) * (targetValue - 50);

			invalidate();
		} else if (targetValue > 100) {
			NeedlestopX = maximumX;
			NeedlestopY = maximumY;
			invalidate();
		} else {
			NeedlestopX = minimumX;
			NeedlestopY = maximumY;
			invalidate();
		}

	}
}
