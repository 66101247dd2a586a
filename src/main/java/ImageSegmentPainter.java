import java.awt.Graphics;

/**
 * Draws three images across a fixed size, stretching the middle image to fill between the two
 * ends.
 */
public class ImageSegmentPainter extends AnimatedShape {

    private int width, height;
    private ImageProperties startImage;
    private ImageProperties middleImage;
    private ImageProperties endImage;
    private boolean vertical = false;

    public ImageSegmentPainter(final int priority, final String id, final ImageProperties left, final ImageProperties middle,
                               final ImageProperties right, final int width, final int height) {
        super(priority, id);
        startImage = left;
        middleImage = middle;
        endImage = right;
        this.width = width; this.height = height;
    }

    public ImageSegmentPainter(final int priority, final String id, final ImageProperties[] images, final int width, final int height) {
        // The array must hold at least three images, in order start, middle, end.
        this(priority, id, images[0], images[1], images[2], width, height);
    }

    public ImageSegmentPainter(final int priority, final String id, final ImageProperties[] images, final int width,
                               final int height, final boolean vertical) {
        this(priority, id, images, width, height);
        this.vertical = vertical;
    }

    protected void animate(final PaintContext paintContext) {
        Graphics g = paintContext.getGraphics();
        if (!vertical) {
            g.drawImage(startImage.getImage(), 0, 0,
                        startImage.getImageWidth(null), height, null);
            g.drawImage(middleImage.getImage(), startImage.getImageWidth(null), 0,
                        width - (startImage.getImageWidth(null) + endImage.getImageWidth(null)), height, null);
            g.drawImage(endImage.getImage(), width - endImage.getImageWidth(null), 0,
                        endImage.getImageWidth(null), height, null);
        } else {
            g.drawImage(startImage.getImage(), 0, 0, width,
                        startImage.getImageHeight(null), null);
            g.drawImage(middleImage.getImage(), 0, startImage.getImageHeight(null), width,
                        height - (startImage.getImageHeight(null) + endImage.getImageHeight(null)), null);
            g.drawImage(endImage.getImage(), 0, height - endImage.getImageHeight(null), width,
                        endImage.getImageHeight(null), null);
        }
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
