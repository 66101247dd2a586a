import java.awt.Component;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import javax.swing.event.ChangeListener;

/**
 * Abstract base class for animated shapes rendered on a SpriteCanvas.
 * Handles animation segment queueing, hit-testing (point-in-shape),
 * coordinate transformation from screen to shape-space, clipping,
 * and activation callbacks.
 */
public abstract class AnimatedShape implements Comparable {
    /**
     * A segment in the queue starts at the end of the one before it. activeSegment is the one
     * being left.
     */
    private int priority;     // ordering key used by compareTo
    private Point2[] segments; // queue of upcoming animation segments
    private Point2 activeSegment; // currently interpolating segment
    private final String name;
    private String parentName;
    private boolean pressed;
    private volatile boolean entered;
    private AffineTransform transform; // shape-space to screen-space
    private Shape clip;        // clipping region in shape-space coordinates
    private SpriteCanvas canvas;
    private boolean active;
    protected ChangeListener changeListener;

    public AnimatedShape(int priority) {
        this(priority, null);
    }

    public AnimatedShape(int priority, String name) {
        this.priority = priority;
        this.name = name;
        this.segments = new Point2[0];
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public SpriteCanvas getCanvas() {
        return canvas;
    }

    public void setCanvas(SpriteCanvas canvas) {
        this.canvas = canvas;
    }

    public void setParentName(String s) {
        parentName = s;
    }

    public String getParentName() {
        return parentName;
    }

    /** Consume and return the next animation segment, advancing the queue. */
    final synchronized Point2 pollSegment(long time) {
        // The following segment starts at the earlier of the polled segment's time and the given time.
        long nextTime = segments[0].getEndTime();
        long nowTime = nextTime < time ? nextTime : time;
        Point2[] old = segments;
        int n = old.length;
        Point2[] working = new Point2[n - 1];
        System.arraycopy(old, 1, working, 0, n - 1);
        if (working.length > 0) {
            working[0].setStartTime(nowTime);
        }
        segments = working;
        return old[0];
    }

    /** Append a new animation segment to the end of the queue. */
    public synchronized void addSegment(Point2 segment) {
        // The first segment ever added also becomes the active one, so apply has something to draw
        // from right away.
        if (activeSegment == null) {
            activeSegment = segment;
        }
        // Append segment to end of queue
        int n = segments.length;
        Point2[] working = new Point2[n + 1];
        System.arraycopy(segments, 0, working, 0, n);
        working[n] = segment;
        if (n == 0 && canvas != null) {
            // The first queued segment is timed from the canvas clock.
            segment.setStartTime(canvas.getRenderStartNanos());
        }
        segments = working;
        repaintCanvas();
    }

    /** Request a repaint of the parent canvas (called after state changes). */
    public void repaintCanvas() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /** Returns true when the active segment has finished. */
    public boolean isComplete() {
        if (activeSegment != null && activeSegment.isTerminal()) {
            return true;
        }
        return false;
    }

    public boolean hasSegments() {
        if (segments.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Render the shape into the given paint context.
     * Advances the segment queue as needed, then delegates to
     * the segments.
     */
    public final synchronized void apply(PaintContext sp, boolean asParent) {
        advanceSegments(sp);

        // If there are no segments to process, just return.
        if (segments.length == 0 && activeSegment == null) {
            sp.setAlpha(0.0F);
            return;
        }
        if (segments.length == 0) {
            // With the queue drained, the last active segment is held at its final state.
            // Otherwise the head interpolates out of the active segment.
            activeSegment.apply(sp, asParent, this);
        } else {
            segments[0].applyFrom(activeSegment, sp, asParent, this);
        }
    }

    /**
     * Unless the head segment's progress is already above 0.99, replaces
     * the whole queue with one segment built from the head segment at its
     * current progress. Returns that progress.
     */
    public synchronized float completeCurrent() {
        // A return value of 1 means there was nothing to shorten.
        int count = segments.length;
        if (count == 0) {
            return 1;
        }
        Point2 from = activeSegment;
        Point2 head = segments[0];
        if (head == null || from == null) {
            return 1;
        }
        float rem = head.getProgress();
        if (rem > 0.99) {
            return rem;
        }
        Point2 held = head.interpolate(from, rem);
        activeSegment = null;
        segments = new Point2[0];
        // The active segment is cleared first, so addSegment makes the new segment both active and
        // the restarted head, timed from the canvas clock.
        addSegment(held);
        return rem;
    }

    /** Advance to the next segment if the current one has expired. */
    private final void advanceSegments(PaintContext sp) {
        // Expired segments are consumed one by one at the paint time. With no active segment, the
        // head is taken at once.
        while (segments.length > 0 && (activeSegment == null || segments[0].isExpired(sp.getPaintTime()))) {
            activeSegment = pollSegment(sp.getPaintTime());
        }
    }

    /**
     * Update this shape's rendering state: recompute the transform and
     * clip, check visibility, and dispatch onActivated/onDeactivated
     * callbacks as appropriate.
     */
    public final void update(PaintContext sp) {
        // A non-positive value from the context hides the shape and clears its transform, which
        // makes hit tests fail until the next visible update.
        if (sp.getAlpha() <= 0.0f) {
            setActive(false);
            clip = null;
            transform = null;
        } else {
            transform = sp.copyTransform(transform);
            clip = sp.getClip();
            sp.applyToGraphics();
            if (sp.isVisible(this)) {
                setActive(true);
                animate(sp);
            } else {
                setActive(false);
            }
        }
    }

    /**
     * The callbacks fire only on a real change of state, never twice in a row.
     */
    private final void setActive(boolean newActive) {
        if (active != newActive) {
            active = newActive;
            if (active) {
                onActivated();
            } else {
                onDeactivated();
            }
        }
    }

    /** Called when this shape transitions from inactive to active. */
    protected void onActivated() {
    }

    /** Called when this shape transitions from active to inactive. */
    protected void onDeactivated() {
    }

    protected abstract void animate(PaintContext sp);

    public int compareTo(Object obj) {
        // Order by priority, ascending
        return compareInts(this.priority, ((AnimatedShape) obj).priority);
    }

    private final int compareInts(int a, int b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public boolean containsPoint(int screenX, int screenY) {
        // Without a transform nothing can be hit
        if (transform == null) {
            return false;
        }
        Point2D localPt = new Point2D.Double(screenX, screenY);
        try {
            return acceptsPoint(transform.inverseTransform(localPt, localPt));
        } catch (NoninvertibleTransformException ignored) {
            return false;
        }
    }

    public Point2D getCenter() {
        Point2D c = new Point2D.Double(getWidth() / 2.0, getHeight() / 2.0);
        // The transform must already be set by a visible update; otherwise this throws.
        return transform.transform(c, c);
    }

    public boolean isPressed() {
        return pressed;
    }

    /**
     * Maps a mouse event into this shape's coordinates while tracking the
     * press and hover state; returns null when the point misses the shape.
     */
    protected MouseEvent translateEvent(Component comp, MouseEvent me) {
        return translateEvent(comp, me, false);
    }

    protected MouseEvent translateEvent(Component comp, MouseEvent me, boolean force) {
        Point2D pt = new Point2D.Double(me.getX(), me.getY());
        MouseEvent translated;
        toModel(pt);
        // A release anywhere clears the pressed flag, so a drag that leaves the shape cannot leave
        // it stuck as pressed.
        if (me.getID() == MouseEvent.MOUSE_RELEASED) {
            pressed = false; // accept any release
        }
        // Drags are forwarded even outside the shape so a drag in progress keeps its events; force
        // skips the hit test.
        if (!force && me.getID() != MouseEvent.MOUSE_DRAGGED && !acceptsPoint(pt)) {
            updateHover(comp, false);
            return null;
        }

        updateHover(comp, true);
        if (me.getID() == MouseEvent.MOUSE_PRESSED) {
            pressed = true; // press only in bounds
        }
        // The point is rescaled from the shape's size to the component's size before the event is
        // rebuilt.
        scalePoint(comp, pt);
        if (me.getID() == MouseEvent.MOUSE_WHEEL) {
            MouseWheelEvent wheelEvent = ((MouseWheelEvent) me);
            translated = new MouseWheelEvent(comp, me.getID(), me.getWhen(),
                    me.getModifiers(), (int) pt.getX(), (int) pt.getY(), me.getClickCount(), me.isPopupTrigger(),
                    wheelEvent.getScrollType(), wheelEvent.getScrollAmount(), wheelEvent.getWheelRotation());
        } else {
            translated = new MouseEvent(comp, me.getID(), me.getWhen(),
                    me.getModifiers(), (int) pt.getX(), (int) pt.getY(), me.getClickCount(), me.isPopupTrigger());
        }
        return translated;
    }

    /** Scales a shape-space point to the component's size. */
    private final void scalePoint(Component comp, Point2D target) {
        if (getWidth() > 0 && getHeight() > 0) {
            Dimension d = comp.getSize();
            target.setLocation(target.getX() * d.width / getWidth(), target.getY() * d.height / getHeight());
        }
    }

    protected void updateHover(Component comp, boolean hit) {
        if (hit != entered) {
            entered = hit;
            if (comp instanceof EventHandler) {
                // Enter and exit events are synthesised with coordinates of 1 or -1, as markers
                // rather than real positions.
                MouseEvent simEvent = new MouseEvent(comp, entered ? MouseEvent.MOUSE_ENTERED : MouseEvent.MOUSE_EXITED,
                        System.currentTimeMillis(), 0, entered ? 1 : -1, entered ? 1 : -1, 0, false);
                ((EventHandler) comp).processEvent(simEvent);
            }
        }
    }

    protected MouseWheelEvent translateWheelEvent(Component comp, MouseWheelEvent me) {
        Point2D pt = new Point2D.Double(me.getX(), me.getY());
        toModel(pt);
        if (acceptsPoint(pt)) {
            return new MouseWheelEvent(comp, me.getID(), me.getWhen(),
                    me.getModifiers(), (int) pt.getX(), (int) pt.getY(), me.getClickCount(),
                    me.isPopupTrigger(), me.getScrollType(), me.getScrollAmount(), me.getWheelRotation());
        } else {
            return null;
        }
    }

    public boolean acceptsPoint(Point2D pt) {
        if (!isInBounds(pt)) {
            return false;
        }
        if (!isInClip(pt)) {
            return false;
        }
        if (isExcluded(pt)) {
            return false;
        }
        return true;
    }

    public boolean isInBounds(Point2D pt) {
        // The right and bottom edges are excluded.
        if (pt.getX() < getWidth() && pt.getY() < getHeight() && (pt.getX() >= 0.0 && pt.getY() >= 0.0)) {
            return true;
        }
        return false;
    }

    private final boolean isInClip(Point2D pt) {
        if (clip != null && !clip.contains(pt)) {
            return false;
        }
        return true;
    }

    protected boolean isExcluded(Point2D pt) {
        // Subclasses return true for points that should not hit this shape
        return false;
    }

    public Point2D toLocal(int screenX, int screenY) {
        Point2D localPt = new Point2D.Double(screenX, screenY);
        toModel(localPt);
        return localPt;
    }

    protected void toModel(Point2D pt) {
        if (transform == null) {
            // NaN makes every later bounds test fail, so an untransformed shape is never hit.
            pt.setLocation(Double.NaN, Double.NaN);
        } else {
            try {
                pt = transform.inverseTransform(pt, pt);
            } catch (NoninvertibleTransformException ignored) {
                pt.setLocation(Double.NaN, Double.NaN);
            }
        }
    }

    public Object getData() {
        return null;
    }

    public boolean hasContent() {
        if (activeSegment == null && segments.length <= 0) {
            return false;
        }
        return true;
    }

    public void reset() {
    }

    public boolean canDrag() {
        return false;
    }

    public Point2 getLastSegment() {
        Point2[] queue = segments;
        if (queue.length > 0) {
            return queue[queue.length - 1];
        }
        return activeSegment;
    }

    public void resetTiming() {
        if (segments.length > 0) {
            // Restart the head segment from the canvas clock
            segments[0].setStartTime(canvas.getRenderStartNanos());
        }
    }

    public void setChangeListener(ChangeListener model) {
        changeListener = model;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    protected boolean hitTest(PaintContext sp) {
        if (sp.isPointerActive() && containsPoint(sp.getPointerX(), sp.getPointerY())) {
            return true;
        }
        return false;
    }

    public boolean hasData() {
        if (getData() != null) {
            return true;
        }
        return false;
    }

    public void onMouseEvent(MouseEvent me) {
    }
}
