/**
 * Draws a skinned border of a fixed size.
 */
public class ImageSprite extends AnimatedShape {
    private final int width;
    private final int height;
    private final BorderSkin skin;

    public ImageSprite(int priority, String name, int width, int height, BorderSkin skin) {
        super(priority, name);
        this.width = width;
        this.height = height;
        this.skin = skin;
    }

    protected void animate(PaintContext sp) {
        skin.drawBorder(sp.getGraphics(), 0, 0, width, height, getCanvas());
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
