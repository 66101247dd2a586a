/**
 * One timed segment of a sprite's movement: the sprite's centre goes to (x, y) with a scale and an
 * angle (radians) over a duration, timed on GraphicsUtil.currentNanos(). A sprite whose queue
 * reaches a terminal segment is finished.
 */
public class Point2 {
    private final long duration; // nanoseconds
    private final float x;
    private final float y;
    private final float scale;
    private final float angle;
    private final boolean terminal;
    private long start = GraphicsUtil.currentNanos();

    /** Centre at (x, y) at once. */
    public Point2(int x, int y) {
        this(0, x, y, 1.0f, 0.0f, (byte) -1, false);
    }

    /**
     * Moves to (x, y) over time milliseconds at an even pace. Only mode -1 is ever passed and no
     * other is known, so the mode is not kept.
     */
    public Point2(int time, int x, int y, float scale, float angle, byte mode, boolean terminal) {
        this(time * 1000000L, x, y, scale, angle, terminal);
    }

    private Point2(long duration, float x, float y, float scale, float angle, boolean terminal) {
        this.duration = duration;
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.angle = angle;
        this.terminal = terminal;
    }

    /** End time. */
    public long getEndTime() {
        return start + duration;
    }

    /** Sets the start time. */
    public void setStartTime(long start) {
        this.start = start;
    }

    /** Terminal segment: once reached, the sprite is finished. */
    public boolean isTerminal() {
        return terminal;
    }

    /** Expired at the given time. */
    public boolean isExpired(long time) {
        return time >= getEndTime();
    }

    /** Progress now, 0..1. */
    public float getProgress() {
        return progress(GraphicsUtil.currentNanos());
    }

    private final float progress(long time) {
        if (duration <= 0 || time >= start + duration) {
            return 1.0f;
        }
        if (time <= start) {
            return 0.0f;
        }
        return (float) (time - start) / duration;
    }

    /** A segment held at the state between from and this at progress p. */
    public Point2 interpolate(Point2 from, float p) {
        return new Point2(0L, from.x + (x - from.x) * p, from.y + (y - from.y) * p,
                from.scale + (scale - from.scale) * p, from.angle + (angle - from.angle) * p, false);
    }

    /**
     * Applies this segment's final state: the centre goes to (x, y), the top left is half the size
     * (rounded down) from it. The flag is true when the shape is applied as the parent of another
     * sprite; a parent's whole transform applies, so children are placed in its space.
     */
    public void apply(PaintContext sp, boolean asParent, AnimatedShape shape) {
        sp.transform.translate(x, y);
        sp.transform.rotate(angle);
        sp.transform.scale(scale, scale);
        sp.transform.translate(-(shape.getWidth() / 2), -(shape.getHeight() / 2));
    }

    /** Applies the state between from and this at the pass's paint time. */
    public void applyFrom(Point2 from, PaintContext sp, boolean asParent, AnimatedShape shape) {
        float p = progress(sp.getPaintTime());
        if (p < 1.0f) {
            sp.moving = true;
        }
        interpolate(from, p).apply(sp, asParent, shape);
    }
}
