import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A scrolling view of coloured text lines, used for output, editors and
 * previews, with the static font, colour, gradient and string helpers.
 */
public class DocumentPanel extends Panel {

	// space between the text and the edges
	private static final int INSET = 2;

	// fonts by style and size, font metrics by font
	private static Hashtable fonts = new Hashtable();
	private static Hashtable fontInfos = new Hashtable();

	/**
	 * Times stored by CommandWindow.storeTimestamp, as Long.
	 */
	public static Vector timestamps = new Vector();

	public final TextCanvas canvas;
	public final Scrollbar scrollBar = new Scrollbar(Scrollbar.VERTICAL);
	public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	public Color textColor = Color.black;
	// a tag whose text starts with one of these prefixes colours the text after it
	public String prefixA, prefixB, prefixC;
	public int currentSize = 12;
	public Font defaultFont;
	// true to wrap the lines into rows again before the next paint
	public boolean dirty;
	// true to show the hand cursor over the text
	public boolean clickable;

	private AppContext host;
	private final int maxLines, maxChars;
	private final Object lock;
	private ActionListener listener;
	private Dimension prefSize;
	private boolean caseInsensitive;
	private String wrapBefore, wrapAfter;
	private String caption = "";
	private boolean repaintDisabled;
	private int lineSpacing;
	private ImageProperties image;
	private Drawable pageListener;

	// appended lines and the rows they wrap into
	private Vector lines = new Vector();
	private Vector rows;
	private int layoutWidth;
	private Font layoutFont;
	private int rowHeight = 1, pageRows = 1;
	// first row shown; follow = show the last row at the next paint
	private int top;
	private boolean follow;

	/**
	 * @param maxLines
	 *            number of lines kept, the oldest are dropped (0 = no limit)
	 * @param maxChars
	 *            length a line is cut to (0 = no limit)
	 * @param lock
	 *            object the text is changed and drawn under, or null
	 */
	public DocumentPanel(AppContext host, int maxLines, int maxChars,
			boolean flagA, boolean flagB, boolean flagC, String lock) {
		this.host = host;
		this.maxLines = maxLines;
		this.maxChars = maxChars;
		this.lock = lock != null ? lock : this;
		canvas = new TextCanvas();
		setLayout(new BorderLayout());
		setBackground(Color.white);
		add(canvas, BorderLayout.CENTER);
		add(scrollBar, BorderLayout.EAST);
		scrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				canvas.setCaretPosition(e.getValue());
			}
		});
	}

	public DocumentPanel(AppContext host, int maxLines, int maxChars,
			boolean flagA, boolean flagB, boolean flagC, String lock,
			LayoutHost listener, LayoutHost owner) {
		this(host, maxLines, maxChars, flagA, flagB, flagC, lock);
		assignListener(listener);
	}

	/**
	 * The host gets an ActionEvent with this panel as source when a word is
	 * clicked, if it is an ActionListener.
	 */
	public void assignListener(LayoutHost host) {
		listener = host instanceof ActionListener ? (ActionListener) host : null;
	}

	// The owning frame, console, display flags and shown state are taken, but
	// nothing in this view depends on them.
	public void setFrame(Frame frame) {
	}

	public void setFrame(Frame frame, TextConsole console) {
	}

	public AppContext getHost() {
		return host;
	}

	public void setPrefSize(int width, int height) {
		prefSize = new Dimension(width, height);
	}

	public Dimension getPrefSize() {
		return getPreferredSize();
	}

	public Dimension getPreferredSize() {
		return prefSize != null ? new Dimension(prefSize) : super.getPreferredSize();
	}

	public void setFlags(boolean a, boolean b, boolean c, boolean d) {
	}

	public void setOverlay(boolean a, boolean b) {
	}

	public void setShown(boolean shown) {
	}

	/**
	 * @param caseInsensitive
	 *            true to match the tag prefixes ignoring case
	 */
	public void setCaseInsensitive(boolean caseInsensitive) {
		this.caseInsensitive = caseInsensitive;
	}

	/**
	 * Text put before and after the text given to appendText; null for none.
	 */
	public void setWrapper(String before, String after) {
		wrapBefore = before;
		wrapAfter = after;
	}

	/**
	 * Append marked-up text.
	 *
	 * @param breakLines
	 *            true to start a new line at each '#'
	 * @param show
	 *            true to scroll to the new text
	 */
	public void appendText(String text, boolean breakLines, boolean show) {
		if (wrapBefore != null) {
			text = wrapBefore + text;
		}
		if (wrapAfter != null) {
			text = text + wrapAfter;
		}
		String[] parts = breakLines ? splitLines(text) : new String[] { text };
		synchronized (lock) {
			for (int i = 0; i < parts.length; i++) {
				addLine(parts[i]);
			}
			follow |= show;
		}
		changed();
	}

	/**
	 * Append one line, without wrapper or line breaks, and scroll to it.
	 */
	public void appendPlain(String text) {
		synchronized (lock) {
			addLine(text);
			follow = true;
		}
		changed();
	}

	public void clearContent() {
		synchronized (lock) {
			lines.removeAllElements();
			top = 0;
			follow = false;
			dirty = true;
		}
		changed();
	}

	/**
	 * Show a message as a line and make it the caption.
	 */
	public void showMessage(String message) {
		caption = message;
		appendPlain(message);
	}

	public String getCaption() {
		return caption;
	}

	public void requestRepaint() {
		canvas.repaint();
	}

	public void disableRepaint() {
		repaintDisabled = true;
	}

	public void enableRepaint() {
		repaintDisabled = false;
		canvas.repaint();
	}

	public void markRebuild() {
		dirty = true;
		canvas.repaint();
	}

	/**
	 * Drop the rows, so the lines are wrapped again.
	 */
	public void clearCache() {
		synchronized (lock) {
			rows = null;
		}
	}

	/**
	 * Nothing runs on a timer in this view.
	 */
	public void stop() {
	}

	/**
	 * The style becomes the caption and its image the background.
	 *
	 * @return the background colour
	 */
	public Color setColorStyle(String style, ImageProperties image, int index) {
		caption = style;
		if (image != null) {
			setImage(image, index);
		}
		return getBackground();
	}

	/**
	 * Background image, tiled behind the text; the index is not used.
	 */
	public void setImage(ImageProperties image, int index) {
		this.image = image;
		canvas.repaint();
	}

	public void setLineSpacing(int spacing) {
		lineSpacing = spacing;
		canvas.repaint();
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setTextColor(Color c) {
		textColor = c;
		canvas.repaint();
	}

	public Color getBackgroundColor() {
		return getBackground();
	}

	public void setBackgroundColor(Color c) {
		setBackground(c);
		canvas.repaint();
	}

	/**
	 * The painter is drawn behind the text, so the page shows its part of it.
	 */
	public void setPageListener(Drawable painter) {
		pageListener = painter;
	}

	private final void changed() {
		if (!repaintDisabled) {
			canvas.repaint();
		}
	}

	// cut, parse and keep one line; drop the oldest beyond the limit
	private final void addLine(String raw) {
		if (maxChars > 0 && raw.length() > maxChars) {
			raw = raw.substring(0, maxChars);
		}
		lines.addElement(parse(raw));
		while (maxLines > 0 && lines.size() > maxLines) {
			lines.removeElementAt(0);
		}
		dirty = true;
	}

	/*
	 * Split a line into coloured runs. A tag runs from the open mark to the next
	 * close or open mark, as CommandWindow.findTagRange reads it; its text sets
	 * the colour of the text after it.
	 */
	private final Line parse(String raw) {
		String open = StringDecoder.decodeString(1686), close = StringDecoder
				.decodeString(6566);
		Line line = new Line(raw);
		Color color = null;
		int pos = 0;
		while (pos < raw.length()) {
			int tag = indexOfUnescaped(raw, open, pos);
			if (tag < 0) {
				line.add(visibleText(raw.substring(pos)), color);
				break;
			}
			line.add(visibleText(raw.substring(pos, tag)), color);
			int start = tag + open.length(), end = indexOfUnescaped(raw, close,
					start), next = indexOfUnescaped(raw, open, start);
			if (next >= 0 && (end < 0 || next < end)) {
				color = tagColor(raw.substring(start, next));
				pos = next + open.length();
			} else if (end >= 0) {
				color = tagColor(raw.substring(start, end));
				pos = end + close.length();
			} else {
				pos = raw.length();
			}
		}
		return line;
	}

	// colour of the prefix the tag starts with; null (text colour) for others
	private final Color tagColor(String tag) {
		String[] prefixes = { prefixA, prefixB, prefixC };
		for (int i = 0; i < prefixes.length; i++) {
			if (prefixes[i] != null
					&& tag.regionMatches(caseInsensitive, 0, prefixes[i], 0,
							prefixes[i].length())) {
				return parseColorCode(prefixes[i]);
			}
		}
		return null;
	}

	// text as shown: '#' is a space, '_' is dropped, escapes are removed
	private static String visibleText(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				sb.append(s.charAt(++i));
			} else if (c == '#') {
				sb.append(' ');
			} else if (c != '_') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static int indexOfUnescaped(String s, String seq, int from) {
		int i = s.indexOf(seq, from);
		while (i >= 0 && isEscaped(s, i)) {
			i = s.indexOf(seq, i + 1);
		}
		return i;
	}

	// wrap all lines into rows of the given width
	private final void wrapRows(int width, Font font, FontMetrics fm) {
		rows = new Vector();
		int avail = width - 2 * INSET;
		for (int i = 0; i < lines.size(); i++) {
			Line line = (Line) lines.elementAt(i);
			Line row = new Line(null);
			int x = 0;
			for (int j = 0; j < line.texts.size(); j++) {
				String t = (String) line.texts.elementAt(j);
				Color c = (Color) line.colors.elementAt(j);
				for (int start = 0; start < t.length();) {
					// a word with the space after it
					int end = t.indexOf(' ', start);
					end = end < 0 ? t.length() : end + 1;
					String word = t.substring(start, end);
					int w = fm.stringWidth(word);
					if (x > 0 && x + w > avail) {
						rows.addElement(row);
						row = new Line(null);
						x = 0;
					}
					row.add(word, c);
					x += w;
					start = end;
				}
			}
			rows.addElement(row);
		}
		layoutWidth = width;
		layoutFont = font;
		dirty = false;
	}

	// the font of the text: defaultFont, or a plain font of currentSize
	private final Font textFont() {
		if (defaultFont == null || defaultFont.getSize() != currentSize) {
			defaultFont = getFontWithFlags(false, false, currentSize);
		}
		return defaultFont;
	}

	/**
	 * A line of coloured runs; a null colour is drawn in textColor.
	 */
	private static final class Line {
		final String raw;
		final StringBuffer text = new StringBuffer();
		final Vector texts = new Vector(), colors = new Vector();

		Line(String raw) {
			this.raw = raw;
		}

		void add(String s, Color c) {
			int n = texts.size();
			if (n > 0 && colors.elementAt(n - 1) == c) {
				texts.setElementAt((String) texts.elementAt(n - 1) + s, n - 1);
			} else if (s.length() > 0) {
				texts.addElement(s);
				colors.addElement(c);
			}
			text.append(s);
		}
	}

	/**
	 * Draws the rows from the first row shown (the caret position); a click
	 * on a word sends it to the listener.
	 */
	public class TextCanvas extends Component implements MouseListener,
			KeyListener {

		TextCanvas() {
			addMouseListener(this);
			addKeyListener(this);
			MouseWheelKeyAdapter.install(this, this);
		}

		/**
		 * Set the client and the font.
		 */
		public void configure(AppContext client, boolean bold, boolean italic,
				int size) {
			host = client;
			currentSize = size;
			defaultFont = getFontWithFlags(bold, italic, size);
			markRebuild();
		}

		/**
		 * @return the text of all lines, joined by '#'
		 */
		public String getBufferedText() {
			synchronized (lock) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < lines.size(); i++) {
					if (i > 0) {
						sb.append('#');
					}
					sb.append(((Line) lines.elementAt(i)).raw);
				}
				return sb.toString();
			}
		}

		/**
		 * @return the first row shown
		 */
		public int getCaretPosition() {
			return top;
		}

		public void setCaretPosition(int row) {
			top = row;
			follow = false;
			repaint();
		}

		/**
		 * Remove all text.
		 */
		public void clearText() {
			clearContent();
		}

		public void paint(Graphics g) {
			synchronized (lock) {
				Dimension size = getSize();
				Font font = textFont();
				FontMetrics fm = (FontMetrics) getFontInfo(font)[0];
				if (rows == null || dirty || size.width != layoutWidth
						|| font != layoutFont) {
					wrapRows(size.width, font, fm);
				}
				rowHeight = Math.max(1, fm.getHeight() + lineSpacing);
				pageRows = Math.max(1, (size.height - 2 * INSET) / rowHeight);
				int last = Math.max(0, rows.size() - pageRows);
				if (follow || top > last) {
					top = last;
				}
				if (top < 0) {
					top = 0;
				}
				follow = false;
				scrollBar.setValues(top, pageRows, 0, Math.max(rows.size(),
						pageRows));
				scrollBar.setBlockIncrement(pageRows);
				g.setColor(getBackground());
				g.fillRect(0, 0, size.width, size.height);
				if (image != null) {
					int iw = image.getImageWidth(this), ih = image
							.getImageHeight(this);
					for (int x = 0; iw > 0 && x < size.width; x += iw) {
						for (int y = 0; ih > 0 && y < size.height; y += ih) {
							g.drawImage(image.getImage(), x, y, this);
						}
					}
				}
				if (pageListener != null) {
					Rectangle r = DocumentPanel.this.getBounds();
					r.translate(getX(), getY());
					pageListener.drawInto(g, r, this);
				}
				g.setFont(font);
				int y = INSET + fm.getAscent();
				for (int i = top; i < rows.size() && y - fm.getAscent() < size.height; i++) {
					Line row = (Line) rows.elementAt(i);
					int x = INSET;
					for (int j = 0; j < row.texts.size(); j++) {
						String s = (String) row.texts.elementAt(j);
						Color c = (Color) row.colors.elementAt(j);
						g.setColor(c != null ? c : textColor);
						g.drawString(s, x, y);
						x += fm.stringWidth(s);
					}
					y += rowHeight;
				}
			}
		}

		public void mouseClicked(MouseEvent e) {
			String word = null;
			synchronized (lock) {
				int i = top + (e.getY() - INSET) / rowHeight;
				if (rows == null || e.getY() < INSET || i >= rows.size()) {
					return;
				}
				String text = ((Line) rows.elementAt(i)).text.toString();
				FontMetrics fm = (FontMetrics) getFontInfo(layoutFont)[0];
				int x = INSET, c = 0;
				while (c < text.length()
						&& (x += fm.charWidth(text.charAt(c))) <= e.getX()) {
					c++;
				}
				if (c < text.length() && text.charAt(c) != ' ') {
					int start = text.lastIndexOf(' ', c) + 1, end = text
							.indexOf(' ', c);
					word = text.substring(start, end < 0 ? text.length() : end);
				}
			}
			if (word != null && listener != null) {
				listener.actionPerformed(new ActionEvent(DocumentPanel.this,
						ActionEvent.ACTION_PERFORMED, ' ' + word));
			}
		}

		public void mouseEntered(MouseEvent e) {
			setCursor(Cursor.getPredefinedCursor(clickable ? Cursor.HAND_CURSOR
					: Cursor.DEFAULT_CURSOR));
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		// arrow and page keys scroll; the wheel arrives as these keys
		public void keyPressed(KeyEvent e) {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_UP:
				setCaretPosition(top - 1);
				break;
			case KeyEvent.VK_DOWN:
				setCaretPosition(top + 1);
				break;
			case KeyEvent.VK_PAGE_UP:
				setCaretPosition(top - pageRows);
				break;
			case KeyEvent.VK_PAGE_DOWN:
				setCaretPosition(top + pageRows);
				break;
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyTyped(KeyEvent e) {
		}
	}

	// ---- fonts

	public static Font getFontWithFlags(boolean bold, boolean italic, int size) {
		return getCachedFont(bold ? 1 : 0, italic ? 1 : 0, size);
	}

	/**
	 * @param weight
	 *            0 plain, 1 bold
	 * @param slant
	 *            0 upright, 1 italic
	 */
	public static Font getCachedFont(int weight, int slant, int size) {
		int style = (weight != 0 ? Font.BOLD : 0) | (slant != 0 ? Font.ITALIC : 0);
		Integer key = new Integer(size << 2 | style);
		Font font = (Font) fonts.get(key);
		if (font == null) {
			font = new Font(StringDecoder.decodeString(6183), style, size);
			fonts.put(key, font);
		}
		return font;
	}

	/**
	 * @return the font's FontMetrics at [0]
	 */
	public static Object[] getFontInfo(Font font) {
		Object[] info = (Object[]) fontInfos.get(font);
		if (info == null) {
			info = new Object[] { Toolkit.getDefaultToolkit().getFontMetrics(font) };
			fontInfos.put(font, info);
		}
		return info;
	}

	// ---- colours

	/**
	 * A colour record's binary form ends with its red, green and blue bytes.
	 */
	public static Color readColor(StructRecord record) {
		byte[] b = record.toBytes(record);
		int n = b.length;
		return new Color(b[n - 3] & 0xff, b[n - 2] & 0xff, b[n - 1] & 0xff);
	}

	/**
	 * @param code
	 *            six hex digits RRGGBB, optionally after '#'
	 */
	public static Color parseColorCode(String code) {
		return new Color(Integer.parseInt(code.charAt(0) == '#' ? code
				.substring(1) : code, 16));
	}

	public static Color invertColor(Color c) {
		return new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue());
	}

	public static int colorSum(Color c) {
		return c.getRed() + c.getGreen() + c.getBlue();
	}

	// ---- painting

	/**
	 * Fill a rectangle with the palette as horizontal bands, first at the top.
	 */
	public static void fillGradient(Graphics g, int x, int y, int width,
			int height, Color[] palette) {
		int n = palette.length;
		for (int i = 0; i < n; i++) {
			int y0 = y + i * height / n, y1 = y + (i + 1) * height / n;
			g.setColor(palette[i]);
			g.fillRect(x, y0, width, y1 - y0);
		}
	}

	/**
	 * Fill (0, 0, width, height) from the top colour down to the bottom colour.
	 */
	public static void paintGradientBar(Graphics g, int width, int height,
			Color top, Color bottom) {
		Graphics2D g2 = (Graphics2D) g;
		Paint old = g2.getPaint();
		g2.setPaint(new GradientPaint(0, 0, top, 0, height, bottom));
		g2.fillRect(0, 0, width, height);
		g2.setPaint(old);
	}

	/**
	 * Fill a rectangle with the colour, faded by the given share (0 opaque,
	 * 1 invisible).
	 *
	 * @return false if the graphics cannot draw translucent
	 */
	public static boolean paintFade(Graphics g, int x, int y, int width,
			int height, Color c, float fade) {
		if (!(g instanceof Graphics2D)) {
			return false;
		}
		Graphics2D g2 = (Graphics2D) g;
		Composite old = g2.getComposite();
		GraphicsUtil.setAlpha(g2, 1f - fade);
		g2.setColor(c);
		g2.fillRect(x, y, width, height);
		g2.setComposite(old);
		return true;
	}

	/**
	 * Fill the shape between two rows, given by its left and right ends at
	 * the top and at the bottom, from the top colour down to the bottom one.
	 */
	public static void paintGradient(Graphics g, int top, int bottom,
			int leftTop, int leftBottom, int rightTop, int rightBottom,
			Color topColor, Color bottomColor) {
		Graphics2D g2 = (Graphics2D) g;
		Paint old = g2.getPaint();
		g2.setPaint(new GradientPaint(0, top, topColor, 0, bottom, bottomColor));
		g2.fillPolygon(new int[] { leftTop, rightTop, rightBottom, leftBottom },
				new int[] { top, top, bottom, bottom }, 4);
		g2.setPaint(old);
	}

	/**
	 * Move a quarter of the way to the target; snap to it when closer than 4.
	 */
	public static int easeStep(int target, int current) {
		int step = (target - current) / 4;
		return step != 0 ? current + step : target;
	}

	// ---- strings

	public static String toBase36(long value) {
		return Long.toString(value, 36);
	}

	/**
	 * @return true if the character at the index follows an odd number of
	 *         backslashes
	 */
	public static boolean isEscaped(String s, int index) {
		int n = 0;
		while (index - n > 0 && s.charAt(index - n - 1) == '\\') {
			n++;
		}
		return n % 2 == 1;
	}

	/**
	 * @return the string with each backslash removed and the character after it
	 *         kept
	 */
	public static String unescape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public static String replaceAll(String s, String find, String replacement) {
		return s.replace(find, replacement);
	}

	public static String insertAt(String s, String insert, int index) {
		return new StringBuffer(s.substring(0, index)).append(insert).append(
				s.substring(index)).toString();
	}

	/**
	 * @return the line limit of a view made for the text: its number of lines
	 *         as appendText splits them, and at least 1000 for the text that
	 *         comes later
	 */
	public static int estimateHeight(String s) {
		return Math.max(1000, splitLines(s).length);
	}

	// a line break ends a line as '#' does
	private static String[] splitLines(String text) {
		return TextUtil.splitOnChar(text.replace('\n', '#'), '#');
	}

	/**
	 * @return the line length limit of a view made for the text: its length,
	 *         and at least 5000
	 */
	public static int estimateWidth(String s) {
		return Math.max(5000, s.length());
	}
}
