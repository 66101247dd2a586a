/*
 * Hosts an AWT component inside a SpriteCanvas as an animated shape: animate paints the component
 * straight into the sprite's Graphics2D, and the listener methods pass host input on to it. Mouse
 * events go through translateEvent and reach the component's own listeners, or its processEvent
 * when it has no listeners and is an EventHandler. Key events are passed on only while the host
 * reports focus available for this shape. The constructor registers this shape for the host's key
 * events, and reset is the matching teardown that removes the mouse, motion and key listeners.
 */
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.util.Hashtable;

public class EmbeddedComponent extends AnimatedShape implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, OptionsApplier {
    private final Component component;
    private final SpriteCanvas host;

    /**
     * When true, the component is painted at its declared size in the current user space. When
     * false, it is resized to the transform's scale and painted at device resolution.
     */
    private boolean unscaled;
    private final int height;
    private final int width;
    private Cursor cursor;

    public EmbeddedComponent(int layer, SpriteCanvas host, String reference, int width, int height, Component component) {
        super(layer, reference);
        this.host = host;
        this.width = width;
        this.height = height;
        this.component = component;
        // The component starts at the origin with its declared size; animate moves and resizes it
        // only in the scaled mode.
        component.setBounds(0, 0, width, height);
        unscaled = true;
        host.addKeyListener(this);
    }

    /**
     * Sets the unscaled flag that animate reads on every frame.
     */
    public void setActive(boolean unscaled) {
        this.unscaled = unscaled;
    }

    protected void animate(PaintContext sp) {
        Graphics2D gr = sp.getGraphics();
        Shape sh = gr.getClip();
        AffineTransform trans = sp.getTransform();
        int w = width;
        int h = height;
        double sx = trans.getScaleX();
        double sy = trans.getScaleY();

        // In scaled mode the component is laid out in device pixels. With width 100 and scale 1.5,
        // w becomes 150, and the graphics scale is inverted so one component pixel maps to one
        // device pixel.
        if (!unscaled) {
            w = (int)(width * sx);
            h = (int)(height * sy);
            Rectangle bounds = component.getBounds();
            int nx = 0;
            int ny = 0;

            if (trans != null) {
                nx = (int)trans.getTranslateX();
                ny = (int)trans.getTranslateY();
            }

            // Only the location is updated when the component already has the scaled size.
            if ((bounds.width == w) && (bounds.height == h)) {
                component.setLocation(nx, ny);
            } else {
                component.setBounds(nx, ny, w, h);
            }

            gr.scale(1.0 / sx, 1.0 / sy);
        }

        // The finally block restores the scale and the original clip even if the component's paint
        // throws, so later sprites draw with the caller's state.
        try {
            // The clip is in the component's own coordinates, w by h from the current origin.
            gr.setClip(0, 0, w, h);
            component.paint(gr);
        } finally {
            if (!unscaled) {
                gr.scale(sx, sy);
            }

            gr.setClip(sh);
        }

        // The cursor is applied only while the pointer hits this shape.
        if ((cursor != null) && hitTest(sp)) {
            sp.setCursor(cursor);
        }
    }

    public Component getComponent() {
        return component;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void mouseClicked(MouseEvent e) {
        MouseEvent event = translateEvent(component, e);

        if (event != null) {
            // A press, click or release on the component gives this shape sprite focus, which the
            // key handlers check.
            host.setFocusSprite(this);
            MouseListener[] table = component.getMouseListeners();
            // This stays true only when the component has no mouse listeners, so processEvent is a
            // fallback and never runs alongside the listeners.
            boolean unhandled = true;

            for (int i = 0; i < table.length; i++) {
                unhandled = false;
                table[i].mouseClicked(event);
            }

            if (unhandled && (component instanceof EventHandler)) {
                ((EventHandler)component).processEvent(event);
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
        translateEvent(component, e);
    }

    public void mouseExited(MouseEvent e) {
        translateEvent(component, e);
    }

    public void mousePressed(MouseEvent e) {
        MouseEvent event = translateEvent(component, e);

        if (event != null) {
            host.setFocusSprite(this);
            MouseListener[] table = component.getMouseListeners();
            boolean unhandled = true;

            for (int i = 0; i < table.length; i++) {
                unhandled = false;
                table[i].mousePressed(event);
            }

            if (unhandled && (component instanceof EventHandler)) {
                ((EventHandler)component).processEvent(event);
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        // Release and drag pass the inherited pressed state to translateEvent, unlike press, click
        // and move.
        MouseEvent event = translateEvent(component, e, isPressed());

        if (event != null) {
            host.setFocusSprite(this);
            MouseListener[] table = component.getMouseListeners();
            boolean unhandled = true;

            for (int i = 0; i < table.length; i++) {
                unhandled = false;
                table[i].mouseReleased(event);
            }

            if (unhandled && (component instanceof EventHandler)) {
                ((EventHandler)component).processEvent(event);
            }
        }
    }

    public void mouseDragged(MouseEvent e) {
        MouseEvent event = translateEvent(component, e, isPressed());

        if (event != null) {
            // Motion events leave sprite focus unchanged.
            MouseMotionListener[] table = component.getMouseMotionListeners();
            boolean unhandled = true;

            for (int i = 0; i < table.length; i++) {
                unhandled = false;
                table[i].mouseDragged(event);
            }

            if (unhandled && (component instanceof EventHandler)) {
                ((EventHandler)component).processEvent(event);
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
        MouseEvent event = translateEvent(component, e);

        if (event != null) {
            MouseMotionListener[] table = component.getMouseMotionListeners();
            boolean unhandled = true;

            for (int i = 0; i < table.length; i++) {
                unhandled = false;
                table[i].mouseMoved(event);
            }

            if (unhandled && (component instanceof EventHandler)) {
                ((EventHandler)component).processEvent(event);
            }
        }
    }

    /**
     * Detaches all three listener kinds from the host; after this the component receives no more
     * input from it.
     */
    public void reset() {
        host.removeMouseListener(this);
        host.removeMouseMotionListener(this);
        host.removeKeyListener(this);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        MouseWheelEvent event = translateWheelEvent(component, e);

        if (event != null) {
            MouseWheelListener[] table = component.getMouseWheelListeners();
            boolean unhandled = true;

            for (int i = 0; i < table.length; i++) {
                unhandled = false;
                table[i].mouseWheelMoved(event);
            }

            if (unhandled && (component instanceof EventHandler)) {
                ((EventHandler)component).processEvent(event);
            }
        }
    }

    public void keyPressed(KeyEvent e) {
        // Each instance registers itself as a key listener on the host, so this check limits
        // delivery to the shape that holds focus.
        if (host.isFocusAvailable(this)) {
            // The event is retargeted to the component before dispatch. An EventHandler component
            // receives it only through processEvent, and any other component only through its key
            // listeners.
            e.setSource(component);

            if (!(component instanceof EventHandler)) {
                KeyListener[] table = component.getKeyListeners();

                for (int i = 0; i < table.length; i++) {
                    table[i].keyPressed(e);
                }
            } else {
                ((EventHandler)component).processEvent(e);
            }
        }
    }

    public void keyReleased(KeyEvent e) {
        if (host.isFocusAvailable(this)) {
            e.setSource(component);

            if (!(component instanceof EventHandler)) {
                KeyListener[] table = component.getKeyListeners();

                for (int i = 0; i < table.length; i++) {
                    table[i].keyReleased(e);
                }
            } else {
                ((EventHandler)component).processEvent(e);
            }
        }
    }

    public void keyTyped(KeyEvent e) {
        if (host.isFocusAvailable(this)) {
            e.setSource(component);

            if (!(component instanceof EventHandler)) {
                KeyListener[] table = component.getKeyListeners();

                for (int i = 0; i < table.length; i++) {
                    table[i].keyTyped(e);
                }
            } else {
                ((EventHandler)component).processEvent(e);
            }
        }
    }

    /**
     * Options are passed on only when the wrapped component applies options itself; otherwise they
     * are ignored.
     */
    public void apply(Hashtable options) {
        if (component instanceof OptionsApplier) {
            ((OptionsApplier)component).apply(options);
        }
    }

    /**
     * Only a wrapped ValidatedTextField allows dragging.
     */
    public boolean canDrag() {
        if (asTextField() != null) {
            return true;
        }

        return false;
    }

    private final ValidatedTextField asTextField() {
        return component instanceof ValidatedTextField ? (ValidatedTextField)component : null;
    }

    /**
     * onStop and onStart detach and reattach the text field's editor; other components are left
     * untouched.
     */
    public void onStop() {
        ValidatedTextField comp = asTextField();

        if (comp != null) {
            comp.detachEditor();
        }
    }

    public void onStart() {
        ValidatedTextField comp = asTextField();

        if (comp != null) {
            comp.attachEditor();
        }
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean hasData() {
        return true;
    }

    /**
     * Unlike the listener methods, this posts the translated event to the system event queue, so
     * it is dispatched later on the event thread rather than synchronously. A null translation is
     * dropped.
     */
    public void onMouseEvent(MouseEvent e) {
        MouseEvent ev = translateEvent(component, e);

        if (ev != null) {
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(ev);
        }
    }
}
