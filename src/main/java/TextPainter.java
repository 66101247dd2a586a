import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Both draw methods report success with their boolean result.
 */
public interface TextPainter {
    boolean drawText(Graphics g, String text, String fontFlags, int x1, int y1, Rectangle bounds);

    boolean isEnabled();

    boolean isActive();

    boolean drawTextAligned(Graphics g, String text, String fontFlags, int align, int x1, int y1, Rectangle bounds);
}
