/*
 * Draws a filled circle with a faint white ring and, when checked, a check stroke, laid out in a
 * 1100-unit square scaled to the view's smaller side. onSizeChanged computes the scale, center,
 * stroke width and check path once per size, and onDraw reuses them. setColor does not invalidate,
 * so a new color shows on the next redraw.
 */
package apps.r.barometer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ColorBall extends View {
	
	private Paint fillPaint;
	private Paint strokePaint;
	private Path path;
	private float scale;
	private float centerX;
	private float centerY;
	private int color;
	private boolean checked = false;
	
	public ColorBall(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setAntiAlias(true);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xEFFFFFFF);
		path = new Path();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// fillPaint is switched to a stroke for the ring below, so its style and color are reset
		// at the start of each draw.
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(color);
		// A radius of 520 out of 1100 units leaves a margin for the ring: a 220-pixel-wide view
		// gives scale 0.2 and radius 104.
		canvas.drawCircle(centerX, centerY, scale * 520, fillPaint);
		fillPaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStrokeWidth(scale * 20f);
		fillPaint.setColor(0x40FFFFFF);
		canvas.drawCircle(centerX, centerY, scale * 520, fillPaint);
		if (checked)
			canvas.drawPath(path, strokePaint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		final float defaultWidth = 1100f;
		// When width and height are equal, the else branch uses the height, which gives the same
		// scale.
		if (h > w) {
			float s = w / defaultWidth;
			if (scale != s) {
				scale = s;
			}
		} else {
			float s = h / defaultWidth;
			if (scale != s) {
				scale = s;
			}
		}
		centerX = w / 2f;
		centerY = h / 2f;
		strokePaint.setStrokeWidth(scale * 38f);
		// rewind clears the old path, so each size change builds the check afresh instead of
		// adding segments.
		path.rewind();
		path.moveTo(centerX - 150 * scale, centerY + 10 * scale);
		path.lineTo(centerX - 60 * scale, centerY + 100 * scale);
		path.lineTo(centerX + 140 * scale, centerY - 100 * scale);
		invalidate();
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}
	
	public void setColor(int color) {
		this.color = color;
	}
}
