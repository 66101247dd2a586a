import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * Skinnable border made of nine image parts: four corners, four edges and a center.
 */
public class BorderSkin {

    // Application interface for loading images.
    private static AppServices imageSource;

    // Skin instances table.
    private static Hashtable instances = new Hashtable();

    // Bit flags for assigning to skin parts.
    private final static int PART_CORNER_TOP_LEFT = 0x0001;
    /**
     * Each part owns one bit, so the nine parts fit in a 9-bit mask and a full mask is 511
     * (0x1FF).
     */
    private final static int PART_EDGE_TOP        = 0x0002;
    private final static int PART_CORNER_TOP_RIGHT = 0x0004;
    private final static int PART_EDGE_LEFT       = 0x0008;
    private final static int PART_CENTER          = 0x0010;
    private final static int PART_EDGE_RIGHT      = 0x0020;
    private final static int PART_CORNER_BOTTOM_LEFT = 0x0040;
    private final static int PART_EDGE_BOTTOM     = 0x0080;
    private final static int PART_CORNER_BOTTOM_RIGHT = 0x0100;

    private final String prefix;
    private String baseName;
    private final int altMask;
    private final int presentMask;
    private final String suffix;
    private final String altSuffix;

    // Skin parts.
    private ImageProperties cornerTopLeft;
    private ImageProperties edgeTop;
    private ImageProperties cornerTopRight;
    private ImageProperties edgeRight;
    private ImageProperties cornerBottomRight;
    private ImageProperties edgeBottom;
    private ImageProperties cornerBottomLeft;
    private ImageProperties edgeLeft;
    private ImageProperties center;

    // Skin properties.
    private Hashtable properties;

    /**
     * Specify the application interface for loading images.
     * @param services application interface to use for loading the images.
     */ 
    public static void setImageSource(final AppServices services) {
        imageSource = services;
    }

    /**
     * Create an instance of a skinnable border.
     * @param id the name of the internal skin id.
     * @return skinnable border.
     */
    public static BorderSkin getInstance(final String id) {
        return getInstance(id, -1);
    }

    /**
     * Create an instance of a skinnable border.
     * @param id the name of the internal skin id.
     * @param flags a bit mask of PART_xxx bits flagging alternate segments, or -1 to use the skin's setting.
     * @return skinnable border.
     */
    public static BorderSkin getInstance(final String id, final int flags) {
        // The cache is keyed by the full id, so flags passed after the first call for an id are
        // ignored and the cached skin is returned.
        BorderSkin result = (BorderSkin)instances.get(id);
        if (result == null) {
            result = new BorderSkin(StringDecoder.decodeString(465), id, flags);
            instances.put(id, result);
        }
        return result;
    }

    private BorderSkin(final String prefix, final String id, int flags) {
        super();
        // Must run before any property lookup below, since it sets the properties table that those
        // lookups read.
        parseBaseName(id);
        this.prefix = new StringBuffer(StringDecoder.decodeString(240)).
            append(getStringProperty(StringDecoder.decodeString(406), prefix)).
            append(StringDecoder.decodeString(411))
            .toString();
        // A flags value of -1 defers to the skin's own setting; with neither, every part uses the
        // alternate suffix.
        this.altMask = (flags == -1 ? 
            getIntProperty(StringDecoder.decodeString(413), 511) : flags);
        this.suffix = new StringBuffer(StringDecoder.decodeString(420)).
            append(getStringProperty(StringDecoder.decodeString(422), StringDecoder.decodeString(434)))
            .toString();
        this.altSuffix = new StringBuffer(StringDecoder.decodeString(420)).
            append(getStringProperty(StringDecoder.decodeString(438), StringDecoder.decodeString(450))).toString();
        // Parts whose bit is clear here get no image path built from the prefix and base name.
        this.presentMask = getIntProperty(StringDecoder.decodeString(454), 511);
        setImages(partPath(PART_CORNER_TOP_LEFT),
            partPath(PART_EDGE_TOP),
            partPath(PART_CORNER_TOP_RIGHT),
            partPath(PART_EDGE_LEFT),
            partPath(PART_CENTER),
            partPath(PART_EDGE_RIGHT),
            partPath(PART_CORNER_BOTTOM_LEFT),
            partPath(PART_EDGE_BOTTOM),
            partPath(PART_CORNER_BOTTOM_RIGHT));
    }

    /**
     * Only an id containing a dot gets a properties table; the base name is the text before the
     * first dot, so for "a.b.c" it is "a" and properties are looked up under "a.b.c.".
     */
    private final void parseBaseName(final String id) {
        final int dotIndex = id.indexOf('.');
        if (dotIndex < 0) {
            baseName = id;
        } else {
            baseName = id.substring(0, dotIndex);
            properties = AppContext.getProperties(
                new StringBuffer(id).append('.').toString());
        }
    }

    /**
     * A value stored under the key must be an Integer, or the cast throws ClassCastException.
     */
    private final int getIntProperty(final String id, final int defaultValue) {
        return (properties != null && properties.containsKey(id) ? 
            ((Integer)properties.get(id)).intValue() : defaultValue);
    }

    /**
     * A value stored under the key must be a String, or the cast throws ClassCastException.
     */
    private final String getStringProperty(final String id, final String defaultValue) {
        return (properties != null && properties.containsKey(id) ? 
            ((String)properties.get(id)) : defaultValue);
    }

    /**
     * The id must be a single PART_ bit; both masks are tested with it.
     */
    private final String partPath(final int id) {
        if ((presentMask & id) == 0) {
            return StringDecoder.decodeString(402);
        } else {
            return new StringBuffer(String.valueOf(prefix))
                .append(baseName).append(StringDecoder.decodeString(404)).append(
                partSuffix(id)).append(((altMask & id) == 0 ? 
                suffix : altSuffix))
                .toString();
        }
    }

    private final String partSuffix(final int id) {
        // Only the three bottom parts change their suffix with this setting.
        boolean hires = (getIntProperty(StringDecoder.decodeString(349), 0) > 0);
        switch (id) {
            case PART_CORNER_TOP_LEFT:
                return StringDecoder.decodeString(360);
            case PART_EDGE_TOP:
                return StringDecoder.decodeString(363);
            case PART_CORNER_TOP_RIGHT:
                return StringDecoder.decodeString(366);
            case PART_EDGE_LEFT:
                return StringDecoder.decodeString(369);
            case PART_CENTER:
                return StringDecoder.decodeString(372);
            case PART_EDGE_RIGHT:
                return StringDecoder.decodeString(375);
            case PART_CORNER_BOTTOM_LEFT:
                return (hires ? StringDecoder.decodeString(378) : StringDecoder.decodeString(383));
            case PART_EDGE_BOTTOM:
                return (hires ? StringDecoder.decodeString(386) : StringDecoder.decodeString(391));
            case PART_CORNER_BOTTOM_RIGHT:
                return (hires ? StringDecoder.decodeString(394) : StringDecoder.decodeString(399));
            // Reached only for an id that is not one of the nine single part bits.
            default:
                return null;
        }
    }

    /**
     * Specify images for each part of the border.
     * @param cornerTopLeftName path to the top left corner image.
     * @param edgeTopName path to the top edge image.
     * @param cornerTopRightName path to the top right corner image.
     * @param edgeLeftName path to the left edge image.
     * @param centerName path to the center image.
     * @param edgeRightName path to the right edge image.
     * @param cornerBottomLeftName path to the bottom left corner image.
     * @param edgeBottomName path to the bottom edge image.
     * @param cornerBottomRightName path to the bottom right corner image.
     */
    public void setImages(
        final String cornerTopLeftName, 
        final String edgeTopName, 
        final String cornerTopRightName, 
        final String edgeLeftName,
        final String centerName,
        final String edgeRightName,
        final String cornerBottomLeftName,
        final String edgeBottomName,
        final String cornerBottomRightName) {

        // A null imageSource throws NullPointerException here, so setImageSource must be called
        // before the first getInstance for an uncached id.
        cornerTopLeft = imageSource.loadResource(cornerTopLeftName);
        edgeTop = imageSource.loadResource(edgeTopName);
        cornerTopRight = imageSource.loadResource(cornerTopRightName);
        edgeRight = imageSource.loadResource(edgeRightName);
        cornerBottomRight = imageSource.loadResource(cornerBottomRightName);
        edgeBottom = imageSource.loadResource(edgeBottomName);
        cornerBottomLeft = imageSource.loadResource(cornerBottomLeftName);
        edgeLeft = imageSource.loadResource(edgeLeftName);
        center = imageSource.loadResource(centerName);
    }

    /**
     * Render this skinnable border.
     * @param g graphics context to render the border on.
     * @param x x position of the border's upper left corner.
     * @param y y position of the border's upper left corner.
     * @param width width of the border.
     * @param height height of the border.
     */
    public void drawBorder(
        final Graphics g, 
        final int x, final int y, final int width, final int height) {
        drawBorder(g, x, y, width, height, null);
    }

    /**
     * Render this skinnable border.
     * @param g graphics context to render the border on.
     * @param x x position of the border's upper left corner.
     * @param y y position of the border's upper left corner.
     * @param width width of the border.
     * @param height height of the border.
     * @param observer image observer.
     */
    public void drawBorder(
        final Graphics g, 
        final int x, final int y, final int width, final int height,
        final ImageObserver observer) {
        // Outsets grow the border beyond the given bounds on each side; with left 2 and right 3,
        // x moves left by 2 and width grows by 5.
        final int outsetLeft = getIntProperty(StringDecoder.decodeString(330), 0);
        final int outsetTop = getIntProperty(StringDecoder.decodeString(333), 0);
        final int outsetRight = getIntProperty(StringDecoder.decodeString(336), 0);
        final int outsetBottom = getIntProperty(StringDecoder.decodeString(339), 0);
        final int adjustedX = x - outsetLeft;
        final int adjustedY = y - outsetTop;
        final int adjustedWidth = width + outsetLeft + outsetRight;
        final int adjustedHeight = height + outsetTop + outsetBottom;

        final int cornerTopLeftW = widthOf(cornerTopLeft);
        final int cornerTopLeftH = heightOf(cornerTopLeft);
        final int edgeTopH = heightOf(edgeTop);
        final int cornerTopRightW = widthOf(cornerTopRight);
        final int cornerTopRightH = heightOf(cornerTopRight);
        final int edgeRightW = widthOf(edgeRight);
        final int cornerBottomRightW = widthOf(cornerBottomRight);
        final int cornerBottomRightH = heightOf(cornerBottomRight);
        final int edgeBottomH = heightOf(edgeBottom);
        final int cornerBottomLeftW = widthOf(cornerBottomLeft);
        final int cornerBottomLeftH = heightOf(cornerBottomLeft);
        final int edgeLeftW = widthOf(edgeLeft);
        // Tiling is on for any nonzero value; otherwise each area is scaled to fit.
        final boolean tile = (getIntProperty(StringDecoder.decodeString(342), 0) != 0);

        // Render center.
        drawImageArea(g, observer, center, 
            adjustedX + cornerTopLeftW, 
            adjustedY + cornerTopLeftH, 
            adjustedWidth - cornerTopLeftW - cornerBottomRightW, 
            adjustedHeight - cornerTopLeftH - cornerBottomRightH, tile);
        // Render edge top.
        drawImageArea(g, observer, edgeTop, 
            adjustedX + cornerTopLeftW,
            adjustedY, 
            adjustedWidth - cornerTopLeftW - cornerTopRightW, 
            edgeTopH, tile);
        // Render edge right.
        drawImageArea(g, observer, edgeRight, 
            adjustedX + adjustedWidth - edgeRightW, 
            adjustedY + cornerTopRightH, edgeRightW, 
            adjustedHeight - cornerTopRightH - cornerBottomRightH, tile);
        // Render edge bottom.
        drawImageArea(g, observer, edgeBottom, 
            adjustedX + cornerBottomLeftW, 
            adjustedY + adjustedHeight - edgeBottomH, 
            adjustedWidth - cornerBottomLeftW - cornerBottomRightW, 
            edgeBottomH, tile);
        // Render edge left.
        drawImageArea(g, observer, edgeLeft, 
            adjustedX, 
            adjustedY + cornerTopLeftH, edgeLeftW, 
            adjustedHeight - cornerTopLeftH - cornerBottomLeftH, tile);

        // Render corners.
        drawImage(g, observer, cornerTopLeft, 
            adjustedX, 
            adjustedY);
        drawImage(g, observer, cornerTopRight, 
            adjustedX + adjustedWidth - cornerTopRightW, 
            adjustedY);
        drawImage(g, observer, cornerBottomLeft, 
            adjustedX, 
            adjustedY + adjustedHeight - cornerBottomLeftH);
        drawImage(g, observer, cornerBottomRight, 
            adjustedX + adjustedWidth - cornerBottomRightW, 
            adjustedY + adjustedHeight - cornerBottomRightH);
    }

    /**
     * A missing part measures 0, so the neighbouring areas take up its space.
     */
    private final int heightOf(final ImageProperties image) {
        return (image == null ? 0 : image.getImageHeight(null));
    }

    private final int widthOf(final ImageProperties image) {
        return (image == null ? 0 : image.getImageWidth(null));
    }

    private final void drawImage(
        final Graphics g, final ImageObserver observer, final ImageProperties image, 
        final int x, final int y) {
        if (image != null) {
            g.drawImage(image.getImage(), x, y, observer);
        }
    }

    private final void drawImageArea(
        final Graphics g, final ImageObserver observer, final ImageProperties image, 
        final int left, final int top, final int width, final int height,
        final boolean tile) {
        // Negative or zero sizes, which come from corners wider than the border, are skipped
        // rather than drawn.
        if (image != null && width > 0 && height > 0) {
            final int imageWidth = image.getImageWidth(null);
            final int imageHeight = image.getImageHeight(null);
            // An image not yet loaded can report a size of -1 or 0. Skipping it also keeps the
            // tiling loops from never advancing.
            if (imageWidth > 0 && imageHeight > 0) {
                if (tile) {
                    for (int y = top; y < top + height; y += imageHeight) {
                        for (int x = left; x < left + width; x += imageWidth) {
                            // The last tile in a row or column is clipped to the area; with a 10
                            // px image over 25 px, tiles are 10, 10 and 5 px wide.
                            final int drawW = Math.min(imageWidth, left + width - x);
                            final int drawH = Math.min(imageHeight, top + height - y);
                            // Tiles pass a null observer, so the observer given to drawBorder only
                            // gets updates for the scaled draw.
                            g.drawImage(image.getImage(), x, y, x + drawW, y + drawH,
                                0, 0, drawW, drawH, null);
                        }
                    }
                } else {
                    g.drawImage(image.getImage(), left, top, width, height, observer);
                }
            }
        }
    }

    /**
     * Determine if this skin is opaque.
     * @return true if this skin is opaque, otherwise false.
     */
    public boolean isOpaque() {
        // Only the exact value 1 marks the skin as opaque.
        return (getIntProperty(StringDecoder.decodeString(324), 0) == 1);
    }

    /**
     * Get the skin's configured label.
     * @return skin's configured label.
     */
    public String getLabel() {
        // Returns null when no label is configured.
        return getStringProperty(StringDecoder.decodeString(318), null);
    }
}
