/*
 * Draws a text label as an animated shape, either as one line or as a vertical stack of child
 * labels. setText splits text on newline or '#' into one child per line, or, for single-line text,
 * picks a font shrunk to fit maxWidth and measures it with the default toolkit metrics. Width and
 * height come from that measurement. animate centres each child line in the block, or draws an
 * optional highlight or soft shadow beneath the main text.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;

public class MultiLineLabel extends AnimatedShape {

    private final int fontStyle;
    private final int maxWidth;
    private final Color color;
    private Color highlightColor;
    private final Color shadowColor;
    private final int fontSize;
    private MultiLineLabel[] lines;
    private int textHeight;
    private int textWidth;
    private String text;
    private Font font;
    private int ascent;
    private boolean highlighted;
    /**
     * Shared by all instances and raised by 7 per construction; it is read only when building a
     * default name.
     */
    private static volatile int instanceCounter = 0;
    
    public MultiLineLabel(int priority, String text, int fontSize, int fontStyle) {
        this(priority, text, fontSize, fontStyle, Color.black, null);
    }

    public MultiLineLabel(int priority, String text, int fontSize, int fontStyle, Color color) {
        this(priority, text, fontSize, fontStyle, color, null);
    }

    public MultiLineLabel(int priority, String text, int fontSize, int fontStyle, Color color, Color shadowColor) {
        this(priority, text, fontSize, fontStyle, color, shadowColor, -1);
    }
    
    public MultiLineLabel(int priority, String text, int fontSize, int fontStyle, Color color, Color shadowColor, int maxWidth) {
        // The default name appends instanceCounter plus a value from 0 to 6 taken from the current
        // thread's hash, e.g. counter 14 and remainder 3 give 17.
        this(new StringBuffer(StringDecoder.decodeString(22159)).append(instanceCounter + (Thread.currentThread().hashCode() & 0xfffff)%7).toString(), priority, text, fontSize, fontStyle, color, shadowColor, maxWidth);
    }

    public MultiLineLabel(String name, int priority, String text, int fontSize, int fontStyle, Color color, Color shadowColor, int maxWidth) {
        super(priority, name);
        instanceCounter+=7;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.color = color;
        this.shadowColor = shadowColor;
        this.maxWidth = maxWidth;
        setText(text);
    }

    public void setText(String text) {
        // Newline and '#' both break lines, so "A\nB#C" yields three child labels.
        String text0 = text.replace('\n', '#');
        if (text0.indexOf('#') >= 0) {
            String[] texts = TextUtil.splitOnChar(text0, '#');
            lines = new MultiLineLabel[texts.length];
            textHeight = 0;
            textWidth  = 0;
            for (int i = 0; i < texts.length; i++) {
                // Children get the same style and maxWidth, so each line shrinks on its own; their
                // text has no '#', so nesting stops at one level.
                MultiLineLabel line = new MultiLineLabel(getPriority(), texts[i], fontSize, fontStyle, color, shadowColor, maxWidth);
                lines[i] = line;
                textHeight += line.getHeight();
                textWidth   = Math.max(textWidth, line.getWidth());
            }
        } else {
            this.text = text0;
            font = fitFont(text0, fontSize, fontStyle, maxWidth);
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
            textWidth = fm.stringWidth(text0);
            textHeight = fm.getHeight();
            ascent = fm.getAscent();
            // A null lines array selects the single-line branch in animate.
            lines = null;
        }
        // Repaint happens only once the label is attached to a canvas.
        if (getCanvas()!=null) {
			getCanvas().repaint();
		}
    }

    // Shrinks the font size until the text fits into maxWidth (if a limit is set)
    private final Font fitFont(String text, int fontSize, int fontStyle, int maxWidth) {
        int fontWidth;
        Font font;
        // At least one font is always built; with maxWidth 0 or less the loop returns the
        // requested size, otherwise it steps down one point until the width fits, e.g. 110 wide at
        // size 12 and 99 at size 11 with maxWidth 100 returns size 11.
        do {
            font = DocumentPanel.getFontWithFlags((fontStyle & Font.BOLD)>0, (fontStyle & Font.ITALIC)>0, fontSize);
            fontWidth = Toolkit.getDefaultToolkit().getFontMetrics(font).stringWidth(text);
            fontSize--;
        } while (maxWidth > 0 && fontWidth > maxWidth);
        return font;
    }
    
    protected void animate(PaintContext spi) {
        Graphics2D g = spi.getGraphics();
        float alpha = spi.getAlpha();
        if (lines != null) {
            double ys = 0.0D;
            for (int i = 0; i < lines.length; i++) {
                MultiLineLabel line = lines[i];
                if (line != null) {
                	double shiftX = (getWidth()-line.getWidth())/2;
                    g.translate(shiftX, ys);
                    line.animate(spi);
                    g.translate(-shiftX, -ys);
                    ys += line.getHeight();
                }
            }
        } else {
            g.setFont(font);
            // A highlighted label skips the shadow and draws the highlight one pixel lower, under
            // the main text.
            if (highlighted) {
                if (highlightColor!=null) {
                    g.setColor(highlightColor);
                    g.drawString(text, 0.0F, ascent + 1.0F);
                }
            } else if (shadowColor!=null) {
                g.setColor(shadowColor);
                // Soft shadow: draw the text at every offset around the origin with fading alpha
                for (int x = -2; x <= 2; x++) {
                    for (int y = -2; y <= 2; y++) {
                        // The centre offset is skipped, leaving 24 shadow copies; alpha is alpha
                        // cubed over 1.5 plus |x|*|y|, so at full alpha (1,0) gives about 0.67 and
                        // (2,2) about 0.18.
                        if ((x|y)==0) continue;
                        spi.setAlpha(alpha*alpha*alpha/(1.5f+(Math.abs(x)*Math.abs(y))));
                        g.drawString(text, x, (float) ascent + y);
                    }
                }
                // Restores the caller's alpha before the main text is drawn.
                spi.setAlpha(alpha);
            }
            g.setColor(color);
            // Drawing the baseline at ascent puts the top of the text at y 0.
            g.drawString(text, 0.0F, ascent);
        }
    }

    public int getHeight() {
        return textHeight;
    }

    public int getWidth() {
        return textWidth;
    }

}
