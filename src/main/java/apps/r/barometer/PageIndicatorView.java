/*
 * Custom view that draws a single white, anti-aliased filled circle centered in its bounds, sized
 * from its width.
 */
package apps.r.barometer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public class PageIndicatorView extends View {
    private final Paint paint;

    /**
     * Creates a {@link View} drawing a page indicator dot.
     *
     * @param context the {@link Context}
     * @param attrs the attribute set
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The integer division happens before widening to float: a width of 30 gives radius 5 (a
        // dot one third as wide as the view), while a width of 20 gives radius 3.
        float indicatorSize = getWidth() / 6;
        canvas.drawCircle(centerX, centerY, indicatorSize, paint);
    }
}
