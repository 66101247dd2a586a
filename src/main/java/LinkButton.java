import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;

/**
 * Text link of one entry: the selected link is underlined, and the link under the pointer gets a
 * soft shadow while text effects are on.
 */
public class LinkButton extends AnimatedShape {
    private static AppContext session;

    public static void setSession(AppContext s) {
        session = s;
    }

    private final String text;
    private final int height;
    private final int fontSize;
    private final int padding;
    private final Color color;
    private final Object tag;
    private boolean selected;
    private double baselineRatio = 0.5;
    private Color shadowColor;
    private Font font;
    private int width;

    /**
     * The width is the left padding plus the text width, so links laid out edge to edge are
     * separated by the padding of the next one.
     */
    public LinkButton(int priority, String name, String text, int height, int fontSize, boolean selected,
            int padding, Color color, Object tag) {
        super(priority, name);
        this.text = text;
        this.height = height;
        this.fontSize = fontSize;
        this.selected = selected;
        this.padding = padding;
        this.color = color;
        this.tag = tag;
        setBold(false);
    }

    public void setBold(boolean bold) {
        font = DocumentPanel.getFontWithFlags(bold, false, fontSize);
        width = padding + Toolkit.getDefaultToolkit().getFontMetrics(font).stringWidth(text);
        repaintCanvas();
    }

    /** Where the middle of the text sits, as a share of the height. */
    public void setBaselineRatio(double ratio) {
        baselineRatio = ratio;
    }

    public void setShadowColor(Color c) {
        shadowColor = c;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        repaintCanvas();
    }

    public Object getTag() {
        return tag;
    }

    /**
     * The command carries the text after the separator: the name given to the constructor
     * when it splits that way, otherwise it is built.
     */
    public Object getData() {
        String[] parts = getName().split(StringDecoder.decodeString(1174));
        if (parts.length > 1 && parts[1].equals(text)) {
            return getName();
        }
        return new StringBuffer(StringDecoder.decodeString(12795)).append(StringDecoder.decodeString(1174))
                .append(text).toString();
    }

    protected void animate(PaintContext sp) {
        Graphics2D g = sp.getGraphics();
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        // E.g. height 36 at ratio 0.55 puts the middle of the text 19 pixels down.
        int y = (int) (height * baselineRatio) + (fm.getAscent() - fm.getDescent()) / 2;
        if (shadowColor != null && session.effectsEnabled() && sp.isPointerActive()
                && containsPoint(sp.getPointerX(), sp.getPointerY())) {
            // Soft shadow as MultiLineLabel draws it: copies around the text, fainter at the corners.
            float alpha = sp.getAlpha();
            g.setColor(shadowColor);
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = -2; dy <= 2; dy++) {
                    if ((dx | dy) != 0) {
                        sp.setAlpha(alpha * alpha * alpha / (1.5f + Math.abs(dx) * Math.abs(dy)));
                        g.drawString(text, padding + dx, y + dy);
                    }
                }
            }
            sp.setAlpha(alpha);
        }
        g.setColor(color);
        g.drawString(text, padding, y);
        if (selected) {
            g.drawLine(padding, y + 2, width - 1, y + 2);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
