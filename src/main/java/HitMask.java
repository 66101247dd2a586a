import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.PixelGrabber;

/**
 * Opaque-pixel mask of an image: a point hits where the pixel is not fully transparent.
 */
public class HitMask {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * Waits until the image is loaded. An image that fails to load gives a mask that nothing hits.
     */
    public HitMask(Image image) {
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
        try {
            grabber.grabPixels();
        } catch (InterruptedException e) {
            // Pixels not grabbed yet stay transparent.
        }
        width = grabber.getWidth();
        height = grabber.getHeight();
        pixels = (int[]) grabber.getPixels();
    }

    public boolean contains(Point2D pt) {
        int x = (int) Math.floor(pt.getX());
        int y = (int) Math.floor(pt.getY());
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return false;
        }
        // The top byte of an ARGB pixel is its alpha.
        return (pixels[y * width + x] >>> 24) != 0;
    }
}
