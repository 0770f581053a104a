/*
 * Draws a small gauge preview: a panel in the main color, two translucent bars, a 270-degree arc
 * in the arc color, 23 ticks, a needle and a hub, all around a pivot 150 design units above the
 * center. onSizeChanged takes the scale from the smaller side of an 1100-unit square and derives
 * dialSize from it. It notifies the ScaleListener when the scale changes and precomputes every
 * bound and stroke width. onDraw only reads those values, so it relies on a size having been set
 * first.
 */
package apps.r.barometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ColorPreview extends View {
	
	private final Paint fillPaint;
	private final Paint arcPaint;
	private final Paint tickPaint;
	private final Paint needlePaint;
	private final Paint hubPaint;
	private final Path needlePath;
	private int color;
	private int arcColor;
	private float scale;
	private float centerX;
	private float centerY;
	private float dialSize;
	private RectF arcBounds;
	private RectF needleBounds;
	private RectF hubBounds;
	private float tickStartX;
	private float tickEndX;
	private float needleTop;
	private float needleHalfWidth;
	private float needleShoulder;
	private ScaleListener listener;
	
	public interface ScaleListener {
		void onScaleChanged(float newScale);
	}
	
	public ColorPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcPaint.setStyle(Paint.Style.STROKE);
		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setColor(Color.WHITE);
		needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		needlePaint.setColor(Color.WHITE);
		needlePaint.setStrokeWidth(1);
		hubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hubPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		hubPaint.setStrokeWidth(1);
		needlePath = new Path();
	}
	
	public void setColors(int color, int arcColor) {
		this.color = color;
		this.arcColor = arcColor;
		invalidate();
	}
	
	public void setListener(ScaleListener listener) {
		// Setting the same listener again does nothing. A new listener hears only later scale
		// changes, not the current scale.
		if (this.listener == listener)
			return;
		this.listener = listener;
	}
	
	public void clearListener() {
		listener = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0x15797979);
		fillPaint.setColor(color);
		// The panel spans 504 by 896 design units around the center.
		canvas.drawRect(centerX - 252 * scale, centerY - 448 * scale, centerX + 252 * scale, centerY + 448 * scale, fillPaint);
		
		tickPaint.setStyle(Paint.Style.FILL);
		tickPaint.setColor(0x60FFFFFF);
		canvas.drawRect(centerX - 100 * scale, centerY + 230 * scale, centerX + 100 * scale, centerY + 260 * scale, tickPaint);
		canvas.drawRect(centerX - 60 * scale, centerY + 330 * scale, centerX + 60 * scale, centerY + 345 * scale, tickPaint);
		
		arcPaint.setColor(arcColor);
		canvas.save();
		// The arc runs clockwise from 180 to 450 degrees, which leaves its 90-degree gap in the
		// lower left. Turning the canvas by -45 degrees about the pivot centers that gap at the
		// bottom.
		canvas.rotate(-45f, centerX, centerY - 150 * scale);
		canvas.drawArc(arcBounds, 180, 270, false, arcPaint);
		canvas.restore();
		
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setColor(Color.WHITE);
		canvas.save();
		// Ticks are drawn as horizontal lines left of the pivot, so -33.75 degrees puts the first
		// one 11.25 degrees inside the arc's start. Twenty-two steps of 11.25 degrees span 247.5
		// degrees and end 11.25 degrees before the arc's end.
		canvas.rotate(-33.75f, centerX, centerY - 150 * scale);
		for (int i = 0; i <= 22; ++i) {
			canvas.drawLine(tickStartX, centerY - 150 * scale, tickEndX, centerY - 150 * scale, tickPaint);
			canvas.rotate(11.25f, centerX, centerY - 150 * scale);
		}
		canvas.restore();
		
		canvas.save();
		// The needle path points straight up from the pivot, so this 45-degree turn aims it to the
		// upper right.
		canvas.rotate(45f, centerX, centerY - 150 * scale);
		needlePath.rewind();
		needlePath.moveTo(centerX, centerY - needleTop - 150 * scale);
		needlePath.lineTo(centerX + needleHalfWidth, centerY - needleShoulder - 150 * scale);
		// The arc from -15 to 195 degrees runs through the bottom and forms the rounded base under
		// the shoulders. The triangle from the shoulders to the tip is then drawn as its own
		// closed contour.
		needlePath.addArc(needleBounds, -15, 210);
		needlePath.moveTo(centerX + needleHalfWidth, centerY - needleShoulder - 150 * scale);
		needlePath.lineTo(centerX - needleHalfWidth, centerY - needleShoulder - 150 * scale);
		needlePath.lineTo(centerX, centerY - needleTop - 150 * scale);
		needlePath.close();
		canvas.drawPath(needlePath, needlePaint);
		hubPaint.setColor(color);
		// The hub uses the panel color and is drawn after the needle, so it covers the needle's
		// center.
		canvas.drawArc(hubBounds, 180, 360, false, hubPaint);
		canvas.restore();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		final float canvasSize = 1100f;
		
		// The listener and dialSize change only when the scale changes.
		if (h > w) {
			float s = w / canvasSize;
			if (scale != s) {
				scale = s;
				if (listener != null)
					listener.onScaleChanged(s);
				// Example: a 550 by 800 view gives scale 0.5 and dialSize 0.5 × 470 / 1100 ≈
				// 0.2136. The arc radius below is then round(88.1) = 88 pixels, with a stroke of
				// about 32.7.
				dialSize = scale * 470f / canvasSize;
			}
		} else {
			float s = h / canvasSize;
			if (scale != s) {
				scale = s;
				if (listener != null)
					listener.onScaleChanged(s);
				dialSize = scale * 470f / canvasSize;
			}
		}
		// The center and all bounds are rebuilt on every size change, because the center moves
		// with the size even when the scale stays the same.
		centerX = w / 2f;
		centerY = h / 2f;
		float radius = Math.round(412.5f * dialSize);
		arcBounds = new RectF(centerX - radius, centerY - radius - 150 * scale, centerX + radius, centerY + radius - 150 * scale);
		arcPaint.setStrokeWidth(153 * dialSize);
		// The arc band covers radii 336 to 489 design units (412.5 ± 153/2), so ticks from 340 to
		// 405 lie inside it.
		tickStartX = centerX - 340 * dialSize;
		tickEndX = tickStartX - 65 * dialSize;
		tickPaint.setStrokeWidth(9 * dialSize);
		float baseRadius = 68 * dialSize;
		needleBounds = new RectF(centerX - baseRadius, centerY - baseRadius - 150 * scale, centerX + baseRadius, centerY + baseRadius - 150 * scale);
		needleTop = 333 * dialSize;
		// Half width sits just inside the base radius, so the needle sides join the round base
		// arc.
		needleHalfWidth = 0.9776f * baseRadius;
		// The shoulder line sits 0.22 of the base radius above the pivot.
		needleShoulder = 0.22f * baseRadius;
		// The hub radius is 23 units, rounded to whole pixels like the arc radius.
		radius = Math.round(23 * dialSize);
		hubBounds = new RectF(centerX - radius, centerY - radius - 150 * scale, centerX + radius, centerY + radius - 150 * scale);
	}
}
