/*
 * Turns chart points into one open polyline: moveTo the first point, then lineTo each following
 * point in list order; an empty list yields an empty Path.
 */
package apps.r.barometer;

import android.graphics.Path;

import java.util.List;

/**
 * Builds the chart's line through its points, left to right.
 */
public class PathBuilder {

    public Path createPath(List<ChartPoint> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); ++i) {
            ChartPoint point = points.get(i);
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        return path;
    }
}
