/*
 * Static helpers that set or read Java2D state on a Graphics, plus thin wrappers for focus, wheel
 * listeners and the nanosecond clock. Every helper that takes a Graphics casts it to Graphics2D,
 * so any other Graphics implementation throws ClassCastException.
 */
import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.util.HashMap;

public class GraphicsUtil {
    /**
     * Replaces the whole composite with SRC_OVER at the given alpha, so any other composite set
     * earlier is lost.
     */
    public static void setAlpha(Graphics g, float alpha) {
        // fades computed past their end stay within 0..1
        ((Graphics2D)g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
    }

    /**
     * addRenderingHints merges the new hints, so only interpolation and alpha interpolation
     * change, and other hints such as antialiasing stay as they were set.
     */
    public static void setSmoothing(Graphics g, boolean enabled) {
       Graphics2D g2 = (Graphics2D)g;
       RenderingHints hints = new RenderingHints(new HashMap());

       if (enabled) {
           hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
           hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
       } else {
           hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
           hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
       }

       g2.addRenderingHints(hints);
   }

    public static void setAntialiasing(Graphics g, boolean enabled) {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, enabled ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    public static boolean isAntialiasing(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        // Returns false when the hint is unset, because the null result never equals
        // VALUE_ANTIALIAS_ON.
        return RenderingHints.VALUE_ANTIALIAS_ON.equals(g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
    }

    public static void setTextAntialiasing(Graphics g, boolean enabled) {
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, enabled ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    public static void disableFocus(Component component) {
        component.setFocusable(false);
    }

    public static Point getOrigin(Graphics g) {
        AffineTransform t = ((Graphics2D)g).getTransform();
        // The translation is truncated toward zero, so an origin at -2.7 becomes -2. Scale and
        // rotation are ignored.
        return new Point((int)(t.getTranslateX()), (int)(t.getTranslateY()));
    }

    public static long currentNanos() {
        return System.nanoTime();
    }

    public static Object[] getWheelListeners(Component component) {
        return component.getMouseWheelListeners();
    }

    /**
     * The listener must be a MouseWheelListener, or the cast throws.
     */
    public static void removeWheelListener(Component component, Object listener) {
        component.removeMouseWheelListener((MouseWheelListener)listener);
    }

    public static void scale2(Graphics g, float scaleX, float scaleY) {
        ((Graphics2D)g).scale(scaleX, scaleY);
    }
}
