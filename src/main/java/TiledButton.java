/*
 * Draws a button as a nine-tile frame stretched to the button's size, with centred text and an
 * optional outline. The constructor loads both tile sets through the static factory, so setFactory
 * has to run before any instance is built. The width comes from the text width, the top-left
 * tile's width and the padding. On each frame animate swaps in the alternate tiles while the
 * pointer is inside, and shifts everything down two pixels while the pointer is also pressed.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.RectangularShape;

public class TiledButton extends AnimatedShape {
    /**
     * Shared by all instances. Until setFactory is called it is null, and loadTiles then throws a
     * NullPointerException.
     */
    private static AppServices factory;

    public static void setFactory(AppServices p) {
        factory = p;
    }

    private String text;
    private String value;
    private ImageProperties[] tiles;
    private ImageProperties[] altTiles;
    private int fontSize;
    private int width;
    private int height;
    private int padding;
    private Color textColor;
    private Color outlineColor = null;
    private Font font;

    public TiledButton(int priority, String reference, String tileNamePrefix, String altPrefix, int height, int padding, String text, int fontSize, Color textColor, Color outlineColor, String value) {
        super(priority, reference);
        this.text = text;
        this.value = value;
        this.fontSize = fontSize;
        this.height = height;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
        this.padding = padding;
        loadTiles(tileNamePrefix, altPrefix);
        font = DocumentPanel.getFontWithFlags(true, false, fontSize);
        FontRenderContext frc = new FontRenderContext(null, true, false);
        // Width is the text width plus two tile widths plus padding on both sides. Text 60 wide
        // with tiles 8 wide and padding 4 gives 60 + 16 + 8 = 84.
        width = (int)(font.getStringBounds(text, frc).getWidth()) + (tiles[0].getImageWidth(getCanvas()) << 1) + (padding << 1);
    }

    private final void loadTiles(String tileNamePrefix, String altPrefix) {
        // Tiles are laid out row by row: 0-2 across the top, 3-5 in the middle and 6-8 across the
        // bottom. partSuffixes supplies the name ending for each index.
        tiles = new ImageProperties[9];

        for (int loop = 0; loop < 9; loop++) {
            tiles[loop] = factory.loadResource(StringDecoder.decodeString(23893) + tileNamePrefix + partSuffixes[loop]);
        }

        // Without an alternate prefix altTiles stays null, and hovering keeps the normal tiles.
        if (altPrefix != null) {
            altTiles = new ImageProperties[9];

            for (int loop = 0; loop < 9; loop++) {
                altTiles[loop] = factory.loadResource(StringDecoder.decodeString(23893) + altPrefix + partSuffixes[loop]);
            }
        }
    }

    /**
     * Each suffix is decoded when the class initializes, one per tile index.
     */
    private static final String[] partSuffixes = {StringDecoder.decodeString(23906), StringDecoder.decodeString(23914), StringDecoder.decodeString(23922), StringDecoder.decodeString(23930), StringDecoder.decodeString(23938), StringDecoder.decodeString(23946), StringDecoder.decodeString(23954), StringDecoder.decodeString(23962), StringDecoder.decodeString(23970)};

    protected void animate(PaintContext sp) {
        FontMetrics fm;
        boolean inside = false;
        Graphics2D g;
        int dx;
        int dy;
        int y;
        int x;
        RectangularShape r;
        double h;
        int fx;
        int fy;
        int pressed = 0;
        int yoff = 0;
        g = sp.getGraphics();

        if (sp.isPointerActive()) {
            inside = containsPoint(sp.getPointerX(), sp.getPointerY());
            pressed = inside && sp.isPressed() ? 1 : 0;
        }

        ImageProperties[] chosen = tiles;

        if (inside && (altTiles != null)) {
            chosen = altTiles;
        }

        g.drawImage(chosen[0].getImage(), 0, pressed != 0 ? 2 : 0, getCanvas());
        // Tile 0's width and height set the corner size, edge thickness and column widths for
        // every tile in the chosen set.
        x = chosen[0].getImageWidth(null);
        // The top and bottom edges stretch horizontally between the corners. The middle row
        // stretches vertically over the height minus two corner heights, and the centre tile
        // stretches both ways.
        g.drawImage(chosen[1].getImage(), x, pressed != 0 ? 2 : 0, width - (x << 1), chosen[1].getImageHeight(getCanvas()), getCanvas());
        g.drawImage(chosen[2].getImage(), (width - x), pressed != 0 ? 2 : 0, getCanvas());
        y = chosen[0].getImageHeight(null);
        g.drawImage(chosen[3].getImage(), 0, (pressed != 0 ? 2 : 0) + y, x, height - (y << 1), getCanvas());
        g.drawImage(chosen[4].getImage(), x, (pressed != 0 ? 2 : 0) + y, width - (x << 1), height - (y << 1), getCanvas());
        g.drawImage(chosen[5].getImage(), (width - x), (pressed != 0 ? 2 : 0) + y, x, height - (y << 1), getCanvas());
        yoff = (height - y);
        g.drawImage(chosen[6].getImage(), 0, (pressed != 0 ? 2 : 0) + yoff, getCanvas());
        g.drawImage(chosen[7].getImage(), x, (pressed != 0 ? 2 : 0) + yoff, width - (x << 1), chosen[7].getImageHeight(getCanvas()), getCanvas());
        g.drawImage(chosen[8].getImage(), (width - x), (pressed != 0 ? 2 : 0) + yoff, getCanvas());
        g.setFont(font);
        fm = g.getFontMetrics();
        r = fm.getStringBounds(text, g);
        h = r.getHeight();
        // The text is centred horizontally. The baseline lands at half the text height plus 45% of
        // the button height, minus one: for height 40 and text height 16 that is 8 + 18 - 1 = 25.
        fx = (int)(width / 2 - (r.getWidth() / 2f));
        fy = (pressed != 0 ? 2 : 0) + ((int)(h / 2 + (height * 0.45))) - 1;

        if (outlineColor != null) {
            float a = sp.getAlpha();
            float strength;
            g.setColor(outlineColor);

            // The outline draws the text at the 24 offsets of a 5x5 grid around the centre. Each
            // copy's alpha is the cubed sprite alpha divided by 1.5 plus |dx|·|dy|, so with alpha
            // 1 a straight neighbour gets about 0.67 and a far corner about 0.18.
            for (dx = -2; dx <= 2; dx++) {
                for (dy = -2; dy <= 2; dy++) {
                    if ((dx | dy) != 0) {
                        strength = (a * a * a) / (1.5f + (Math.abs(dx) * Math.abs(dy)));
                        sp.setAlpha(strength);
                        g.drawString(text, fx + dx, fy + dy);
                    }
                }
            }

            // Restores the sprite alpha before the main text is drawn.
            sp.setAlpha(a);
        }

        g.setColor(textColor);
        g.drawString(text, fx, fy);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the value string given to the constructor, not the label text.
     */
    public Object getData() {
        return value;
    }
}
