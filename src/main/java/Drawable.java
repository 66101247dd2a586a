import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints into a component; bounds are the target's own bounds in its parent.
 */
public interface Drawable {
    void drawInto(Graphics g, Rectangle bounds, Component target);
}
