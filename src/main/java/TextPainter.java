/*
 * Declares text drawing with a selected substring, either at a point or aligned past an icon, plus
 * two state queries.
 */
import java.awt.Graphics;
import java.awt.Rectangle;

public interface TextPainter {
    boolean drawText(Graphics g, String text, String selText, int x, int y, Rectangle bounds);

    boolean isEnabled();

    boolean isActive();

    boolean drawTextAligned(Graphics g, String text, String selText, int y, int iconWidth, int textOffset, Rectangle bounds);
}
