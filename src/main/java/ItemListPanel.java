/*
 * A scrolling AWT list: ItemListPanel pairs a vertical scrollbar with an inner ItemCanvas, which
 * keeps the items in parallel vectors and paints them with selection fills, badges, group handles,
 * hover underlines and optional glow or fire effects. Most panel methods delegate to the canvas,
 * and the canvas reads and writes the panel's private state through the panel's static accessor
 * methods. Adding or removing an item runs layoutItems, which recomputes row height and content
 * size. Each paint then draws the rows, refreshes the scrollbar values, and adds or removes the
 * scrollbar depending on whether the content is taller than the view. Mouse, key and scrollbar
 * events all go to the canvas, which reports clicks and type-ahead matches as ActionEvents whose
 * command is one character followed by the item name.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The canvas sits in one BorderLayout region; the scrollbar occupies another only while
 * setScrollbarShown(true) is in effect.
 */
public class ItemListPanel extends Panel {
	/**
	 * Outline colours for glow and fire text: an opaque colour first, then a half-transparent one
	 * when alpha colours can be built.
	 */
	private static Color[] lightColors;
	private static Color[] darkColors;
	/**
	 * Entry 0 draws the outline of the group handle; every later entry draws one stripe inside it.
	 */
	private static final Color[] grayShades;
	/**
	 * Named sprites painted over the rows. A sprite leaves the table once its renderFrame returns
	 * true.
	 */
	private Hashtable overlays = new Hashtable();
	public Scrollbar scrollbar = null;
	public ItemCanvas canvas = null;
	public Color fillColor;
	private boolean keyboardEnabled = false;
	private boolean selectable = false;
	/**
	 * Set only by the constructor. Once true, setScrollbarShown ignores requests to hide the
	 * scrollbar.
	 */
	private boolean locked = false;
	/**
	 * Records whether the scrollbar is currently added, so add and remove happen only on a change.
	 */
	private boolean scrollbarShown = false;
	private Font displayFont = new Font(StringDecoder.decodeString(11739),
			Font.PLAIN, 1);
	public int rowHeight = 15;
	private Color accentColor = new Color(0, 0, 128);
	private Color plainColor = Color.white;
	private Color alertColor = new Color(128, 0, 0);
	public Color backColor = Color.lightGray;
	private Color textColor = Color.black;
	AppContext host;
	ActionListener listener = null;
	/**
	 * Source of every ActionEvent the canvas fires; the constructor sets it to the panel itself.
	 */
	Object source;
	/**
	 * When non-null, canvas repaint and focus requests go to this component, and painting draws
	 * straight into the given Graphics without an offscreen image.
	 */
	Component focusTarget;
	public boolean topBorder = true;
	/**
	 * Set to true by the canvas whenever it rebuilds its offscreen image.
	 */
	public boolean needsRedraw = false;
	/**
	 * While true, canvas repaint requests only set the canvas's needsRepaint flag.
	 */
	public boolean paintSuspended = false;
	/**
	 * -1 means unset; preferredSize uses these values only when both are non-negative.
	 */
	private int prefWidth = -1;
	private int prefHeight = -1;
	/**
	 * Zero or less disables selection. With 1, a new selection replaces the old one. Above 1,
	 * selecting keeps existing selections and a double click toggles an item.
	 */
	private int selectionLimit;
	/**
	 * Kept in step with the non-null entries of the canvas selections vector by selectItem and
	 * deselectItem; getSelectedItems sizes its array from this value.
	 */
	private int selectedCount = 0;
	/**
	 * Turned on by setItemSelected(index, true). While on, the selected row is filled with
	 * alertColor, the next selectItem clears every selection first, and deselecting fires an
	 * ActionEvent.
	 */
	private boolean toggleMode = false;
	/**
	 * True from a press on an item until the release; the hovered label is then drawn 3 px right
	 * and 2 px down.
	 */
	private boolean pressed = false;
	private int lastX = 0;
	private int lastY = 0;
	/**
	 * A visible-row number counted from the top of the content, not of the view; -1 when the
	 * pointer is outside or no rows are laid out.
	 */
	private int hoverRow = -1;
	/**
	 * One effect object shared by all panels; every fire row advances it during paint.
	 */
	private static FireEffect fireEffect;
	private TextPainter itemPainter;
	public Hashtable attributes = null;
	private boolean hasTarget;
	private LayoutHost menu = null;
	private boolean linkMode = false;
	/**
	 * Cleared for all later panels the first time installing MouseWheelKeyAdapter throws.
	 */
	private static boolean nativeSupported;
	public static int loadedCount;
	/**
	 * Raised by markRecent. Rows whose stamp is above touchSequence - 2 get a tinted background,
	 * which covers the two most recently marked items.
	 */
	private int touchSequence = 0;
	/**
	 * Marker objects compared by identity with an item's kind. Collapsed and expanded groups are
	 * headers, and members that follow a collapsed header are hidden until the next non-member
	 * row.
	 */
	private static Object collapsedGroup;
	private static Object expandedGroup;
	private static Object groupMember;

	static {
		// If building an alpha colour throws an Error, each array keeps only its opaque colour.
		try {
			lightColors = new Color[] { Color.white, new Color(255, 255, 255,
					128) };
			darkColors = new Color[] { Color.black, new Color(0, 0, 0, 128) };
		} catch (Error err) {
			lightColors = new Color[] { Color.white };
			darkColors = new Color[] { Color.black };
		}
		// One gray shade per character of a decoded string, each level being 256 minus the
		// character's code.
		grayShades = new Color[StringDecoder.decodeString(20483).length()];
		for (int index = 0; index < StringDecoder.decodeString(20483).length(); ++index) {
			int gray = 256 - StringDecoder.decodeString(20483)
					.charAt(index);
			grayShades[index] = new Color(gray, gray, gray);
		}
		fireEffect = new FireEffect(420, 196, 100, 7);
		nativeSupported = true;
		loadedCount = 0;
		collapsedGroup = AppContext.collapsedGroup;
		expandedGroup = AppContext.expandedGroup;
		groupMember = AppContext.groupMember;
	}

	public ItemListPanel(AppContext host, ActionListener listener,
			int selectionLimit, Color color, boolean lock, boolean selectable,
			boolean keyboardEnabled) {
		this(host, listener, selectionLimit, color, lock, selectable,
				keyboardEnabled, null);
	}

	/**
	 * The canvas is registered as its own mouse, motion and component listener, as its own key
	 * listener only when keyboardEnabled is set, and as the scrollbar's adjustment listener, so
	 * all input is handled inside ItemCanvas.
	 */
	public ItemListPanel(AppContext host, ActionListener listener,
			int selectionLimit, Color color, boolean lock, boolean selectable,
			boolean keyboardEnabled, LayoutHost menu) {
		super(new BorderLayout());
		this.host = host;
		itemPainter = new TiledTextRenderer(host);
		source = this;
		this.keyboardEnabled = keyboardEnabled;
		this.selectable = selectable;
		this.selectionLimit = selectionLimit;
		this.listener = listener;
		// With a null colour, backColor keeps its light gray default, but the canvas and scrollbar
		// still receive null as their background.
		if (color != null) {
			backColor = color;
		}
		canvas = new ItemCanvas();
		// A null background makes the panel take its parent's background.
		setBackground(null);
		canvas.addMouseListener(canvas);
		canvas.setBackground(color);
		add(StringDecoder.decodeString(254), canvas);
		canvas.addMouseMotionListener(canvas);
		canvas.addComponentListener(canvas);
		if (keyboardEnabled) {
			canvas.addKeyListener(canvas);
		}
		// These are placeholder values; updateScrollbar sets the real value, visible amount and
		// range on every paint.
		scrollbar = new Scrollbar(Scrollbar.VERTICAL, 1, 1, 0, 1);
		scrollbar.addAdjustmentListener(canvas);
		scrollbar.setBackground(color);
		// A locked panel shows the scrollbar from the start and never hides it.
		if (lock) {
			locked = true;
			setScrollbarShown(true);
		}
		// The first failure disables this install for every later panel through the static flag.
		if (nativeSupported) {
			try {
				MouseWheelKeyAdapter.install(canvas, canvas);
			} catch (Throwable error) {
				nativeSupported = false;
			}
		}
		this.menu = menu;
	}

	/**
	 * Draws a 9 x 9 group handle centred at (x, y). The square comes from grayShades[0], then each
	 * further shade draws a stripe, cycling through rows y-3..y+3 and starting 1 px further right
	 * every 7 entries, so index 8 restarts at row y-3 from x-2. A black minus follows, and crossed
	 * adds the vertical stroke that makes it a plus.
	 */
	public void drawHandle(Graphics graphics, int x, int y, boolean crossed) {
		for (int index = 0; index < grayShades.length; ++index) {
			graphics.setColor(grayShades[index]);
			if (index == 0) {
				graphics.drawRect(x - 4, y - 4, 8, 8);
			} else {
				int stripeY = y + (index - 1) % 7 - 3;
				graphics.drawLine(x - 3 + (index - 1) / 7, stripeY, x + 3,
						stripeY);
			}
		}
		graphics.setColor(Color.black);
		graphics.drawLine(x - 2, y, x + 2, y);
		if (crossed) {
			graphics.drawLine(x, y - 2, x, y + 2);
		}
	}

	public void setFocusTarget(Component focusTarget) {
		this.focusTarget = focusTarget;
		hasTarget = (focusTarget != null);
	}

	/**
	 * Compares the item names with equals, not the labels.
	 */
	public boolean containsItem(String item) {
		return canvas.items.contains(item);
	}

	/**
	 * Adds or removes the scrollbar only when the state actually changes, then calls
	 * AppContext.relayout. A locked panel ignores requests to hide it. paintContents calls this at
	 * the end of every paint.
	 */
	public void setScrollbarShown(boolean shown) {
		if (scrollbarShown != shown && (!locked || shown)) {
			scrollbarShown = shown;
			if (shown) {
				add(StringDecoder.decodeString(2242), scrollbar);
			} else {
				remove(scrollbar);
			}
			AppContext.relayout(this);
		}
	}

	/**
	 * Paints without first clearing the background, which the default update would do.
	 */
	public void update(Graphics graphics) {
		super.paint(graphics);
	}

	public int getScrollOffset() {
		return canvas.getScrollOffset();
	}

	/**
	 * The canvas clamps the offset into the scrollable range before repainting.
	 */
	public void setScrollOffset(int offset) {
		canvas.setScrollOffset(offset);
		canvas.repaint();
	}

	public void setPreferredDimensions(int width, int height) {
		prefWidth = width;
		prefHeight = height;
	}

	public Dimension preferredSize() {
		if (prefWidth >= 0 && prefHeight >= 0) {
			return new Dimension(prefWidth, prefHeight);
		}
		return super.preferredSize();
	}

	public void setItemSelected(int index, boolean selected) {
		canvas.setItemSelected(index, selected);
	}

	public void clearItems() {
		canvas.clearAllItems();
	}

	/**
	 * loadedCount is static and shared. Each call lists only the times added since the
	 * previous call, and nothing is shown when there are none.
	 */
	public static void showLoadedItems(AppContext host) {
		int size = DocumentPanel.timestamps.size();
		if (size > loadedCount) {
			// The message starts with a decoded heading, then gets a separator and one timestamp
			// for each new entry.
			String message = StringDecoder.decodeString(13769);
			while (loadedCount < size) {
				message = message
						+ AppContext.separator
						+ DocumentPanel.timestamps.elementAt(loadedCount);
				++loadedCount;
			}
			host.showMessage(message, true);
		}
	}

	/**
	 * Returns the text up to the first newline, or the whole text if it has none.
	 */
	public static String firstLine(String text) {
		int newlineIndex = text.indexOf('\n');
		return (newlineIndex >= 0) ? text.substring(0, newlineIndex) : text;
	}

	/**
	 * The part before the first newline is the item name. If a second newline follows directly,
	 * the label is everything after the pair, so "a\n\nb" gives name "a" and label "b". Otherwise
	 * the label is the name, a decoded prefix, the rest of the text and a decoded suffix, so
	 * "a\nb" wraps "b". Text without a newline serves as both name and label. Returns the new
	 * item's index.
	 */
	public int addItem(String text, Color color, Font font, Object kind) {
		int newlineIndex = text.indexOf('\n');
		String name = text;
		String label = text;
		if (newlineIndex >= 0) {
			name = text.substring(0, newlineIndex);
			if (text.length() > newlineIndex + 1
					&& text.charAt(newlineIndex + 1) == '\n') {
				label = text.substring(newlineIndex + 2);
			} else {
				label = name + StringDecoder.decodeString(11810)
						+ text.substring(newlineIndex + 1)
						+ StringDecoder.decodeString(2374);
			}
		}
		return canvas.addItem(name, label, color, font, kind);
	}

	/**
	 * Gives the item a new, higher sequence number so paint tints its row. An item that already
	 * holds the latest number keeps it, and the counter does not move. An unknown name only
	 * triggers a repaint.
	 */
	public synchronized void markRecent(String item) {
		int[] stamp = (int[]) canvas.stamps.get(item);
		if (stamp != null && stamp[0] < touchSequence) {
			stamp[0] = ++touchSequence;
		}
		canvas.repaint();
	}

	/**
	 * Searches from the end, so only the last item with that name is removed.
	 */
	public void removeItem(String item) {
		for (int index = getItemCount() - 1; index >= 0; --index) {
			if (getItemText(index).equals(item)) {
				canvas.removeItemAt(index);
				break;
			}
		}
	}

	public void addBadge(int index, ImageProperties badge, Integer width) {
		canvas.addBadge(index, badge, width);
	}

	/**
	 * Returns null for an index outside the list instead of throwing.
	 */
	public String getItemText(int index) {
		try {
			return (String) canvas.items.elementAt(index);
		} catch (Exception ex) {
			return null;
		}
	}

	public int getItemCount() {
		return canvas.items.size();
	}

	public synchronized String[] getItems() {
		Vector items = canvas.items;
		int size = items.size();
		String[] names = new String[size];
		for (int index = size - 1; index >= 0; --index) {
			names[index] = (String) items.elementAt(index);
		}
		return names;
	}

	public String[] getSelectedItems() {
		return canvas.getSelectedItems();
	}

	/**
	 * Selects the first item equal to the name, then scrolls to the first visible row whose name
	 * starts with it, ignoring case.
	 */
	public void selectItem(String item) {
		for (int index = 0; index < canvas.items.size(); ++index) {
			if (canvas.items.elementAt(index).equals(item)) {
				selectIndex(index);
				canvas.scrollToItem(item);
				break;
			}
		}
	}

	public void selectIndex(int index) {
		canvas.selectItem(index);
	}

	public void removeBadge(int index, ImageProperties badge) {
		canvas.removeBadge(index, badge);
	}

	public boolean isToggleMode() {
		return toggleMode;
	}

	/**
	 * Percentage blend, rounded half up. weight is the share given to value, replaced by lowWeight
	 * when value is below target. blendChannel(200, 100, 80, 70) = (16000 + 2000 + 50) / 100 =
	 * 180; blendChannel(100, 200, 80, 70) = (7000 + 6000 + 50) / 100 = 130.
	 */
	public static int blendChannel(int value, int target, int weight,
			int lowWeight) {
		if (value < target) {
			weight = lowWeight;
		}
		return (value * weight + target * (100 - weight) + 50) / 100;
	}

	/**
	 * first gets the weight share, and the lowWeight rule is applied to each channel separately.
	 */
	public static Color blendColors(Color first, Color second, int weight,
			int lowWeight) {
		return blendRgb(first.getRed(), first.getGreen(), first.getBlue(),
				second.getRed(), second.getGreen(), second.getBlue(), weight,
				lowWeight);
	}

	public static Color blendRgb(int r1, int g1, int b1, int r2, int g2,
			int b2, int weight, int lowWeight) {
		return new Color(blendChannel(r1, r2, weight, lowWeight),
				blendChannel(g1, g2, weight, lowWeight),
				blendChannel(b1, b2, weight, lowWeight));
	}

	public void setMenu(LayoutHost menu) {
		this.menu = menu;
	}

	/**
	 * A sprite put under an existing name replaces the old one.
	 */
	public void putOverlay(String name, AnimatedSprite sprite) {
		overlays.put(name, sprite);
		canvas.repaint();
	}

	/**
	 * Uses the item's list index, so rows hidden in collapsed groups still count.
	 */
	public int getItemOffset(String item) {
		return canvas.getItemOffset(item);
	}

	public void setLinkMode(boolean linkMode) {
		this.linkMode = linkMode;
	}

	/**
	 * ItemCanvas reaches the panel's private fields through these static accessors; each one reads
	 * or writes a single field of the given panel.
	 */
	static Object getCollapsedGroup() {
		return collapsedGroup;
	}

	static Object getExpandedGroup() {
		return expandedGroup;
	}

	static Object getGroupMember() {
		return groupMember;
	}

	static boolean isTargeted(ItemListPanel list) {
		return list.hasTarget;
	}

	static boolean isSelectable(ItemListPanel list) {
		return list.selectable;
	}

	static boolean isToggleMode(ItemListPanel list) {
		return list.toggleMode;
	}

	static Color getAlertColor(ItemListPanel list) {
		return list.alertColor;
	}

	static Color getAccentColor(ItemListPanel list) {
		return list.accentColor;
	}

	static Color getPlainColor(ItemListPanel list) {
		return list.plainColor;
	}

	static int getTouchSequence(ItemListPanel list) {
		return list.touchSequence;
	}

	static Font getDisplayFont(ItemListPanel list) {
		return list.displayFont;
	}

	static boolean isPressed(ItemListPanel list) {
		return list.pressed;
	}

	static FireEffect getFireEffect() {
		return fireEffect;
	}

	static TextPainter getItemPainter(ItemListPanel list) {
		return list.itemPainter;
	}

	static Color[] getDarkColors() {
		return darkColors;
	}

	static Color[] getLightColors() {
		return lightColors;
	}

	static Color[] getGrayShades() {
		return grayShades;
	}

	static boolean isScrollbarShown(ItemListPanel list) {
		return list.scrollbarShown;
	}

	static Hashtable getOverlays(ItemListPanel list) {
		return list.overlays;
	}

	static void setLastX(ItemListPanel list, int x) {
		list.lastX = x;
	}

	static void setLastY(ItemListPanel list, int y) {
		list.lastY = y;
	}

	static int getHoverRow(ItemListPanel list) {
		return list.hoverRow;
	}

	static void setHoverRow(ItemListPanel list, int row) {
		list.hoverRow = row;
	}

	static int getLastY(ItemListPanel list) {
		return list.lastY;
	}

	static LayoutHost getMenu(ItemListPanel list) {
		return list.menu;
	}

	static Color getTextColor(ItemListPanel list) {
		return list.textColor;
	}

	static int getSelectionLimit(ItemListPanel list) {
		return list.selectionLimit;
	}

	static int getSelectedCount(ItemListPanel list) {
		return list.selectedCount;
	}

	static void setToggleMode(ItemListPanel list, boolean toggle) {
		list.toggleMode = toggle;
	}

	static void setSelectedCount(ItemListPanel list, int count) {
		list.selectedCount = count;
	}

	static boolean isKeyboardEnabled(ItemListPanel list) {
		return list.keyboardEnabled;
	}

	static void setPressed(ItemListPanel list, boolean pressed) {
		list.pressed = pressed;
	}

	static boolean isLinkMode(ItemListPanel list) {
		return list.linkMode;
	}

	/**
	 * Owns the item data and does all drawing and input handling. items, labels, fonts, colors,
	 * selections, badges, bounds and kinds are parallel vectors, with index i in each describing
	 * the same item, so every add, remove and swap must touch all eight together.
	 */
	public class ItemCanvas extends Component implements ComponentListener,
			AdjustmentListener, KeyListener, MouseListener, MouseMotionListener,
			EventHandler, MessageSink, OptionsApplier {
		public Vector items;
		/**
		 * Lower-cased item names, each key mapped to itself, kept up to date by addItem and
		 * removeItem.
		 */
		public Hashtable itemIndex;
		public Vector labels;
		public Vector fonts;
		public Vector colors;
		/**
		 * A non-null entry, the canvas itself, marks the item as selected.
		 */
		public Vector selections;
		/**
		 * Per-item vector of ImageProperties, each optionally followed by an Integer width. A
		 * negative width marks a leading badge drawn before the label, sized by its absolute
		 * value; Integer.MIN_VALUE takes the size from a badge property. A non-negative or missing
		 * width marks a trailing badge drawn after the label, 18 px wide by default.
		 */
		public Vector badges;
		/**
		 * Rectangles from measureText: x is line height minus ascent, y the ascent, width the
		 * label width and height the line height.
		 */
		public Vector bounds;
		public Vector kinds;
		/**
		 * Per-name one-element array holding the sequence number of the item's last markRecent.
		 */
		public Hashtable stamps;
		/**
		 * drawnImages collects the images drawn during the current paint. At the end of the paint
		 * the two tables swap, so pendingImages holds the images of the last paint, which
		 * imageUpdate uses to decide whether to keep receiving frames.
		 */
		private Hashtable pendingImages;
		private Hashtable drawnImages;
		/**
		 * Pixel offset of the view from the top of the content, kept in range by clampScroll.
		 */
		private int scrollOffset;
		/**
		 * Pixels the content is shifted left; paint moves it 3 px at a time.
		 */
		private int horizontalOffset;
		private int contentWidth;
		private int contentHeight;
		/**
		 * Height of every row, set by layoutItems; zero until the first layout.
		 */
		private int rowHeight;
		/**
		 * Inner drawing size without the frame; -1 until the first paint.
		 */
		private int viewWidth;
		private int viewHeight;
		private boolean hovering;
		/**
		 * Set by mouseMoved when the pointer is on one side and more content lies that way. Each
		 * paint then scrolls 3 px and asks for another paint.
		 */
		private boolean edgeLeft;
		private boolean edgeRight;
		String emptyText;
		private String highlightedName;
		private Hashtable itemColors;
		private Image offscreenImage;
		private Graphics offscreenGraphics;
		private int animFrame;
		private long lastAnimTime;
		/**
		 * painting is true while paintContents runs. A repaint asked for meanwhile, or while the
		 * panel suspends painting, only sets needsRepaint, and paintContents issues it at the end.
		 */
		private volatile boolean painting;
		private volatile boolean needsRepaint;
		private Color frameColor;
		/**
		 * Smoothed paint time in ms: each paint that draws an effect keeps 90% of the old value
		 * and adds 10% of the new duration.
		 */
		private float paintTime;
		private int keyIndex;
		/**
		 * typeState is 0 after one key, 1 while the same key repeats and cycles through matches,
		 * and 2 while different keys build up a prefix.
		 */
		private String typeBuffer;
		private int typeState;
		private long typeTime;
		/**
		 * Text of the tooltip last shown, kept so hiding it later uses the same string.
		 */
		private String tooltipText;
		final ItemListPanel owner;

		public boolean imageUpdate(Image image, int flags, int x, int y,
				int width, int height) {
			// A finished frame triggers a repaint. Further updates are kept only for frames of images
			// drawn in the last paint. Returning false drops the observer.
			if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
				repaint();
				if ((flags & FRAMEBITS) != 0 && pendingImages.contains(image)) {
					return true;
				}
			} else {
				if ((flags & (ERROR | ABORT)) == 0) {
					return true;
				}
			}
			return false;
		}

		public ItemCanvas() {
			owner = ItemListPanel.this;
			scrollOffset = 0;
			horizontalOffset = 0;
			contentWidth = 0;
			contentHeight = 0;
			rowHeight = 0;
			viewWidth = -1;
			viewHeight = -1;
			hovering = false;
			edgeLeft = false;
			edgeRight = false;
			emptyText = null;
			highlightedName = null;
			itemColors = new Hashtable();
			offscreenImage = null;
			offscreenGraphics = null;
			animFrame = 0;
			lastAnimTime = 0L;
			painting = false;
			needsRepaint = false;
			frameColor = new Color(224, 224, 224);
			paintTime = 0.0f;
			keyIndex = -1;
			typeBuffer = StringDecoder.decodeString(261);
			typeState = 0;
			typeTime = -1L;
			// Each vector starts with room for 100 items and grows by 100.
			items = new Vector(100, 100);
			itemIndex = new Hashtable();
			labels = new Vector(100, 100);
			fonts = new Vector(100, 100);
			colors = new Vector(100, 100);
			selections = new Vector(100, 100);
			badges = new Vector(100, 100);
			bounds = new Vector(100, 100);
			kinds = new Vector(100, 100);
			stamps = new Hashtable(20);
			drawnImages = new Hashtable(20);
			pendingImages = new Hashtable(20);
		}

		/**
		 * Despite its name, nothing is removed. The named items are gathered into a contiguous
		 * block, in the order given, starting at the lowest index any of them holds; the items
		 * they pass shift down behind the block. For [a,b,c,d] and names [d,b], first is 1, d
		 * bubbles down to give [a,d,b,c], and b is already at 2. Missing names, and names already
		 * inside the block, are skipped.
		 */
		public synchronized void removeItems(Vector names) {
			int first = Integer.MAX_VALUE;
			for (int index = 0; index < names.size(); ++index) {
				int pos = indexOfItem((String) names.elementAt(index));
				if (pos >= 0 && pos < first) {
					first = pos;
				}
			}
			if (first < Integer.MAX_VALUE) {
				for (int index = 0; index < names.size(); ++index) {
					int pos = indexOfItem((String) names.elementAt(index));
					if (pos >= first) {
						for (int i = pos - 1; i >= first; --i) {
							swapWithNext(i);
						}
						++first;
					}
				}
			}
			repaint();
		}

		private final int indexOfItem(String item) {
			for (int index = 0; index < items.size(); ++index) {
				if (items.elementAt(index).equals(item)) {
					return index;
				}
			}
			return -1;
		}

		/**
		 * Repeated bubble passes move rows with leading badges ahead of rows without, until a pass
		 * makes no swap. A row without leading badges that the host reports as pinned is never
		 * swapped down, so badged rows stop behind it. Order within each class is kept.
		 */
		public void sortItems() {
			int done = 0;
			while (done == 0) {
				done = 1;
				for (int index = 0; index < items.size() - 1; ++index) {
					if (!hasLeadingBadges(index) && hasLeadingBadges(index + 1)) {
						if (!owner.host.isPinned(items.elementAt(index))) {
							swapWithNext(index);
							done = 0;
						}
					}
				}
			}
			repaint();
		}

		// True when the second badge entry is a negative width, i.e. the row has leading badges.
		private final boolean hasLeadingBadges(int index) {
			Vector vector = (Vector) badges.elementAt(index);
			if (vector.size() > 1
					&& vector.elementAt(1) instanceof Integer
					&& ((Integer) vector.elementAt(1)).intValue() < 0) {
				return true;
			}
			return false;
		}

		/**
		 * An index without a following item is ignored.
		 */
		private final synchronized void swapWithNext(int index) {
			if (index >= 0 && index < items.size() - 1) {
				swapElements(items, index);
				swapElements(labels, index);
				swapElements(fonts, index);
				swapElements(colors, index);
				swapElements(selections, index);
				swapElements(badges, index);
				swapElements(bounds, index);
				swapElements(kinds, index);
			}
		}

		private final void swapElements(Vector vector, int index) {
			Object tmp = vector.elementAt(index);
			vector.setElementAt(vector.elementAt(index + 1), index);
			vector.setElementAt(tmp, index + 1);
		}

		public void setScrollOffset(int offset) {
			scrollOffset = offset;
			clampScroll();
		}

		public int getScrollOffset() {
			return scrollOffset;
		}

		/**
		 * The upper bound is applied first and the lower bound last, so content narrower than the
		 * view gives 0.
		 */
		private final void clampHorizontal() {
			if (horizontalOffset > contentWidth - viewWidth) {
				horizontalOffset = contentWidth - viewWidth;
			}
			if (horizontalOffset < 0) {
				horizontalOffset = 0;
			}
		}

		/**
		 * Looks only at the first selected item in list order and reports whether it is a group
		 * member.
		 */
		public boolean isTopSelected() {
			for (int index = 0; index < items.size(); ++index) {
				if (isItemSelected(index)) {
					if (ItemListPanel.getGroupMember() == kinds
							.elementAt(index)) {
						return true;
					}
					return false;
				}
			}
			return false;
		}

		/**
		 * Such rows are drawn as a horizontal line and cannot be selected or clicked.
		 */
		public boolean isSeparatorLabel(int index) {
			return ((String) labels.elementAt(index))
					.equals(StringDecoder.decodeString(20265));
		}

		public void setEmptyText(String text) {
			emptyText = text;
			repaint();
		}

		/**
		 * Plots every other pixel, starting with the first, moving x and y each by at most one
		 * pixel per step, so sloped lines run diagonally first and then straight. The loop stops
		 * on reaching the end point without plotting it. When both ends are the same, only that
		 * one point is drawn.
		 */
		public void drawDottedLine(Graphics graphics, int x1, int y1, int x2,
				int y2) {
			int toggle = 0;
			while (true) {
				toggle = ((toggle != 0) ? 0 : 1);
				if (toggle != 0) {
					graphics.drawLine(x1, y1, x1, y1);
				}
				if (x1 > x2) {
					--x1;
				} else if (x1 < x2) {
					++x1;
				}
				if (y1 > y2) {
					--y1;
				} else if (y1 < y2) {
					++y1;
				}
				if (x1 == x2 && y1 == y2) {
					break;
				}
			}
		}

		/**
		 * Deferred while painting is in progress or suspended, and redirected to the focus target
		 * when one is set.
		 */
		public void repaint() {
			if (owner.paintSuspended || painting) {
				needsRepaint = true;
			} else if (owner.focusTarget != null) {
				owner.focusTarget.repaint();
			} else {
				super.repaint();
			}
		}

		/**
		 * Draws the text once at every integer offset strictly between the two radii, which builds
		 * a halo. The work grows with the square of outerRadius: radius 10 tests 21 x 21 = 441
		 * offsets.
		 */
		private final void drawRingText(String text, int alpha,
				int innerRadius, int outerRadius, Graphics graphics, int x,
				int y) {
			int outerSq = outerRadius * outerRadius;
			int innerSq = innerRadius * innerRadius;
			for (int dy = -outerRadius; dy <= outerRadius; ++dy) {
				for (int dx = -outerRadius; dx <= outerRadius; ++dx) {
					int distSq = dx * dx + dy * dy;
					if (distSq < outerSq && distSq > innerSq) {
						graphics.drawString(text, x + dx, y + dy);
					}
				}
			}
		}

		/**
		 * animFrame advances at most once per call, and only when more than 20 ms have passed
		 * since the last call. Alpha follows a sine of animFrame / 10 and runs from 9 to 39. A
		 * yellow ring at radius 6..10 is drawn first, then a white core at 1..8.
		 */
		private final void drawGlowText(Graphics graphics, String text, int x,
				int y) {
			long currentTimeMillis = System.currentTimeMillis();
			if (currentTimeMillis - lastAnimTime > 20L) {
				++animFrame;
			}
			lastAnimTime = currentTimeMillis;
			int glowAlpha = (int) (Math.sin(animFrame / 10.0) * 15.0 + 15.0)
					+ 9;
			int glowRadius = 10;
			int coreRadius = 8;
			Color glowColor;
			Color coreColor;
			try {
				glowColor = new Color(200, 200, 0, glowAlpha);
				coreColor = new Color(255, 255, 255, glowAlpha);
			} catch (Error error) {
				glowColor = new Color(240 - glowAlpha, 240 - glowAlpha, 0);
				coreColor = new Color(255 - glowAlpha / 3, 255 - glowAlpha / 3,
						255 - glowAlpha / 3);
				glowRadius = 8;
				coreRadius = 6;
			}
			graphics.setColor(glowColor);
			drawRingText(text, glowAlpha, 6, glowRadius, graphics, x, y);
			graphics.setColor(coreColor);
			drawRingText(text, glowAlpha, 1, coreRadius, graphics, x, y);
		}

		/**
		 * Draws into the offscreen image, or straight into graphics when a focus target is set. In
		 * order: advance horizontal auto-scroll, refresh the scrollbar from the current layout,
		 * rebuild the image if the size changed, fill the background, draw the visible rows, then
		 * overlays and the empty text. It then copies the image to (2, 2), draws the frame, swaps
		 * the image tables and shows or hides the scrollbar.
		 */
		public synchronized void paintContents(Graphics graphics) {
			painting = true;
			needsRepaint = false;
			long currentTimeMillis = System.currentTimeMillis();
			boolean drawn = false;
			// While hovering at an edge, the view shifts 3 px toward it. After the pointer leaves,
			// it slides back 3 px per paint until the offset is 0. Each step requests another
			// paint, so the motion continues.
			if (hovering) {
				if (edgeLeft && horizontalOffset > 0) {
					horizontalOffset -= 3;
					needsRepaint = true;
				} else if (edgeRight
						&& horizontalOffset < contentWidth - viewWidth) {
					horizontalOffset += 3;
					needsRepaint = true;
				}
			} else if (horizontalOffset > 0) {
				horizontalOffset -= 3;
				needsRepaint = true;
			}
			clampHorizontal();
			// Cleared before the rows so that only this paint's images end up in it.
			drawnImages.clear();
			updateScrollbar();
			// The inner area excludes a 2 px frame on the left/right and top/bottom; the offscreen
			// image is later drawn at (2,2). A zero or negative inner size clears the painting
			// flag and paints nothing.
			int width = getSize().width - 2;
			int height = getSize().height - 4;
			if (width <= 0 || height <= 0) {
				painting = false;
				return;
			}
			// With a focus target, no image is made and the background is not filled here.
			if (ItemListPanel.isTargeted(owner)) {
				offscreenGraphics = graphics;
				viewWidth = width;
				viewHeight = height;
			} else if (offscreenImage == null || width != viewWidth
					|| height != viewHeight) {
				offscreenImage = null;
				offscreenGraphics = null;
				offscreenImage = createImage(width, height);
				offscreenGraphics = offscreenImage.getGraphics();
				viewWidth = width;
				viewHeight = height;
				owner.needsRedraw = true;
			}
			// Width and height go back to the full component size for the frame drawing below.
			width += 2;
			height += 4;
			if (!ItemListPanel.isTargeted(owner)) {
				if (owner.fillColor == null) {
					offscreenGraphics.setColor(owner.backColor);
					offscreenGraphics.fillRect(0, 0, width, height);
				} else {
					DocumentPanel.paintGradientBar(offscreenGraphics,
							viewWidth, viewHeight, owner.fillColor,
							owner.backColor);
				}
			}
			// y starts at minus the scroll offset and advances one rowHeight for each visible row.
			// Members hidden in collapsed groups neither draw nor advance y. The loop ends one row
			// past the bottom of the view.
			if (rowHeight > 0 || items.size() > 0) {
				int maxRight = 0;
				int size = items.size();
				int y = -scrollOffset;
				Color rowColor = null;
				// Same visibility rule as rowToIndex, so painted rows match hover and click rows.
				int prevNotCollapsed = 1;
				int groupLineY = -1;
				int row = 0;
				while (y < viewHeight + rowHeight && row < size) {
					rowColor = owner.backColor;
					Object kind = kinds.elementAt(row);
					if (prevNotCollapsed != 0 || kind != ItemListPanel.getGroupMember()) {
						prevNotCollapsed = ((kind != ItemListPanel.getCollapsedGroup()) ? 1 : 0);
						// Rows lying fully above the top edge are not drawn but still advance y.
						if (y > -rowHeight) {
							// Left margin of 3 px, plus 11 px for the group handle in selectable
							// lists and 16 px more of indent for group members.
							int cursorX = 3 - horizontalOffset;
							if (ItemListPanel.isSelectable(owner)) {
								cursorX += 11 + ((kind == ItemListPanel
										.getGroupMember()) ? 16 : 0);
							}
							Rectangle rectangle = (Rectangle) bounds
									.elementAt(row);
							Object selection = selections.elementAt(row);
							// A highlight or custom colour applies to an unselected row, or to any
							// row in toggle mode; otherwise a selection fill takes precedence.
							boolean plainRow = selection == null
									|| ItemListPanel.isToggleMode(owner);
							if (plainRow && highlightedName != null
									&& highlightedName.equals(items.elementAt(row))) {
								drawHighlight(graphics, y);
							} else if (plainRow
									&& itemColors.get(items.elementAt(row)) != null) {
								drawColoredRow(graphics, y, row);
							} else if (selection != null) {
								if (ItemListPanel.isToggleMode(owner)) {
									rowColor = ItemListPanel.getAlertColor(owner);
								} else {
									rowColor = ItemListPanel
											.getAccentColor(owner);
								}
								offscreenGraphics.setColor(rowColor);
								offscreenGraphics.fillRect(0, y, viewWidth,
										rowHeight);
								offscreenGraphics.setColor(ItemListPanel
										.getPlainColor(owner));
							} else {
								// Rows among the last two marked recent get a background blended
								// 80% toward backColor, or 70% for channels where backColor is
								// darker. A backColor level of 192 and a row level of 0 give
								// (15360 + 0 + 50) / 100 = 154.
								Color rowBase = (Color) colors.elementAt(row);
								int[] stamp = (int[]) stamps.get(items
										.elementAt(row));
								if (stamp != null
										&& stamp[0] > ItemListPanel
												.getTouchSequence(owner) - 2) {
									rowColor = ItemListPanel.blendColors(
											owner.backColor, rowBase, 80, 70);
									offscreenGraphics.setColor(rowColor);
									offscreenGraphics.fillRect(0, y, viewWidth,
											rowHeight);
								}
								offscreenGraphics.setColor(rowBase);
							}
							int midY = y + rowHeight / 2;
							if (!isSeparatorLabel(row)) {
								Vector vector = (Vector) badges.elementAt(row);
								int badgeIndex = 0;
								// Leading badges carry a negative width and come before the text.
								while (badgeIndex < vector.size()) {
									int badgeSpec = 0;
									ImageProperties badge = (ImageProperties) vector
											.elementAt(badgeIndex++);
									if (badgeIndex < vector.size()
											&& vector.elementAt(badgeIndex) instanceof Integer) {
										badgeSpec = (Integer) vector
												.elementAt(badgeIndex++);
									}
									if (badgeSpec >= 0) {
										break;
									}
									// The slot is the wider of the image and the requested width.
									// For Integer.MIN_VALUE the request comes from a badge
									// property with a fallback of 24 for images under 23 px wide,
									// or image width + 1 otherwise, so a 30 px image defaults to
									// 31.
									int slotWidth = badge.getImageWidth(null);
									int overrideWidth;
									if (badgeSpec == Integer.MIN_VALUE) {
										final int fallback = (slotWidth < 23) ? 24
												: (slotWidth + 1);
										overrideWidth = badge.getIntOr(
												StringDecoder.decodeString(20213),
												fallback);
									} else {
										overrideWidth = -badgeSpec;
									}
									if (overrideWidth > slotWidth) {
										slotWidth = overrideWidth;
									}
									// The empty badge reserves its slot without drawing anything.
									if (badge != AppContext.emptyBadge) {
										Image image = badge.getImage();
										offscreenGraphics.drawImage(
												image,
												cursorX,
												y
														+ (rowHeight - badge
																.getImageHeight(null))
														/ 2, this);
										drawnImages.put(image, image);
									}
									cursorX += slotWidth;
								}
								offscreenGraphics.setFont(ItemListPanel
										.getDisplayFont(owner));
								offscreenGraphics.drawString("", 0, 0);
								Font font = (Font) fonts.elementAt(row);
								offscreenGraphics.setFont(font);
								String label = (String) labels.elementAt(row);
								String name = (String) items.elementAt(row);
								// In selectable lists, when the label begins with the name, the
								// label is drawn in a colour halfway to the row background and the
								// name is drawn again over its start in full colour, so the added
								// text looks dimmed.
								boolean useName = ItemListPanel
										.isSelectable(owner)
										&& label.startsWith(name);
								Color savedColor = offscreenGraphics.getColor();
								int labelX = cursorX;
								// Centres the text box vertically, then moves to the baseline by
								// the ascent held in rectangle.y.
								int labelY = y + (rowHeight - rectangle.height)
										/ 2 + rectangle.y;
								int outlineRings = 0;
								boolean hovered = isHoverRow(row);
								if (hovered && ItemListPanel.isPressed(owner)) {
									labelX += 3;
									labelY += 2;
								}
								TextPainter painter = null;
								// Glow takes precedence over fire, and fire over painted items. A
								// glow item gets a pulsing halo and a one-ring outline; a fire
								// item gets the shared fire strip along the bottom of the row and
								// a two-ring outline. With effects off, neither is drawn. A
								// painted item only chooses the item painter.
								if (owner.host.glowItems.containsKey(name)) {
									if (owner.host.effectsEnabled()) {
										drawGlowText(offscreenGraphics, name,
												labelX, labelY);
										outlineRings = 1;
										drawn = true;
									}
								} else if (owner.host.fireItems.containsKey(name)) {
									if (owner.host.effectsEnabled()) {
										ItemListPanel.getFireEffect()
												.advanceByTime(240);
										ItemListPanel
												.getFireEffect()
												.drawTiled(
														offscreenGraphics,
														0,
														y
																+ rowHeight
																- ItemListPanel
																		.getFireEffect()
																		.getScaledHeight(),
														viewWidth);
										outlineRings = 2;
										// On a selected or tinted row, the row colour is laid over
										// the fire at half strength, or filled solid when
										// paintFade returns false.
										if (rowColor != owner.backColor) {
											if (!DocumentPanel.paintFade(
													offscreenGraphics, 0, y,
													viewWidth, rowHeight,
													rowColor, 0.5f)) {
												offscreenGraphics
														.setColor(rowColor);
												offscreenGraphics.fillRect(0, y,
														viewWidth, rowHeight);
											}
										}
										drawn = true;
									}
								} else if (owner.host.effectsEnabled()
										&& owner.host.paintedItems.containsKey(name)) {
									painter = ItemListPanel
											.getItemPainter(owner);
								}
								// The aligned pass runs only while the painter is not active. An
								// exception is logged and the row is still drawn.
								if (painter != null && !painter.isActive()) {
									try {
										drawn = painter.drawTextAligned(
												offscreenGraphics, name, label,
												y, cursorX, viewWidth, rectangle);
									} catch (Exception ex) {
										owner.host.logError(
												StringDecoder.decodeString(20218),
												ex, "");
									}
								}
								// The underline sits 2 px below the baseline and spans the
								// measured label width.
								if (hovered) {
									offscreenGraphics.setColor(savedColor);
									((FontMetrics) DocumentPanel
											.getFontInfo(font)[0])
											.stringWidth(useName ? name : label);
									offscreenGraphics.drawLine(labelX,
											labelY + 2, labelX + rectangle.width,
											labelY + 2);
								}
								if (outlineRings > 0) {
									Color[] colors;
									// Perceived brightness with weights 299, 587 and 114, which
									// sum to 1000. Above 100000, meaning an average level above
									// 100, the outline is dark, otherwise light; white text scores
									// 255000 and gets a dark outline.
									if (savedColor.getRed() * 299
											+ savedColor.getGreen() * 587
											+ savedColor.getBlue() * 114 > 100000) {
										colors = ItemListPanel
												.getDarkColors();
									} else {
										colors = ItemListPanel
												.getLightColors();
									}
									int ci = 0;
									// A runtime without alpha colours leaves these arrays with one
									// entry, which limits the outline to one ring even when
									// outlineRings is 2.
									while (ci < colors.length
											&& ci < outlineRings) {
										offscreenGraphics.setColor(colors[ci]);
										offscreenGraphics.drawString(label,
												labelX - (ci + 1), labelY);
										offscreenGraphics.drawString(label,
												labelX + (ci + 1), labelY);
										offscreenGraphics.drawString(label,
												labelX, labelY - (ci + 1));
										offscreenGraphics.drawString(label,
												labelX, labelY + (ci + 1));
										++ci;
									}
									offscreenGraphics.setColor(savedColor);
								}
								if (useName) {
									offscreenGraphics.setColor(ItemListPanel
											.blendColors(savedColor, rowColor,
													50, 50));
								}
								// The label is drawn plainly unless a painter was chosen and
								// reports not enabled. In that case the painter draws it, and
								// drawn becomes true if either this call or an earlier step drew
								// something.
								if (painter == null || painter.isEnabled()) {
									offscreenGraphics.drawString(label, labelX,
											labelY);
								} else {
									drawn = (painter.drawText(
											offscreenGraphics, label, name,
											labelX, labelY, rectangle) || drawn);
								}
								if (useName) {
									offscreenGraphics.setColor(savedColor);
									offscreenGraphics
											.drawString(name, labelX, labelY);
								}
								// A group header gets its handle 8 px left of the text, showing a
								// plus when collapsed. Its bottom edge becomes the top of the
								// dotted connector drawn by its members.
								if (ItemListPanel.isSelectable(owner)) {
									if (kind == ItemListPanel.getCollapsedGroup()
											|| kind == ItemListPanel
													.getExpandedGroup()) {
										owner.drawHandle(offscreenGraphics,
												cursorX - 8, midY,
												kind == ItemListPanel
														.getCollapsedGroup());
										groupLineY = y + rowHeight;
									} else if (kind == ItemListPanel
											.getGroupMember()) {
										// Each member draws a dotted horizontal tick. The last
										// member of a run, or one at or below the bottom of the
										// view, also draws the vertical line up to the header. If
										// the header lies above the view, groupLineY is still -1
										// and the line runs to the top.
										int iconX = cursorX - 16 + 1;
										offscreenGraphics.setColor(ItemListPanel
												.getGrayShades()[0]);
										drawDottedLine(offscreenGraphics,
												iconX + 2, midY, cursorX - 6, midY);
										if (row == size - 1
												|| kinds.elementAt(row + 1) != ItemListPanel
														.getGroupMember()
												|| y >= viewHeight) {
											drawDottedLine(offscreenGraphics,
													iconX, midY, iconX, groupLineY);
										}
									}
								}
								cursorX += rectangle.width;
								// This pass walks the whole vector again but draws only badges
								// whose width is absent or non-negative. With the badge property 0
								// or unset, the image is scaled to width x 18; otherwise it keeps
								// its own size. Either way the cursor advances by width + 1.
								int imageIndex = 0;
								while (imageIndex < vector.size()) {
									int imageWidth = 18;
									ImageProperties badge = (ImageProperties) vector
											.elementAt(imageIndex);
									++imageIndex;
									if (imageIndex < vector.size()
											&& vector.elementAt(imageIndex) instanceof Integer) {
										imageWidth = (Integer) vector
												.elementAt(imageIndex);
										++imageIndex;
									}
									if (imageWidth >= 0) {
										Image image = badge.getImage();
										boolean fixed = badge
												.getIntOr(
														StringDecoder.decodeString(20252), 0) == 0;
										if (fixed) {
											offscreenGraphics
													.drawImage(
															image,
															cursorX,
															y
																	+ (rowHeight - 18)
																	/ 2,
															imageWidth, 18, this);
										} else {
											int imgW = badge.getImageWidth(null);
											int imgH = badge.getImageHeight(null);
											offscreenGraphics
													.drawImage(
															image,
															cursorX,
															y
																	+ (rowHeight - imgH)
																	/ 2, imgW,
															imgH, this);
										}
										drawnImages.put(image, image);
										cursorX += imageWidth + 1;
									}
								}
							} else {
								// A separator row is a horizontal line across the middle of the
								// row.
								offscreenGraphics.drawLine(0, midY, width,
										midY);
							}
							// Measured in content coordinates. The widest painted row replaces the
							// contentWidth set by layoutItems, so horizontal scrolling follows
							// only the rows painted.
							int rowEnd = cursorX + horizontalOffset;
							if (rowEnd > maxRight) {
								maxRight = rowEnd;
							}
						}
						y += rowHeight;
					}
					++row;
				}
				contentWidth = maxRight;
			}
			drawOverlays(offscreenGraphics, width, height, scrollOffset);
			if (emptyText != null && items.size() == 0) {
				AppContext.drawText(offscreenGraphics, viewWidth / 2,
						viewHeight / 2, 1, 1, emptyText, 0, 14, -1);
			}
			// Without the scrollbar, the image is clipped 2 px short on the right so the right
			// edge of the frame stays visible.
			if (!ItemListPanel.isTargeted(owner)) {
				if (!ItemListPanel.isScrollbarShown(owner)) {
					graphics.setClip(0, 0, width - 2, height);
				}
				graphics.drawImage(offscreenImage, 2, 2, this);
				graphics.setClip(0, 0, width, height);
				// Without a top border, the top 2 px are filled with the background instead of a
				// line.
				if (!owner.topBorder) {
					graphics.setColor((owner.fillColor == null) ? owner.backColor
							: owner.fillColor);
					graphics.fillRect(0, 0, width, 2);
				}
				graphics.setColor(Color.gray);
				if (owner.topBorder) {
					graphics.drawLine(0, 0, width - 1, 0);
				}
				graphics.drawLine(0, 0, 0, height - 1);
				graphics.setColor(Color.black);
				graphics.drawLine(1, 1, owner.topBorder ? width : 1,
						owner.topBorder ? 1 : 0);
				graphics.drawLine(1, 1, 1, height - 1);
				graphics.setColor(Color.lightGray);
				graphics.drawLine(1, height - 2, width - 1, height - 2);
				graphics.setColor(frameColor);
				graphics.drawLine(0, height - 1, width - 1, height - 1);
				if (!ItemListPanel.isScrollbarShown(owner)) {
					graphics.setColor(Color.lightGray);
					graphics.drawLine(width - 2, height - 3, width - 2, 2);
					graphics.setColor(frameColor);
					graphics.drawLine(width - 1, height - 1, width - 1, 1);
				}
			}
			// Swaps the tables so pendingImages holds this paint's images and the other table is
			// ready to be cleared next time.
			final Hashtable swap = pendingImages;
			pendingImages = drawnImages;
			drawnImages = swap;
			// Uses this paint's sizes; a change of visibility calls AppContext.relayout.
			owner.setScrollbarShown(viewHeight < contentHeight);
			painting = false;
			// Only paints that drew an effect feed the smoothed time reported to the host.
			if (drawn) {
				paintTime = paintTime * 0.9f
						+ (System.currentTimeMillis() - currentTimeMillis)
						* 0.1f;
				owner.host.setOpacity(this, paintTime);
			}
			if (needsRepaint) {
				repaint();
			}
		}

		/**
		 * Fills the row with pale blue and leaves black selected for the text.
		 */
		private final void drawHighlight(Graphics graphics, int y) {
			offscreenGraphics.setColor(new Color(233, 233, 255));
			offscreenGraphics.fillRect(0, y, viewWidth, rowHeight);
			offscreenGraphics.setColor(Color.black);
		}

		/**
		 * Fills the row with the colour stored for its name through onEvent.
		 */
		private final void drawColoredRow(Graphics graphics, int y, int index) {
			Color color = (Color) itemColors.get(items.elementAt(index));
			offscreenGraphics.setColor(color);
			offscreenGraphics.fillRect(0, y, viewWidth, rowHeight);
			offscreenGraphics.setColor(Color.black);
		}

		/**
		 * Renders each overlay sprite, passing Integer.MIN_VALUE for x and y. A sprite whose
		 * renderFrame returns true is removed. If any sprite is still moving, the host is told
		 * through setOpacity with -1.
		 */
		private final void drawOverlays(Graphics graphics, int width, int height,
				int scroll) {
			boolean dirty = false;
			Enumeration keys = ItemListPanel.getOverlays(owner).keys();
			while (true) {
				if (!keys.hasMoreElements()) {
					break;
				}
				Object key = keys.nextElement();
				AnimatedSprite sprite = (AnimatedSprite) ItemListPanel
						.getOverlays(owner).get(key);
				if (sprite.renderFrame(graphics, Integer.MIN_VALUE,
						Integer.MIN_VALUE, width, height, owner.canvas, drawnImages)) {
					ItemListPanel.getOverlays(owner).remove(key);
				}
				if (sprite.getMoving()) {
					dirty = true;
				}
			}
			if (dirty) {
				owner.host.setOpacity(this, -1.0f);
			}
		}

		private final void updateFromMouse(MouseEvent event) {
			ItemListPanel.setLastX(owner, event.getX());
			ItemListPanel.setLastY(owner, event.getY());
			updateHoverState();
		}

		/**
		 * Recomputes hoverRow from the last pointer y; with rowHeight 19, scrollOffset 40 and y 10
		 * it is (10 + 40) / 19 = 2. When a menu is set and the row changed, the previous tooltip
		 * is hidden, using the stored text or one rebuilt for the old row, and a new tooltip is
		 * shown if the row maps to an item.
		 */
		private final void updateHoverState() {
			int previousHover = ItemListPanel.getHoverRow(owner);
			if (rowHeight <= 0) {
				ItemListPanel.setHoverRow(owner, -1);
			} else if (hovering) {
				// This is a visible row, not an item index; rowToIndex maps it to its item.
				ItemListPanel.setHoverRow(owner, (ItemListPanel.getLastY(owner) + scrollOffset) / rowHeight);
			} else {
				ItemListPanel.setHoverRow(owner, -1);
			}
			if (ItemListPanel.getMenu(owner) != null
					&& ItemListPanel.getHoverRow(owner) != previousHover) {
				if (tooltipText != null) {
					owner.host.tooltips.hide(tooltipText);
				} else if (isValidIndex(rowToIndex(previousHover))) {
					owner.host.tooltips.hide(getTooltipText(rowToIndex(previousHover)));
				}
				if (isValidIndex(hoverItem())) {
					showTooltip(hoverItem());
				}
			}
		}

		public void showTooltip(int index) {
			tooltipText = getTooltipText(index);
			owner.host.tooltips.show("" + items.elementAt(index), tooltipText, this, ItemListPanel.getMenu(owner), getItemBounds(index),
					StringDecoder.decodeString(2629));
		}

		/**
		 * Gives a row's rectangle in the coordinates of the menu, or of the first ancestor using
		 * BoundsConstraintLayout, by adding the bounds of the canvas and of every ancestor below
		 * it. y is index * rowHeight - scrollOffset, and the width is the canvas width.
		 */
		public Rectangle getItemBounds(int index) {
			Rectangle rectangle = new Rectangle();
			int rowY = index * rowHeight - scrollOffset;
			int rowX = 3 - horizontalOffset;
			Rectangle bounds = getBounds();
			rectangle.x = rowX + bounds.x;
			rectangle.y = rowY + bounds.y;
			for (Container parent = getParent(); parent != null
					&& parent != ItemListPanel.getMenu(owner)
					&& !(parent.getLayout() instanceof BoundsConstraintLayout); parent = parent
					.getParent()) {
				Rectangle parentBounds = parent.getBounds();
				rectangle.x += parentBounds.x;
				rectangle.y += parentBounds.y;
			}
			rectangle.width = bounds.width;
			rectangle.height = rowHeight;
			return rectangle;
		}

		/**
		 * Compares an item index with the item under the hovered row.
		 */
		private final boolean isHoverRow(int row) {
			if (!hovering) {
				return false;
			}
			if (hoverItem() == row) {
				return true;
			}
			return false;
		}

		// The item under the hovered row.
		private final int hoverItem() {
			return rowToIndex(ItemListPanel.getHoverRow(owner));
		}

		/**
		 * When a proportional thumb would fall under 17 px, the range is enlarged so the thumb
		 * keeps 17 px, while total - page stays equal to contentHeight - viewHeight. For
		 * viewHeight 100 and contentHeight 1000: 66 * 100 / 1000 = 6.6 < 17, minRatio = 17 / 66,
		 * overflow 900, total = (int) (900 / 0.7424) = 1212 and page 312.
		 */
		private final void updateScrollbar() {
			int total = contentHeight;
			int page = viewHeight;
			final int minThumb = 17;
			if (viewHeight > 68
					&& contentHeight > viewHeight
					&& (viewHeight - 34) * viewHeight / (float) contentHeight < minThumb) {
				float minRatio = minThumb / (float) (viewHeight - 34);
				int overflow = contentHeight - viewHeight;
				total = (int) (overflow / (1.0f - minRatio));
				page = total - overflow;
			}
			owner.scrollbar.setValues(scrollOffset, page, 0, total);
		}

		/**
		 * Paints without clearing the background first.
		 */
		public void update(Graphics graphics) {
			paint(graphics);
		}

		/**
		 * Scrolling may run up to 3 px past the end of the content: contentHeight 190 and
		 * viewHeight 100 allow at most 93. The lower bound is applied last, so short content gives
		 * 0.
		 */
		private final void clampScroll() {
			if (scrollOffset + viewHeight - 3 > contentHeight) {
				scrollOffset = contentHeight - viewHeight + 3;
			}
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
		}

		/**
		 * Row height is the tallest label height, raised to 18 when any item has badges, plus 4.
		 * Content width is the widest row, each row counting its label width + 2, another 2 if it
		 * has badges, then the Integer value + 1 for each badge with a width and 19 for each
		 * without. A 50 px label with [img, 20, img] gives 52 + 2 + 21 + 19 = 94. Content height
		 * is rowHeight times the visible row count.
		 */
		private final void layoutItems() {
			int maxHeight = 0;
			int maxWidth = 0;
			int anyBadge = 0;
			int index = 0;
			while (index < bounds.size()) {
				Rectangle rectangle = (Rectangle) bounds.elementAt(index);
				int rowWidth = rectangle.width + 2;
				Vector vector = (Vector) badges.elementAt(index);
				if (vector.size() > 0) {
					rowWidth += 2;
				}
				int badgeIndex = 0;
				while (badgeIndex < vector.size()) {
					anyBadge = 1;
					Object next;
					if (badgeIndex + 1 < vector.size()) {
						next = vector.elementAt(badgeIndex + 1);
					} else {
						next = this;
					}
					if (next instanceof Integer) {
						++badgeIndex;
						rowWidth += ((Integer) next).intValue() + 1;
					} else {
						rowWidth += 19;
					}
					++badgeIndex;
				}
				if (maxHeight < rectangle.height) {
					maxHeight = rectangle.height;
				}
				if (maxWidth < rowWidth) {
					maxWidth = rowWidth;
				}
				++index;
			}
			if (anyBadge != 0 && 18 > maxHeight) {
				maxHeight = 18;
			}
			maxHeight += 4;
			rowHeight = maxHeight;
			contentHeight = maxHeight * getVisibleCount();
			contentWidth = maxWidth;
			clampScroll();
			updateHoverState();
			repaint();
		}

		/**
		 * Only selectable lists hide collapsed group members.
		 */
		private final int getVisibleCount() {
			return ItemListPanel.isSelectable(owner) ? rowToIndex(-2)
					: items.size();
		}

		// Maps a visible row to its item index, skipping members of collapsed
		// groups; -2 yields the number of visible rows.
		private final int rowToIndex(int row) {
			// For kinds [collapsed, member, member, plain], row 0 maps to index 0 and row 1 to
			// index 3, while -2 gives 2. A row past the end, or -1, gives 1000000, which callers
			// treat as out of range.
			int first = 1;
			int count = 0;
			for (int index = 0; index < kinds.size(); ++index) {
				Object kind = kinds.elementAt(index);
				if (first != 0 || kind != ItemListPanel.getGroupMember()) {
					++count;
					first = ((kind != ItemListPanel.getCollapsedGroup()) ? 1 : 0);
				}
				if (count == row + 1) {
					return index;
				}
			}
			if (row == -2) {
				return count;
			}
			return 1000000;
		}

		/**
		 * Removes leading badge pairs from the front of each matching item's vector, or of every
		 * item when name is null, stopping at the first pair that is not leading. addBadge keeps
		 * leading pairs at the front.
		 */
		public synchronized void clearBadgesFor(boolean repaintAfter, String name) {
			int index = 0;
			while (index < items.size()) {
				if (name == null || name.equals(items.elementAt(index))) {
					Vector vector = (Vector) badges.elementAt(index);
					while (vector.size() >= 2) {
						Object previous = vector.elementAt(1);
						if (!(previous instanceof Integer)
								|| ((Integer) previous).intValue() >= 0) {
							break;
						}
						vector.removeElementAt(0);
						vector.removeElementAt(0);
					}
				}
				++index;
			}
			if (repaintAfter) {
				repaint();
			}
		}

		/**
		 * Packs the metrics into a Rectangle as line height minus ascent, ascent, text width and
		 * line height.
		 */
		public Rectangle measureText(String text, Font font) {
			Toolkit.getDefaultToolkit().getFontMetrics(
					ItemListPanel.getDisplayFont(owner));
			FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
			int stringWidth = metrics.stringWidth(text);
			int height = metrics.getHeight();
			int ascent = metrics.getAscent();
			return new Rectangle(height - ascent, ascent, stringWidth, height);
		}

		/**
		 * A null colour falls back to the panel's textColor and a null label to the name. Returns
		 * the index of the new last item. Every call runs layoutItems over all items.
		 */
		public synchronized int addItem(String name, String label, Color color,
				Font font, Object kind) {
			if (color == null) {
				color = ItemListPanel.getTextColor(owner);
			}
			if (label == null) {
				label = name;
			}
			Rectangle rectangle = measureText(label, font);
			int size = items.size();
			items.addElement(name);
			if (name != null) {
				String lower = name.toLowerCase();
				itemIndex.put(lower, lower);
			}
			labels.addElement(label);
			fonts.addElement(font);
			colors.addElement(color);
			selections.addElement(null);
			badges.addElement(new Vector(1, 2));
			bounds.addElement(rectangle);
			kinds.addElement(kind);
			final int[] stamp = new int[1];
			// Far below any sequence number markRecent hands out, so a new item is never tinted as
			// recent.
			stamp[0] = -10000;
			stamps.put(name, stamp);
			layoutItems();
			return size;
		}

		public void removeItemAt(int index) {
			removeItem(index, true);
		}

		/**
		 * Deselects first so selectedCount stays right. The stamp is removed before the vectors
		 * shrink, because getItemText looks the name up by index.
		 */
		public synchronized void removeItem(int index, boolean relayout) {
			if (isItemSelected(index)) {
				deselectItem(index);
			}
			stamps.remove(owner.getItemText(index));
			if (items.elementAt(index) != null) {
				itemIndex.remove(items.elementAt(index).toString().toLowerCase());
			}
			items.removeElementAt(index);
			labels.removeElementAt(index);
			fonts.removeElementAt(index);
			colors.removeElementAt(index);
			selections.removeElementAt(index);
			badges.removeElementAt(index);
			bounds.removeElementAt(index);
			kinds.removeElementAt(index);
			if (relayout) {
				layoutItems();
			}
		}

		/**
		 * Logs a runtime exception from painting and rethrows it.
		 */
		public synchronized void paint(Graphics graphics) {
			try {
				paintContents(graphics);
			} catch (RuntimeException ex) {
				if (owner.host != null) {
					owner.host.logError(StringDecoder.decodeString(20205), ex, null);
				}
				throw ex;
			}
		}

		public synchronized void addBadge(int index, ImageProperties badge,
				Integer width) {
			// A negative width is inserted right after the last existing leading pair, so leading
			// badges stay ahead of trailing ones. Other badges go at the end and are skipped if
			// already present. The badge is inserted at the same position after the Integer,
			// giving the order badge, Integer.
			if (badge != null) {
				Vector vector = (Vector) badges.elementAt(index);
				boolean negative = width != null && width.intValue() < 0;
				if (negative || !vector.contains(badge)) {
					int size = vector.size();
					// For [a, -5], adding b with -7 stops at size 2, since the entry at index 1 is
					// a negative Integer, and produces [a, -5, b, -7].
					if (negative) {
						while (size - 1 >= 0) {
							Object previous = vector.elementAt(size - 1);
							if (previous instanceof Integer
									&& ((Integer) previous).intValue() < 0) {
								break;
							}
							--size;
						}
					}
					if (width != null) {
						vector.insertElementAt(width, size);
					}
					vector.insertElementAt(badge, size);
				}
				repaint();
			}
		}

		/**
		 * Removes the badge, compared by identity, together with an Integer width that follows it
		 * directly.
		 */
		public void removeBadge(int index, ImageProperties badge) {
			synchronized (this) {
				Vector vector = (Vector) badges.elementAt(index);
				for (int pos = 0; pos < vector.size(); ++pos) {
					if (vector.elementAt(pos) == badge) {
						vector.removeElementAt(pos);
						if (pos < vector.size()
								&& vector.elementAt(pos) instanceof Integer) {
							vector.removeElementAt(pos);
						}
					}
				}
			}
			repaint();
		}

		/**
		 * Does nothing when selectionLimit is 0 or less, for separators, or for items already
		 * selected. In toggle mode, or with a limit of 1 and something already selected, all
		 * selections are cleared first and toggle mode ends. Exceptions, such as those from an
		 * index outside the list, are swallowed.
		 */
		public void selectItem(int index) {
			if (ItemListPanel.getSelectionLimit(owner) > 0) {
				try {
					if (!isSeparatorLabel(index) && !isItemSelected(index)) {
						if (ItemListPanel.isToggleMode(owner)
								|| ItemListPanel.getSelectionLimit(owner) == 1
								&& ItemListPanel.getSelectedCount(owner) > 0) {
							for (int i = 0; i < items.size(); ++i) {
								if (isItemSelected(i)) {
									deselectItem(i);
								}
							}
							ItemListPanel.setToggleMode(owner, false);
						}
						selections.setElementAt(this, index);
						ItemListPanel.setSelectedCount(owner, ItemListPanel.getSelectedCount(owner) + 1);
						repaint();
					}
				} catch (Exception ex) {
				}
			}
		}

		/**
		 * In toggle mode with a listener, a decoded command is sent before the selection is
		 * cleared.
		 */
		public void deselectItem(int index) {
			try {
				if (isItemSelected(index)) {
					if (ItemListPanel.isToggleMode(owner)
							&& owner.listener != null) {
						owner.listener.actionPerformed(new ActionEvent(
								owner.source, 0,
								StringDecoder.decodeString(11475), 0));
					}
					selections.setElementAt(null, index);
					ItemListPanel.setSelectedCount(owner, ItemListPanel.getSelectedCount(owner) - 1);
					repaint();
				}
			} catch (Exception ex) {
			}
		}

		public boolean isItemSelected(int index) {
			if (selections.elementAt(index) != null) {
				return true;
			}
			return false;
		}

		/**
		 * Removes items from the end without relayout and lays out once at the end.
		 */
		public synchronized void clearAllItems() {
			int index = items.size() - 1;
			while (index >= 0) {
				removeItem(index, false);
				--index;
			}
			layoutItems();
		}

		/**
		 * With true, toggle mode is switched off while the old selections are cleared, so no
		 * deselect events fire. The index is then selected and toggle mode turned on, which fills
		 * the row with alertColor. With false, the call acts only in toggle mode on a selected
		 * index, and leaves toggle mode before deselecting, so no event fires either.
		 */
		public void setItemSelected(int index, boolean selected) {
			if (selected) {
				ItemListPanel.setToggleMode(owner, false);
				for (int i = 0; i < items.size(); ++i) {
					if (isItemSelected(i)) {
						deselectItem(i);
					}
				}
				selectItem(index);
				ItemListPanel.setToggleMode(owner, true);
				repaint();
			} else if (ItemListPanel.isToggleMode(owner) && isItemSelected(index)) {
				ItemListPanel.setToggleMode(owner, false);
				deselectItem(index);
			}
		}

		/**
		 * The array is sized from selectedCount, and the names come in reverse list order.
		 */
		public synchronized String[] getSelectedItems() {
			String[] names = new String[ItemListPanel.getSelectedCount(owner)];
			int count = 0;
			for (int index = items.size() - 1; index >= 0; --index) {
				if (isItemSelected(index)) {
					names[count++] = (String) items.elementAt(index);
				}
			}
			return names;
		}

		/**
		 * Keys are the names of expanded group headers; the table itself serves as a placeholder
		 * value.
		 */
		public synchronized Hashtable getMarkedItems() {
			Hashtable hashtable = new Hashtable();
			for (int index = items.size() - 1; index >= 0; --index) {
				if (kinds.elementAt(index) == ItemListPanel.getExpandedGroup()) {
					hashtable.put(items.elementAt(index), hashtable);
				}
			}
			return hashtable;
		}

		public void mouseClicked(MouseEvent event) {
			updateFromMouse(event);
		}

		public void requestFocus() {
			if (owner.focusTarget == null) {
				super.requestFocus();
			} else {
				owner.focusTarget.requestFocus();
			}
		}

		/**
		 * A click within 13 px of the left edge of a group header toggles the group and returns
		 * without selecting anything. When expanding adds rows, the view scrolls so they fit, by
		 * no more than the clicked row's distance from the top. For rowHeight 20, viewHeight 200,
		 * offset 0 and a click at y 150 that reveals 3 rows: alignOffset = 150 - 10 = 140, extra =
		 * 4 * 20 - 60 = 20.
		 */
		public void mousePressed(MouseEvent event) {
			if (ItemListPanel.isKeyboardEnabled(owner)) {
				requestFocus();
			}
			int mouseX = event.getX();
			int mouseY = event.getY();
			updateFromMouse(event);
			int index;
			if (rowHeight > 0) {
				index = rowToIndex((mouseY + scrollOffset) / rowHeight);
			} else {
				index = items.size() + 10;
			}
			if (index < items.size() && !isSeparatorLabel(index)) {
				if (ItemListPanel.isSelectable(owner)) {
					Object kind = kinds.elementAt(index);
					if (kind == ItemListPanel.getCollapsedGroup()
							|| kind == ItemListPanel.getExpandedGroup()) {
						int visible = getVisibleCount();
						if (mouseX + horizontalOffset < 13) {
							kinds.setElementAt(
									(kind == ItemListPanel.getCollapsedGroup()) ? ItemListPanel.getExpandedGroup()
											: ItemListPanel.getCollapsedGroup(),
									index);
							int visibleAfter = getVisibleCount();
							layoutItems();
							if (visibleAfter > visible) {
								int alignOffset = mouseY - (mouseY + scrollOffset)
										% rowHeight;
								int extra = (visibleAfter - visible + 1) * rowHeight
										- (viewHeight - alignOffset);
								if (extra > 0) {
									if (extra > alignOffset) {
										extra = alignOffset;
									}
									setScrollOffset(scrollOffset + extra);
									owner.canvas.repaint();
								}
							}
							return;
						}
					}
				}
				ItemListPanel.setPressed(owner, true);
				int modifiers = event.getModifiers();
				// The right button sends 'r' or 'R' and the middle button 'm' or 'M', for single
				// and double clicks. A plain single click toggles the item's selection and sends
				// 'l'; a double click sends 'L'. The event id carries the modifiers.
				int command = '-';
				if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {
					command = ((event.getClickCount() < 2) ? 'r' : 'R');
				} else if ((modifiers & InputEvent.BUTTON2_MASK) != 0) {
					command = ((event.getClickCount() < 2) ? 'm' : 'M');
				} else if (event.getClickCount() == 1) {
					if (isItemSelected(index)) {
						deselectItem(index);
					} else {
						selectItem(index);
					}
					command = 'l';
				} else {
					// With a limit above 1, the double click toggles the item again; otherwise it
					// forces an exclusive selection in toggle mode.
					if (ItemListPanel.getSelectionLimit(owner) > 1) {
						if (isItemSelected(index)) {
							deselectItem(index);
						} else {
							selectItem(index);
						}
					} else {
						setItemSelected(index, true);
					}
					command = 'L';
				}
				repaint();
				fireActionEvent(modifiers, (char) command,
						(String) items.elementAt(index));
			}
		}

		private final void fireActionEvent(int id, char command, String text) {
			if (owner.listener != null) {
				owner.listener.actionPerformed(new ActionEvent(owner.source,
						id, command + text, id));
			}
		}

		public void mouseReleased(MouseEvent event) {
			ItemListPanel.setPressed(owner, false);
			repaint();
		}

		public void mouseDragged(MouseEvent event) {
			updateFromMouse(event);
			repaint();
		}

		public void mouseMoved(MouseEvent event) {
			int mouseX = event.getX();
			hovering = true;
			int previousHover = ItemListPanel.getHoverRow(owner);
			updateFromMouse(event);
			if (ItemListPanel.isLinkMode(owner)
					&& isValidIndex(hoverItem())) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			// With viewWidth 300, the left edge zone is x below 200 and the right zone x from 225,
			// so the two never overlap; between them neither is set.
			edgeLeft = (mouseX < 2 * viewWidth / 3 && horizontalOffset > 0);
			edgeRight = (mouseX >= 3 * viewWidth / 4 && horizontalOffset < contentWidth
					- viewWidth);
			if (edgeLeft || edgeRight
					|| previousHover != ItemListPanel.getHoverRow(owner)) {
				repaint();
			}
		}

		public void mouseExited(MouseEvent event) {
			if (ItemListPanel.getMenu(owner) != null
					&& isValidIndex(hoverItem())) {
				owner.host.tooltips.hide(getTooltipText(hoverItem()));
			}
			hovering = false;
			ItemListPanel.setHoverRow(owner, -1);
			repaint();
		}

		/**
		 * Adds the canvas identity hash so tooltip texts from different canvases do not collide.
		 */
		public String getTooltipText(int index) {
			if (!isValidIndex(index)) {
				return StringDecoder.decodeString(20193);
			}
			return StringDecoder.decodeString(20201) + labels.elementAt(index)
					+ StringDecoder.decodeString(1174)
					+ System.identityHashCode(this);
		}

		private final boolean isValidIndex(int index) {
			return index >= 0 && index < labels.size();
		}

		public String findItemText(String text) {
			int[] found = findRowOf(text, 0);
			if (found == null) {
				return null;
			}
			return owner.getItemText(found[0]);
		}

		/**
		 * Returns the item index and visible row of the first visible item at or after start whose
		 * name starts with text, ignoring case, or null if there is none. Hidden group members are
		 * never matched.
		 */
		private final int[] findRowOf(String text, int start) {
			int first = 1;
			int row = 0;
			for (int index = 0; index < kinds.size(); ++index) {
				Object kind = kinds.elementAt(index);
				if (first != 0 || kind != ItemListPanel.getGroupMember()) {
					if (index >= start
							&& ((String) items.elementAt(index)).toLowerCase()
									.startsWith(text.toLowerCase())) {
						return new int[] { index, row };
					}
					++row;
					first = ((kind != ItemListPanel.getCollapsedGroup()) ? 1 : 0);
				}
			}
			return null;
		}

		public void scrollToItem(String item) {
			int[] found = findRowOf(item, 0);
			if (found != null) {
				setScrollOffset(found[1] * rowHeight);
				repaint();
			}
		}

		/**
		 * Type-ahead handles a-z, 0-9 and space. Pressing "b" twice within 750 ms first sets the
		 * buffer to "b", then moves to state 1 and searches from keyIndex + 1 for the next match,
		 * wrapping to the start. Pressing "b" then "e" moves to state 2 with buffer "be", searched
		 * from keyIndex itself. A match is selected, placed at the top of the view and reported
		 * with command 'c'.
		 */
		public void keyPressed(KeyEvent event) {
			int scroll = getScrollOffset();
			int visibleAmount = owner.scrollbar.getVisibleAmount();
			int maximum = owner.scrollbar.getMaximum();
			final char keyChar = event.getKeyChar();
			if (keyChar != KeyEvent.CHAR_UNDEFINED
					&& ((keyChar >= 'a' && keyChar <= 'z')
							|| (keyChar >= '0' && keyChar <= '9') || keyChar == ' ')) {
				if (typeTime + 750L < System.currentTimeMillis()
						|| (typeState == 1 && keyChar != typeBuffer.charAt(0))) {
					typeBuffer = String.valueOf(keyChar);
					typeState = 0;
				} else {
					if (typeState == 0) {
						typeState = ((keyChar == typeBuffer.charAt(0)) ? 1 : 2);
					}
					if (typeState == 2) {
						typeBuffer = typeBuffer + keyChar;
					}
				}
				typeTime = System.currentTimeMillis();
				int[] found = findRowOf(
						typeBuffer,
						keyIndex
								+ ((typeState == 2) ? 0 : 1));
				if (found == null) {
					found = findRowOf(typeBuffer, 0);
				}
				if (found != null) {
					scroll = found[1] * rowHeight;
					keyIndex = found[0];
					selectItem(found[0]);
					fireActionEvent(0, 'c', (String) items
							.elementAt(found[0]));
				}
			}
			// Page moves use the scrollbar's visible amount.
			switch (event.getKeyCode()) {
			case KeyEvent.VK_UP:
				scroll -= rowHeight;
				break;
			case KeyEvent.VK_DOWN:
				scroll += rowHeight;
				break;
			case KeyEvent.VK_PAGE_UP:
				scroll -= visibleAmount;
				break;
			case KeyEvent.VK_PAGE_DOWN:
				scroll += visibleAmount;
				break;
			}
			if (scroll < 0) {
				scroll = 0;
			}
			// The result is clamped to the scrollbar's range here and again by setScrollOffset.
			if (scroll > maximum - visibleAmount) {
				scroll = maximum - visibleAmount;
			}
			setScrollOffset(scroll);
			updateHoverState();
			repaint();
		}

		/**
		 * Any resize returns the view to the top.
		 */
		public void componentResized(ComponentEvent event) {
			setScrollOffset(0);
			repaint();
		}

		/**
		 * Because updateScrollbar keeps total - page equal to the overflow, the scrollbar value is
		 * the pixel offset itself.
		 */
		public void adjustmentValueChanged(AdjustmentEvent event) {
			setScrollOffset(owner.scrollbar.getValue());
			repaint();
		}

		public void componentHidden(ComponentEvent event) {

		}

		public void componentMoved(ComponentEvent event) {

		}

		public void componentShown(ComponentEvent event) {

		}

		public void keyTyped(KeyEvent event) {

		}

		public void mouseEntered(MouseEvent event) {

		}

		public void keyReleased(KeyEvent event) {

		}

		public void processEvent(AWTEvent event) {
			super.processEvent(event);
		}

		/**
		 * Uses the first matching item's list index; Integer.MIN_VALUE means no item has that
		 * name.
		 */
		public int getItemOffset(String item) {
			int size = items.size();
			for (int index = 0; index < size; ++index) {
				if (item.equals(items.elementAt(index))) {
					return index * rowHeight - scrollOffset;
				}
			}
			return Integer.MIN_VALUE;
		}

		/**
		 * HIGHLIGHT replaces the highlighted name; COLOR stores a colour for the name, and a null
		 * value is ignored.
		 */
		public void onEvent(String key, Object kind, Object value) {
			if (kind == MessageSink.HIGHLIGHT) {
				highlightedName = key;
			} else if (kind == MessageSink.COLOR && value != null) {
				itemColors.put(key, value);
			}
			owner.canvas.repaint();
		}

		public void onNotify(String name, Object kind) {
			if (kind == MessageSink.HIGHLIGHT) {
				if (name.equals(highlightedName)) {
					highlightedName = null;
				}
			} else if (kind == MessageSink.COLOR) {
				itemColors.remove(name);
			}
			owner.canvas.repaint();
		}

		// drop the highlight and colour kept for a name before its row goes
		public void removeEntry(String name) {
			if (name.equals(highlightedName)) {
				highlightedName = null;
			}
			itemColors.remove(name);
		}

		/**
		 * Adds the images of the last paint and of the paint in progress as keys of the given
		 * table.
		 */
		public void apply(Hashtable hashtable) {
			Enumeration pendingKeys = pendingImages.keys();
			while (pendingKeys.hasMoreElements()) {
				hashtable.put(pendingKeys.nextElement(), "");
			}
			Enumeration drawnKeys = drawnImages.keys();
			while (drawnKeys.hasMoreElements()) {
				hashtable.put(drawnKeys.nextElement(), "");
			}
		}

		// Each character is decremented by one and XORed with its position.
		public static String decodeText(String text) {
			char[] chars = text.toCharArray();
			char[] out = chars;
			int length = out.length;
			int index = 0;
			while (true) {
				if (index == length) {
					break;
				}
				int index2 = index;
				int value = out[index2] - 1 ^ index;
				++index;
				out[index2] = (char) value;
			}
			// Works in place on the array from toCharArray and returns the interned result.
			return String.valueOf(out).intern();
		}
	}
}
