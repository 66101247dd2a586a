import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * Rich-text panel shown as a sprite: a DocumentPanel whose text is set as a whole, with a frame, a
 * text inset and a Swing scrollbar that the owner places outside the canvas.
 */
public class TextPanel extends ZoomableCanvas {
    private final Insets inset;
    private final ClickRelay relay = new ClickRelay();
    private final JScrollBar scrollBar = new JScrollBar();
    private Color borderColor;
    private boolean borderVisible;

    public TextPanel(int priority, AppContext session, SpriteCanvas canvas, String name, int width, int height) {
        this(priority, session, canvas, name, width, height, new Insets(0, 0, 0, 0));
    }

    private TextPanel(int priority, AppContext session, SpriteCanvas canvas, String name, int width, int height,
            final Insets inset) {
        super(priority, session, canvas, name, width, height,
                new DocumentPanel(session, 1000, 5000, false, false, true, null) {
                    // The panel's layout keeps the text this far from its left and top edges.
                    public Insets getInsets() {
                        return inset;
                    }
                });
        this.inset = inset;
        panel.assignListener(relay);
        // Dragging the scrollbar scrolls the text; animate copies the text's range back to it.
        scrollBar.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                if (e.getValue() != panel.canvas.getCaretPosition()) {
                    panel.canvas.setCaretPosition(e.getValue());
                    repaintCanvas();
                }
            }
        });
        refresh();
    }

    public void setBorderColor(Color c) {
        borderColor = c;
    }

    /** True draws the frame around the panel in the border colour. */
    public void setBorderVisible(boolean visible) {
        borderVisible = visible;
    }

    /** Sets the text inset: x from the left edge, y from the top. */
    public void setInset(int x, int y) {
        inset.left = x;
        inset.top = y;
        refresh();
    }

    /** Keeps the host that receives embedded components. */
    public void setModel(LayoutHost host) {
        relay.model = host;
    }

    public void removeModel(SpriteCanvas canvas) {
    }

    /** Takes listeners for the click events of the text. */
    public ClickRelay getClickRelay() {
        return relay;
    }

    public JScrollBar getScrollbar() {
        return scrollBar;
    }

    /** Replaces the text; '#' starts a new line. */
    public void setText(String text) {
        panel.clearContent();
        panel.appendText(text, true, false);
        repaintCanvas();
    }

    public void clearText() {
        panel.clearContent();
        repaintCanvas();
    }

    public void setCanvasFont(Font font) {
        panel.defaultFont = font;
        panel.currentSize = font.getSize();
        panel.dirty = true;
    }

    public void setForegroundColor(Color c) {
        panel.setTextColor(c);
    }

    /** Wraps the text again and redraws now. */
    public void update() {
        panel.markRebuild();
        refresh();
    }

    protected void animate(PaintContext sp) {
        super.animate(sp);
        if (borderVisible && borderColor != null) {
            Graphics2D g = sp.getGraphics();
            g.setColor(borderColor);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
        // The text's range is known once it has been drawn.
        Scrollbar sb = panel.scrollBar;
        scrollBar.setValues(sb.getValue(), sb.getVisibleAmount(), sb.getMinimum(), sb.getMaximum());
    }

    /**
     * Assigned to the DocumentPanel as its listener: hands the click events on and passes
     * embedded components to the model.
     */
    class ClickRelay implements ActionListener, LayoutHost {
        private ActionListener listeners;
        private LayoutHost model;

        public void addListener(ActionListener l) {
            listeners = AWTEventMulticaster.add(listeners, l);
        }

        public void actionPerformed(ActionEvent e) {
            if (listeners != null) {
                listeners.actionPerformed(e);
            }
        }

        public Container getContainer() {
            return model.getContainer();
        }

        public Dimension getSize2() {
            return model.getSize2();
        }

        public TextConsole getConsole() {
            return model.getConsole();
        }

        public void setComponents(Component[] components) {
            model.setComponents(components);
        }

        public void setHiddenComponents(Component[] components) {
            model.setHiddenComponents(components);
        }
    }
}
