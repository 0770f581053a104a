/*
 * Drives AltitudeView directly and reads back what it draws on a shadow canvas. LEGACY graphics
 * mode is needed so that the canvas shadow is a ShadowLegacyCanvas, which records text and line
 * calls. The tests cover the placeholder before any reading, the altitude range and its labels,
 * the accuracy text in the display unit, and the single animation thread that must end with the
 * screen.
 */
package apps.r.barometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AltitudeViewTest {

    /** The texts the view draws, in its colours first, then inverted: value, altitude, labels. */
    static List<String> drawnTexts(AltitudeView view) {
        view.stopAnimation();
        // Lets the view's own threads finish their last tick before it is drawn here.
        LockSupport.parkNanos(50_000_000);
        // A fresh Canvas on each call, so the text history holds only this draw.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); ++i) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    private static int drawnLines(AltitudeView view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return ((ShadowLegacyCanvas) shadowOf(canvas)).getLinePaintHistoryCount();
    }

    private static AltitudeView newView() {
        // Built from a set-up BarometerActivity so the view gets a themed context; the 1100 by
        // 1100 layout gives it an area to draw in.
        Activity activity = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        AltitudeView view = new AltitudeView(activity, null);
        view.layout(0, 0, 1100, 1100);
        return view;
    }

    @Test
    public void placeholderUntilFirstReading() {
        AltitudeView view = newView();
        // Before any setAltitude, the first text drawn is the retrieving_value string.
        assertEquals(view.getContext().getString(R.string.retrieving_value), drawnTexts(view).get(0));
    }

    @Test
    public void rangeKeepsTenMetresAroundReadingsAndOnlyWidens() {
        AltitudeView view = newView();
        view.setAltitude(100, "100 m", "m", false);
        // Range [90, 110]: labels 105 and 93, 12 grid lines drawn twice in two passes, 4 axes.
        assertEquals(List.of("100 m", "Altitude", "105", "93", "100 m", "Altitude", "105", "93"), drawnTexts(view));
        assertEquals(4 * 11 + 4, drawnLines(view));
        // A GPS reading of 105 m widens the range and adds "(WGS)" once, after both passes.
        view.setAltitude(105, "105 m", "m", true);
        // Range [90, 115].
        assertEquals(List.of("105 m", "Altitude", "109", "94", "105 m", "Altitude", "109", "94", "(WGS)"),
                drawnTexts(view));
        view.setAltitude(100, "100 m", "m", true);
        // Going back to 100 m keeps the upper label at 109, so the range does not shrink.
        assertEquals("109", drawnTexts(view).get(2));
    }

    @Test
    public void labelsAndAccuracyInTheDisplayUnit() {
        AltitudeView view = newView();
        view.setAccuracyUnit("ft", "2");
        view.setVerticalAccuracy(30);
        view.setAltitude(100, "328 ft", "ft", true);
        // 105 m and 93 m; 30 m is 98.4 ft, shown to the nearest 5.
        assertEquals(List.of("328 ft", "Altitude +/- 100ft", "344", "305"), drawnTexts(view).subList(0, 4));
        view.setAccuracyUnit("yd", "3");
        view.setVerticalAccuracy(2);
        // 2 m is about 2.2 yd, so the floor of 15 applies.
        view.setAltitude(100, "109 yd", "yd", true);
        // Never shown below 15 yd.
        assertEquals("Altitude +/- 15yd", drawnTexts(view).get(1));
        // An accuracy of 0 drops the accuracy text entirely.
        view.setVerticalAccuracy(0);
        assertEquals("Altitude", drawnTexts(view).get(1));
        // Type "1", pressure alone, shows no accuracy.
        view.setAccuracyUnit("m", "1");
        view.setVerticalAccuracy(30);
        view.setAltitude(100, "100 m", "m", false);
        assertEquals("Altitude", drawnTexts(view).get(1));
    }

    /** Restarts reuse the view's one tick thread, and closing the screen ends it. */
    @Test
    public void oneTickThreadThatEndsWithTheScreen() throws InterruptedException {
        // The snapshot is taken before the activity is built, so threads started by its setup
        // count too.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<BarometerActivity> controller = Robolectric.buildActivity(BarometerActivity.class).setup();
        AltitudeView view = controller.get().findViewById(R.id.altitude);
        // Five start-stop rounds must still leave a single new thread.
        for (int i = 0; i < 5; ++i) {
            view.setAltitude(100, "100 m", "m", false);
            view.stopAnimation();
        }
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        assertEquals(1, started.size());
        controller.pause().stop().destroy();
        Thread tick = started.iterator().next();
        // join waits up to one second for the thread to end after destroy.
        tick.join(1000);
        assertFalse(tick.isAlive());
    }
}
