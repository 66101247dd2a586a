import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

public class SpriteEngineTest {
    private static final long T0 = 1000000000L;
    private static final long MS = 1000000L;

    private final BufferedImage screen = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);

    private PaintContext context(long now, int px, int py, boolean down) {
        return new PaintContext(screen.createGraphics(), null, px, py, down, now, new HashMap());
    }

    /** One paint pass of one sprite, pointer outside the canvas. */
    private PaintContext paint(AnimatedShape s, long now) {
        PaintContext sp = context(now, Integer.MIN_VALUE, 0, false);
        s.apply(sp, false);
        s.update(sp);
        return sp;
    }

    private static ImageProperties image(int argb) {
        BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                img.setRGB(x, y, argb);
            }
        }
        return new ImageProperties(img, new Hashtable());
    }

    /** A sprite placed at once with its centre at (x, y), the segment starting at time 0. */
    private static AnimatedShape place(AnimatedShape s, int x, int y) {
        Point2 p = new Point2(x, y);
        p.setStartTime(0);
        s.addSegment(p);
        return s;
    }

    @Test
    public void segmentInterpolatesFromPreviousAndLastIsHeld() {
        NamedSprite s = new NamedSprite("n");
        Point2 start = new Point2(10, 20);
        start.setStartTime(T0);
        s.addSegment(start);
        s.addSegment(new Point2(100, 110, 220, 3.0f, 0.0f, (byte) -1, false));

        // The second segment starts when the first ends (T0), not at the later paint time.
        PaintContext sp = paint(s, T0 + 50 * MS);
        AffineTransform t = sp.getTransform();
        assertEquals(60.0, t.getTranslateX(), 0.01);
        assertEquals(120.0, t.getTranslateY(), 0.01);
        assertEquals(2.0, t.getScaleX(), 0.001);
        assertTrue(sp.needsRepaint());

        sp = paint(s, T0 + 100 * MS);
        assertEquals(110.0, sp.getTransform().getTranslateX(), 0.01);
        assertFalse(s.hasSegments());

        sp = paint(s, T0 + 900 * MS);
        t = sp.getTransform();
        assertEquals(110.0, t.getTranslateX(), 0.01);
        assertEquals(220.0, t.getTranslateY(), 0.01);
        assertEquals(3.0, t.getScaleX(), 0.001);
        assertFalse(sp.needsRepaint());
        assertEquals(1.0f, sp.getAlpha(), 0.0f);
    }

    @Test
    public void terminalSegmentCompletesSprite() {
        NamedSprite s = new NamedSprite("n");
        Point2 start = new Point2(0, 0);
        start.setStartTime(T0);
        s.addSegment(start);
        s.addSegment(new Point2(100, 50, 50, 1.0f, 0.0f, (byte) -1, true));

        paint(s, T0 + 50 * MS);
        assertFalse(s.isComplete());
        paint(s, T0 + 100 * MS);
        assertTrue(s.isComplete());
    }

    @Test
    public void zeroAlphaHidesShape() {
        ImageButton b = (ImageButton) place(new ImageButton(0, image(0xff0000ff), null, null, null), 50, 50);
        paint(b, T0);
        // 10x10 centred at (50, 50): top left (45, 45), right and bottom edges excluded.
        assertTrue(b.containsPoint(45, 45));
        assertFalse(b.containsPoint(55, 50));

        PaintContext sp = context(T0, Integer.MIN_VALUE, 0, false);
        b.apply(sp, false);
        sp.setAlpha(0.0f);
        b.update(sp);
        assertFalse(b.containsPoint(50, 50));

        // A sprite with nothing queued is painted transparent.
        ImageButton empty = new ImageButton(0, image(0xff0000ff), null, null, null);
        sp = context(T0, Integer.MIN_VALUE, 0, false);
        empty.apply(sp, false);
        assertEquals(0.0f, sp.getAlpha(), 0.0f);
    }

    @Test
    public void imageButtonDrawsImageForPointerState() {
        int normal = 0xff0000ff;
        int hover = 0xff00ff00;
        int pressed = 0xffff0000;
        ImageButton b = (ImageButton) place(new ImageButton(0, "b", image(normal), image(hover), image(pressed), null),
                50, 50);
        int[][] cases = {
            // pointer x, y, down (1), expected colour
            {Integer.MIN_VALUE, 0, 0, normal},
            {50, 50, 0, hover},
            {50, 50, 1, pressed},
            {80, 80, 1, normal},
        };
        for (int i = 0; i < cases.length; i++) {
            PaintContext sp = context(T0, cases[i][0], cases[i][1], cases[i][2] == 1);
            b.apply(sp, false);
            b.update(sp);
            assertEquals("case " + i, cases[i][3], screen.getRGB(50, 50));
        }

        // Without hover and pressed images the normal one is drawn.
        ImageButton plain = (ImageButton) place(new ImageButton(0, image(normal), null, null, null), 50, 50);
        screen.setRGB(50, 50, 0);
        PaintContext sp = context(T0, 50, 50, false);
        plain.apply(sp, false);
        plain.update(sp);
        assertEquals(normal, screen.getRGB(50, 50));
        screen.setRGB(50, 50, 0);
        sp = context(T0, 50, 50, true);
        plain.apply(sp, false);
        plain.update(sp);
        assertEquals(normal, screen.getRGB(50, 50));
    }

    @Test
    public void fadesPastTheirEndStayInRange() {
        java.awt.Graphics2D g = screen.createGraphics();
        GraphicsUtil.setAlpha(g, (1 - 1.02f) * 20);
        assertEquals(0f, ((java.awt.AlphaComposite) g.getComposite()).getAlpha(), 0f);
        GraphicsUtil.setAlpha(g, 2f);
        assertEquals(1f, ((java.awt.AlphaComposite) g.getComposite()).getAlpha(), 0f);
    }

    @Test
    public void textInsertedOverASelectionReplacesIt() {
        ValidatedTextField field = new ValidatedTextField("hello", null);
        field.setSize(50, 20);
        field.selectAll();
        field.insertText("x");
        field.paint(screen.createGraphics());
        assertEquals("x", field.getText());
    }

    @Test
    public void hitMaskHitsNonTransparentPixelsOnly() {
        BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(1, 2, 0xff123456);
        img.setRGB(3, 0, 0x01000000);
        HitMask mask = new HitMask(img);
        assertTrue(mask.contains(new Point2D.Double(1.9, 2.9)));
        assertTrue(mask.contains(new Point2D.Double(3, 0)));
        assertFalse(mask.contains(new Point2D.Double(0, 0)));
        assertFalse(mask.contains(new Point2D.Double(-0.5, 2)));
        assertFalse(mask.contains(new Point2D.Double(4, 0)));
        assertFalse(mask.contains(new Point2D.Double(1, 3)));
    }

    @Test
    public void distanceComparatorPutsNearestCentreFirst() {
        AnimatedShape near = place(new NamedSprite("a"), 10, 10);
        AnimatedShape far = place(new NamedSprite("b"), 90, 90);
        paint(near, T0);
        paint(far, T0);
        List list = new ArrayList();
        list.add(far);
        list.add(near);
        Collections.sort(list, new PointDistanceComparator(0, 0));
        assertEquals(near, list.get(0));
        Collections.sort(list, new PointDistanceComparator(80, 70));
        assertEquals(far, list.get(0));
    }
}
