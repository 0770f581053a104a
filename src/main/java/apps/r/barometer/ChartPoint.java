package apps.r.barometer;

/**
 * One point of the altitude chart, in view pixels.
 */
public final class ChartPoint {
    public final float x;
    public final float y;

    public ChartPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
