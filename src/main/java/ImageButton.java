/**
 * Image button: the normal image, or the hover or pressed image while the pointer is over it.
 * Its command is the action fired on a click; without one it is not clickable.
 */
public class ImageButton extends AnimatedShape {
    private final ImageProperties normal;
    private final ImageProperties hover;
    private final ImageProperties pressed;
    private final String command;

    public ImageButton(int priority, String name, ImageProperties normal, ImageProperties hover,
            ImageProperties pressed, String command) {
        super(priority, name);
        this.normal = normal;
        this.hover = hover;
        this.pressed = pressed;
        this.command = command;
    }

    public ImageButton(int priority, ImageProperties normal, ImageProperties hover, ImageProperties pressed,
            String command) {
        this(priority, null, normal, hover, pressed, command);
    }

    protected void animate(PaintContext sp) {
        ImageProperties image = null;
        if (sp.isPointerActive() && containsPoint(sp.getPointerX(), sp.getPointerY())) {
            image = sp.isPressed() ? pressed : hover;
        }
        // A missing hover or pressed image falls back to the normal one.
        if (image == null) {
            image = normal;
        }
        sp.getGraphics().drawImage(image.getImage(), 0, 0, getCanvas());
    }

    /** The size of the normal image. */
    public int getWidth() {
        return normal.getImageWidth(getCanvas());
    }

    public int getHeight() {
        return normal.getImageHeight(getCanvas());
    }

    public Object getData() {
        return command;
    }
}
