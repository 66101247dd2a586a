/*
 * Draws a sorted array of animated sprites over a text-field component, and routes mouse, focus
 * and audio events to those sprites. Sprites arrive either through addSprite, which sorts at once,
 * or through queueSprite, which buffers them until flushPendingSprites inserts and sorts the whole
 * batch. Both paths, the paint loop and the hit tests all hold the shared lock. Each paint lets
 * the parent paint under an empty clip, fills the background and scales to the design size. It
 * then applies every sprite after its named parent chain and drops sprites that report completion.
 * Hit tests walk the array from the end, so the first hit is the last-drawn sprite.
 */
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTextField;

public class SpriteCanvas extends JTextField
implements MouseListener, MouseMotionListener, MouseWheelListener, OptionsApplier,
        LayoutHost
{
    /**
     * Caches one HitMask per Image, keyed by the Image object, and is shared by every canvas.
     * hitTest fills it lazily, and nothing here removes entries.
     */
    private final static Hashtable hitMasks=new Hashtable();

    /**
     * Logical width that sprites are placed in; computeScale divides the component width by it.
     */
    private final int designWidth;
    /**
     * Time of the previous drawFps call, used to measure the gap between frames.
     */
    long lastFrameNanos=0;
    /**
     * Smoothed frame rate shown when GuiUtil.showFps is set.
     */
    float fps=0f;
    private Font debugFont=
        new Font(StringDecoder.decodeString(11739),Font.PLAIN,10);

    /**
     * Fixed-capacity draw-order array. Only slots 0 to spriteCount-1 are live, and those are kept
     * in natural sort order; inserting past capacity throws.
     */
    private AnimatedShape[] sprites;
    private int spriteCount;
    /**
     * Name lookup used for parent resolution and removal. It can hold NamedSprite entries that
     * never appear in the draw array.
     */
    private Hashtable spritesByName;
    /**
     * Replaced wholesale in flushPendingSprites; both it and queueSprite hold lock, so no sprite
     * is added to a Vector already taken.
     */
    private volatile Vector pendingSprites=new Vector(); // For thread safety
    private final AudioScheduler audioPlayer;
    /**
     * Hit list captured on mouse press. A release fires an action only for a sprite found both
     * here and under the release point.
     */
    private Vector pressedSprites=new Vector();
    /**
     * Sprite that last received a synthesized MOUSE_ENTERED; handleMouseMove sends it MOUSE_EXITED
     * when the pointer moves elsewhere.
     */
    private AnimatedShape hoverSprite=null;
    private ActionListener actionListener;
    private final int designHeight;
    private int mouseX,mouseY; // Relative to sprite canvas
    private boolean mouseDown;
    /**
     * State map handed to each PaintContext, replaced by the context's state whenever a pass
     * reports a change.
     */
    private Map renderState;
    private final AppServices host;
    private AnimatedShape focusSprite;
    private final Object lock=new Object(); // For synchronization
    private final ImageRepaintObserver imageObserver;
    private boolean scaleToFit=true;
    private Color background;
    /**
     * Nonzero only while a render pass runs. getRenderStartNanos reads it from other threads,
     * hence volatile.
     */
    private volatile long renderStartNanos;
    private boolean clipToBounds;
    /**
     * Wall-clock deadline; while it lies in the future renderSprites skips drawing, and zero means
     * not busy.
     */
    private volatile long busyUntilMillis;
    private Color[] gradientColors;
    private TextConsole cursorInfo;
    /**
     * Priority given to the sprites that setComponents creates.
     */
    private int defaultPriority=15000;
    /**
     * Accepts only AnimatedShapes whose hasData is true. Every mouse handler uses it, so sprites
     * without data are invisible to the mouse.
     */
    private static ObjectFilter defaultFilter=new ObjectFilter () {
        public boolean accept(Object o) {
            if (o instanceof AnimatedShape) {
                return (((AnimatedShape) o).hasData ());
            } else {
                return (false);
            }
        }
    };


    /**
     * Uses a capacity of 1000 sprites.
     */
    public SpriteCanvas(AppServices host, int designWidth, int designHeight) {
        this(host, designWidth, designHeight, 1000);
    }
    
    /**
     * The sprites argument is the capacity of the draw array, not a list of sprites.
     */
    public SpriteCanvas(AppServices host, int designWidth, int designHeight,
    		int sprites)
    {
        this.host=host;
        this.designWidth=designWidth;
        this.designHeight=designHeight;

        this.sprites=new AnimatedShape[sprites];

        this.audioPlayer=new AudioScheduler();
        this.spritesByName=new Hashtable();
        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);
        renderState=new HashMap();
        // With traversal keys disabled, Tab and Shift+Tab arrive as ordinary key events instead of
        // moving focus away.
        setFocusTraversalKeysEnabled(false);
        imageObserver=new ImageRepaintObserver();
        setOpaque(true);
        // Goes through the override below, so the background field starts null and paintBackground
        // falls back to the gradient.
        setBackground(null);
        super.setEditable(true);
        // A blink rate of 0 stops the caret from blinking.
        getCaret().setBlinkRate(0);
        // Alt+F4 with neither Shift nor Ctrl disposes the enclosing Frame; other kinds of
        // top-level window are left alone.
        addKeyListener(new KeyAdapter () {
            public void keyPressed(KeyEvent e) {
                if (e.isAltDown()&&(!e.isShiftDown()&&(!e.isControlDown()&&
                (e.getKeyCode()==KeyEvent.VK_F4)))) {
                    Container c=GuiUtil.getTopLevel(SpriteCanvas.this);
                    if (c instanceof Frame) {
                        Frame f=(Frame) c;
                        f.dispose();
                    }
                }
            }
        });
    }

    /**
     * When true, each render pass clips its PaintContext to the component's current size.
     */
    public void setClipToBounds(boolean b) {
      this.clipToBounds=b;
    }

    /**
     * Keeps its own copy of the colour; null makes paintBackground use the gradient colours
     * instead.
     */
    public void setBackground(Color c) {
        this.background=c;
        super.setBackground(c);
    }

    /**
     * Only the first two colours are used, and with fewer than two paintBackground fills nothing.
     */
    public void setGradientColors(Color[] c) {
        this.gradientColors=c;
    }

    public Dimension getDesignSize() {
        return (new Dimension(designWidth, designHeight));
    }

    public void setActionListener(ActionListener l) {
        this.actionListener=l;
    }

    /**
     * Skips the usual clear-then-paint, since paint covers the area itself.
     */
    public void update (Graphics g) {
        paint(g);
    }


    /** Lets the JTextField parent paint with an empty clip, then
     *  renders the sprites. */
    public void paint(Graphics g) {
    	paintWithoutClip(g);
	try {
	    // Times only renderSprites and adds the result to the global GuiUtil counters: count,
	    // total and maximum.
	    long start=System.nanoTime();
	    boolean valid=renderSprites ((Graphics2D) g);
	    long stop=System.nanoTime();
	    long delta=(stop-start);
	    GuiUtil.paintCount++;
	    GuiUtil.paintNanosTotal+=delta;
	    if (GuiUtil.paintNanosMax<delta) GuiUtil.paintNanosMax=delta;
	    if (GuiUtil.showFps) {
		drawFps(g,start);
	    }
	    // A pass that is still animating asks for another frame: without a host the canvas
	    // repaints itself, otherwise it reports the elapsed milliseconds to host.setOpacity.
	    if (valid) {
		if (host==null) {
		    repaint();
		} else {		
		    float ms=(System.nanoTime()-start)/1e6f;
		    host.setOpacity(this, ms);
		}	    
	    }
	} catch (RuntimeException e) {
	    // The error is logged through the host and then rethrown, so the paint still fails.
	    if (host!=null) {
		host.logError(StringDecoder.decodeString(12322),e,null);
	    }
	    throw (e);
	}
    }


    /**
     * Runs the JTextField paint logic with a zero-size clip, so it draws nothing visible; the
     * finally block restores the caller's clip even if painting throws.
     */
    private final void paintWithoutClip(Graphics g) {
	Shape s=g.getClip();
	try {
	    g.setClip(0,0,0,0);
	    super.paint(g);
	} finally {
	    g.setClip(s);
	}
    }

    private final void drawFps(Graphics g, long now) {
	// Gaps of 0.5 s or more are ignored so idle periods don't distort the average. Example: a 20
	// ms gap gives 50 fps, and with a previous value of 40 the new average is
	// 40*0.85+50*0.15=41.5.
	if ((now-lastFrameNanos)<500000000) {
	    float fps=1e9f/(now-lastFrameNanos);
	    this.fps=this.fps*(1.0f-0.15f)+fps*0.15f;
	}
	lastFrameNanos=now;
	g.setFont(debugFont);
	// Four black copies offset by one pixel form an outline around the white text drawn at
	// (25,40).
	g.setColor(Color.black);
	g.drawString(fps+"",24,40);
	g.drawString(fps+"",25,41);
	g.drawString(fps+"",25,39);
	g.drawString(fps+"",26,40);

	g.setColor(Color.white);
	g.drawString(fps+"",25,40);
    }
    
    /**
     * Exposes the monitor that guards the sprite array, the name map and the pending queue, so
     * callers can hold it across several changes.
     */
    public Object getLock() {
    	return (lock);
    }

    /**
     * Returns true when another frame is needed: a sprite still has segments, the context state
     * changed, or the context asks for a repaint. When busy, only the last two can make it true.
     */
    private final boolean renderSprites(Graphics2D g) {
        long now=System.nanoTime();
        PaintContext s=new PaintContext(g,imageObserver,
            mouseX,mouseY,
            mouseDown,now,
            renderState);
	if (clipToBounds) {
	  s.setClipBounds(new Rectangle(getSize()));
	}
        s.beginLayer(0);
        boolean valid=false;
        synchronized (lock) {
            if (!isBusy ()) {
                this.renderStartNanos=now;
                try {
                    paintBackground(g);
                    float z=computeScale();
                    s.scale(z, z);
                    s.beginLayer(1);
                    // removeSprite shifts later entries down in this same array, so the i-- after
                    // a removal makes the loop revisit the slot that now holds the next sprite.
                    AnimatedShape[] snapshot=sprites;
                    int count=spriteCount;
                    for (int i=0;i<count;i++) {
                        AnimatedShape sprite=snapshot[i];
                        if (sprite!=null &&
                        sprite.hasContent()) {
                            if (renderSprite (s,false,sprite)) {
                                // Sprite has completed
                                removeSprite(sprite);
                                i--;
                            } else {
                                sprite.update(s);
                                // Any surviving sprite with remaining segments keeps the animation
                                // running.
                                valid|=sprite.hasSegments ();
                            }
                        }
                        s.endLayer(1);
                    } // for(int i=0;i<count;i++)
                } finally {
                    // The finally block clears the pass time, closes layer 0, disposes the context
                    // and advances the image generation, even when a sprite throws.
                    this.renderStartNanos=0;
                    s.endLayer(0);
                    s.dispose();
                    imageObserver.swapGenerations();
                }

                // The cursor chosen during the pass is applied to the component only when it
                // differs, which avoids redundant setCursor calls.
                if (getCursor()!=s.getCursor()) {
                    setCursor(s.getCursor());
                }
            }
        } // synchronized (lock)
        // Runs outside the lock; the new state map is used by the next pass.
        if (s.isStateChanged()) {
            this.renderState=s.getState();
            valid=true;
        }
        return ((valid) ||
        s.needsRepaint());
    }
    
    private final boolean isBusy() {
        // Example: with the deadline 100 ms ahead this returns true for 100 ms, then resets the
        // field to zero and returns false from then on.
        if (busyUntilMillis==0) {
            return (false);
        } else if (System.currentTimeMillis()< busyUntilMillis) {
            return (true);
        } else {
            busyUntilMillis=0;
            return (false);
        }
    }

    /**
     * A solid colour takes precedence over the gradient; with neither set, nothing is filled.
     */
    private final void paintBackground(Graphics2D g) {
        if (background!=null) {
        Dimension size=getSize();
        g.setColor(background);
        g.fillRect(0,0,size.width,
        size.height);
        } else if (gradientColors!=null &&
        gradientColors.length>=2) {
        Dimension size=getSize();
        DocumentPanel.paintGradientBar (g,size.width,size.height,
        gradientColors[0],gradientColors[1]);
        }
    }
    
    /**
     * Returns true when the sprite is finished and should be removed. The parent name is that of a
     * parent sprite whose transform is applied first. A missing or finished parent also counts as
     * finished, so children go away with their parent.
     */
    private final boolean renderSprite(PaintContext s,
        boolean asParent,
        AnimatedShape sprite)
    {
        String parent;
        if ((parent=sprite.getParentName())!=null) {
          AnimatedShape parentSprite=(AnimatedShape)
	    spritesByName.get (parent);
          if (parentSprite==null) return (true); // Object no longer exists
          // Recursion applies the ancestors' transforms first, with asParent true, before this
          // sprite's own transform is applied below.
          if (renderSprite(s,true,parentSprite)) {
            return (true);
          }
        }
        if (sprite.isComplete ()) {
            return (true);
        }
        sprite.apply (s,asParent);
        return (false);
    }
    
    /**
     * Uses the smaller of the two ratios so the whole design stays visible. Example: an 800x600
     * design in a 1200x600 component gives z1=1.5 and z2=1.0, so the scale is 1.0.
     */
    private final float computeScale() {
        if (scaleToFit) {
            Dimension size=getSize();
            float z1=(float) size.width/designWidth;
            float z2=(float) size.height/designHeight;
            return ((z2<z1) ? z2 : z1);
        } else {
            return (1.0f);
        }
    }
    
    // Queues a sprite; it is added by flushPendingSprites.
    public void queueSprite(AnimatedShape sprite) {
        synchronized (lock) {
            pendingSprites.add(sprite);
        }
    }
    
    /**
     * Inserts each queued sprite without sorting and then sorts once, so a batch of n sprites
     * costs one sort instead of n.
     */
    public void flushPendingSprites() {
        synchronized (lock) {
            Vector v=pendingSprites;
            pendingSprites=new Vector();
            for (int i=0;i<v.size();i++) {
                insertSprite((AnimatedShape)
                    v.elementAt(i),false);
            }
            sortSprites();
        }
    }

    /**
     * Sorts immediately. Throws if the array is full or if the sprite names a parent that is not
     * registered.
     */
    public void addSprite(AnimatedShape sprite) {
        insertSprite(sprite,true);
    }
    
    private final void insertSprite(AnimatedShape sprite,
        boolean sort)
    {
        synchronized (lock) {
            // Example: with capacity 1000, the 1001st insertion throws, and the message includes
            // the current count.
            if (spriteCount==sprites.length) {
                throw (new RuntimeException (StringDecoder.decodeString(12267)+
                    spriteCount));
            }
            // A parent named by the sprite must already be registered by name, or insertion
            // throws.
            if (sprite.getParentName()!=null &&
            (!spritesByName.containsKey (sprite.getParentName()))) {
                throw (new RuntimeException(StringDecoder.decodeString(12287) +
                	sprite.getParentName() + StringDecoder.decodeString(12305) +
                	sprite.getName() + StringDecoder.decodeString(12320)));
            }
            sprite.setCanvas (this);
            sprites[spriteCount++]=sprite;
            // Sorting may move the new sprite away from the last slot.
            if (sort) sortSprites();
            // A later sprite with the same name replaces the map entry, but both sprites stay in
            // the draw array.
            if (sprite.getName()!=null) {
                spritesByName.put(sprite.getName(),sprite);
            }
            // Timing is reset so the sprite's animation starts from its insertion.
            sprite.resetTiming();
            repaint();
        }
    }
    
    private final void sortSprites() {
        // Arrays.sort on objects is stable, so sprites that compare equal keep their insertion
        // order.
        Arrays.sort(sprites,0,spriteCount);
    }

    /**
     * Can return a NamedSprite placeholder that is never drawn.
     */
    public AnimatedShape getSprite(String name) {
        return ((AnimatedShape)
            spritesByName.get(name));
    }

    /**
     * Removes the name entry, then closes the gap in the array. Example: with count 5, removing
     * index 1 copies slots 2..4 into 1..3, nulls slot 4 and leaves count 4. A sprite not in the
     * array is still detached and reset.
     */
    public void removeSprite(AnimatedShape sprite) {
        synchronized (lock) {
            if (sprite.getName()!=null) {
                spritesByName.remove(sprite.getName());
            }
            for (int i=0;i<spriteCount;i++) {
                if (sprites[i]==sprite) {
                    if (i<spriteCount-1) {
                        System.arraycopy(sprites,i+1,
                            sprites,
                            i,
                            spriteCount-1-i);
                    }
                    sprites[spriteCount-1]=null;
                    spriteCount--;
                    break;
                }
            }
            sprite.setCanvas (null);
            sprite.reset ();
        }
    }


    /**
     * Does nothing for an unknown name.
     */
    public void removeSpriteNamed(String name) {
        AnimatedShape s;
        if ((s=getSprite (name))!=null) {
            removeSprite(s);
        }
    }

    public void addNamedSprite(String name) {
        createNamedSprite(name,null);
    }
    
    /**
     * Registers the sprite only by name and never in the draw array, so renderSprite can resolve
     * it as a parent and insertSprite accepts children that name it.
     */
    public void createNamedSprite(String name, String parent) {
        AnimatedShape o=new NamedSprite(name);
        o.setParentName(parent);
        o.setCanvas (this);
        spritesByName.put(name,o);
    }
    
    public void removeNamedSprite(String name) {
        removeSpriteNamed(name);
    }

    // Remove all sprites with a given parent name
    public void removeChildSprites(String parent) {
        synchronized (lock) {
            for (int i=0;i<spriteCount;i++) {
                // removeSprite shifts entries down, so i-- re-examines the index that now holds
                // the next sprite.
                String s=sprites[i].getParentName();
                if (s!=null &&
                s.equals(parent)) {
                    removeSprite(sprites[i]);
                    i--;
                }
            }
        }
    }

    /**
     * Clears every slot and the name map; sprites still waiting in the pending queue are kept.
     */
    public void removeAll() {
        synchronized (lock) {
            for (int i=0;i<(sprites.length);i++) {
                sprites[i]=null;
                spriteCount=0;
            }
            spritesByName.clear();
        }
    }


    public boolean isFocusTraversable() {
        return (true);
    }
    
    public void mouseClicked(MouseEvent me) {
        // Do nothing
    }

    public void mouseEntered(MouseEvent me) {
        // Do nothing
    }

    /**
     * Moves the stored pointer to Integer.MIN_VALUE, far outside the canvas; the next paint passes
     * that position to PaintContext.
     */
    public void mouseExited(MouseEvent me) {
        clearMousePosition();
    }

    /**
     * Records every data-bearing sprite under the press, topmost first, but only the topmost one
     * receives the event.
     */
    public void mousePressed(MouseEvent me) {
        mouseDown=true;
        pressedSprites=spritesAtFiltered(me.getX(),me.getY(),defaultFilter);
        if ((pressedSprites!=null)&&
        pressedSprites.size()>0) {
            AnimatedShape p=(AnimatedShape)
            pressedSprites.get(0);
            p.onMouseEvent(me);
        }
        repaint();
    }

    public void mouseReleased(MouseEvent me) {
        mouseDown=false;
        Vector v=spritesAtFiltered(me.getX(),me.getY(),defaultFilter);
        if (v!=null&&v.size()>0) {
            if (actionListener!=null) {
                // The action goes to the topmost sprite under the release that was also under the
                // press. Its command is the sprite's data as a string, and setting i to v.size()
                // ends the loop after the first match.
                for (int i=0;i<v.size();i++) {
                    AnimatedShape p=(AnimatedShape)
                    v.get(i);
                    if (pressedSprites.contains(p)) {
                        i=v.size();
                        Object o=p.getData();
                        if (o!=null) {
                            ActionEvent e=new ActionEvent(p, 0,o.toString(),
                                me.getWhen(),
                                me.getModifiers());
                            actionListener.actionPerformed(e);
                        }
                    }
                }
            }
            // The topmost sprite under the release receives the raw event whether or not an action
            // fired.
            AnimatedShape p=(AnimatedShape)
            v.get(0);
            p.onMouseEvent(me);
        }
        // Cleared so that later moves hit-test the pointer again.
        pressedSprites.removeAllElements();
        repaint();
    }
    
    /**
     * Only the topmost data-bearing sprite under the pointer receives wheel events.
     */
    public void mouseWheelMoved (MouseWheelEvent me) {
        Vector v=spritesAtFiltered (me.getX(),me.getY(),defaultFilter);
        if (v!=null && v.size()>0) {
            AnimatedShape p=(AnimatedShape) v.get(0);
            p.onMouseEvent (me);
        }
    }

    public void mouseDragged(MouseEvent me) {
        // Drags are tracked only while a press on this component is in progress.
        if (mouseDown) {
            handleMouseMove(me);
        }
    }

    public void mouseMoved(MouseEvent me) {
        handleMouseMove(me);
    }

    /**
     * While a press holds sprites, the pressed list stands in for hit-testing, so the pressed
     * sprite keeps receiving events when the drag leaves its area.
     */
    private final void handleMouseMove (MouseEvent me) {
        AnimatedShape p;
        Vector v=pressedSprites;
        if (!(mouseDown&&(pressedSprites!=null&&(pressedSprites.size()>0)))) {
            // No sprite is being pressed, so hit-test the pointer
            v=spritesAtFiltered(me.getX(),me.getY(),defaultFilter);
        }
        if ((v!=null)&&v.size()>0) {
            p=(AnimatedShape) v.get(0);
            // Order of events: the old hover sprite gets EXITED, the new one gets the move, and
            // then it gets ENTERED.
            if (hoverSprite!=null && hoverSprite!=p) {
                // Mouse left sprite region
                MouseEvent exited=new MouseEvent ((Component) me.getSource (),
                    MouseEvent.MOUSE_EXITED,
                    me.getWhen (),
                    me.getModifiers (),
                    me.getX (),me.getY (),
                    me.getClickCount (),
                    me.isPopupTrigger ());
                hoverSprite.onMouseEvent (exited);
                hoverSprite=null;
            }
            p.onMouseEvent (me);
            if (hoverSprite==null) {
                // Mouse entered sprite region
                p.onMouseEvent (new MouseEvent ((Component) me.getSource (),
                    MouseEvent.MOUSE_ENTERED,
                    me.getWhen (),
                    me.getModifiers (),
                    me.getX (),me.getY (),
                    me.getClickCount (),
                    me.isPopupTrigger ()));
                hoverSprite=p;
            }
        } else if (hoverSprite!=null) {
            // Mouse left sprite region
            MouseEvent exited=new MouseEvent ((Component) me.getSource (),
                MouseEvent.MOUSE_EXITED,
                me.getWhen (),
                me.getModifiers (),
                me.getX (),me.getY (),
                me.getClickCount (),
                me.isPopupTrigger ());
            hoverSprite.onMouseEvent (exited);
            hoverSprite=null;
        }
        // The position is stored and a repaint requested on every move, whether or not a sprite
        // was hit.
        updateMousePosition(me);
    }
    
    /**
     * Unfiltered: every sprite containing the point is returned.
     */
    public Vector spritesAt(int x, int y) {
        return (spritesAtFiltered(x,y,null));
    }

    public Vector spritesAtFiltered(int x, int y, ObjectFilter filter) {
        Vector hits=new Vector();
        synchronized (lock) {
            // Walks from the end of the draw order, so index 0 of the result is the topmost
            // sprite; a null filter accepts all.
            for (int i=(spriteCount-1);i>=0;i--) {
                AnimatedShape p=sprites[i];
                if ((filter==null || filter.accept (p))&&p.containsPoint(x,y)) {
                    hits.add(p);
                }
            }
        }
        return (hits);
    }

    /**
     * Tests getData for non-null, whereas defaultFilter tests hasData.
     */
    public Vector clickableSpritesAt(int x, int y) {
        Vector hits=new Vector();
        synchronized (lock) {
            for (int i=(spriteCount-1);i>=0;i--) {
                AnimatedShape p=sprites[i];
                if ((p.getData() != null)&&
                p.containsPoint(x,y)) {
                    hits.add(p);
                }
            }
        }
        return (hits);
    }

    public Vector sortedSpritesAt (int x,
        int y) {
        // A null target matches only sprites whose data is null.
        return (sortedSpritesAtTarget (x,y,null));
    }

    // Get a Vector of the AnimatedShape's at the (x,y) coordinate whose
    // data matches the target, sorted with a PointDistanceComparator
    // for (x,y).
    public Vector sortedSpritesAtTarget(int x,
        int y, final Object target) {
        Vector hits=spritesAtFiltered
        (x,y,new TargetFilter (target));
        // Sorting is skipped when there is at most one hit.
        if ((hits.size()>1)) {
          Collections.sort (hits,new PointDistanceComparator (x,y));
        }
        return (hits);
    }

    private final void updateMousePosition(MouseEvent p) {
        mouseX=p.getX();
        mouseY=p.getY();
        repaint();
    }

    private final void clearMousePosition() {
        mouseX=Integer.MIN_VALUE;
        mouseY=Integer.MIN_VALUE;
        repaint();
    }

    /**
     * The field becomes the focus sprite if none exists yet or if takeFocus is true.
     */
    public TextFieldHandle addTextField (int priority,
        String id,
        String text,
        int fontSize,
        int width, int height, Point2 position,
        boolean takeFocus) {
        // The field is wrapped in an EmbeddedComponent sprite that shows a text cursor, and the
        // field itself is returned as the handle.
        ValidatedTextField field=
            new ValidatedTextField(text, this);
        field.setFont(DocumentPanel.getFontWithFlags(false,
            false,fontSize));
        EmbeddedComponent embedded=
            new EmbeddedComponent(priority,
            this,id,
            width,height,
            field);
        embedded.addSegment(position);
        embedded.setCursor (Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        addSprite(embedded);
        if (focusSprite==null || takeFocus) {
            setFocusSprite (embedded);
        }
        return (field);
    }

    /**
     * Only a sprite whose canDrag is true becomes the focus: the previous focus gets onStop and
     * the new one gets onStart. The component requests keyboard focus either way.
     */
    public void setFocusSprite(AnimatedShape focusSprite) {
        if (focusSprite.canDrag()) {
            if (this.focusSprite!=null) {
                this.focusSprite.onStop();
            }
            this.focusSprite=focusSprite;
            focusSprite.onStart();
        }
        requestFocus();
    }

    public boolean isFocusAvailable (AnimatedShape sprite) {
        // Available when there is no focus sprite or when this sprite already has focus.
        if (focusSprite!=null && (focusSprite!=sprite)) {
            return (false);
        } else {
            return (true);
        }
    }

    public void apply (Hashtable options) {
        // Scans every slot up to the array's capacity, skipping nulls and sprites that don't
        // implement OptionsApplier.
        for (int i=0;i<sprites.length;i++) {
            AnimatedShape sprite=sprites[i];
            if (sprite!=null && sprite instanceof OptionsApplier) {
                ((OptionsApplier) sprite).apply (options);
            }
        }
    }

    public void scheduleAudio(AudioClip clip,
        long delayMillis, String name)
    {
        // The delay is converted to an absolute time on the nanoTime clock. Example: 250 ms
        // becomes now plus 250,000,000 ns.
        audioPlayer.schedule(new ScheduledAudio
            (clip,System.nanoTime()+
            (delayMillis*1000000l),
            name));
    }

    public void scheduleAudioWithListener(AudioClip clip,
        long delayMillis, String name,
        AudioListener listener)
    {
        // A null listener falls back to plain scheduling.
        if (listener==null) {
            scheduleAudio(clip,delayMillis,name);
        } else {
            audioPlayer.schedule(new ListenedAudio
                (clip,System.nanoTime()+
                (delayMillis*1000000l),
                name,listener));
        }
    }

    public void flushAudio () {
        audioPlayer.flush ();
    }

    /**
     * A null image counts as a hit everywhere. Otherwise a mask is built once per Image and reused
     * from the static cache.
     */
    public static boolean hitTest(ImageProperties img, Point2D pt) {
        if (img==null) return (true);
        Image i=img.getImage();
        HitMask mask=(HitMask)
        hitMasks.get(i);
        if (mask==null) {
            mask=new HitMask
                (i);
            hitMasks.put(i,mask);
        }
        return (mask.contains(pt));
    }
    
    /**
     * Minimum, maximum and preferred are all set to the same value, so layout managers keep this
     * exact size.
     */
    public void setFixedSize (int width,int height) {
        setMaximumSize (new Dimension (width,height));
        setMinimumSize (new Dimension (width,height));
        setPreferredSize (new Dimension (width,height));
    }
    
    public void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit=scaleToFit;
    }
    
    /**
     * Keeps image updates alive only for images marked in the latest pass. Trace: with current 1
     * and next 2, markImage stores 2, and the swap makes current 2, so the image keeps updating.
     * If the image is not marked in the next pass, the following swap clears the map that held it,
     * and imageUpdate returns false.
     */
    class ImageRepaintObserver implements ImageObserver {
        private volatile Map currentImages;
        private volatile Map nextImages;
        private Integer currentGeneration;
        private Integer nextGeneration;

        ImageRepaintObserver() {
            currentImages=Collections.synchronizedMap (new HashMap());
            nextImages=Collections.synchronizedMap (new HashMap());
            currentGeneration=new Integer(1);
            nextGeneration=new Integer(2);
        }
        
        // Mark image with the next generation
        public void markImage(Image i) {
            nextImages.put(i,nextGeneration);
            // Also written to the current map so the image counts before the swap.
            currentImages.put(i,nextGeneration);
        }

        /**
         * The retired map is cleared and reused as the next map, so only two maps ever exist.
         */
        public void swapGenerations() {
            Map old=currentImages;
            currentImages=nextImages;
            clearGeneration(old);
            nextImages=old;
            currentGeneration=nextGeneration;
            nextGeneration=new Integer(currentGeneration.intValue()+1);
        }
        
        private final void clearGeneration(Map old) {
            old.clear();
        }
        
        public boolean imageUpdate(Image img, int infoflags, int x, int y,
            int width, int height)
        {
            // ABORT or ERROR stops further updates without a repaint.
            if ((infoflags&(ABORT|ERROR))!=0) return (false);
            
            // Any other progress, including completion, triggers a canvas repaint.
            repaint();
            Integer gen=(Integer) currentImages.get(img);
            return (gen!=null&&gen.intValue()>=currentGeneration.intValue());
        }
    }

    public AppServices getHost() {
        return (host);
    }
    
    // Start time of the current render pass, or the current time
    // when no render pass is running.
    public long getRenderStartNanos() {
        long i=renderStartNanos;
        // Falls back to the current time outside a pass, and inside a pass every caller gets the
        // same timestamp.
        return ((i!=0) ? i : System.nanoTime());
    }

    public void layoutSprites(List path, int x, int y, int direction, int pixels) {
        layoutSpritesSpaced(path,x,y,direction,pixels,0,false);
    }

    /**
     * Places sprites in a row from (x,y): direction 0 goes right, 1 left, 2 up and 3 down, and any
     * other value leaves them all at (x,y). Centres are spaced by half of each sprite's size plus
     * pixels, or by pixels alone when fixed. Example: widths 30 and 21, pixels 4, direction 0:
     * 15+4+10=29, so the second centre is at x+29.
     */
    public void layoutSpritesSpaced
	(List path, int x, int y, int direction, int pixels, int time,
	 boolean fixed) {
        int d=0;
        int dy=0;
        AnimatedShape previous=null;
        for (int i=0;i<path.size();i++) {
            AnimatedShape sprite=(AnimatedShape) path.get(i);
            if (direction==0) {
                d+=((previous!=null) ?
                ((fixed?0.0:Math.ceil(previous.getWidth()/2.0))
                 +pixels+(fixed?0.0:Math.floor(sprite.getWidth()/2.0)))
                    : 0);
            } else if (direction==1) {
                d-=((previous!=null) ?
                ((fixed?0.0:Math.floor(previous.getWidth()/2.0))
                 +pixels+(fixed?0.0:Math.ceil(sprite.getWidth()/2.0)))
                    : 0);
            } else if (direction==2) {
                dy-=((previous!=null) ?
                ((fixed?0.0:Math.floor(previous.getHeight()/2.0))
                 +pixels+(fixed?0.0:Math.ceil(sprite.getHeight()/2.0)))
                    : 0);
            } else if (direction==3) {
                dy+=((previous!=null) ?
                ((fixed?0.0:Math.ceil(previous.getHeight()/2.0))
                 +pixels+(fixed?0.0:Math.floor(sprite.getHeight()/2.0)))
                    : 0);
            }
            int x2=x+d;
            int y2=y+dy;
            // Each sprite gets one segment at the computed position, using the given time.
            sprite.addSegment(new Point2
        (time,x2,y2,1.0f,0.0f,(byte) -1,false));
            previous=sprite;
        }
    }

    /**
     * Turns each component into a sprite whose id combines a fixed prefix with its identity hash,
     * the same id setHiddenComponents uses to remove it. DocumentPanels become ZoomableCanvas
     * sprites and other components become EmbeddedComponent sprites.
     */
    public void setComponents(Component[] components) {
        for (int i=0;i<components.length;i++) {
            Component comp=components[i];
            comp.setVisible(true);
            Rectangle r=comp.getBounds();
            String componentId=StringDecoder.decodeString(12170)+
                System.identityHashCode (components[i]);
                    AnimatedShape sprite;
                    if (comp instanceof DocumentPanel) {
                        sprite=new ZoomableCanvas
                        (defaultPriority,
                        getHost(),this,componentId,
                        r.width,r.height,
                        (DocumentPanel) comp);
                        ((ZoomableCanvas) sprite).refresh ();
                    } else {
                        sprite=new EmbeddedComponent
                        (defaultPriority,
                        this,componentId,
                        r.width, r.height,
                        comp);
                        // For embedded components r is moved to the origin here, so the segment
                        // below lands at (width/2, height/2). DocumentPanel sprites use the
                        // component's original centre.
                        r.x=0; r.y=0;
                        comp.setBounds (r);
                    }
                    sprite.addSegment(new Point2(r.x+r.width/2,
                        r.y + r.height/2));
                    addSprite(sprite);
        }
    }
    
    /**
     * Returns the design size, the same value as getDesignSize.
     */
    public Dimension getSize2() {
        return (new Dimension (designWidth,designHeight));
    }
    
    public Container getContainer () {
        return (this);
    }
    
    public TextConsole getConsole () {
        return (cursorInfo);
    }
    
    /**
     * Rebuilds the ids that setComponents used and removes the matching sprites; unknown ids are
     * ignored.
     */
    public void setHiddenComponents(Component[] components) {
        for (int i=0;i<components.length;i++) {
            removeSpriteNamed(StringDecoder.decodeString(12170)+
            System.identityHashCode(components[i]));
        }
        repaint();
    }
    
    private static class TargetFilter implements ObjectFilter {
        private final Object target;

        public TargetFilter(Object target) {
            this.target=target;
        }

        /**
         * Matches by identity first, then by equals; a null target therefore matches only sprites
         * whose data is null.
         */
        public boolean accept(Object o) {
            if (o instanceof AnimatedShape) {
                if (((AnimatedShape) o).getData()==target) return (true);
                return ((target!=null)&&target.equals (((AnimatedShape) o).getData()));
            } else {
                return (false);
            }
        }
    }
}
