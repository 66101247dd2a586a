import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Holds a hidden DocumentPanel window together with the components laid out
 * around it, and moves or resizes them together.
 */
public class ManagedWindow
{
    /** Lock for bounds changes; also passed to the window. */
    final String lock;

    final String name;

    DocumentPanel window;

    /**
     * Stored but not read by anything in this class.
     */
    private final byte wasLock;

    Component[] components;

    /** The bounds passed to the constructor. */
    private Rectangle originalBounds;

    long deadline;

    byte priority;

    LayoutHost owner;

    MessageSink listener;

    Object data = MessageSink.NO_DATA;

    private final boolean modal;

    long activatedAt;

    long finishedAt;

    long startedAt;

    long stoppedAt;

    public final String title;

    /** Current bounds, kept up to date by setBounds */
    Rectangle bounds;


    public ManagedWindow
        ( String name, String lock, AppContext ap, LayoutHost layout, byte key,
          Rectangle bounds, boolean modal, MessageSink listener, String title )
    {
        this.name = name;
        this.lock = lock;
        this.wasLock = key;
        this.originalBounds = bounds;
        this.modal = modal;

        setListener( listener );
        setOwner( layout );
        window = new DocumentPanel( ap, 1500,10000, true,true,false, lock );
        window.assignListener( layout );
        if ( layout != null ) window.setFrame( null, layout.getConsole() );

        // The window starts at the default size, then grows by the margin on every side before
        // components are laid out around it.
        Dimension size = ap.config.windowSettings.defaultSize;

        window.setBounds( 100, 100, size.width, size.height );
        this.bounds = window.getBounds();
        window.setVisible( false );

        this.title = title;
        int margin = ap.config.windowSettings.margin;
        this.bounds.grow( margin, margin );
        components = ComponentLayout.createComponents( StringDecoder.decodeString( 310 ), window, this.bounds, margin );
        // This uses the default size at the origin, so components move by (-100 - margin, -100 -
        // margin) from the window's starting bounds.
        setBounds( new Rectangle( size ) );
        window.changeSupport.addPropertyChangeListener( ap.propertyListener );
    }

    public boolean isModal() {
        return modal;
    }

    public String getLock() {
        return lock;
    }

    public Component[] getComponents() {
        return components;
    }

    public DocumentPanel getWindow() {
        return window;
    }

    public long getRemainingTime() {
        // Never returns less than 1, even after the deadline has passed.
        return Math.max( deadline - System.currentTimeMillis(), 1 );
    }

    public LayoutHost getOwner() {
        return owner;
    }

    public void setDeadlineIn( long millis ) {
        deadline = System.currentTimeMillis() + millis;
    }
    public void setDeadline( long value ) {
        deadline = value;
    }
    public void setPriority( byte repaintPriority ) {
        priority = repaintPriority;
    }

    public void setOwner( LayoutHost layout ) {
        this.owner = layout;
    }

    public Rectangle getOriginalBounds() {
        return originalBounds;
    }

    public void setListener( MessageSink listener ) {
        this.listener = listener;
    }

    public MessageSink getListener() {
        return listener;
    }

    public Object getData() {
        return data;
    }

    public Dimension getBoundsSize() {
        return bounds.getSize();
    }

    /**
     * Rebounds the window and by extension all components
     */
    public void setBounds( Rectangle bounds ) {
        // The lock string is also given to the window, so the two can coordinate on the same
        // monitor.
        synchronized ( lock ) {

            // The first assignment is replaced at once by the second; both store the new bounds.
            this.bounds = relayoutComponents
                ( this.bounds, bounds, getWindow(), components );

            this.bounds = bounds;
        }
    }

    /**
     * Moves and resizes the components by the difference between the old and new bounds.
     * Tall components grow in both directions; thin ones below the window's middle move
     * with the bottom edge.
     */
    public static Rectangle relayoutComponents
        ( Rectangle oldBounds, Rectangle newBounds, Component window, Component[] c )
    {
        Rectangle wBounds = window.getBounds();
        int relativeY = wBounds.y + wBounds.height / 2;

        int dx = newBounds.x - oldBounds.x;
        int dy = newBounds.y - oldBounds.y;
        int dw = newBounds.width - oldBounds.width;
        int dh = newBounds.height - oldBounds.height;

        for ( int i = 0; i < c.length; i++ ) {

            Rectangle b = c[ i ].getBounds();

            // Components taller than 10 px stretch with the window; thin bars keep their height
            // and follow the top edge or, below the middle, the bottom edge.
            if ( b.height > 10 ) {
                moveComponent( dx, dy, dw, dh, c[ i ] );
            } else if ( b.y > relativeY ) {
                moveComponent( dx, dy + dh, dw, 0, c[ i ] );
            } else {
                moveComponent( dx, dy, dw, 0, c[ i ] );
            }
        }

        return newBounds;
    }

    private static void moveComponent( int dx, int dy, int dw, int dh, Component c ) {
        Rectangle b = c.getBounds();
        b.x += dx;
        b.y += dy;
        b.width += dw;
        b.height += dh;
        c.setBounds( b );
    }

    /**
     * Resizes the window and by extension all components.
     */
    public void setSize( int width, int height ) {
        Rectangle bounds = new Rectangle( this.bounds );
        bounds.width = width;
        bounds.height = height;
        setBounds( bounds );
    }

    /**
     * Returns the bounds last set by setBounds.
     */
    public Rectangle getBounds2() {
        return bounds;
    }

    public void setWindow( DocumentPanel window ) {
        this.window = window;
    }
    public void setComponents( Component[] components ) {
        this.components = components;
    }

    /**
     * Timestamps are set once; later calls leave the first value. Zero means not yet set.
     */
    public void markActivated() {
        if ( activatedAt == 0 ) {
            activatedAt = System.currentTimeMillis();
        }
    }

    public void markFinished() {
        if ( finishedAt == 0 ) {
            finishedAt = System.currentTimeMillis();
        }
    }

    public void markStarted() {
        if ( startedAt == 0 ) {
            startedAt = System.currentTimeMillis();
        }
    }

    public void markStopped() {
        if ( stoppedAt == 0 ) {
            stoppedAt = System.currentTimeMillis();
        }
    }

    public long getActiveDuration() {
        // Gives -1 if never activated, and 0 if activated but not yet finished.
        return activatedAt == 0 ? -1L : Math.max( finishedAt - activatedAt, 0 );
    }

    public long getRunDuration() {
        // Gives 0 while stopped is unset, since the difference is then negative.
        return Math.max( stoppedAt - startedAt, 0 );
    }
}
