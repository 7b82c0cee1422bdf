/*
 * Tests DrawingView and ColoringView on their own, outside the app screens, by hosting each in a
 * bare activity at a fixed size. TestSupport.stroke sends touch points to a view, and colours are
 * compared with TestSupport.near. DrawingView is checked for where a stroke lands, for undo and
 * for how a background bitmap is drawn. ColoringView is checked for a bucket fill that stops at
 * the line art, and for filling a picture that cannot be changed.
 */
package com.obrilio.baby;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.obrilio.baby.draw.PenConfig;
import com.obrilio.baby.draw.coloring.ColoringView;
import com.obrilio.baby.draw.drawing.DrawingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.obrilio.baby.TestSupport.near;
import static com.obrilio.baby.TestSupport.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawing engine through its own views (DrawingView strokes and undo, ColoringView fill). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingEngineTest {

    /** Puts the view on a plain activity at the given size and lets it be measured. */
    static <T extends View> T host(T view, int w, int h) {
        // Running the main looper until idle after setContentView lets the layout pass give the
        // view its w by h size before it is used.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(w, h));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void pencilStrokeLeavesPenColourAlongItsPathAndUndoRemovesIt() {
        DrawingView view = host(new DrawingView(Robolectric.buildActivity(Activity.class).get()), 300, 400);
        Bitmap canvas = view.getCanvasBitmap();
        assertEquals(300, canvas.getWidth());
        int pen = PenConfig.getConfig().getDefaultPenColor();

        // The path wobbles between y 96 and 104 from x 40 to 240, so every pixel checked at y 100
        // from x 50 to 230 lies on the stroke.
        stroke(view, 40, 100, 80, 104, 120, 100, 160, 96, 200, 100, 240, 100);

        for (int x = 50; x <= 230; x += 10) {
            assertTrue("pen colour at x=" + x, near(canvas.getPixel(x, 100), pen));
        }
        // A 5 px grid scan of everything outside the band y 80 to 120, x 20 to 260 must find no
        // pixel with alpha, so the stroke left no paint away from its path.
        int far = 0;
        for (int y = 0; y < 400; y += 5) {
            for (int x = 0; x < 300; x += 5) {
                if ((y < 80 || y > 120 || x < 20 || x > 260) && Color.alpha(canvas.getPixel(x, y)) != 0) {
                    far++;
                }
            }
        }
        assertEquals("paint far from the path", 0, far);
        assertEquals(1, view.getPaintCount());

        // Undo removes the only stroke, so the canvas at the middle of the path is transparent
        // again.
        view.undo();
        assertEquals(0, Color.alpha(canvas.getPixel(140, 100)));
        assertEquals(0, view.getPaintCount());
    }

    @Test
    public void backgroundAtCanvasSizeCoversTheWholeBoard() {
        DrawingView view = host(new DrawingView(Robolectric.buildActivity(Activity.class).get()), 300, 400);
        Bitmap bg = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bg.eraseColor(Color.BLUE);
        // The background has the canvas's exact size and cannot be changed; blue at two opposite
        // corners shows that it covers the whole board.
        view.setBackgroundBitmap(bg.copy(Bitmap.Config.ARGB_8888, false));

        Bitmap shot = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        assertEquals(Color.BLUE, shot.getPixel(10, 10));
        assertEquals(Color.BLUE, shot.getPixel(290, 390));
    }

    @Test
    public void bucketFillsTheTappedRegionAndStopsAtItsOutline() {
        Bitmap art = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.WHITE);
        Paint line = new Paint();
        line.setColor(Color.BLACK);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(4);
        // A 4 px black square outline on white; the stroke centred on x 50 covers about x 48 to
        // 52.
        new Canvas(art).drawRect(50, 50, 150, 150, line);

        Activity owner = Robolectric.buildActivity(Activity.class).get();
        ColoringView view = new ColoringView(owner);
        view.setBitmap(art, owner);
        host(view, 200, 200);
        view.setBucket(true);
        view.setPaintColor(Color.GREEN);

        // A single touch point acts as a bucket tap at the square's centre.
        stroke(view, 100, 100);

        Bitmap result = view.getSaveBitmap();
        assertTrue(near(result.getPixel(100, 100), Color.GREEN));
        // (54, 146) sits just inside the outline's corner, so the fill must reach the interior
        // corner, while (50, 100) on the outline stays black and the outside stays white.
        assertTrue(near(result.getPixel(54, 146), Color.GREEN));
        assertTrue(near(result.getPixel(50, 100), Color.BLACK));
        assertTrue(near(result.getPixel(20, 20), Color.WHITE));
        assertTrue(near(result.getPixel(100, 160), Color.WHITE));
        assertEquals(1, view.getPaintCount());
    }

    @Test
    public void bucketFillsAnUnchangeablePictureOfTheViewsOwnSize() {
        Bitmap art = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.WHITE);
        Activity owner = Robolectric.buildActivity(Activity.class).get();
        ColoringView view = new ColoringView(owner);
        // copy(..., false) gives a bitmap that cannot be changed; the fill must still work, which
        // shows it paints onto something else.
        view.setBitmap(art.copy(Bitmap.Config.ARGB_8888, false), owner);
        host(view, 200, 200);
        view.setBucket(true);
        view.setPaintColor(Color.GREEN);

        stroke(view, 100, 100);

        assertTrue(near(view.getSaveBitmap().getPixel(100, 100), Color.GREEN));
    }
}
