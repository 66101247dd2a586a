/**
 * Sprite without size or drawing; other sprites name it as their parent to share its transform.
 */
public class NamedSprite extends AnimatedShape {
    public NamedSprite(String name) {
        super(0, name);
    }

    protected void animate(PaintContext sp) {
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }
}
