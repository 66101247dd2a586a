/*
 * An AWT button that paints itself, usually into an offscreen image, with a cut-corner outline, a
 * gradient fill chosen by state, optional item images before the label and an optional progress
 * bar across its width. A mouse release inside the bounds or a space key release calls fire, which
 * routes the press to a CommandWindow callback, to registered ActionListeners, or to the owner's
 * fireAction. With progressMax above zero each press adds one step of progress, and the button
 * registers with the owner so that update receives tick times as Long values. Those ticks send
 * periodic progress commands to the callback and drain one step per tickPeriod until progress is
 * zero. Text and image sizes are cached, and updateLayout recomputes them when layoutDirty is set
 * or the item images change.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class ProgressButton extends Component implements MouseListener, Observer, EventHandler, KeyListener, FocusListener {
    /**
     * Gray used as the outline color by the two-argument constructor.
     */
    private static final Color shadowColor = new Color(186, 186, 186);
    /**
     * Fallback fill for the progress bar when the palette for the current state is null.
     */
    public static final Color[] redPalette = createPalette(new Color(206, 112, 112), new Color(107, 16, 16), new Color(67, 15, 15));
    public static final Color[] brightRedPalette = createPalette(new Color(255, 196, 196), new Color(196, 0, 0), new Color(148, 0, 0));
    public static final Color[] darkPalette = createPalette(new Color(100, 100, 100), new Color(34, 34, 34), Color.black);
    public static final Color[] mediumGreyPalette = createPalette(new Color(160, 160, 160), new Color(55, 55, 55), Color.black);
    public static final Color[] lightGreyPalette = createPalette(new Color(212, 212, 212), new Color(72, 72, 72), new Color(32, 32, 32));
    /**
     * Pressed-state partner of lightGreyPalette; the constructor installs mediumGrey, lightGrey
     * and this one as the normal, hover and pressed palettes.
     */
    public static final Color[] reversedLightGreyPalette = reversePalette(lightGreyPalette);
    /**
     * Built once at class initialisation from colors looked up through AppContext.colorOf.
     */
    public static final Color[] defaultPalette = createPalette(AppContext.colorOf(StringDecoder.decodeString(6646)), AppContext.colorOf(StringDecoder.decodeString(6653)), AppContext.colorOf(StringDecoder.decodeString(6660)));
    public static final Color[] highlightPalette = createPalette(AppContext.colorOf(StringDecoder.decodeString(6667)), AppContext.colorOf(StringDecoder.decodeString(6674)), AppContext.colorOf(StringDecoder.decodeString(6681)));
    /**
     * Used as the pressed palette by createButton and configureDefaults.
     */
    public static final Color reversedHighlightPalette[]  = reversePalette(highlightPalette);
    /**
     * When true, paint draws into an offscreen image sized to the bounds and copies it to the
     * screen; when false it draws straight into the given Graphics, and drawCorner then skips the
     * corner dots drawn in the edge and background colors.
     */
    public boolean buffered;
    /**
     * Compact mode puts the images at x = 5, doubles extraWidth in updateLayout and uses a 1-pixel
     * border width in preferredSize.
     */
    private boolean compact;
    public String text;
    private Color outlineColor;
    private Color backgroundColor;
    private Color edgeColor;
    private Color highlightColor;
    private Color foregroundColor;
    private int textHeight;
    private int textWidth;
    private int textAscent;
    /**
     * Summed width of the item images, recomputed by updateLayout; an item whose width comes back
     * as -1 adds nothing.
     */
    private int extraWidth;
    private Color[] normalPalette;
    private Color[] hoverPalette;
    private Color[] pressedPalette;
    private boolean hovered;
    private boolean pressed;
    private boolean focused;
    private Image buffer;
    private Graphics bufferGraphics;
    private AppContext owner;
    private CommandWindow callback;
    private String actionCommand;
    /**
     * Item keys, each stored with a fixed prefix; updateLayout drops any that measureItem cannot
     * load.
     */
    private final Vector items;
    private Vector listeners;
    private String commandOverride;
    private volatile boolean disabled;
    private boolean tall;
    /**
     * Number of presses the bar can hold; zero turns progress off, so fire calls applyOption
     * directly.
     */
    private int progressMax;
    private int progress;
    /**
     * Minimum gap between progress commands sent by fireProgress.
     */
    private long intervalMillis;
    /**
     * Time of the last progress command; fire back-dates it on the first press so the first
     * command is due sooner.
     */
    private long lastTick;
    /**
     * Milliseconds per step of decay, derived by setTickPeriod.
     */
    private long tickPeriod;
    /**
     * Start of the current decay interval; advanceProgress moves it forward by whole periods only,
     * so the remainder carries over.
     */
    private long tickOrigin;
    /**
     * Width of the drawn bar, eased toward the target width on each paint.
     */
    private int filledWidth;
    private Color[] progressPalette;
    private Color[] progressHoverPalette;
    private Color[] progressPressedPalette;
    private boolean outlined;
    /**
     * When set, fire also calls the owner's fireAction after a callback or listener has handled
     * the press.
     */
    private boolean repeatable;
    /**
     * When set, fire skips the owner's fireAction if the previous one passed less than 2000 ms
     * ago.
     */
    private boolean rateLimited;
    private long lastFire;
    /**
     * When false, paint skips the outline, fill and progress bar and draws only images, text and,
     * if drawBorder is set, the corner dots.
     */
    private boolean framed;
    private Point offset;
    /**
     * Controls both the two outline rectangles and the corner dots.
     */
    private boolean drawBorder;

    /**
     * When defaultRenderer is set, paint uses these skins instead of the palettes; a null hover or
     * pressed skin falls back to defaultRenderer.
     */
    private BorderSkin defaultRenderer;
    private BorderSkin hoverRenderer;
    private BorderSkin pressedRenderer;

    private Component repaintTarget;
    /**
     * Images that imageUpdate has reported as fully loaded or with a new frame; paint checks it to
     * decide whether to draw the fallback image.
     */
    private Hashtable imageCache;
    private ObjectCache itemFactory;
    /**
     * Set by addItem and setItem; paint checks it and recomputes the layout before drawing.
     */
    private volatile boolean layoutDirty;
    /**
     * Total image width from the last paint; a change triggers refresh, so size and layout follow
     * images that finish loading late.
     */
    private int contentWidth;

    public static Color[] readPalette(StructRecord record) {
        // Reads one child record, then three colors from it, which are passed in that order as the
        // arguments of createPalette.
        StructRecord colors = record.getChild(StringDecoder.decodeString(6587));
        return createPalette(DocumentPanel.readColor(colors.getChild(StringDecoder.decodeString(6604))), DocumentPanel.readColor(colors.getChild(StringDecoder.decodeString(6618))), DocumentPanel.readColor(colors.getChild(StringDecoder.decodeString(6633))));
    }

    /**
     * Expects at least 10 entries: only the first 10 are shifted, and a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Color[] shiftPalette(Color[] colors, int delta) {
        Color[] out = new Color[10];
        for (int i = 0; i < 10; i++) {
            out[i] = shiftColor(colors[i], delta);
        }
        return out;
    }

    /**
     * Shift color brightness
     * @param src   color
     * @param delta brightness offset
     * @return new color
     */
    private static Color shiftColor(Color src, int delta) {
        // Each channel is clamped to 0..255, so with delta 40 a red of 230 becomes 255, and with
        // delta -40 a red of 10 becomes 0; the result is always opaque.
        return new Color(
                Math.max(0, Math.min(src.getRed() + delta, 255)),
                Math.max(0, Math.min(src.getGreen() + delta, 255)),
                Math.max(0, Math.min(src.getBlue() + delta, 255)));
    }

    /**
     * Creates a 10 level color table
     * @param colorFrom This is color at the top
     * @param colorTo   This is color at the bottom
     * @param colorFinal This is color of the remaining levels
     * @return a Color Table
     */
    public static Color[] createPalette(Color colorFrom, Color colorTo, Color colorFinal) {
        Color[] out = new Color[10];
        int i;
        for (i = 0; i < 5; i++) {
            // For i = 0..4 this gives intensity 100, 75, 50, 25 and 0, passed as both weights to
            // blendColors.
            int intensity = 100 - i * 25;
            out[i] = ItemListPanel.blendColors(colorFrom, colorTo, intensity, intensity);
        }
        // i carries on from 5, so entries 5 to 9 all hold colorFinal.
        for (; i < 10; i++) {
            out[i] = colorFinal;
        }
        return out;
    }

    /**
     * Reverses palette. The first item will become last.
      */
    public static Color[] reversePalette(Color[] in) {
        // Works for any length; with 10 entries, entry 0 moves to 9 and entry 9 to 0. The input
        // array is left unchanged.
        Color[] out = new Color[in.length];
        for (int i = 0; i < in.length; i++) {
            out[in.length - i - 1] = in[i];
        }
        return out;
    }

    public ProgressButton(AppContext owner, String text) {
        // Defaults: white text, light gray outline, black background and a dark gray edge, with no
        // progress bar.
        this(owner, text, Color.white, shadowColor, Color.black, new Color(73, 73, 73));
    }

    public ProgressButton(AppContext owner, String text, Color foreground, Color shadow, Color background, Color darkShadow) {
        // Zero progressMax, interval and period make this a plain button.
        this( owner, text, foreground, shadow, background, darkShadow, 0, 0, 0);
    }

    /**
     * The parameters map as shadow to outlineColor, background to backgroundColor and darkShadow
     * to edgeColor.
     */
    public ProgressButton(AppContext owner, String text, Color foreground, Color shadow, Color background, Color darkShadow, int progressMax, long intervalMillis, long tickPeriod) {
        this.buffered = true;
        this.compact = false;
        this.outlineColor = null;
        this.backgroundColor = null;
        this.edgeColor = null;
        this.foregroundColor = null;
        this.textHeight = 0;
        this.textWidth = 0;
        this.textAscent = 0;
        this.extraWidth = 0;
        this.normalPalette = null;
        this.hoverPalette = null;
        this.pressedPalette = null;
        this.hovered = false;
        this.pressed = false;
        this.focused = false;
        this.callback = null;
        this.actionCommand = null;
        this.items = new Vector();
        this.disabled = false;
        this.progress = 0;
        this.lastTick = 0L;
        this.tickOrigin = 0L;
        this.framed = true;
        this.offset = new Point();
        this.drawBorder = true;
        this.imageCache = new Hashtable();
        this.layoutDirty = true;

        // progressMax must be stored before setTickPeriod, which divides by it.
        this.progressMax = progressMax;
        this.intervalMillis = intervalMillis;
        setTickPeriod(tickPeriod);
        // Clears Component's own background; getBackground is overridden to return backgroundColor
        // instead.
        super.setBackground(null);
        this.owner = owner;
        this.text = text;
        this.foregroundColor = foreground;
        this.outlineColor = shadow;
        this.backgroundColor = background;
        this.edgeColor = darkShadow;
        this.listeners = new Vector();
        // Loads the item images used by measureItem and paint.
        this.itemFactory = new ObjectCache(owner);
        setFont(new Font(StringDecoder.decodeString(6183), Font.BOLD, 14));
        setStatePalettes(mediumGreyPalette, lightGreyPalette, reversedLightGreyPalette);
        addKeyListener(this);
        addFocusListener(this);
        addMouseListener(this);
        // Recomputes the text metrics for the final font and label.
        updateLayout();
    }

    public void setFramed(boolean yes) {
        this.framed = yes;
    }

    public void setCompact() {
        this.compact = true;
    }

    /**
     * Returns this so the call can be chained after a factory call.
     */
    public ProgressButton unbuffered() {
        this.buffered = false;
        return this;
    }

    public static ProgressButton createButton(String text) {
        return createButton(null, text);
    }

    public static ProgressButton createButton(AppContext owner, String text) {
        return createButton(owner, text, false);
    }

    public static ProgressButton createButton(String text, boolean outlined) {
        return createButton(null, text, outlined);
    }

    /**
     * The outlined argument only chooses whether the button keeps its offscreen buffer; it does
     * not set the outlined field that drawText reads.
     */
    public static ProgressButton createButton(AppContext owner, String text, boolean outlined) {
        ProgressButton b = new ProgressButton(owner, text, Color.white, Color.darkGray, null, null);
        b.setStatePalettes(defaultPalette, highlightPalette, reversedHighlightPalette);
        return outlined ? b : b.unbuffered();
    }

    public static void configureDefaults(ProgressButton btn) {
        // Black outline for the label text; through setOutlineColor, the focus highlight becomes
        // inverted black.
        btn.setOutlineColor(Color.black);
        btn.setOutlined(true);
        btn.setStatePalettes(ProgressButton.defaultPalette, highlightPalette, reversedHighlightPalette);
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    private final void setOutlineColor(Color c) {
        outlineColor = c;
        // highlightColor replaces outlineColor for the border and the inner corner dots while the
        // button has focus; a null outline gives white.
        highlightColor = c == null ? Color.white : DocumentPanel.invertColor(c);
    }

    @Override // java.awt.Component, java.awt.image.ImageObserver
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
        // On a frame or full-load flag the image is recorded as loaded and the layout refreshed.
        if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
            imageCache.put(img, img);
            refresh();
        }
        // Returning false on error or abort stops further notifications for this image, as
        // ImageObserver defines.
        if ((infoflags & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0) {
            return false;
        }
        // Any other progress update also refreshes the layout and repaints.
        refresh();
        return true;
    }

    public void setRepaintTarget(Component c) {
        this.repaintTarget = c;
    }

    @Override // java.awt.Component
    public void repaint() {
        // Sends the repaint to another component when one is set, for example a container that
        // draws this button as part of itself.
        if (repaintTarget != null) {
            repaintTarget.repaint();
        } else {
            super.repaint();
        }
    }

    /**
     *
     * @return current button label
     */
    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
        // The label width affects preferredSize, so metrics are recomputed before the repaint.
        updateLayout();
        repaint();
    }

    public void updateLayout() {
        int i;
        // Clears layoutDirty first, then sums the item widths and reads font metrics. Example:
        // items 16 and 20 pixels wide give extraWidth 36, or 72 when compact.
        this.layoutDirty = false;
        this.extraWidth = 0;
        int i2 = 0;
        while (true) {
            i = i2;
            if (i >= this.items.size()) {
                break;
            }
            ImageProperties props = measureItem(this.items.elementAt(i));
            if (props != null) {
                int w = props.getImageWidth(this);
                if (w != -1) {
                    this.extraWidth += w;
                }
            } else {
                // Removing shifts the later items down, so i is stepped back to revisit the same
                // index.
                this.items.removeElementAt(i);
                i--;
            }
            i2 = i + 1;
        }
        if (this.compact) {
            this.extraWidth <<= 1;
        }
        // Metrics come from the default Toolkit rather than from a Graphics, so they can be read
        // before the button is shown.
        FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
        this.textWidth = metrics.stringWidth(this.text);
        this.textHeight = metrics.getHeight();
        this.textAscent = metrics.getAscent();
    }

    private final ImageProperties measureItem(Object o) {
        // Items are looked up by their string form; a null result marks an item that updateLayout
        // removes.
        return this.itemFactory.loadObject(o.toString(), this);
    }

    @Override // java.awt.Component
    public void setEnabled(boolean value) {
        // Kept in this class's own flag, and Component's enabled state is not changed; paint and
        // fire read disabled.
        this.disabled = !value;
        repaint();
    }

    @Override // java.awt.Component
    public boolean isEnabled() {
        return !this.disabled;
    }

    public void setFont(Font font) {
        // A null font is ignored, keeping the previous font and metrics.
        if (font != null) {
            super.setFont(font);
            updateLayout();
        }
    }

    /**
     * Sets default palette. Appropriate hover and pressed palettes also created
     */
    public void setBasePalette(Color[] palette) {
        // Hover is 40 brighter on every channel, clamped, and pressed is that hover palette
        // reversed top to bottom.
        Color[] hover = shiftPalette(palette, 40);
        setStatePalettes(palette, hover, reversePalette(hover));
    }

    public void setStatePalettes(Color[] normal, Color[] hover, Color[] pressed) {
        this.normalPalette = normal;
        this.hoverPalette = hover;
        this.pressedPalette = pressed;
    }

    public void setRenderers(BorderSkin normal, BorderSkin hover, BorderSkin pressed) {
        this.defaultRenderer = normal;
        this.hoverRenderer = hover;
        this.pressedRenderer = pressed;
    }

    /**
     * Sets global text color
     */
    public void setForeground(Color value) {
        this.foregroundColor = value;
        repaint();
    }

    /**
     * Sets global background color.
     */
    @Override // java.awt.Component
    public void setBackground(Color value) {
        // Both background and edge get the same color; edgeColor colors the top corner dots and
        // backgroundColor the bottom ones.
        setColors(value, value);
    }

    /**
     * Sets background and edge colors
      */
    public void setColors(Color colorFrom, Color colorTo) {
        this.backgroundColor = colorFrom;
        this.edgeColor = colorTo;
        repaint();
    }

    @Override // java.awt.Component
    public Color getBackground() {
        return this.backgroundColor;
    }

    public Color getForeground() {
        return this.foregroundColor;
    }

    @Override // java.awt.Component
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Button paint implementation.
     * It first calls updateLayout() when layout is currently invalid
     */
    @Override // java.awt.Component
    public void paint(Graphics g) {
        // While the layout is dirty nothing is drawn: metrics are recomputed, the enclosing
        // Window, found by walking up the parents, is laid out again, and a repaint is requested
        // so the next pass draws with the new sizes.
        if (!isLayoutValid()) {
            updateLayout();
            Component wnd = this;
            while (true) {
                if (wnd == null || (wnd instanceof Window)) {
                    break;
                }
                wnd = wnd.getParent();
            }
            // A button not yet inside a Window skips the relayout but still repaints.
            if (wnd != null) {
                AppContext.relayout(wnd);
            }
            repaint();
            return;
        }
        Rectangle rc = getBounds();
        // Sets bufferGraphics to the offscreen image's Graphics or to g; with no buffer yet and a
        // zero size it stays null, and nothing is drawn.
        prepareBuffer(rc, g);
        if (this.bufferGraphics != null) {
            if (this.framed) {
                if (this.drawBorder) {
                    this.bufferGraphics.setColor(this.focused ? this.highlightColor : this.outlineColor);
                    // Two offset rectangles give the outline its cut corners; the corner dots are
                    // filled in by drawCorner.
                    this.bufferGraphics.drawRect(2, 0, rc.width - 5, rc.height - 1);
                    this.bufferGraphics.drawRect(0, 2, rc.width - 1, rc.height - 5);
                }
                int width = rc.width;
                int height = rc.height;
                // Fill order: skins first, then palettes, then a flat backgroundColor; with none
                // of them set, only the outline is drawn.
                if (this.defaultRenderer != null) {
                    drawRenderer(this.bufferGraphics, rc, this.disabled, this.pressed, this.hovered, this.focused);
                } else if (this.normalPalette != null) {
                    Rectangle saved = this.bufferGraphics.getClipBounds();
                    // Clipping to the area inside the outline keeps the gradient off the border;
                    // the previous clip is restored afterwards.
                    this.bufferGraphics.setClip(1, 1, width - 2, height - 2);
                    // A disabled button uses the normal palette; otherwise pressed comes before
                    // hovered or focused.
                    DocumentPanel.fillGradient(this.bufferGraphics, 0, 0, width, height, this.disabled ? this.normalPalette : this.pressed ? this.pressedPalette : (this.hovered || this.focused) ? this.hoverPalette : this.normalPalette);
                    this.bufferGraphics.setClip(saved);
                } else if (this.backgroundColor != null) {
                    this.bufferGraphics.setColor(this.backgroundColor);
                    this.bufferGraphics.fillRect(1, 1, rc.width - 2, rc.height - 2);
                }
                if (this.progressMax > 0) {
                    // Example: width 100 and progress 1 of 3 give round(33.33) = 33; the float
                    // product avoids integer truncation before rounding.
                    int targetWidth = Math.min(Math.round((float) width * this.progress / this.progressMax), width);
                    // easeStep moves filledWidth toward the target; until the two match, each
                    // paint also calls owner.setOpacity, so an owner must be set whenever
                    // progressMax is above zero.
                    this.filledWidth = DocumentPanel.easeStep(targetWidth, this.filledWidth);
                    if (this.filledWidth != targetWidth) {
                        this.owner.setOpacity(this, -1.0f);
                    }
                    // Unlike the fill, focus alone does not pick the hover palette here.
                    Color[] palette = this.disabled ? this.progressPalette : this.pressed ? this.progressPressedPalette : this.hovered ? this.progressHoverPalette : this.progressPalette;
                    if (palette == null) {
                        palette = redPalette;
                    }
                    DocumentPanel.fillGradient(this.bufferGraphics, 0, 0, this.filledWidth, height, palette);
                }
            }
            // Non-compact layout centers images and label together and draws the label after the
            // images; compact layout places the images at x 5 and centers the label on its own.
            int x = this.compact ? 5 : centerTextX(rc);
            // Centers the text box vertically: height 30, textHeight 17 and ascent 13 give (13 +
            // 1) / 2 + 13 = 20 as the baseline.
            int textY = (((rc.height - this.textHeight) + 1) / 2) + this.textAscent;
            // An enabled button that is pressed shifts its images and text one pixel right and
            // down.
            int pressShift = (this.pressed && !this.disabled) ? 1 : 0;
            int num = this.items.size();
            int itemsWidth = 0;
            for (int i = 0; i < num; i++) {
                Object p = this.items.elementAt(i);
                ImageProperties ip = measureItem(p);
                ImageProperties key = this.itemFactory.getCached(ip, ip);
                int pictureHeight = ip.getImageHeight(this);
                int pictureWidth = ip.getImageWidth(this);
                itemsWidth += pictureWidth;
                // Each image is centered vertically on its own height.
                int y = (rc.height - pictureHeight) / 2;
                // The cached image is drawn first; the directly loaded one is drawn only if that
                // draw is incomplete and imageUpdate has not yet recorded the cached image as
                // loaded.
                boolean exist = this.imageCache.containsKey(key);
                if (!this.bufferGraphics.drawImage(key.getImage(), x + pressShift, y + pressShift, this) && !exist) {
                    this.bufferGraphics.drawImage(ip.getImage(), x + pressShift, y + pressShift, this);
                }
                x += pictureWidth;
            }
            // Image sizes can arrive after the first layout; a change in their total triggers
            // refresh, so extraWidth and the parent layout catch up.
            if (itemsWidth != this.contentWidth) {
                this.contentWidth = itemsWidth;
                refresh();
            }
            this.bufferGraphics.setFont(getFont());
            // Compact text starts at the centered position shifted by half the image width;
            // otherwise it follows the last image. Disabled text is gray.
            drawText((this.compact ? centerTextX(rc) + (this.extraWidth / 2) : x) + 1 + pressShift, textY + pressShift, this.disabled ? Color.gray : this.foregroundColor);
            if (this.drawBorder) {
                // Top corners use edgeColor and bottom corners backgroundColor, and each corner's
                // inner dot gets the outline or focus color.
                drawCorner(this.bufferGraphics, 0, 0, 1, 1, this.edgeColor);
                drawCorner(this.bufferGraphics, rc.width - 1, 0, -1, 1, this.edgeColor);
                drawCorner(this.bufferGraphics, 0, rc.height - 1, 1, -1, this.backgroundColor);
                drawCorner(this.bufferGraphics, rc.width - 1, rc.height - 1, -1, -1, this.backgroundColor);
            }
            if (this.buffered) {
                // In unbuffered mode everything has already been drawn into g.
                g.drawImage(this.buffer, 0, 0, null);
            }
        }
    }

    private final void refresh() {
        // Recomputes metrics, marks this component invalid and asks AppContext to lay it out again
        // before repainting.
        updateLayout();
        invalidate();
        AppContext.relayout(this);
        repaint();
    }

    private final void drawRenderer(Graphics g, Rectangle rc, boolean disabled, boolean pressed, boolean hovered, boolean focused) {
        // Uses the same state order as the palette fill.
        BorderSkin h = disabled ? this.defaultRenderer : pressed ? this.pressedRenderer : (hovered || focused) ? this.hoverRenderer : this.defaultRenderer;
        if (h == null) {
            h = this.defaultRenderer;
        }
        h.drawBorder(g, 0, 0, rc.width, rc.height, this);
    }

    private final void setAlpha(Graphics g, float alpha) {
        GraphicsUtil.setAlpha(g, alpha);
    }

    private final void drawText(int x, int y, Color color) {
        // Antialiasing is always turned off again in finally, even if drawing throws.
        GraphicsUtil.setAntialiasing(this.bufferGraphics, true);
        try {
            if (this.outlined) {
                this.bufferGraphics.setColor(this.outlineColor);
                // Outline: the text is drawn at all 24 offsets of a 5 by 5 grid around the
                // position, skipping the centre, at half opacity; opacity is then restored for the
                // main pass.
                for (int j = -2; j <= 2; j++) {
                    for (int i = -2; i <= 2; i++) {
                        if ((i | j) != 0) {
                            setAlpha(this.bufferGraphics, 0.5f);
                            this.bufferGraphics.drawString(this.text, x + i, y + j);
                        }
                    }
                }
                setAlpha(this.bufferGraphics, 1.0f);
            }
            this.bufferGraphics.setColor(color);
            this.bufferGraphics.drawString(this.text, x, y);
        } finally {
            GraphicsUtil.setAntialiasing(this.bufferGraphics, false);
        }
    }

    private final int centerTextX(Rectangle rc) {
        // Example: width 100, textWidth 50 and extraWidth 20 give 15.
        return ((rc.width - this.textWidth) - this.extraWidth) / 2;
    }

    private final boolean isLayoutValid() {
        return !this.layoutDirty;
    }

    private final void prepareBuffer(Rectangle rc, Graphics g) {
        boolean needAlloc = true;
        if (this.buffered) {
            if (this.buffer != null) {
                // Reallocates only when the size changes; a zero width or height keeps the
                // previous buffer if there is one.
                needAlloc = this.buffer.getWidth(null) != rc.width || this.buffer.getHeight(null) != rc.height;
            }
            if (needAlloc && rc.width > 0 && rc.height > 0) {
                this.buffer = createImage(rc.width, rc.height);
                this.bufferGraphics = this.buffer.getGraphics();
                return;
            }
            return;
        }
        this.bufferGraphics = g;
    }

    private final void drawCorner(Graphics g, int x, int y, int xs, int ys, Color c) {
        // Draws one cut corner, where x and y are the corner pixel and xs and ys point inward. For
        // the top-left corner, the dots at (0,0), (1,0) and (0,1) get c, only when buffered, and
        // (1,1) gets the outline or focus color, filling the gap the two outline rectangles leave.
        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < 2; i++) {
                if (i + j < 2) {
                    g.setColor(c);
                    if (this.buffered) {
                        drawDot(g, x + (i * xs), y + (j * ys));
                    }
                } else if (i + j == 2) {
                    g.setColor(this.focused ? this.highlightColor : this.outlineColor);
                    drawDot(g, x + (i * xs), y + (j * ys));
                } else {
                    return;
                }
            }
        }
    }

    private final void drawDot(Graphics g, int x, int y) {
        g.drawLine(x, y, x, y);
    }

    @Override // java.awt.Component
    public Dimension minimumSize() {
        // Minimum equals preferred, so layouts never shrink the button below its text and images.
        return preferredSize();
    }

    @Override // java.awt.Component
    public Dimension preferredSize() {
        // Metrics are refreshed on every size query.
        updateLayout();
        int h = this.textHeight;
        int w = borderWidth() + this.textWidth + this.extraWidth;
        int d = this.tall ? 2 : 1;
        // Example: textWidth 50, no images, not compact gives 2 + 50 + 0 + 10 = 62 wide;
        // textHeight 17 gives 23 high, or 29 when tall.
        return new Dimension(w + 5 + 5, h + (6 * d));
    }

    private final int borderWidth() {
        return this.compact ? 1 : 2;
    }

    public ProgressButton makeTall() {
        this.tall = true;
        return this;
    }

    @Override // java.awt.event.MouseListener
    public void mouseClicked(MouseEvent e) {
    }

    @Override // java.awt.event.MouseListener
    public void mousePressed(MouseEvent e) {
        this.pressed = true;
        // A null event only sets the flag, with no repaint.
        if (e != null) {
            repaint();
        }
    }

    @Override // java.awt.event.MouseListener
    public void mouseReleased(MouseEvent e) {
        // Fires only when the press began on this button, the button is enabled and the release
        // lies within 0..width-1 and 0..height-1 in local coordinates; dragging out before
        // releasing cancels.
        if (e != null && this.pressed && !this.disabled) {
            Rectangle bounds = getBounds();
            if (e.getX() >= 0 && e.getX() < bounds.width && e.getY() >= 0 && e.getY() < bounds.height) {
                fire(e.getModifiers());
            }
        }
        // Cleared in every case, including disabled buttons and releases outside the bounds.
        this.pressed = false;
        if (e != null) {
            repaint();
        }
    }

    /**
     * Send fire action to the client window
     * @param modifiers AWT modifiers passed to client
     */
    private final void fire(int modifiers) {
        boolean defaultAction = false;
        // A callback takes priority over listeners, and listeners over the default action.
        if (this.callback != null) {
            if (this.progressMax > 0) {
                // First press of a run: lastTick is set back by three quarters of the interval, so
                // with intervalMillis 1000 the first progress command is due after just over 250
                // ms rather than 1000. The button also registers with the owner for ticks.
                if (this.progress == 0) {
                    long now = System.currentTimeMillis();
                    this.lastTick = now - ((this.intervalMillis / 4) * 3);
                    this.tickOrigin = now;
                    this.owner.addObserver(this);
                }
                // Each further press adds one step, capped at progressMax; no command is sent
                // here, because fireProgress sends it on a tick.
                this.progress = Math.min(this.progressMax, this.progress + 1);
            } else {
                this.callback.applyOption(this.actionCommand, false, true);
            }
        } else if (this.listeners != null && !this.listeners.isEmpty()) {
            // Event id 0 with the command from resolveCommand, so listeners see the label unless
            // setActionCommand set an override.
            ActionEvent evt = new ActionEvent(this, 0, resolveCommand(), modifiers);
            for (int i = 0; i < this.listeners.size(); i++) {
                ActionListener listener = (ActionListener) this.listeners.elementAt(i);
                if (listener != null) {
                    listener.actionPerformed(evt);
                }
            }
        } else {
            defaultAction = true;
        }
        // The owner action runs in the default case, or after a callback or listener when
        // repeatable is set.
        if (defaultAction || this.repeatable) {
            // isRateLimited is consulted, and lastFire updated, only when rateLimited is set.
            if ((!this.rateLimited || !isRateLimited()) && this.owner != null) {
                this.owner.fireAction(this.actionCommand, AppContext.ownerKey(this));
            }
        }
    }

    private final boolean isRateLimited() {
        long now = System.currentTimeMillis();
        // More than 2000 ms since the last allowed fire lets this one through and restarts the
        // window; a fire at exactly 2000 ms is still blocked.
        if (now - this.lastFire > 2000) {
            this.lastFire = now;
            return false;
        }
        return true;
    }

    /**
     * Returns command name sent with action fire event
      */
    private final String resolveCommand() {
        return this.commandOverride == null ? getText() : this.commandOverride;
    }

    private final void fireProgress(long millis) {
        // Sends at most one command per intervalMillis, made of the action command, a fixed
        // separator and the current progress; String.valueOf turns a null command into the text
        // null.
        if (this.callback != null && millis - this.lastTick > this.intervalMillis) {
            StringBuffer sb = new StringBuffer(String.valueOf(this.actionCommand));
            sb.append(StringDecoder.decodeString(261));
            sb.append(this.progress);
            this.callback.applyOption(sb.toString(), false, true);
            this.lastTick = millis;
        }
    }

    final void advanceProgress(long millis) {
        // A zero tickPeriod, as with progressMax 0, turns decay off.
        if (this.tickPeriod > 0) {
            // Example: tickPeriod 1000, tickOrigin T and millis T + 2500 give 2 intervals;
            // tickOrigin becomes T + 2000, keeping the 500 ms remainder, and progress 3 drops to
            // 1.
            int intervals = (int) ((millis - this.tickOrigin) / this.tickPeriod);
            if (intervals != 0) {
                this.tickOrigin += this.tickPeriod * intervals;
                // Progress never goes below zero, however many periods have passed.
                this.progress = Math.max(0, this.progress - intervals);
                repaint();
            }
        }
    }

    @Override // java.awt.event.MouseListener
    public void mouseEntered(MouseEvent e) {
        this.hovered = true;
        if (e != null) {
            repaint();
        }
    }

    @Override // java.awt.event.MouseListener
    public void mouseExited(MouseEvent e) {
        this.hovered = false;
        if (e != null) {
            repaint();
        }
    }

    public void setCallback(CommandWindow wnd, String actionCommand) {
        // With a callback set, fire sends to it instead of to the listeners; actionCommand is also
        // set by configure.
        this.callback = wnd;
        this.actionCommand = actionCommand;
    }

    public void addItem(String key) {
        if (key != null) {
            // Each key gets a fixed prefix before it is stored; layoutDirty makes the next paint
            // recompute sizes.
            StringBuffer sb = new StringBuffer(StringDecoder.decodeString(240));
            sb.append(key);
            this.items.addElement(sb.toString());
            this.layoutDirty = true;
        }
    }

    public void setItem(int index, String key) {
        if (key != null) {
            this.layoutDirty = true;
            // An index past the end pads the list and appends; an index inside the list replaces
            // that entry.
            if (this.items.size() <= index) {
                // Padding fills up to index with empty entries, so the new key lands at index;
                // empty entries are later dropped by updateLayout if they fail to load.
                for (int i = this.items.size(); i < index; i++) {
                    this.items.addElement("");
                }
                addItem(key);
                return;
            }
            StringBuffer sb = new StringBuffer(StringDecoder.decodeString(240));
            sb.append(key);
            this.items.setElementAt(sb.toString(), index);
        }
    }

    public void addActionListener(ActionListener listener) {
        this.listeners.addElement(listener);
    }

    /**
     * Can be used to change action command that is fired when button is pressed.
      */
    public void setActionCommand(String value) {
        // Only affects listener events; the callback and owner paths use actionCommand.
        this.commandOverride = value;
    }

    public void setTickPeriod(long value) {
        // Splits the full period across the steps: value 3000 with progressMax 3 gives 1000 ms per
        // step. The result uses progressMax at call time, so a later setProgressMax leaves it as
        // is; a zero progressMax gives 0.
        this.tickPeriod = this.progressMax == 0 ? 0L : value / this.progressMax;
    }

    public void setIntervalMillis(long value) {
        this.intervalMillis = value;
    }

    public void setProgressMax(int value) {
        this.progressMax = value;
    }

    @Override // java.util.Observer
    public void update(Observable observable, Object arg) {
        // Ticks are handled only while progress is above zero, and only then does the button add
        // itself to the owner again; arg must be a Long.
        if (this.progress > 0) {
            Long tick = (Long) arg;
            onTick(tick.longValue());
            this.owner.addObserver(this);
        }
    }

    private final void onTick(long millis) {
        // Sends the progress command before applying decay, so the command carries the value from
        // before this tick's decrease.
        fireProgress(millis);
        advanceProgress(millis);
    }

    public static Vector excludingText(Vector buttons, ProgressButton except) {
        Vector result = new Vector();
        for (int i = 0; i < buttons.size(); i++) {
            ProgressButton b = (ProgressButton) buttons.elementAt(i);
            // Buttons whose text equals except's text are dropped, which includes except itself;
            // every element must be a ProgressButton with non-null text.
            if (!b.text.equals(except.text)) {
                result.addElement(b);
            }
        }
        return result;
    }

    public static void resetAll(Vector buttons) {
        for (int i = 0; i < buttons.size(); i++) {
            ((ProgressButton) buttons.elementAt(i)).reset();
        }
    }

    private final void reset() {
        // Setting lastTick to now makes the next progress command wait a full interval, and with
        // progress 0 update stops handling ticks.
        this.lastTick = System.currentTimeMillis();
        this.progress = 0;
    }

    public void setProgressPalettes(Color[] normal, Color[] hover, Color[] pressed) {
        this.progressPalette = normal;
        this.progressHoverPalette = hover;
        this.progressPressedPalette = pressed;
    }

    @Override // java.awt.Component
    public void processEvent(AWTEvent event) {
        super.processEvent(event);
    }

    public String getActionCommand() {
        return this.actionCommand;
    }

    public void configure(String actionCommand, boolean repeatable, boolean rateLimited) {
        // Replaces the action command set by setCallback and sets the owner-action flags that fire
        // reads.
        this.actionCommand = actionCommand;
        this.repeatable = repeatable;
        this.rateLimited = rateLimited;
    }

    @Override // java.awt.event.KeyListener
    public void keyPressed(KeyEvent e) {
        // Space marks the button as pressed, as mousePressed does.
        if (e.getKeyChar() == ' ') {
            this.pressed = true;
            repaint();
        }
    }

    @Override // java.awt.event.KeyListener
    public void keyReleased(KeyEvent e) {
        // Space fires like a mouse release: only when enabled, and it clears the pressed state.
        if (e.getKeyChar() == ' ') {
            if (!this.disabled) {
                fire(0);
            }
            this.pressed = false;
            repaint();
        }
    }

    @Override // java.awt.event.KeyListener
    public void keyTyped(KeyEvent e) {
    }

    @Override // java.awt.Component
    public boolean isFocusTraversable() {
        return true;
    }

    @Override // java.awt.event.FocusListener
    public void focusGained(FocusEvent e) {
        this.focused = true;
        repaint();
    }

    @Override // java.awt.event.FocusListener
    public void focusLost(FocusEvent e) {
        this.focused = false;
        repaint();
    }

    /**
     * Enables button after delay.
      * @param delay   delay in milliseconds
     */
    public void enableLater(int delay) {
        // The delay in milliseconds becomes nanoseconds through a long multiplier, so 5000 ms
        // gives 5,000,000,000 without int overflow; owner must be non-null.
        this.owner.scheduler.schedule(new ScheduledTask(GraphicsUtil.currentNanos() + (delay * 1000000L), "") { 
            @Override // ScheduledTask
            public void execute() {
                ProgressButton.this.setEnabled(true);
            }
        });
    }

    /**
     * Sets offset of the button paint.
      * @param x Horizontal offset
     * @param y Vertical offset
     */
    public void setOffset(int x, int y) {
        this.offset.x = x;
        this.offset.y = y;
    }

    /**
     * Is border drawn for button.
      */
    public void setDrawBorder(boolean value) {
        this.drawBorder = value;
    }
}
