import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;

/**
 * Displays a number that counts one step per second from a start value towards a target value.
 */
public class AnimatedText extends AnimatedShape {
    /** Advanced by 7 per instance; used when building default keys. */
    private static volatile int instanceCounter = 0;

    /** Text foreground color. */
    private final Color color;

    /** Text outline color. */
    private final Color outlineColor;

    private Color altColor;

    /** Maximum text width in pixels (0 or less for none). */
    private final int maxWidth;

    /** Initial font size. */
    private final int fontSize;

    /** Font style. */
    private final int fontStyle;

    /** Text node text. */
    private String text;

    private int currentValue;
    private int startValue;
    private int targetValue;

    /** Text node font. */
    private Font font;

    /** Text node width. */
    private int textWidth;

    /** Text node height. */
    private int textHeight;

    /** Font text ascent. */
    private int ascent;

    private long lastTick;

    private MultiLineLabel[] lines;

    private boolean useAltColor;


    /**
     * @param fontSize       Initial font size.
     * @param fontStyle      Bold (1) and italic (2) flags.
     * @param color          The color with which the string will be drawn.
     */
    public AnimatedText
        ( int zOrder, int startValue, int targetValue, int fontSize, int fontStyle,
          Color color ) {
        this( zOrder, startValue, targetValue, fontSize, fontStyle, color, null );
    }

    /**
     * @param fontSize       Initial font size.
     * @param fontStyle      Bold (1) and italic (2) flags.
     * @param color          The color with which the string will be drawn.
     * @param outlineColor   The color with which the string will be outlined (null for none).
     */
    public AnimatedText
        ( int zOrder, int startValue, int targetValue, int fontSize, int fontStyle,
          Color color, Color outlineColor ) {
        this( zOrder, startValue, targetValue, fontSize, fontStyle, color, outlineColor, -1 );
    }

    /**
     * @param fontSize       Initial font size. It is reduced until the text fits maxWidth.
     * @param fontStyle      Bold (1) and italic (2) flags.
     * @param color          The color with which the string will be drawn.
     * @param outlineColor   The color with which the string will be outlined (null for none).
     * @param maxWidth       Maximum text width in pixels (-1 for none).
     */
    public AnimatedText
        ( int zOrder, int startValue, int targetValue, int fontSize, int fontStyle,
          Color color, Color outlineColor, int maxWidth ) {
        // The default key suffix is instanceCounter plus the thread hash mod 7; only the hash term
        // is reduced mod 7.
        this( new StringBuffer( StringDecoder.decodeString( 22159 ) )
            .append( ( instanceCounter + ( Thread.currentThread().hashCode() & 0xFFFFF ) % 7 ) )
            .toString(),
            zOrder, startValue, targetValue, fontSize, fontStyle, color, outlineColor, maxWidth );
    }

    /**
     * @param key            Key of the shape.
     * @param fontSize       Initial font size. It is reduced until the text fits maxWidth.
     * @param fontStyle      Bold (1) and italic (2) flags.
     * @param color          The color with which the string will be drawn.
     * @param outlineColor   The color with which the string will be outlined (null for none).
     * @param maxWidth       Maximum text width in pixels (-1 for none).
     */
    public AnimatedText
        ( String key, int zOrder, int startValue, int targetValue, int fontSize, int fontStyle,
          Color color, Color outlineColor, int maxWidth ) {
        super( zOrder, key );

        instanceCounter += 7;

        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.color = color;
        this.outlineColor = outlineColor;
        this.maxWidth = maxWidth;

        // Metrics are set before the values; animate reads currentValue only after construction.
        setText( String.valueOf( startValue ) );

        lastTick = System.currentTimeMillis();

        this.startValue = startValue;
        this.currentValue = startValue;
        this.targetValue = targetValue;
    }

    /**
     * Sets a new text and recomputes its metrics. Line breaks and '#' split the
     * text into separately drawn lines.
     *
     * @param newText The new text.
     */
    public void setText( String newText ) {
        // A newline and '#' are treated the same: both start a new line.
        newText = newText.replace( '\n','#' );

        // Multi-line text draws through lines and leaves text and font unchanged; single-line
        // text clears lines.
        if ( newText.indexOf( '#' ) >= 0 ) {
            String[] texts = TextUtil.splitOnChar( newText, '#' );
            lines = new MultiLineLabel[ texts.length ];
            textHeight = 0;
            textWidth = 0;

            for ( int i = 0; i < texts.length; i++ ) {
                MultiLineLabel segment = new MultiLineLabel
                    ( getPriority(), texts[ i ], fontSize, fontStyle, color, outlineColor, maxWidth );
                lines[ i ] = segment;
                // The block height is the sum of the line heights and its width is the widest
                // line.
                textHeight += segment.getHeight();
                textWidth = Math.max( textWidth, segment.getWidth() );
            }
        } else {
            lines = null;
            text = newText;
            font = createFont( newText, fontSize, fontStyle, maxWidth );

            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics( font );
            textWidth = fm.stringWidth( newText );
            textHeight = fm.getHeight();
            ascent = fm.getAscent();
        }

        if ( getCanvas() != null ) {
            getCanvas().repaint();
        }
    }

    private final Font createFont( String text, int fontSize, int style, int maxWidth ) {
        Font font;
        int width;
        // Always measures at least once and shrinks the font one point at a time until the text
        // fits; with maxWidth 0 or less, the first size is kept.
        do {
            font = DocumentPanel.getFontWithFlags( ( style & Font.BOLD ) > 0, ( style & Font.ITALIC ) > 0, fontSize );
            width = Toolkit.getDefaultToolkit().getFontMetrics( font )
                .stringWidth( text );
            fontSize--;
        } while ( maxWidth > 0 && width > maxWidth );

        return font;
    }

    /** Paints an animation frame. */
    protected void animate( PaintContext context ) {

        Graphics2D g2 = context.getGraphics();
        float opacity = context.getAlpha();

        if ( lines != null ) {

            double y = 0;

            for ( int i = 0; i < lines.length; i++ ) {

                MultiLineLabel segment = lines[ i ];
                if ( segment != null ) {
                    // Each line is centred within the widest line.
                    int shiftX = ( int )( ( ( double )getWidth() - ( double )segment.getWidth() ) / 2 );
                    g2.translate( shiftX, y );
                    segment.animate( context );
                    g2.translate( -shiftX, -y );
                    y += segment.getHeight();
                }
            }

        } else {

            g2.setFont( font );

            if ( useAltColor ) {

                if ( altColor != null ) {
                    g2.setColor( altColor );
                    g2.drawString( text, 0.0F, ascent + 1.0F );
                }

            } else {

                if ( outlineColor != null ) {
                    g2.setColor( outlineColor );

                    for ( int j = -2; j <= 2; j++ ) {
                        for ( int k = -2; k <= 2; k++ ) {

                            // Outline fades with distance from the text
                            if ( ( j | k ) != 0 ) {
                                // Outline copies get fainter toward the corners: at opacity 1, an
                                // edge offset uses 1/1.5 and the (2,2) corner 1/5.5.
                                context.setAlpha( opacity * opacity * opacity / ( 1.5F + Math.abs( j ) * Math.abs( k ) ) );
                                g2.drawString( text, j, ( float )ascent + k );
                            }
                        }
                    }

                    // Restores the opacity from before the outline.
                    context.setAlpha( opacity );
                }
            }

            g2.setColor( color );
            g2.drawString( text, 0.0F, ascent );
        }

        // Steps at most once per paint, and only once a second has passed, so slow repainting
        // slows the count.
        if (System.currentTimeMillis() - lastTick >= 1000) {
            lastTick = System.currentTimeMillis();
            // Counting stops at the target from either direction; an equal start and target never
            // changes.
            if (startValue > targetValue && currentValue > targetValue) {
                currentValue--;
                setText(String.valueOf(currentValue));
            } else if (startValue < targetValue && currentValue < targetValue) {
                currentValue++;
                setText(String.valueOf(currentValue));
            }
        }
    }

    public int getHeight() {
        return textHeight;
    }

    public int getWidth() {
        return textWidth;
    }

    public boolean hasSegments() {
        return true;
    }
}
