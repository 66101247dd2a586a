import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Lightweight label component that can also act as a tab-shaped menu button
 * or as an animated timer bar.
 */
public class MenuButton
    extends Component
    implements MouseListener
{
    /** Gradient fill colors. */
    private Color[] gradientColors = ProgressButton.lightGreyPalette;

    /** Button label. */
    public String text = null;

    /** Foreground color. */
    private Color foregroundColor = null;

    /** Background color. */
    private Color backgroundColor = null;

    /** Text height. */
    private int textHeight = 0;

    /** Text length. */
    private int textWidth = 0;

    /** Font text ascent. */
    private int ascent = 0;

    /** Font text descent. */
    private int descent = 0;

    /** Bit flags for text alignment and strike-through. */
    private int flags;

    /** Notified when the button is pressed in menu mode. */
    public ActionListener actionListener = null;

    /** Time span represented by the full width of the timer bar. */
    private long span;

    /** Animation end time. */
    private long endTime;
    /** Animation start time. */
    private long startTime;

    /** Remaining time below which the blinking gradient is used. */
    private long blendTime;

    private AppContext host;

    /**
     * Returns a new button with a specified size and default color.
     *
     * <p>This method calls {@link #createButtonWithColor}.
     */
    public static Component createButton( int prefWidth, int prefHeight ) {
        return createButtonWithColor( prefWidth, prefHeight, null );
    }

    /**
     * Returns a colored button with a specified size.
     */
    public static Component createButtonWithColor
        ( int prefWidth, int prefHeight, Color color )
    {
        return new MenuButton( null ).setSizeAndColor( prefWidth, prefHeight, color );
    }

    /** Creates a button with an empty label. */
    MenuButton() {
        this( "" );
    }

    public MenuButton( String text ) {
        this( text, 0, false );
    }

    MenuButton( String text, int flags ) {
        this( text, flags, false );
    }

    MenuButton( String text, int flags, boolean bold ) {
        // A null text gives no font, no metrics and no mouse handling; such a button only paints
        // its background.
        if ( text != null  ) {
            this.text = text;
            // setFont also caches the text metrics used by getTextX, getTextY and preferredSize.
            setFont( new Font( StringDecoder.decodeString( 6183 ), bold ? Font.BOLD : Font.PLAIN, 12 ) );
            addMouseListener( this );
        }

        this.flags = flags;

        foregroundColor = Color.black;
    }

    public void startAnimation( AppContext host, long delay, long span, long blendTime ) {
        this.host = host;
        // Start and end times begin equal, so the easing in paint does nothing until advanceTime
        // moves startTime.
        endTime = startTime = System.currentTimeMillis() + delay;
        this.span = span;
        this.blendTime = blendTime;
    }

    /**
     * Returns the current text associated with the button.
     *
     * @return button text.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the flags of this button.
     *
     * @return button-specific flags.
     */
    public int getFlags() {
        return flags;
    }

    public void toggleFlag( int flag ) {
        flags ^= flag;
    }

    /**
     * Gets this label's X offset for drawString().
     *
     * @return X offset.
     */
    public int getTextX() {

        int width = getBounds().width;
        // Arrow slant is a third of the height, e.g. 7 px on a 21 px button, matching paintArrow.
        int arrowSize = ( getBounds().height / 3 );

        if ( menuMode ) {

            if ( previousItem == null ) {
                width -= arrowSize;
            }

            if ( nextItem == null ) {
                width -= arrowSize;
            }

            // Text is centred in the width left after removing the slanted ends of the first and
            // last items.
            int x = ( width - textWidth + 1 ) / 2;

            // Center in the new width
            if ( previousItem == null ) {
                // The first item's left slant is removed, so the centre shifts right by its width.
                x += arrowSize;
            }

            return x;

        } else if ( ( flags & 0x40000 ) != 0 ) {
            return ( width - textWidth + 1 ) / 2;
        } else if ( ( flags & 0x80000 ) != 0 ) {
            return width - 2 - textWidth;
        } else {
            return 2;
        }
    }

    /**
     * Gets this label's Y offset for drawString().
     *
     * @return Y offset.
     */
    public int getTextY() {
        if ( ( flags & 0x800000 ) != 0 ) {
            return 2 + ascent;
        } else if ( ( flags & 0x2000000 ) != 0 ) {
            return getBounds().height - 2 - textHeight + ascent;
        } else {
            return ( getBounds().height - textHeight ) / 2 + ascent;
        }
    }

    /** Force-updates and caches values depending on this label's font and other attributes. */
    public void updateMetrics() {
        if ( text != null ) {
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics( getFont() );
            textWidth = fm.stringWidth( text );
            textHeight = fm.getHeight();
            ascent = fm.getAscent();
            descent = textHeight - ascent;
        }
    }


    /**
     * Sets this button's preferred size and background color.
     *
     * @param color Background color. A null color will be ignored.
     *
     * @return The MenuButton being updated.
     */
    public MenuButton setSizeAndColor( int prefWidth, int prefHeight, Color color ) {
        this.prefWidth = prefWidth;
        this.prefHeight = prefHeight;
        if ( color != null ) {
            setBackground( color );
        }
        return this;
    }

    /**
     * Sets the font and updates the cached text metrics.
     *
     * @param font The new button font. This value is ignored if null.
     */
    public void setFont( Font font ) {
        // A null font is ignored so cached metrics stay in step with the current font.
        if ( font != null ) {
            super.setFont( font );
            updateMetrics();
        }
    }

    /**
     * Stores the foreground color locally and repaints.
     *
     * @param color The new foreground color.
     */
    public void setForeground( Color color ) {
        foregroundColor = color;
        repaint();
    }

    /**
     * Stores the background color locally and repaints.
     *
     * @param color The new background color.
     */
    public void setBackground( Color color ) {
        backgroundColor = color;
        repaint();
    }

    public Color getBackground() {
        return backgroundColor;
    }

    public Color getForeground() {
        return foregroundColor;
    }

    /**
     * Paints directly without clearing first, so paint must cover the whole area itself.
     */
    public void update( Graphics g ) {
        paint( g );
    }

    /**
     * Sets a new label text.
     *
     * @param text The new button label.
     */
    public void setText( String text ) {
        this.text = text;
        updateMetrics();
        repaint();
    }

    public void paint( Graphics g ) {

        Rectangle bounds = getBounds();

        if ( backgroundColor != null ) {

            // A progress width of zero or more draws a solid part and then fades it out in 3 px
            // strips; -1 selects the timer bar instead.
            if ( progressWidth >= 0 ) {

                g.setColor( backgroundColor );
                g.fillRect( 0, 0, progressWidth, bounds.height );

                for ( int i = 0; i < progressSteps; i += 3 ) {
                    DocumentPanel.paintFade
                        ( g, progressWidth + i, 0, 3, bounds.height, backgroundColor,
                          1.F * i / progressSteps );
                }

            } else {

                // Ease the end time towards the start time
                long dif = endTime - startTime;
                // Each repaint moves endTime a fifth of the way to startTime, e.g. a gap of 1000
                // becomes 800, then 640; a gap under 5 snaps to zero.
                if ( dif != 0 ) {
                    long step = dif / 5;
                    endTime = step == 0 ? startTime : endTime - step;
                }

                long currentTime = System.currentTimeMillis();
                int x = 0;
                long timeLeft = endTime - currentTime;
                if (timeLeft > 0) {

                    // Below blendTime the bar blinks red; otherwise the configured gradient is
                    // used.
                    Color[] colors = ( timeLeft < blendTime )
                        ? pickGradient( currentTime )
                        : gradientColors;

                    // Bar width shrinks with remaining time, e.g. 1500 ms left of a 3000 ms span
                    // on a 200 px button gives 100 px. Assumes span is nonzero.
                    x = ( int )( timeLeft * bounds.width / span );
                    DocumentPanel.fillGradient( g, 0, 0, x, bounds.height, colors );
                    // Keeps requesting repaints while time remains, which drives the animation;
                    // this only runs after startAnimation has set host.
                    host.setOpacity( this, -1.0F );
                }

                g.setColor( backgroundColor );
                g.fillRect( x, 0, bounds.width - x, bounds.height );
            }
        }

        if ( text == null ) {
            return;
        }

        if ( divider ) {
            g.setColor( Color.black );
            g.drawLine( 0, bounds.height - 1, bounds.width, bounds.height - 1 );
            g.setColor( Color.gray );
            g.drawLine( 0, bounds.height - 2, bounds.width, bounds.height - 2 );

        } else {

            if ( menuMode ) {
                paintSiblings( g );
            }

            g.setFont( getFont() );
            g.setColor( foregroundColor );

            int x = getTextX();
            int y = getTextY();

            // Unselected menu items draw their text one pixel lower
            if ( menuMode && depth != 100 ) {
                y++;
            }

            g.drawString( text, x, y );

            // Flag bit 1 draws a strike-through at half the descent below the baseline.
            if ( ( flags & 1 ) != 0 ) {
                g.drawLine( x, y + descent / 2, x + textWidth, y + descent / 2 );
            }
        }
    }

    private final Color[] pickGradient( long currentTime ) {
        // Bit 0x200 of the elapsed milliseconds flips every 512 ms, so the bar alternates between
        // the two red palettes.
        return ( startTime - currentTime & 0x200L ) == 0
            ? ProgressButton.brightRedPalette
            : ProgressButton.redPalette;
    }

    /**
     * Returns the preferred size.
     *
     * @see #preferredSize
     */
    public Dimension minimumSize() {
        return preferredSize();
    }

    /**
     * Returns the size set by setSizeAndColor, or the text size plus padding.
     *
     * @see #minimumSize
     */
    public Dimension preferredSize() {
        if ( text == null ) {
            return new Dimension( prefWidth, prefHeight );
        } else {
            // Metrics are refreshed because the text or font may have changed since they were
            // cached.
            updateMetrics();
            Dimension d = new Dimension( textWidth + 4, textHeight + 4 );

            // Menu items are 2 px shorter and one text height wider to make room for the slanted
            // ends.
            if ( menuMode ) {
                d.height -= 2;
                d.width += textHeight;
            }

            return d;
        }
    }

    /** Preferred width. */
    private int prefWidth;

    /** Preferred height. */
    private int prefHeight;

    /** Width of the solid part of the progress fill (-1 when unused). */
    private int progressWidth = -1;

    /** Width of the fading part of the progress fill. */
    private int progressSteps = -1;

    /** Draws a divider line instead of the text. */
    public boolean divider = false;

    public boolean menuMode = false;

    protected boolean hovered = false;
    public MenuButton previousItem = null;
    public MenuButton nextItem = null;
    public int depth = 0;

    public Color arrowColor = Color.white;

    private MenuButton[] drawOrder = new MenuButton[ 3 ];

    /** Selects this item and lowers the depth of its neighbours step by step. */
    public void select() {
        // Selecting sets depth 100, then each neighbour in both directions gets one less than the
        // item next to it, e.g. 99, then 98.
        depth = 100;
        cascadeDepth( false );
        cascadeDepth( true );
    }

    public void cascadeDepth( boolean towardPrevious ) {
        MenuButton item = towardPrevious ? previousItem : nextItem;

        if ( item != null ) {
            item.depth = depth - 1;
            item.cascadeDepth( towardPrevious );
        }

        repaint();
    }

    public void asMenu( ActionListener listener ) {
        menuMode = true;
        actionListener = listener;
        // Sets the horizontal-centring bit; since this toggles, calling asMenu twice clears it
        // again.
        toggleFlag( 262144 );
        setFont( DocumentPanel.getFontWithFlags( true, false, 12 ) );
        updateMetrics();
        repaint();
    }

    /**
     * Moves a null slot down and otherwise puts the deeper item first, so the loop below paints
     * the lowest depth first and the selected tab on top.
     */
    private final void swapSiblings( int first, int second ) {
        if ( drawOrder[ first ] == null ) {
            drawOrder[ first ] = drawOrder[ second ];
            drawOrder[ second ] = null;
        } else if ( drawOrder[ second ] != null && drawOrder[ first ].depth < drawOrder[ second ].depth ) {
            MenuButton temp = drawOrder[ first ];
            drawOrder[ first ] = drawOrder[ second ];
            drawOrder[ second ] = temp;
        }
    }

    /**
     * Paints the arrows of this item and its neighbours, lowest depth first.
     */
    public void paintSiblings( Graphics g ) {
        Rectangle bounds = getBounds();

        drawOrder[ 0 ] = previousItem;
        drawOrder[ 1 ] = this;
        drawOrder[ 2 ] = nextItem;

        // List insertion sort. The lowest nodes must be drawn first.
        swapSiblings( 0, 1 );
        swapSiblings( 1, 2 );
        swapSiblings( 0, 1 );

        for ( int i = 2; i >= 0; i-- ) {
            MenuButton item = drawOrder[ i ];

            if ( item != null ) {

                // A shiftX of -1 is a marker; paintArrow turns any negative shift into minus this
                // item's width.
                int shiftX = ( item == previousItem ) ? -1
                    : ( item == nextItem ) ? bounds.width
                    : 0;

                drawOrder[ i ].paintArrow( g, shiftX );
            }
        }
    }

    /**
     * Paints this item's tab shape, shifted horizontally by shiftX.
     */
    public void paintArrow( Graphics g, int shiftX ) {

        Rectangle bounds = getBounds();

        // The shift uses the width of the item being painted, which lines up only when neighbours
        // have the same width.
        if ( shiftX < 0 ) shiftX = -bounds.width;

        int arrowSize = ( bounds.height / 3 );

        int arrowLeft = 2;
        int arrowRight = bounds.width - 3;

        if ( previousItem == null ) arrowLeft = arrowSize;
        if ( nextItem == null ) arrowRight -= ( ( arrowSize ) - 2 );


        int[] xPoints = {
            arrowLeft - arrowSize + shiftX,
            arrowLeft + shiftX,
            arrowRight + shiftX,
            arrowRight + arrowSize + shiftX
        };

        int[] yPoints = {
            bounds.height - 1,
            0,
            0,
            bounds.height - 1
        };

        if ( depth < 100 ) {
            // Unselected items fill only their own tab; a neighbour's tab is not shaded again.
            if ( shiftX == 0 ) {
                // Shaded fill, only for this item's own arrow
                DocumentPanel.paintGradient
                    ( g, yPoints[ 1 ] + 2, yPoints[ 0 ] - 1,
                      xPoints[ 1 ] + 1, xPoints[ 0 ] + 1,
                      xPoints[ 2 ], xPoints[ 3 ], hovered
                        ? ItemListPanel.blendColors( Color.gray, arrowColor, 50, 50 )
                        : Color.gray, Color.white );
            }
        } else {
            // Simple fill
            g.setColor( arrowColor );

            g.fillPolygon( xPoints, yPoints, 4 );
            g.drawLine( xPoints[ 0 ], yPoints[ 0 ], xPoints[ 3 ], yPoints[ 3 ] );
        }

        g.setColor( depth == 100 ? Color.black : Color.white );

        g.drawLine( xPoints[ 0 ] + 1, yPoints[ 0 ], xPoints[ 1 ] + 1, 0 );
        g.drawLine( xPoints[ 1 ], 1, xPoints[ 2 ], 1 );
        g.drawLine( xPoints[ 2 ] - 1, 0, xPoints[ 3 ] - 1, yPoints[ 3 ] );

        // Gray edge
        g.setColor( Color.gray );
        g.drawPolyline( xPoints, yPoints, 4 );

        // Bottom edge of unselected items
        if ( depth != 100 ) {
            g.setColor( Color.black );
            g.drawLine( xPoints[ 0 ] + ( previousItem == null ? 1 : 0 ), yPoints[ 0 ], xPoints[ 3 ], yPoints[ 3 ] );
            g.setColor( Color.gray );
            g.drawLine( xPoints[ 0 ] + ( previousItem == null ? 1 : 0 ), yPoints[ 0 ] - 1, xPoints[ 3 ], yPoints[ 3 ] - 1 );
        }

        // Draw the bridge black edge

        g.setColor( Color.black );

        if ( previousItem == null ) {
            g.drawLine( xPoints[ 0 ] + 1, yPoints[ 0 ], xPoints[ 0 ] + 1, yPoints[ 0 ] );
        } else {
            g.drawLine( xPoints[ 0 ], yPoints[ 0 ], xPoints[ 0 ], yPoints[ 0 ] );
        }

        if ( nextItem == null ) {
            g.drawLine( shiftX + bounds.width - 2, yPoints[ 3 ], shiftX + bounds.width - 1, yPoints[ 3 ] );
        } else {
            g.drawLine( xPoints[ 3 ], yPoints[ 3 ], xPoints[ 3 ], yPoints[ 3 ] );
        }
    }

    private final void repaintNeighbors() {
        repaint();

        if ( previousItem != null ) previousItem.repaint();
        if ( nextItem != null ) nextItem.repaint();
    }

    public void mouseClicked( MouseEvent e ) { }
    public void mousePressed( MouseEvent e ) {

        // Presses on the selected item are ignored, so the listener fires only when the selection
        // changes.
        if ( depth != 100 ) {

            select();

            if ( actionListener != null ) {
                actionListener.actionPerformed( new ActionEvent
                    ( this, 0, StringDecoder.decodeString( 215 ), e.getModifiers() ) );
            }
        }
    }

    public void mouseReleased( MouseEvent e ) { }
    public void mouseEntered( MouseEvent e ) {
        hovered = true;
        if ( menuMode && depth < 100 ) repaintNeighbors();
    }
    public void mouseExited( MouseEvent e )  {
        hovered = false;
        if ( menuMode && depth < 100 ) repaintNeighbors();
    }

    public long getRemainingTime() {
        // Counts down to startTime, which advanceTime moves earlier.
        return startTime - System.currentTimeMillis();
    }

    public void advanceTime( long span ) {
        startTime -= span;
    }

    public void setProgress( int x, int numSteps ) {
        progressWidth = x;
        progressSteps = numSteps;
    }

    public void setGradientColors( Color[] colors ) {
        gradientColors = colors;
    }


    /**
     * Builds a label from two generated values; returns null on failure.
     */
    public static String buildLabel( int minX, int rangeX ) {

        // Any failure returns null instead of a label.
        try {
            Randomizer random = new Randomizer();
            minX += random.next( rangeX );
            return new StringBuffer( String.valueOf( DocumentPanel.toBase36( random.first ) ) )
                .append( StringDecoder.decodeString( 213 ) )
                .append( DocumentPanel.toBase36( random.second ) ).toString();

        } catch ( Throwable e ) {
            return null;
        }
    }
}
