import java.awt.Rectangle;

/**
 * A rectangle carrying a text tag, a fixed lock flag and an index, which is -1 until set.
 */
public class TaggedRectangle extends Rectangle {

    private String tag;
    private final boolean locked;
    private int index = -1;

    public TaggedRectangle(final int x, final int y, final int width, final int height, final boolean lock) {
        super(x, y, width, height);
        locked = lock;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(final String s) {
        tag = s;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isUnlocked() {
        return !locked;
    }

    public void setIndex(final int pos) {
        index = pos;
    }

    public int getIndex() {
        return index;
    }
}
