/*
 * Hosts one result window on a fixed-size sprite canvas. init loads the icons, builds the Swing
 * frame, the four text panels and the navigation buttons, and then places them. showQuery and
 * showEntry open a channel on the shared model for a query, record the query in a capped
 * back/forward history and call updateView, which redraws only the panels whose version numbers
 * changed since the last draw. Clicks from the canvas and the panels arrive in actionPerformed,
 * which moves through the history, requests a new dictionary for the query or redraws the selected
 * entry. Closing the window tells the controller the query is released and removes the frame from
 * the model.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Window that shows one entry with its panels and a back/forward history.
 */
public class MainFrame extends JFrame implements ShowListener, WindowListener, KeyValueStore {

	private static final long serialVersionUID = 1L;
	/**
	 * Parsed once and shared as the border color of three panels and the shadow color of every
	 * entry button.
	 */
	private static final Color accentColor= DocumentPanel.parseColorCode(StringDecoder.decodeString(13436));

	// class members
    private StructRecord controller;
    /**
     * Set by init; resource loads, panel construction and query requests all go through it, so
     * init must run before the view or history methods.
     */
    private AppContext session;
    /**
     * Created in buildLayout. Sprites are grouped under parent names, so the entry list can be
     * cleared as one group while the fixed chrome stays.
     */
    private SpriteCanvas canvas;
    /**
     * Fixed at construction; used in the title, to tag query requests and to remove this frame
     * from the model on close.
     */
    public final int frameId;

    // used for fast object selection check
    public volatile int selectionHash;

    /**
     * Supplies the channel for each shown query and is told when this window closes.
     */
    private ItemList registry; // model
    
	// panels
    private TextPanel topPanel;
    private TextPanel leftPanel;
    /**
     * Shows the selected word's text; its scrollbar is a separate Swing component that this class
     * adds to the content pane.
     */
    private TextPanel bottomPanel;
    private TextPanel rightPanel;
    
    // buttons
    private AnimatedShape backButton;
    /**
     * Each enabled button has a disabled twin at the same position, and updateNavButtons keeps
     * only one of each pair on the canvas.
     */
    private AnimatedShape backDisabledButton;
    private AnimatedShape forwardButton;
    private AnimatedShape forwardDisabledButton;
    /**
     * Three images for each enabled button, passed in order to the ImageButton constructor; the
     * single icons below are the disabled looks.
     */
    private ImageProperties[] forwardIcons;
    private ImageProperties[] backIcons;
    private ImageProperties backIcon;
    private ImageProperties forwardIcon;
    /**
     * Element 0 is the menu button image; elements 1 and 2 are the pieces of the tab that fills
     * the rest of the entry list.
     */
    private ImageProperties[] menuIcons;
    
    // current view state
    private ChannelState currentEntry;
    /**
     * Each stamp is the version last drawn for one part of the view, and updateView redraws a part
     * only when the channel's version differs. Starting at -1 makes the first draw rebuild every
     * part whose version is not -1.
     */
    private int entriesStamp= -1;
    private int headerStamp= -1;
    private int sidebarStamp= -1;
    /**
     * Holds the version of whichever word was last drawn; a change of word is caught by
     * selectEntry's result rather than by this stamp alone.
     */
    private int wordStamp= -1;
    private int rightStamp= -1;
    
    // history state
    private Vector history= new Vector();
    /**
     * Integer.MAX_VALUE marks an empty history: every size check in pushHistory fails, so the
     * first push simply appends and sets the index to 0.
     */
    private int historyIndex= Integer.MAX_VALUE;
    
    // footer buttons
    private List entryButtons;

    
    /**
     * Only stores the id and the model; no window content exists until init is called.
     */
    public MainFrame(int id, ItemList model) {
    	this.frameId= id;
    	this.registry= model;
    }
   
    
    /**
     * initialize the frame with its session and controller
     */
    public void init(AppServices s, final StructRecord controller) {
    	// collect data
        session = (AppContext) s;
        this.controller= controller;
        
        // set caption
        setTitle(StringDecoder.decodeString(13429));
        
        // Icons must load before buildLayout, which passes the forward and back images to the
        // button constructors.
        buildIcons();
        
        // build UI elements
        buildLayout();
        // layoutAll places the panels and buttons that buildLayout created, so the two calls have
        // to keep this order.
        layoutAll();
    }

    
    /**
     * Loads every image from the session. The back and forward arrays hold the three images of an
     * enabled button, and the single fields hold the disabled look.
     */
    private final void buildIcons() {
        menuIcons = new ImageProperties[3];
        menuIcons[0] = session.loadResource(StringDecoder.decodeString(13104));
        menuIcons[1] = session.loadResource(StringDecoder.decodeString(13133));
        menuIcons[2] = session.loadResource(StringDecoder.decodeString(13162));

        forwardIcons = new ImageProperties[3];
        forwardIcons[0] = session.loadResource(StringDecoder.decodeString(13191));
        forwardIcons[1] = session.loadResource(StringDecoder.decodeString(13218));
        forwardIcons[2] = session.loadResource(StringDecoder.decodeString(13251));
        forwardIcon = session.loadResource(StringDecoder.decodeString(13286));
        
        backIcons = new ImageProperties[3];
        backIcons[0] = session.loadResource(StringDecoder.decodeString(13317));
        backIcons[1] = session.loadResource(StringDecoder.decodeString(13341));
        backIcons[2] = session.loadResource(StringDecoder.decodeString(13369));
        backIcon = session.loadResource(StringDecoder.decodeString(13401));

    }
    
    
    private final void layoutAll() {
    	buildPanels();
    	
    	// Repaints once, after all sprites are placed.
    	canvas.repaint();
    }
    
    
    // setup all swing components
    private final void buildLayout() {
    	
    	// Replaces the caption set in init with one that ends in the frame id.
    	setTitle(new StringBuffer(StringDecoder.decodeString(12958)).append(frameId).toString());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // With no layout manager, the canvas and the scrollbar keep the explicit sizes and
        // locations set here and in buildPanels.
        setLayout(null);
    	
        getContentPane().setBackground(Color.WHITE);
        canvas= new SpriteCanvas(session, 786, 564);
    	canvas.setScaleToFit(false);
    	// Scaling is off and the canvas is held at 756 by 564, leaving room on its right for the
    	// scrollbar that buildPanels places at x 757.
    	canvas.setFixedSize(756, 564); // set fixed canvas size
    	canvas.setSize(756, 564);
    	Color[] gradColors= new Color[]{Color.WHITE, DocumentPanel.parseColorCode(StringDecoder.decodeString(12973))};
    	
    	canvas.setGradientColors(gradColors);
        // Creates the root group that the fixed chrome hangs under and anchors it at the origin.
        canvas.addNamedSprite(StringDecoder.decodeString(12851));
        canvas.getSprite(StringDecoder.decodeString(12851)).addSegment(new Point2(0,0));
        // A second group, created from the first group's name, holds the entry buttons and the
        // tab; updateView clears it as a whole with removeChildSprites.
        canvas.createNamedSprite(StringDecoder.decodeString(12740), StringDecoder.decodeString(12851));
        canvas.getSprite(StringDecoder.decodeString(12740)).addSegment(new Point2(0,0));        
        getContentPane().add(canvas);
        
        setResizable(false);
        setSize(792, 592);
        // The frame becomes visible before the panels are placed; they appear when layoutAll adds
        // them to the canvas.
        setVisible(true);
        canvas.setActionListener(this);

        // Panel sizes are in canvas pixels; their positions are set later in buildPanels.
        topPanel = new TextPanel(1, session, canvas, StringDecoder.decodeString(12985), 670, 55);
        topPanel.setBorderColor(accentColor);
        topPanel.setBorderVisible(true);
        
        leftPanel = new TextPanel(1, session, canvas, StringDecoder.decodeString(13001), 143, 489);
        leftPanel.setBorderColor(accentColor);
        leftPanel.setBorderVisible(true);
        leftPanel.setInset(7, 0);
        
        bottomPanel = new TextPanel(1, session, canvas, StringDecoder.decodeString(13015), 388, 457);
        bottomPanel.setBorderColor(accentColor);
        bottomPanel.setInset(4, 0);
        
        // bind model and canvas to the panels
        topPanel.setModel(canvas);
        topPanel.removeModel(canvas);
        // Each panel's click relay also reports to actionPerformed.
        topPanel.getClickRelay().addListener(this);
        leftPanel.setModel(canvas);
        leftPanel.removeModel(canvas);
        leftPanel.getClickRelay().addListener(this);
        bottomPanel.setModel(canvas);
        bottomPanel.removeModel(canvas);
        bottomPanel.getClickRelay().addListener(this);
        Component scrollbar = bottomPanel.getScrollbar();
        scrollbar.setBackground(Color.white);
        // The scrollbar is a Swing component, so it goes on the content pane beside the canvas
        // rather than in a sprite group.
        getContentPane().add(scrollbar);
        
        rightPanel = new TextPanel(1, session, canvas, StringDecoder.decodeString(13031), 145, 489);
        rightPanel.setBorderColor(accentColor);
        rightPanel.setBorderVisible(true);
        rightPanel.setInset(2, 0);

        // bind model and canvas to the panel
        rightPanel.setModel(canvas);
        rightPanel.removeModel(canvas);
        rightPanel.getClickRelay().addListener(this);
        
        // The last argument of each enabled button is the same string that actionPerformed
        // compares for forward and back; the disabled twins pass null and have no extra images.
        forwardButton = new ImageButton(2, // button style
                StringDecoder.decodeString(13046),
                forwardIcons[0], forwardIcons[1], forwardIcons[2], StringDecoder.decodeString(12755));
        forwardDisabledButton = new ImageButton(2, // button style
                StringDecoder.decodeString(13059),
                forwardIcon, null, null, null);
        backButton = new ImageButton(2, // button style
                StringDecoder.decodeString(13075),
                backIcons[0], backIcons[1], backIcons[2], StringDecoder.decodeString(12773));
        backDisabledButton = new ImageButton(2, // button style
                StringDecoder.decodeString(13088),
                backIcon, null, null, null);
        
        // All four buttons join the chrome group but are not added to the canvas here;
        // updateNavButtons adds them.
        forwardButton.setParentName(StringDecoder.decodeString(12851));
        forwardDisabledButton.setParentName(StringDecoder.decodeString(12851));
        backButton.setParentName(StringDecoder.decodeString(12851));
        backDisabledButton.setParentName(StringDecoder.decodeString(12851));
        
        // Needed for windowClosed, which fires after DISPOSE_ON_CLOSE disposes the frame.
        this.addWindowListener(this);
        
    	// Set on the LinkButton class, so entry buttons created later use this session.
    	LinkButton.setSession(session);
    }

    
    /**
     * create panels
     */
    private final void buildPanels()
    {
        // add background panel
        AnimatedShape background = new ImageSprite(0,
                StringDecoder.decodeString(12839),
                737, 58,
                BorderSkin.getInstance(StringDecoder.decodeString(12846)));
        
        background.setParentName(StringDecoder.decodeString(12851));
        // A segment point is the sprite's centre, so adding half the size puts the top-left corner
        // at (9, 10); for this 737 by 58 image the centre is (377, 39).
        background.addSegment(new Point2(9 + background.getWidth()/2, 10 + background.getHeight()/2));
        canvas.addSprite(background);

        // add left sidebar
        AnimatedShape leftSidebar = new ImageSprite(0,
        		StringDecoder.decodeString(12855),
        		157, 470,
        		BorderSkin.getInstance(StringDecoder.decodeString(12866)));
        
        leftSidebar.setParentName(StringDecoder.decodeString(12851));
        leftSidebar.addSegment(new Point2(14 + leftSidebar.getWidth()/2, 75 + leftSidebar.getHeight()/2));
        canvas.addSprite(leftSidebar);

        // add right sidebar
        AnimatedShape rightSidebar = new ImageSprite(0,
        		StringDecoder.decodeString(12909),
        		157, 470,
        		BorderSkin.getInstance(StringDecoder.decodeString(12866)));
        
        rightSidebar.setParentName(StringDecoder.decodeString(12851));
        // The right sidebar's left edge is at 585, so its 157-pixel width reaches 742.
        rightSidebar.addSegment(new Point2(585 + rightSidebar.getWidth()/2, 75 + rightSidebar.getHeight()/2));
        canvas.addSprite(rightSidebar);

        topPanel.setParentName(StringDecoder.decodeString(12851));
        leftPanel.setParentName(StringDecoder.decodeString(12851));
        bottomPanel.setParentName(StringDecoder.decodeString(12851));
        rightPanel.setParentName(StringDecoder.decodeString(12851));
        
        // Each panel sits inside its frame: the left panel starts 7 pixels and the right panel 6
        // pixels inside their sidebars, and the bottom panel's left edge is at 184.
        topPanel.addSegment(new Point2(53 + topPanel.getWidth()/2, 16 + topPanel.getHeight()/2));
        leftPanel.addSegment(new Point2(21 + leftPanel.getWidth()/2, 75 + leftPanel.getHeight()/2));
        bottomPanel.addSegment(new Point2(184 + bottomPanel.getWidth()/2, 107 + bottomPanel.getHeight()/2));
        rightPanel.addSegment(new Point2(591 + rightPanel.getWidth()/2, 75 + rightPanel.getHeight()/2));
        
        canvas.addSprite(topPanel);
        canvas.addSprite(leftPanel);
        canvas.addSprite(bottomPanel);
        canvas.addSprite(rightPanel);
        
        // Initial text, shown until updateView replaces it.
        topPanel.setText(StringDecoder.decodeString(12921));
        leftPanel.setText(StringDecoder.decodeString(12948));
        bottomPanel.setText(StringDecoder.decodeString(12948));
        rightPanel.setText(StringDecoder.decodeString(12948));

        bottomPanel.getScrollbar().setSize(17, 542);
        bottomPanel.getScrollbar().setOrientation(SwingConstants.VERTICAL);
        // Places the scrollbar just to the right of the 756-pixel-wide canvas.
        bottomPanel.getScrollbar().setLocation(757, 14);
        
        // An enabled button and its twin share one point, so swapping them keeps the arrow in
        // place.
        backButton.addSegment(new Point2(33, 43));
        backDisabledButton.addSegment(new Point2(33, 43));
        forwardButton.addSegment(new Point2(54, 43));
        forwardDisabledButton.addSegment(new Point2(54, 43));
        
        // show the disabled navigation buttons
        updateNavButtons(false, false);
    }
    
    
    /**
     * create entry buttons list
     * @param entries entry name list
     */
    private final void buildEntryList(List entries)
    {
        // Collects the entry buttons and then the tab, so that layoutSprites can place them in
        // sequence from one starting point.
        List sprites = new ArrayList();
        
        int wx = 0;
        for(Iterator i = entries.iterator(); i.hasNext();){
            String text = (String)i.next();
            
            // create link button, the first one is bold
            LinkButton entryButton = new LinkButton(1,
                    new StringBuffer(StringDecoder.decodeString(12795)).append(text).toString(),
                    text, 36, 12, sprites.size() == 0,
                    sprites.size() == 0 ? 30 : 10,Color.BLUE, text);

            // The button is named with the entry prefix plus its text, the prefix actionPerformed
            // tests for. Only the first button gets the true flags, bold and 30 where the others
            // get 10. It joins the entry-list group.
            entryButton.setParentName(StringDecoder.decodeString(12740));
            entryButton.setBold(sprites.size() == 0);
            entryButton.setBaselineRatio(0.55);
            entryButton.setShadowColor(accentColor);
            canvas.addSprite(entryButton);
            
            sprites.add(entryButton);
            // With three 100-pixel buttons wx ends at 300, and the tab below gets 390 - 300 = 90
            // pixels.
            wx += entryButton.getWidth();
        }
        
        // add tab filling the remaining width
        AnimatedShape tabPanel= new ImageSegmentPainter(
                0,
                StringDecoder.decodeString(12800),
                new ImageProperties[] {menuIcons[1], menuIcons[1], menuIcons[2]},
                390 - wx,
                38);
        
        tabPanel.setParentName(StringDecoder.decodeString(12740));
        canvas.addSprite(tabPanel);
        
        sprites.add(tabPanel);
        // Layout starts from the first button's centre, which puts its top-left corner at (184,
        // 69), the bottom panel's left edge.
        canvas.layoutSprites(sprites, 184 + ((AnimatedShape)sprites.get(0)).getWidth() / 2, 69 + ((AnimatedShape)sprites.get(0)).getHeight() / 2, 0, 0);
        
        // Drops the last element, the tab, so entryButtons holds only LinkButtons; subList gives a
        // view backed by the sprites list.
        entryButtons= sprites.subList(0, sprites.size() - 1);
        
        AnimatedShape button = new ImageButton(0,
                menuIcons[0], null, null, null);
        
        button.setParentName(StringDecoder.decodeString(12740));
        // Placed at centre (179, 87) in the entry-list group, so it is cleared together with the
        // buttons.
        button.addSegment(new Point2(179, 87));
        canvas.addSprite(button);
    }    

    
    /**
     * respond to button actions
     */
    public void actionPerformed(ActionEvent event)
    {
        // get event type
        String type = event.getActionCommand();
        
        // check for forward view
        if(type != null && type.equals(StringDecoder.decodeString(12755)))
        {
            goForward();
        }

        // check for back view
        else if(type != null && type.equals(StringDecoder.decodeString(12773)))
        {
            goBack();
        }

        // check for entry mode
        else if(type != null && type.startsWith(StringDecoder.decodeString(12795)))
        {
            // The command is split on a separator, and element 1, the entry name, is requested as
            // the dictionary for the current query; the view itself is not redrawn here.
            navigate(currentEntry.query, type.split(StringDecoder.decodeString(1174))[1], false);
        }

        // default
        else if(currentEntry != null)
        {
            // Any other command, while an entry is shown, redraws the view for whichever entry
            // button is selected.
            updateView(getSelectedEntry());
        }
    }
    
    
    private final void navigate(String query, String dict, boolean relaxed)
    {
        // Tags the request with this frame's id.
        session.getQueryManager().requestQuery(query, dict, this.getFrameId(), relaxed);
    }
    

    /**
     * Reports every message as unhandled.
     */
    public boolean handleMessage(StructRecord m) {
		return false;
	}

    
    public void windowClosing(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}

    
    /**
     * Runs after dispose. It releases the shown query, if there is one, before removing this frame
     * from the model.
     */
    public void windowClosed(WindowEvent e) {
    	if(currentEntry != null)
    		notifyClosed(currentEntry.query);
    	registry.removeWindow(frameId);
    }

    
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}

    
	/**
	 * Refreshes the view if this frame currently shows the given query.
	 * @param query query text
	 * @param word entry to select
	 */
	public void refreshIfShowing(String query, String word) {
		// -- no action if this frame isn't currently looking at the query.
		if(currentEntry != null && currentEntry.query.equals(query)) {
			updateView(word);
		}
	}
	
	
	/**
	 * @return id of this frame
	 */
	public int getFrameId() {
		return frameId;
	}
	
	
	/**
	 * allows word selection state to be quickly disabled
	 * if it isn't relevant for the current canvas contents
	 * @param queryText query to check for
	 */
	public boolean matchesSelection(String queryText) {
		// A null query never matches. A selectionHash of 0 matches every query; otherwise the
		// lower-cased query's hash must equal it, so "Cat" matches a selection set from "cat".
		if(queryText == null)
			return false;
		
		// return false if we don't match the selection value
		return(selectionHash == 0
		|| queryText.toLowerCase().hashCode() == selectionHash);
	}
	
	
	public void setSelectionQuery(String queryText) {
		// Records the query's hash; a null query throws.
		selectionHash= queryText.toLowerCase().hashCode();
	}
	
	
	/**
	 * A query that differs from the shown one counts as new and is pushed to history. Showing the
	 * same query again only refreshes the view; wasVisible is false either way.
	 */
	public void showQuery(String query, String word) {
		showEntry(
				query,
				(currentEntry == null)
				? true
				: !currentEntry.query.equals(query),
				false,
				word);
	}
	
	
	public void showEntry(String query, boolean invisible, boolean wasVisible, String word) {
		String prevQuery= null;
		// notify owner manager if the current query is expiring
		if(currentEntry != null) {
			// if the entry is changed, inform the owner so the
			// state can be removed
			if(!currentEntry.query.equals(query))
				notifyClosed(currentEntry.query);
			// The previous query goes to openChannel whether or not it changed.
			prevQuery= currentEntry.query;
		}
		// remember the hash of the new query
		setSelectionQuery(query);
		
		// The new channel replaces currentEntry before updateView reads its versions.
		currentEntry= registry.openChannel(
				query,
				frameId,
				prevQuery,
				wasVisible, word);
		
		// save history value
		if(invisible)
			pushHistory(query);
		// Draws the changed parts of the new channel and selects word among the entry buttons.
		updateView(word);
		
		// notify session about the updated frame
		AppContext.touchFrame(this);
	}

	
    // notify the session that this frame has closed a query
	private final void notifyClosed(String query) {
        // Builds a message from the controller, stores the query in one string field and sends it
        // through the session.
        StructRecord m = controller.select(StringDecoder.decodeString(12745));
        m.setString(StringDecoder.decodeString(1357), query);
        session.send(m);
	}

	
	// add a new entry to the history list
	private final void pushHistory(String query) {
		// -- check for null
		if(query == null)
			return;
		
		// -- don't add if it's the current entry
		if(history.size() > historyIndex && query.equals(history.get(historyIndex)))
			return;
		
		// -- clear out any entries after the current one
		while(historyIndex < history.size() - 1)
			history.removeElementAt(historyIndex + 1);
		
		// remove old entries
		while(history.size() > 20)
			history.removeElementAt(0);
		
		// The trimming above leaves at most 20 entries, so the list holds at most 21 after this
		// append. Forward entries were removed, so the new query becomes the newest.
		history.addElement(query);
		// With [a, b, c] and the index at 0 after going back twice, pushing d removes b and c and
		// gives [a, d] with index 1.
		historyIndex= history.size() - 1;
		
		// indicate we can go back
		updateNavButtons(false, history.size() > 1);
	}

	
	// navigate back one item in the history list
	private final void goBack() {
		// At index 0 or less there is nothing behind.
		if(historyIndex <= 0)
			return; // no history
		
		historyIndex--;
		// updateNavigation loads the entry at the new index without adding it to the history.
		updateNavigation();
	}
	

	// navigate forward one entry in history list
	private final void goForward() {
		// -- don't navigate past the end
		if(historyIndex >= history.size() - 1)
			return;
		
		historyIndex++;
		updateNavigation();
	}
	

	// update gui to reflect current nav state
	private final void updateNavigation() {
		// Forward is enabled while entries lie beyond the index, and back while the index is above
		// 0; index 1 of 3 enables both.
		updateNavButtons(
				historyIndex < history.size() - 1,
				historyIndex > 0);
		// Math.min caps the index at the last element.
		String query= String.valueOf(history.elementAt(
				Math.min(historyIndex, history.size() - 1)));
		// Requests the query again with the selected entry as dictionary, then shows it with
		// invisible false so the history stays unchanged.
		navigate(query, getSelectedEntry(), false);
		showEntry(query, false, true, getSelectedEntry());
	}
	
	
	// update nav buttons to show available navigation
	private final void updateNavButtons(boolean fwd, boolean back) {
		// forward
		if(fwd) {
			// Checking the canvas by name means a call with an unchanged state does nothing; the
			// pair is swapped only when the wanted button is not already shown.
			if(canvas.getSprite(forwardButton.getName()) == null) {
				// show enabled button
				canvas.addSprite(forwardButton);
				canvas.removeSprite(forwardDisabledButton);
			}
		}
		else {
			if(canvas.getSprite(forwardDisabledButton.getName()) == null) {
				// show disabled button
				canvas.addSprite(forwardDisabledButton);
				canvas.removeSprite(forwardButton);
			}
		}
		
		// back
		if(back) {
			if(canvas.getSprite(backButton.getName()) == null) {
				// show enabled button
				canvas.addSprite(backButton);
				canvas.removeSprite(backDisabledButton);
			}
		}
		else {
			if(canvas.getSprite(backDisabledButton.getName()) == null) {
				// show disabled button
				canvas.addSprite(backDisabledButton);
				canvas.removeSprite(backButton);
			}
		}
	}
	
	// replace current view with the named item
	private final void updateView(String word) {
		// Needs currentEntry to be set; callers run it only once an entry is shown.
		setTitle(new StringBuffer(StringDecoder.decodeString(12728)).append(currentEntry.query).toString());
    	// The entry list is rebuilt only when the channel's entry version changes; the old group
    	// is removed first so that buttons do not pile up.
    	if(currentEntry.getEntriesVersion() != entriesStamp) {
    		// replace footer buttons
	        canvas.removeChildSprites(StringDecoder.decodeString(12740));
	        buildEntryList(currentEntry.getEntries());
	        entriesStamp= currentEntry.getEntriesVersion();
    	}
        
    	// refresh the header if it has changed
    	if(currentEntry.getHeaderVersion() != headerStamp) {
            topPanel.clearText();
            // Each panel takes its font level, color and label from the channel's style for that
            // panel.
            topPanel.setCanvasFont(DocumentPanel.getFontWithFlags(
            		true, false, currentEntry.getHeaderStyle().level));
            topPanel.setForegroundColor(currentEntry.getHeaderStyle().color);
            topPanel.setText(currentEntry.getHeaderStyle().label);
            headerStamp= currentEntry.getHeaderVersion();
    	}
    		
    	// same for sidebar
    	if(currentEntry.getSidebarVersion() != sidebarStamp) {
            leftPanel.clearText();
            leftPanel.setCanvasFont(DocumentPanel.getFontWithFlags(
            		true, false, currentEntry.getSidebarStyle().level));
            leftPanel.setForegroundColor(currentEntry.getSidebarStyle().color);
            leftPanel.setText(currentEntry.getSidebarStyle().label);
        	sidebarStamp= currentEntry.getSidebarVersion();    		
    	}
    	
    	// selectEntry runs on every call. A true result forces a redraw of the word panel even
    	// when the word's version equals the stamp.
    	boolean changed= selectEntry(word);
    	
    	if(word != null
    	&& (changed || currentEntry.getWordVersion(word) != wordStamp)) {
            bottomPanel.clearText();
            // With no style for the word the panel stays cleared, but the stamp is still updated.
            if(currentEntry.getWordStyle(word) != null) {
            	bottomPanel.setCanvasFont(DocumentPanel.getFontWithFlags(
            			true, false, currentEntry.getWordStyle(word).level));
            	bottomPanel.setForegroundColor(currentEntry.getWordStyle(word).color);
            	bottomPanel.setText(currentEntry.getWordStyle(word).label);
            	bottomPanel.update();
            }
        	wordStamp= currentEntry.getWordVersion(word);
    	}
		
    	// same for right panel
    	if(currentEntry.getRightVersion() != rightStamp) {
            rightPanel.clearText();
            rightPanel.setCanvasFont(DocumentPanel.getFontWithFlags(
            		true, false, currentEntry.getRightStyle().level));
            rightPanel.setForegroundColor(currentEntry.getRightStyle().color);
            rightPanel.setText(currentEntry.getRightStyle().label);
            rightStamp= currentEntry.getRightVersion();    		
    	}
	}
	
	
	public String getCurrentName() {
		// Null until the first entry is shown.
		return(currentEntry != null) ? currentEntry.query : null;
	}
	
	
	public String getSelectedEntry() {
		if(entryButtons == null)
			return null;
    	// Returns the tag of the first selected button, or null when the list is not built or no
    	// button is selected.
    	for(int i= 0; i < entryButtons.size(); i++) {
    		if(((LinkButton)entryButtons.get(i)).isSelected())
    		return String.valueOf(((LinkButton)entryButtons.get(i)).getTag());
    	}
		return null;
	}
	
	
	/**
	 * True means the word panel must redraw, and a null selection or a missing list also returns
	 * true. False comes only when selection is already the selected tag; otherwise each button is
	 * selected exactly when its tag equals selection, so an unknown word deselects them all.
	 */
	public boolean selectEntry(String selection) {
		if(selection == null
		|| entryButtons == null)
			return true;
		else if(selection.equals(getSelectedEntry()))
			return false;
    	for(int i= 0; i < entryButtons.size(); i++) {
    		LinkButton button= ((LinkButton)entryButtons.get(i));
    		boolean active= String.valueOf(button.getTag()).equals(selection);
    		button.setSelected(active);
    	}
		return true;
	}
	
	
	public SpriteCanvas getCanvas() {
		return canvas;
	}

	
}
