import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Shows a DocumentPanel as a sprite, drawn through the sprite's transform so it scales with it.
 * Unlike EmbeddedComponent the panel is never moved; pointer events go to the panel's child under
 * the pointer.
 */
public class ZoomableCanvas extends AnimatedShape {
    final DocumentPanel panel;
    private final int width;
    private final int height;

    /**
     * The host is not used; the canvas is set at once so the sprite can repaint it before it is
     * added.
     */
    public ZoomableCanvas(int priority, AppServices host, SpriteCanvas canvas, String id, int width, int height,
            DocumentPanel panel) {
        super(priority, id);
        this.width = width;
        this.height = height;
        this.panel = panel;
        setCanvas(canvas);
    }

    /** Sizes the panel to the sprite, lays out its children and redraws. */
    public void refresh() {
        panel.setSize(width, height);
        panel.doLayout();
        repaintCanvas();
    }

    /**
     * The panel is not showing, so Panel.paint draws none of its children; each is drawn here at
     * its place, the last one first as AWT stacks them.
     */
    protected void animate(PaintContext sp) {
        Graphics2D g = sp.getGraphics();
        Shape clip = g.getClip();
        try {
            g.clipRect(0, 0, width, height);
            panel.paint(g);
            Component[] children = panel.getComponents();
            for (int i = children.length - 1; i >= 0; i--) {
                if (children[i].isVisible()) {
                    Rectangle r = children[i].getBounds();
                    Graphics cg = g.create(r.x, r.y, r.width, r.height);
                    children[i].paint(cg);
                    cg.dispose();
                }
            }
        } finally {
            g.setClip(clip);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean hasData() {
        return true;
    }

    /**
     * Posted to the system queue like EmbeddedComponent's events, for the child under the point. A
     * release after a press on the sprite also posts a click, which SpriteCanvas does not pass on.
     */
    public void onMouseEvent(MouseEvent e) {
        boolean click = e.getID() == MouseEvent.MOUSE_RELEASED && isPressed();
        MouseEvent ev = translateEvent(panel, e);
        if (ev != null) {
            Component child = panel.getComponentAt(ev.getX(), ev.getY());
            if (child != null) {
                EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                queue.postEvent(SwingUtilities.convertMouseEvent(panel, ev, child));
                if (click) {
                    queue.postEvent(SwingUtilities.convertMouseEvent(panel, new MouseEvent(panel,
                            MouseEvent.MOUSE_CLICKED, ev.getWhen(), ev.getModifiers(), ev.getX(), ev.getY(), 1,
                            false), child));
                }
                // The panel is not showing, so its own repaints never reach the canvas; this one
                // runs after the posted events.
                repaintCanvas();
            }
        }
    }
}
