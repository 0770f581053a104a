/*
 * Draws a scrolling altitude chart: a filled area under a line of recent readings, with the
 * current value, an accuracy suffix and two scale labels, where text and axes over the fill are
 * redrawn in white. A one-thread executor first runs a placeholder loop that scrolls a flat line
 * with a periodic spike. The first setAltitude stops that loop and starts scrollPoints, which
 * every 25 ticks drops the oldest sample and appends the latest reading. onSizeChanged sets every
 * position and seeds 31 points, and setAltitude seeds the values and vertical range. The two
 * loops, draw, setAltitude and onSizeChanged all lock on the view.
 */
package apps.r.barometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AltitudeView extends View {
    private final int primaryColor;
    private final int gridColor;
    private final Paint textPaint;
    private final Paint fillPaint;
    private final Paint axisPaint;
    private final Paint gridPaint;
    /**
     * Screen positions of the samples, index 0 leftmost; scrollPoints pairs point i with value i,
     * and draw turns them into the outline.
     */
    private final List<Point> points;
    /**
     * Altitude readings, oldest first; the first reading after creation or a size change fills it
     * with 31 copies.
     */
    private final List<Float> values;
    private final String retrievingValueText;
    private final PathBuilder pathBuilder;
    private final List<ChartPoint> pathPoints;
    /**
     * Starts at -1 so no accuracy text appears until a positive accuracy is set; setAltitude only
     * formats the text while this is above 0.
     */
    private float verticalAccuracy = -1;
    /**
     * Tick count shared by both loops: the placeholder wraps it at 10 and scrollPoints at 25, each
     * wrap shifting in one sample.
     */
    private int frameCounter = 0;
    /**
     * minValue and maxValue bound the plotted altitudes and only ever widen; valueRange is their
     * difference and divides the height when an altitude is mapped to a y position.
     */
    private float scale, minValue, maxValue, valueRange;
    private int lowerValue, upperValue, gridLineCount, width, height;
    /**
     * running keeps the placeholder loop alive, animating marks the redraw task as scheduled,
     * pointsDirty asks scrollPoints to re-map every y after the range changes, and needsInit makes
     * the next setAltitude reseed values and range.
     */
    private boolean running, pointsDirty = false, animating = false, needsInit = true, showWgs = false;
    private float centerX, centerY, largeTextSize, valueTextSize, smallTextSize, scaleTextSize;
    private float lineStartX, lineEndX, topLineY, bottomLineY, valueTextY, altitudeTextY;
    private float scaleLabelX, upperLabelY, lowerLabelY, wgsLabelX, gridSpacing;
    private String displayText, accuracyFormat = "", accuracyText = "";
    private ScheduledFuture<?> animationTask;
    private ScheduledFuture<?> redrawTask;
    /**
     * One thread runs both the placeholder and the redraw loop, so restarts add no threads. The
     * ticks, draw and the setters that touch points and values lock on the view.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    private Path path;

    public AltitudeView(Context context, AttributeSet attr) {
        super(context, attr);

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.retrievingValueText = this.getContext().getString(R.string.retrieving_value);
        this.displayText = this.retrievingValueText;
        this.points = new ArrayList<>();
        this.values = new ArrayList<>();

        this.primaryColor = ThemeColors.primaryColor(context);
        this.gridColor = ThemeColors.gridColor(context);

        Typeface fontLight = ResourcesCompat.getFont(context, R.font.inter_display_light);

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        this.textPaint.setDither(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTypeface(fontLight);

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeJoin(Paint.Join.ROUND);
        this.fillPaint.setColor(this.primaryColor);

        this.axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.axisPaint.setStyle(Paint.Style.STROKE);

        this.gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridPaint.setStyle(Paint.Style.STROKE);

        this.pathBuilder = new PathBuilder();
        this.pathPoints = new ArrayList<>();
        this.path = new Path();

        // The placeholder loop starts at once and shows a moving flat line until the first reading
        // arrives.
        this.startAnimation();
    }

    private synchronized void scrollPoints() {
        if (this.pointsDirty) {
            // The rescale waits until both lists hold data, leaving the flag set otherwise; y =
            // height - (height / valueRange) * (value - minValue), so with height 1000, range 20
            // and minValue 90 the value 100 maps to y 500.
            if (this.points.size() > 0 && this.values.size() > 0) {
                for (int i = 0; i < this.points.size(); ++i) {
                    this.points.get(i).set(this.points.get(i).x,
                            Math.round(this.height - (this.height / this.valueRange) * (this.values.get(i) - this.minValue))
                    );
                }
                this.pointsDirty = false;
            }
        }

        // On every 25th tick the oldest value and point drop out and the current reading enters at
        // x = width, so each list keeps its length once filled.
        if (++this.frameCounter == 25) {
            if (this.values.size() > 0) {
                this.values.remove(0);
            }
            this.values.add(this.currentValue);

            if (this.points.size() > 0) {
                this.points.remove(0);
            }

            this.points.add(new Point(this.width, Math.round(this.height - (this.height / this.valueRange) * (this.currentValue - this.minValue))));
            this.frameCounter = 0;
        }

        // The offset grows by a 25th of one spacing per tick: with width 1120 the spacing is 40 px
        // and the offset 1.6 px per tick, so at tick 10 point 5 sits at 200 - 16 = 184.
        float offset = this.width / 28f / 25 * this.frameCounter;

        // Point 0 stays pinned at x 0 so the fill starts at the left edge; the last point is not
        // moved and stays where it was appended, at x = width.
        for (int i = 0; i < this.points.size() - 1; ++i) {
            if (i != 0) {
                this.points.get(i).set(Math.round(((this.width / 28f) * (i)) - offset), this.points.get(i).y);
            } else {
                this.points.get(i).set(0, this.points.get(i).y);
            }
        }

        // postInvalidate is used because this runs on the executor thread rather than the UI
        // thread.
        this.postInvalidate();
    }

    private void startRedrawing() {
        this.animating = true;
        // scrollPoints then runs every 32 ms on the view's executor.
        this.redrawTask = this.executor.scheduleWithFixedDelay(
                this::scrollPoints, 0, 32, TimeUnit.MILLISECONDS);
    }

    /**
     * Placeholder shown before any reading: a flat line through centerY scrolling left, with one
     * point raised and the next lowered by 45 * scale.
     */
    private void startAnimation() {
        this.running = true;
        this.animationTask = this.executor.scheduleWithFixedDelay(new Runnable() {
            int step = 0;

            @Override
            public void run() {
                synchronized (AltitudeView.this) {
                    float spike;
                    // setAltitude clears running, and the task cancels itself on its next tick;
                    // the check comes first under the lock, so it touches no points after the
                    // redraw loop takes over.
                    if (!AltitudeView.this.running) {
                        AltitudeView.this.animationTask.cancel(true);
                        return;
                    }
                    // While step is 0 the points are reset to the spike pattern at indexes 28 and
                    // 29; step counts shifts and returns to 0 after 30, so the spike comes back
                    // every 30 shifts.
                    if (this.step == 0) {
                        spike = 45 * scale;
                        for (int i = 0; i < AltitudeView.this.points.size() - 1; ++i) {
                            if (i < 28)
                                AltitudeView.this.points.set(i, new Point(AltitudeView.this.height / 2, Math.round(AltitudeView.this.centerY)));
                            else if (i == 28)
                                AltitudeView.this.points.set(i, new Point(height / 2, Math.round(AltitudeView.this.centerY - spike)));
                            else if (i == 29)
                                AltitudeView.this.points.set(i, new Point(height / 2, Math.round(AltitudeView.this.centerY + spike)));
                            else
                                AltitudeView.this.points.set(i, new Point(height / 2, Math.round(AltitudeView.this.centerY)));
                        }
                    }
                    if (this.step == 30) {
                        this.step = 0;
                    }
                    // Ten ticks per shift here against 25 in scrollPoints, so the placeholder
                    // slides 2.5 times as far per tick; each new sample enters flat at x = width.
                    AltitudeView.this.frameCounter++;
                    if (AltitudeView.this.frameCounter == 10) {
                        if (AltitudeView.this.points.size() > 0) {
                            AltitudeView.this.points.remove(0);
                        }
                        AltitudeView.this.points.add(new Point(width, Math.round(AltitudeView.this.centerY)));
                        AltitudeView.this.frameCounter = 0;
                        ++this.step;
                    }
                    // Same slide as scrollPoints with a 10-tick offset; point 0 lands at x 0 and
                    // the last point keeps its position.
                    for (int i = 0; i < AltitudeView.this.points.size() - 1; ++i) {
                        if (i != 0) {
                            AltitudeView.this.points.get(i)
                                    .set(Math.round(((AltitudeView.this.width / 28f) * (i)
                                                    - AltitudeView.this.width / 28f / 10 * AltitudeView.this.frameCounter)),
                                            AltitudeView.this.points.get(i).y);
                            continue;
                        }
                        AltitudeView.this.points.get(i).set(Math.round(AltitudeView.this.width / 28f * i),
                                AltitudeView.this.points.get(i).y);
                    }
                    AltitudeView.this.postInvalidate();
                }
            }
        }, 0, 16, TimeUnit.MILLISECONDS);
    }

    /**
     * Latest reading from setAltitude; scrollPoints copies it into values each time a sample is
     * shifted in.
     */
    private float currentValue;

    /**
     * Builds the filled outline, then draws everything twice: first in theme colors over the whole
     * view, then clipped to the fill area in white, so text and lines look inverted where they
     * cross the fill.
     */
    @Override
    public synchronized void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawColor(Color.WHITE);

        if (this.points.get(0) != null) {
            // pathPoints is reused each frame; null entries after index 0 are skipped.
            this.pathPoints.clear();

            this.pathPoints.add(new ChartPoint(this.points.get(0).x, this.points.get(0).y));
            for (int i = 0, pointsSize = this.points.size(); i < pointsSize - 1; ++i) {
                Point currentPoint = this.points.get(i + 1);
                if (currentPoint == null)
                    continue;
                this.pathPoints.add(new ChartPoint(currentPoint.x, currentPoint.y));
            }

            // Create the path
            this.path = this.pathBuilder.createPath(this.pathPoints);

            // Close the path by adding the bottom right and left corners of the view
            this.path.lineTo(this.width, this.height);
            // Joining the bottom corners turns the curve into an area down to the bottom edge,
            // used both for the fill and for the clip.
            this.path.lineTo(0, this.height);
        }
        canvas.drawPath(this.path, this.fillPaint);

        // Main (foreground) content
        this.textPaint.setColor(this.primaryColor);

        // The retrieving text uses the smaller value size, real readings the large size.
        float displayTextSize = Objects.equals(this.displayText, this.retrievingValueText) ? this.valueTextSize : this.largeTextSize;
        this.textPaint.setTextSize(displayTextSize);
        canvas.drawText(this.displayText, this.centerX, this.valueTextY, this.textPaint);
        this.textPaint.setTextSize(this.valueTextSize);
        canvas.drawText(this.getContext().getString(R.string.altitude_text) + this.accuracyText, this.centerX, this.altitudeTextY, this.textPaint);

        this.axisPaint.setColor(this.primaryColor);
        canvas.drawLine(this.lineStartX, this.topLineY, this.width, this.topLineY, this.axisPaint);
        canvas.drawLine(this.lineStartX, this.bottomLineY, this.width, this.bottomLineY, this.axisPaint);

        this.gridPaint.setColor(this.gridColor);

        // Grid lines split the gap between the two axis lines into gridLineCount steps; a count of
        // 0 or 1 draws none.
        for (int i = 1; i < this.gridLineCount; i++) {
            canvas.drawLine(this.lineEndX, this.topLineY + this.gridSpacing * i, this.width, this.topLineY + this.gridSpacing * i, this.gridPaint);
            canvas.drawLine(this.lineEndX, this.topLineY + this.gridSpacing * i, this.width, this.topLineY + this.gridSpacing * i, this.gridPaint);
        }

        this.textPaint.setTextSize(this.scaleTextSize);
        canvas.drawText(String.valueOf(this.upperValue), this.scaleLabelX, this.upperLabelY, this.textPaint);
        canvas.drawText(String.valueOf(this.lowerValue), this.scaleLabelX, this.lowerLabelY, this.textPaint);

        // Inverted (background) content
        canvas.clipPath(this.path);

        // From here on drawing is clipped to the fill area, so this pass must follow the unclipped
        // one.
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(displayTextSize);
        canvas.drawText(this.displayText, this.centerX, this.valueTextY, this.textPaint);
        this.textPaint.setColor(0xCCFFFFFF);
        this.textPaint.setTextSize(this.valueTextSize);
        canvas.drawText(this.getContext().getString(R.string.altitude_text) + this.accuracyText, this.centerX, this.altitudeTextY, this.textPaint);

        this.axisPaint.setColor(Color.WHITE);
        canvas.drawLine(this.lineStartX, this.topLineY, this.width, this.topLineY, this.axisPaint);
        canvas.drawLine(this.lineStartX, this.bottomLineY, this.width, this.bottomLineY, this.axisPaint);

        this.gridPaint.setColor(0x4DFFFFFF);

        for (int i = 1; i < this.gridLineCount; i++) {
            canvas.drawLine(
                    this.lineEndX, this.topLineY + this.gridSpacing * i,
                    this.width, this.topLineY + this.gridSpacing * i, this.gridPaint);
            canvas.drawLine(
                    this.lineEndX, this.topLineY + this.gridSpacing * i,
                    this.width, this.topLineY + this.gridSpacing * i, this.gridPaint);
        }

        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(this.scaleTextSize);
        canvas.drawText(String.valueOf(this.upperValue), this.scaleLabelX, this.upperLabelY, this.textPaint);
        canvas.drawText(String.valueOf(this.lowerValue), this.scaleLabelX, this.lowerLabelY, this.textPaint);

        // The WGS tag is drawn only in the clipped pass, so it shows only where it overlaps the
        // fill.
        if (this.showWgs) {
            this.textPaint.setColor(0x4DFFFFFF);
            this.textPaint.setTextSize(this.smallTextSize);
            canvas.drawText("(WGS)", this.wgsLabelX, this.lowerLabelY, this.textPaint);
        }
    }

    synchronized void setAltitude(float altitude, String altitudeText, String altitudeUnit, boolean showWgs) {
        int minimumAccuracy = 0;
        int roundedAccuracy = 0;

        if (this.running)
            this.running = false;
        this.currentValue = altitude;
        this.displayText = altitudeText;
        this.showWgs = showWgs;

        float smallLimit = altitude - 10;
        float largeLimit = altitude + 10;

        // After creation or a size change the first reading fills all 31 values and sets the range
        // to 10 either side of it, so a reading equal to it maps to mid-height.
        if (this.needsInit) {
            for (int i = 0; i <= 30; ++i) {
                this.values.add(altitude);
            }
            this.minValue = smallLimit;
            this.maxValue = largeLimit;
            this.needsInit = false;
        }

        // Each bound widens only to keep 10 units of margin: minValue 90 with reading 95 gives 90
        // + 10 > 95, so minValue becomes 85 and the range grows from 20 to 25.
        if (this.minValue + 10 > altitude)
            this.minValue = smallLimit;
        if (this.maxValue - 10 < altitude)
            this.maxValue = largeLimit;
        // A changed range flags every point for re-mapping on the next redraw tick.
        if (this.valueRange != this.maxValue - this.minValue) {
            this.valueRange = this.maxValue - this.minValue;
            this.pointsDirty = true;
        }

        // Inverse of the y mapping: upperValue is the altitude at the top axis line y = 250 *
        // scale and lowerValue the one at the bottom line; height 1100, scale 1, range 20 and
        // minValue 90 give 105 and 93.
        this.upperValue = Math.round((this.height - this.scale * 250) / (this.height / this.valueRange) + this.minValue);
        this.lowerValue = Math.round((this.height - (this.height - this.scale * 180)) / (this.height / this.valueRange) + this.minValue);

        // Labels are converted from meters by these factors; accuracy is rounded to the nearest 5
        // in the shown unit and then held to a floor, so 7 m becomes 25 ft, raised to 50, or 5 m,
        // raised to 15. Any other unit string leaves the labels unconverted and both accuracy
        // numbers at 0.
        switch (altitudeUnit) {
            case "ft" -> {
                this.upperValue = (int) Math.round(this.upperValue * 3.2808399);
                this.lowerValue = (int) Math.round(this.lowerValue * 3.2808399);
                roundedAccuracy = (int) (Math.round(this.verticalAccuracy * 3.2808399 / 5.0) * 5L);
                minimumAccuracy = 50;
            }
            case "yd" -> {
                this.upperValue = (int) Math.round(this.upperValue * 1.0936133);
                this.lowerValue = (int) Math.round(this.lowerValue * 1.0936133);
                roundedAccuracy = (int) (Math.round(this.verticalAccuracy * 1.0936133 / 5.0) * 5L);
                minimumAccuracy = 15;
            }
            case "m" -> {
                roundedAccuracy = Math.round(this.verticalAccuracy / 5) * 5;
                minimumAccuracy = 15;
            }
        }

        // One grid line per label unit, halved until at most 20: a spread of 12 keeps 12 lines,
        // while 45 becomes 22 and then 11.
        this.gridLineCount = Math.abs(this.upperValue - this.lowerValue);
        while (this.gridLineCount > 20) {
            this.gridLineCount /= 2;
        }

        this.gridSpacing = (this.bottomLineY - this.topLineY) / this.gridLineCount;

        // A non-positive accuracy leaves the previous text in place; only setVerticalAccuracy(0)
        // clears it.
        if (this.verticalAccuracy > 0)
            this.accuracyText = String.format(this.accuracyFormat, Math.max(minimumAccuracy, roundedAccuracy));
        // Starts the redraw loop on the first reading and again after stopAnimation.
        if (!this.animating)
            this.startRedrawing();
    }

    void setAccuracyUnit(String unit, String factor) {
        // A factor of "1" empties the format, and formatting an empty format gives an empty
        // string, so no suffix is shown; either way the text only changes at the next setAltitude.
        if (!factor.equals("1")) {
            this.accuracyFormat = " +/- %d" + unit;
            this.invalidate();
        } else {
            this.accuracyFormat = "";
        }
    }

    @Override
    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;

        float newScale;
        // Scale is the shorter side over 1100, so every size below is relative to an 1100-unit
        // square; a 1080 by 2200 view gives about 0.98.
        if (h > w) {
            newScale = w / 1100f;
            if (this.scale != newScale)
                this.scale = newScale;
        } else {
            newScale = h / 1100f;
            if (this.scale != newScale)
                this.scale = newScale;
        }

        this.centerX = w / 2f;
        this.centerY = h / 2f;
        this.largeTextSize = 230f * this.scale;
        this.valueTextSize = 60f * this.scale;
        this.smallTextSize = 45f * this.scale;
        this.scaleTextSize = 70f * this.scale;
        this.valueTextY = this.centerY + 300f * this.scale;
        this.altitudeTextY = this.centerY + 420f * this.scale;
        this.lineStartX = w - 70f * this.scale;
        this.lineEndX = w - 40f * this.scale;
        this.topLineY = 250 * this.scale;
        this.bottomLineY = h - 180f * this.scale;
        this.scaleLabelX = w - 150 * this.scale;
        this.upperLabelY = 270f * this.scale;
        this.lowerLabelY = h - 160 * this.scale;
        this.wgsLabelX = 150 * this.scale;
        // A size change restarts the chart: values are emptied for the next setAltitude to reseed,
        // and 31 flat points are laid out at width/30 spacing until the loops move them to
        // width/28 spacing.
        this.needsInit = true;

        this.values.clear();
        this.points.clear();
        for (int i = 0; i <= 30; ++i) {
            this.points.add(new Point(Math.round(this.width / 30f * i), Math.round(this.centerY)));
        }

        this.fillPaint.setStrokeWidth(1f * this.scale);
        this.axisPaint.setStrokeWidth(10f * this.scale);
        this.gridPaint.setStrokeWidth(5f * this.scale);
        this.textPaint.setTextSize(230f * this.scale);
    }

    /**
     * The view is gone for good, so the executor's thread ends with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.executor.shutdownNow();
    }

    /**
     * Only the redraw task is cancelled; clearing animating lets the next setAltitude schedule a
     * new one.
     */
    void stopAnimation() {
        this.animating = false;
        if (this.redrawTask != null)
            this.redrawTask.cancel(true);
    }

    void setVerticalAccuracy(float verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
        // Zero clears the accuracy text at once; other values take effect at the next setAltitude.
        if (verticalAccuracy == 0f)
            this.accuracyText = "";
    }
}
