import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * State of one paint pass of a SpriteCanvas: a Graphics copy, the transform from the current
 * sprite's space to canvas coordinates, its alpha and clip, the pointer and the render state.
 * Segments (Point2) move the transform; applyToGraphics() hands it and the alpha to the Graphics.
 */
public class PaintContext {
    private final Graphics2D g;
    private final AffineTransform base; // Graphics transform at the start, canvas space
    private final int pointerX;
    private final int pointerY;
    private final boolean pressed;
    private final long now;
    private final Map initialState;
    private final Map state;
    private Cursor cursor = Cursor.getDefaultCursor();
    private Shape clip; // canvas coordinates, null for none
    private final Hashtable layers = new Hashtable();
    private float alpha = 1.0f;
    // Changed by Point2 while it applies a segment.
    AffineTransform transform = new AffineTransform();
    // Set by Point2 when a segment applied in this pass is still moving.
    boolean moving;

    /**
     * The observer is not used: sprites draw with their canvas as observer.
     */
    public PaintContext(Graphics2D graphics, ImageObserver observer, int mouseX, int mouseY,
            boolean mouseDown, long nowNanos, Map renderState) {
        this.g = (Graphics2D) graphics.create();
        this.base = g.getTransform();
        this.pointerX = mouseX;
        this.pointerY = mouseY;
        this.pressed = mouseDown;
        this.now = nowNanos;
        // Sprites change a copy, so the change can be detected at the end of the pass.
        this.initialState = renderState;
        this.state = new HashMap(renderState);
    }

    /** Clips the whole pass; the rectangle is in the current (canvas) coordinates. */
    public void setClipBounds(Rectangle r) {
        clip = transform.createTransformedShape(r);
        g.clip(r);
    }

    public void scale(float sx, float sy) {
        transform.scale(sx, sy);
        g.scale(sx, sy);
    }

    /** Saves transform, alpha and clip under the level. */
    public void beginLayer(int level) {
        layers.put(Integer.valueOf(level), new Object[] {new AffineTransform(transform), Float.valueOf(alpha), clip,
                g.getTransform(), g.getClip()});
    }

    /** Restores what beginLayer saved for the level; the saved state stays for the next call. */
    public void endLayer(int level) {
        Object[] saved = (Object[]) layers.get(Integer.valueOf(level));
        transform = new AffineTransform((AffineTransform) saved[0]);
        clip = (Shape) saved[2];
        g.setTransform((AffineTransform) saved[3]);
        g.setClip((Shape) saved[4]);
        setAlpha(((Float) saved[1]).floatValue());
    }

    public void dispose() {
        g.dispose();
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public boolean isStateChanged() {
        return !state.equals(initialState);
    }

    public Map getState() {
        return state;
    }

    public boolean needsRepaint() {
        return moving;
    }

    public Graphics2D getGraphics() {
        return g;
    }

    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }

    public float getAlpha() {
        return alpha;
    }

    /** Takes effect on the Graphics at once, so sprites can fade single drawing calls. */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        GraphicsUtil.setAlpha(g, alpha);
    }

    /** The pointer is outside the canvas when its position is Integer.MIN_VALUE. */
    public boolean isPointerActive() {
        return pointerX != Integer.MIN_VALUE;
    }

    public int getPointerX() {
        return pointerX;
    }

    public int getPointerY() {
        return pointerY;
    }

    public boolean isPressed() {
        return pressed;
    }

    /** Paint time of this pass. */
    public long getPaintTime() {
        return now;
    }

    /** Copies the current transform into t, or into a new object when t is null. */
    public AffineTransform copyTransform(AffineTransform t) {
        if (t == null) {
            return new AffineTransform(transform);
        }
        t.setTransform(transform);
        return t;
    }

    /** The clip in the current sprite's space; a transform that cannot be inverted clips everything. */
    public Shape getClip() {
        if (clip == null) {
            return null;
        }
        try {
            return transform.createInverse().createTransformedShape(clip);
        } catch (NoninvertibleTransformException e) {
            return new Rectangle();
        }
    }

    /** Hands the current transform and alpha to the Graphics before a sprite draws. */
    public void applyToGraphics() {
        g.setTransform(base);
        g.transform(transform);
        GraphicsUtil.setAlpha(g, alpha);
    }

    /** A shape is visible unless a clip is set and its bounds fall outside it. */
    public boolean isVisible(AnimatedShape shape) {
        if (clip == null) {
            return true;
        }
        Rectangle r = new Rectangle(0, 0, shape.getWidth(), shape.getHeight());
        return clip.intersects(transform.createTransformedShape(r).getBounds2D());
    }
}
