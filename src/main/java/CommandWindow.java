import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A window with a display view, an input field and item lists for entering
 * commands and showing their results.
 */
public class CommandWindow extends TrackedFrame implements ActionListener,
		ImageConsumer, TextConsole, DisplayWindow, LayoutHost {

	public DocumentPanel displayView, previewView;
	private TextFieldHandle inputField;
	public ItemListPanel lists[] = new ItemListPanel[2];
	public volatile Choice historyChoice;
	public ProgressButton browseButton, closeButton, cancelButton, okButton,
			sessionButton;
	public Font smallFont = new Font(StringDecoder.decodeString(6183),
			Font.PLAIN, 12);
	public Font boldFont = new Font(StringDecoder.decodeString(6183),
			Font.BOLD, 12);
	public Font largeFont = new Font(StringDecoder.decodeString(6183),
			Font.PLAIN, 16);
	public boolean optionA = false, optionB = false, optionC = false,
			optionD = false, toggleR = false, toggleS = false;
	public static String statusCommand = StringDecoder.decodeString(6568);
	public String shortName;
	public String lowerName;
	public boolean disposed = false;
	private boolean fullWindow = false;
	public boolean ignoreWordClicks = true;
	public AppContext client;
	/**
	 * The name this window belongs to.
	 */
	public String name;
	private String lastInput = "";
	Vector history = new Vector();
	Vector historyTimes = new Vector();
	private Vector recentCommands = new Vector(11);
	private int recentIndex = -1;
	int historyIndex = 1;
	String scratch = "";
	private int repaintCount = 0;
	private int repaintThreshold = 1;
	private final int repaintLimit = 65536;
	public String prefixA = StringDecoder.decodeString(6189);
	public String prefixB = StringDecoder.decodeString(6191);
	public String prefixC = StringDecoder.decodeString(6193);
	public long startTime = 0L;
	private Vector buttonRecords = null;
	private Vector progressRecords = null;
	private Hashtable cache = new Hashtable();
	private Vector cacheKeys = new Vector();
	public final MessageOverlay listener;
	public StringLookup handler;
	private long lastAction = -1L;
	private long lastSubmit = 0L, lastEnter = -1L;
	private Vector[] cacheValues = { new Vector(), new Vector(), null,
			new Vector() }, cacheTimes = { new Vector(), new Vector(), null,
			new Vector() };
	boolean initialized;
	private boolean eventPending = true;
	private int maxLength = 4096;
	public int positionKey = -1;
	private int sizeKey = -1, initialMode = -1;
	private Panel borderPanel, contentPanel, mainPanel, inputPanel,
			displayPanel;
	private ImagePanel resultArea;
	private Panel historyPanel;
	public Panel choicePanel;
	public Container buttonPanel;
	public Panel listPanel, flowPanel, actionPanel;
	public String initialStyle;
	private BoundsConstraintLayout layout;
	// result area results and theme
	private ChatPanel resultList;
	Theme theme;
	private Panel extraPanel;
	public Button extraButton;
	public boolean pinned;
	// pending objects
	private Vector pendingObjects = new Vector();
	private Hashtable handlers = new Hashtable();
	public boolean saveWindowPosition = true;
	public ImageProducer producer;
	private byte[] pixels;
	private int pixelWidth = -1;
	private Vector progressButtons;
	private boolean visible;

	/**
	 * @param A
	 *            the argument provided in place of {@link CommandWindow#prefixA}
	 * @param B
	 *            the argument provided in place of {@link CommandWindow#prefixB}
	 * @param C
	 *            the argument provided in place of {@link CommandWindow#prefixC}
	 */
	public void setPrefixes(String A, String B, String C) {
		prefixA = A;
		prefixB = B;
		prefixC = C;
		displayView.prefixA = A;
		displayView.prefixB = B;
		displayView.prefixC = C;
		displayView.textColor = DocumentPanel.parseColorCode(A);
	}

	/**
	 * @param line
	 *            the line of text to look for the end of a preceding word in.
	 * @param i
	 *            the index within that line from which to begin search.
	 * @return the index at which a word beginning before the specified index
	 *         begins.
	 */
	public static int findWordStart(String line, int i) {
		if (i >= line.length()) {
			return -1;
		} else {
			for (; i >= 0; i--) {
				char c = line.charAt(i);
				if (!Character.isLetter(c) && !Character.isDigit(c)) {
					break;
				}
			}
			return i;
		}
	}

	/**
	 * @param s
	 *            the fragment of a word at which the eligible words are to
	 *            start
	 * @return the eligible word or the string as submitted with additional
	 *         characters until there are multiple words for that string. When
	 *         only one word matches, a space is appended.
	 */
	public static String completeWord(String s, String[] words) {
		if (s.length() > 0) {
			boolean firstMatch = true;
			String best = s;
			String lower = s.toLowerCase();
			// initially pick an eligible word
			for (int w = 0; w < words.length; w++) {
				if (words[w].toLowerCase().startsWith(lower)) {
					/*
					 * The first match is taken with a trailing space; later
					 * matches shorten the result to the common prefix.
					 */
					String potential = words[w];
					if (firstMatch) {
						best = new StringBuffer(String.valueOf(potential))
								.append(' ').toString();
						firstMatch = false;
					} else {
						best = best.toLowerCase();
						potential = potential.toLowerCase();
						int shortLen = best.length();
						int longLen = potential.length();
						if (shortLen > longLen) {
							best = best.substring(0, longLen);
							shortLen = longLen;
						} else {
							potential = potential.substring(0, shortLen);
						}
						// compare next smaller character segment
						while (!potential.equals(best)) {
							shortLen--;
							potential = potential.substring(0, shortLen);
							best = best.substring(0, shortLen);
						}
					}
				}
			}
			return best;
		} else {
			return s;
		}
	}

	// find a tag delimiter
	private static int indexOfUnescaped(String s, String seq, int index) {
		for (index = s.indexOf(seq, index); index >= 0; index = s.indexOf(seq,
				index + 1)) {
			if (!DocumentPanel.isEscaped(s, index)) {
				return index;
			}
		}
		return index;
	}

	// find a tag within a string extending from a given index
	private static int[] findTagRange(String txt, int index) {
		// find next start of a tag
		int end, match = indexOfUnescaped(txt, StringDecoder
				.decodeString(1686), 0);
		while (match >= 0) {
			// tag starts after this index
			if (index < match) {
				return null;
			}
			/*
			 * the tag ends at the next end delimiter or at the next start
			 * delimiter, whichever comes first
			 */
			int next = indexOfUnescaped(txt, StringDecoder
					.decodeString(6566), match + 1), opener = indexOfUnescaped(
					txt, StringDecoder.decodeString(1686),
					match + 1);
			end = txt.length();
			if (next >= 0) {
				end = next;
			}
			if (opener >= 0 && opener < end) {
				end = opener;
			}
			// return the start and end of the tag
			if (match <= index && end >= index) {
				return new int[] { match, end };
			}
			// continue search
			match = indexOfUnescaped(txt, StringDecoder
					.decodeString(1686), end + 1);
		}
		return null;
	}

	/**
	 * @param s
	 *            the string to remove styling tags from
	 * @return the string with all tags removed
	 */
	public static String stripMarkup(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			if (findTagRange(s, i) == null) {
				// keep literal content that is not a styling tag
				char c = s.charAt(i);
				if (c == '#') {
					c = ' ';
				}
				if (c != '_') {
					sb.append(c);
				}
			}
		}
		return DocumentPanel.unescape(sb.toString());
	}

	// determine if a given position is after the end of a tag
	private final boolean isTagEnd(String txt, int pos) {
		return pos >= 0 && pos < txt.length()
				&& (txt.charAt(pos) == ']' || (txt.charAt(pos) >= 'A'
						&& txt.charAt(pos) <= 'Z'));
	}

	// determine if the last space before current index relates to a tag
	private final boolean isAfterSeparator(String txt, int i) {
		while (--i >= 0) {
			boolean escaped = DocumentPanel.isEscaped(txt, i);
			switch (txt.charAt(i)) {
			// normal word delimiter, ignore
			case ',':
			case ' ':
			case '.':
			case ':':
				if (escaped) {
					i--;
				}
				break;
			// control character to disable marker next to word
			case '_':
				if (!escaped) {
					return true;
				}
				break;
			// when starting a mark, see where it is matched
			case '§':
			case '°':
				if (escaped) {
					return false;
				}
				int tag[] = findTagRange(txt, i);
				if (tag == null) {
					return false;
				} else {
					// assume closing bracket is tag end if next to word
					if (isTagEnd(txt, i - 1)) {
						return true;
					}
					/*
					 * stop if the tag contains the marker; otherwise continue
					 * before the start of the tag
					 */
					int open = indexOfUnescaped(txt, StringDecoder
							.decodeString(4419), tag[0]);
					if (open < 0 || open >= tag[1]) {
						i = tag[0];
					} else {
						return false;
					}
				}
				break;
			default:
				// word with no delimter, assume not a style
				return false;
			}
		}
		return false;
	}

	/**
	 * Send the status command, or a message built from the given text, at
	 * most once every five seconds.
	 *
	 * @param i
	 *            0 to use <em>option A</em> and <em>option B</em>, otherwise
	 *            <em>option C</em> and <em>option D</em>
	 * @param msg
	 *            the text to insert into the message
	 */
	public void showTimedStatus(int i, String msg) {
		long cur = System.currentTimeMillis();
		if (lastAction < cur - 5000) {
			boolean optA = i == 0 ? optionA : optionC, //
					optB = i == 0 ? optionB : optionD;
			int id = i == 0 ? 17 : 20;
			if (optA) {
				try {
					lastAction = cur;
					AppContext.logMessage(StringDecoder.decodeString(6547));
					client.sendCommand(statusCommand);
				} catch (Exception e) {
					AppContext.logMessage(e.toString());
				}
			} else if (optB) {
				lastAction = cur;
				AppContext.logMessage(StringDecoder.decodeString(6553));
				client.sendMessage(name, DocumentPanel.replaceAll(client
						.getString(id), StringDecoder.decodeString(1357), msg));
			}
		}
	}

	/**
	 * @param c
	 *            the text to append to the display view
	 */
	public void showLine(String c) {
		appendTaggedLine(c, "", "", false, true, false);
	}

	/**
	 * Append a tagged line to the display view.
	 *
	 * @param v
	 *            the text of the line
	 * @param d
	 *            the text to show before the line
	 * @param e
	 *            the text to show after the line
	 * @param own
	 *            true to tag the line with <tt>prefixA</tt>
	 */
	public void appendTaggedLine(String v, String d, String e, boolean own,
			boolean dateKnown, boolean keyed) {
		refitSize();
		/*
		 * Repaint the extra button and the preview at doubling intervals.
		 */
		if (repaintCount < repaintLimit) {
			if (repaintCount++ >= repaintThreshold) {
				if (extraButton != null) {
					extraButton.setLabel(extraButton.getLabel());
					extraButton.repaint();
				}
				if (previewView != null) {
					previewView.repaint();
				}
				repaintThreshold <<= 1;
			}
		}
		String s = StringDecoder.decodeString(6440),
				u = StringDecoder.decodeString(6440);
		try {
			if (own) {
				s = prefixA;
			}
			if (v.startsWith(StringDecoder.decodeString(6442))) {
				u = prefixC;
				s = prefixC;
			}
			if (v.startsWith(StringDecoder.decodeString(4419))) {
				u = prefixC;
				s = prefixC;
			}
		} catch (Exception ee) {
		}
		// split off a leading prefix of the text
		String prefix = "";
		int subj = v.indexOf(StringDecoder.decodeString(1174));
		if (!v.startsWith(StringDecoder.decodeString(4419))) {
			if (subj == 0) {
				v = v.substring(1);
			} else if (subj != -1 || s.equals(prefixA)) {
				prefix = v
						.substring(0, v.indexOf(StringDecoder
								.decodeString(1174)) + 1);
				v = v.substring(v.indexOf(StringDecoder
						.decodeString(1174)) + 1);
			} else if (!v.startsWith(StringDecoder.decodeString(4419))
					&& v.indexOf(StringDecoder.decodeString(261)) != -1) {
				prefix = v
						.substring(0, v.indexOf(StringDecoder
								.decodeString(261)) + 1);
				v = v.substring(v.indexOf(StringDecoder
						.decodeString(261)) + 1);
			}
		}
		v = markOccurrences(v, shortName, lowerName);
		// mark each of the client's replacement words in the text
		Vector replacements = client != null ? client.getReplacements() : null;
		if (replacements != null) {
			for (int i = 0; i < replacements.size(); i++) {
				v = markWord(v, (String) replacements.elementAt(i));
			}
		}
		// assemble the tagged line
		v = StringDecoder.decodeString(1686) + s + //
				StringDecoder.decodeString(6446) + //
				prefix + //
				StringDecoder.decodeString(1686) + //
				u + //
				StringDecoder.decodeString(6449) + v;
		boolean hasData = d.length() + e.length() > 0, requireFeedback = !hasData;
		displayView.setCaseInsensitive(hasData);
		displayView.setWrapper(hasData ? StringDecoder.decodeString(6452)
				: null, hasData ? StringDecoder.decodeString(6518) : null);
		displayView.appendText(new StringBuffer(String.valueOf(d)).append(v)
				.append(e).toString(), dateKnown, requireFeedback);
	}

	private final String markWord(String txt, String word) {
		return markOccurrences(txt, word, word);
	}

	/*
	 * Surround each occurrence of a word in a line with markers.
	 */
	private final String markOccurrences(String txt, String word,
			String other) {
		// ignore empty words that would match everything
		if (word.length() > 1) {
			String thisWord = word.toLowerCase(), //
					comp = other.toLowerCase();
			// find each occurrence of the word
			int pos = txt.toLowerCase().indexOf(thisWord);
			while (pos != -1) {
				// the tag enclosing this position, if any
				int tag[] = findTagRange(txt, pos);
				// the word must start the text, or follow a non-word character
				// or a tag, and must not be escaped or follow a separator
				if (pos == 0 || (!Character
						.isLetterOrDigit(txt.charAt(pos - 1))
						|| (tag != null && (pos - 4 == tag[0] && txt.charAt(pos - 2) == '_')))
						&& (!isAfterSeparator(txt, tag == null ? pos : tag[0]) && !DocumentPanel
								.isEscaped(txt, pos))) {
					// insert a marker before the tag
					if (tag != null) {
						txt = DocumentPanel.insertAt(txt, StringDecoder
								.decodeString(404), tag[0]);
						pos = tag[1] + 2;
					} else {
						// insert a marker before the word
						txt = DocumentPanel.insertAt(txt, StringDecoder
								.decodeString(404), pos);
						pos++;
						char c;
						/*
						 * Skip past the other form of the word if it follows,
						 * else to the end of the word.
						 */
						if (pos + comp.length() <= txt.length()
								&& txt.substring(pos, pos + comp.length())//
										.toLowerCase().equals(comp)) {
							pos += comp.length();
						} else {
							for (c = txt.charAt(pos++); // searching for end of word
									Character.isLetterOrDigit(c) //
											&& pos < txt.length();) {
								c = txt.charAt(pos++);
							}
							/*
							 * catch unterminated words - if character is no
							 * longer in the word, reverse the index
							 */
							if (!Character.isLetterOrDigit(c)) {
								pos--;
							}
						}
					}
					// insert a closing marker after the word
					if (pos > 0 && pos < txt.length()) {
						txt = DocumentPanel.insertAt(
								txt,
								txt.charAt(pos) == '_' ? StringDecoder
										.decodeString(1683)
										: StringDecoder
												.decodeString(404),
								pos);
					}
				}
				if (pos != -1) {
					pos = txt.toLowerCase().indexOf(thisWord, pos + 1);
				}
			}
		}
		return txt;
	}

	/**
	 * @return the name this window belongs to.
	 */
	public String getText() {
		return name;
	}

	/**
	 * @return true if the input field is waiting for input.
	 */
	public boolean isInputEditable() {
		return inputField.isEditable();
	}

	/**
	 * Deactivate the input field and show a message in it.
	 *
	 * @param msg
	 *            the text to prompt the user with
	 * @return true if there are no pending objects or handlers
	 */
	public boolean showMessage(String msg) {
		inputField.setEditable(false);
		inputField.setBackground(Color.lightGray);
		inputField.setText(msg);
		lastInput = "";
		saveWindowPosition = false;
		client.flush();
		boolean complete = (pendingObjects.size() + handlers.size()) == 0;
		if (isVisible()) {
			ProgressButton close = new ProgressButton(client, client
					.getString(118));
			Dimension d = new Dimension(150, 40);
			ProgressButton.configureDefaults(close);
			close.setFont(DocumentPanel.getFontWithFlags(false, false, 18));
			Container ct = new SizedPanel(d);
			ct.setLayout(new GridLayout());
			close
					.addActionListener(new DialogDismisser(client, name,
							complete ? null : this, null));
			ct.add(close);
			if (displayPanel.countComponents() > 1)
				displayPanel.remove(0);
			resultArea.removeAll();
			resultArea.add(ct);
		} else {
			displayView.showMessage(name);
		}
		AppContext.relayout(this);
		return complete;
	}

	/**
	 * Pass this window to the client.
	 */
	public void makeCurrent() {
		if (client != null) {
			client.attach(this);
		}
	}

	/**
	 * Move keyboard focus into the text field in the dialog to allow immediate
	 * input of text.
	 */
	public void focusInput() {
		if (inputField != null) {
			inputField.requestFocus();
		}
	}

	/**
	 * Reset the window state and make the input field editable again.
	 */
	public void enableInput() {
		resetState();
		if (!inputField.isEditable()) {
			inputField.setText("");
		}
		inputField.setEditable(true);
		inputField.setBackground(Color.white);
		saveWindowPosition = true;
		updateTitle();
	}

	/**
	 * @param text
	 *            the label describing the item to remove from the panel
	 * @param slot
	 *            the list slot from which to remove the item
	 */
	public void removeSlotItem(String text, int slot) {
		if (lists[slot] != null) {
			lists[slot].removeItem(text);
		}
	}

	/**
	 * @param slot
	 *            the list slot to clear
	 */
	public void clearSlot(int slot) {
		if (lists[slot] != null) {
			lists[slot].clearItems();
		}
	}

	/**
	 * Apply an image to the matching item in a list slot.
	 *
	 * @param name
	 *            the label of the item
	 * @param image
	 *            the image to apply to the item
	 * @param slot
	 *            the list slot index
	 * @param width
	 *            the badge width passed along with the image
	 */
	public void addSlotBadge(String name, ImageProperties image,
			Integer width, int slot) {
		if (lists[slot] == null || image == null) {
			return;
		}
		for (int i = 0; i < lists[slot].getItemCount(); i++) {
			if (lists[slot].getItemText(i).equals(name)) {
				lists[slot].addBadge(i, image, width);
				return;
			}
		}
	}

	/**
	 * Remove an image from the matching item in a list slot.
	 *
	 * @param name
	 *            the label of the item
	 * @param image
	 *            the image to remove from the item
	 * @param slot
	 *            the list slot index
	 */
	public void removeSlotBadge(String name, ImageProperties image, int slot) {
		if (lists[slot] == null || image == null) {
			return;
		}
		for (int i = 0; i < lists[slot].getItemCount(); i++) {
			if (lists[slot].getItemText(i).equals(name)) {
				lists[slot].removeBadge(i, image);
				return;
			}
		}
	}

	/**
	 * Set a flag on the matching item in a list slot.
	 *
	 * @param itemText
	 *            the label of the item
	 * @param flag
	 *            the flag to set on the item
	 * @param slot
	 *            the list slot index
	 */
	public void setSlotSelected(String itemText, boolean flag, int slot) {
		if (lists[slot] == null) {
			return;
		}
		for (int i = 0; i < lists[slot].getItemCount(); i++) {
			if (lists[slot].getItemText(i).equals(itemText)) {
				lists[slot].setItemSelected(i, flag);
				return;
			}
		}
	}

	/**
	 * Widen the window to the preferred width of the preview view.
	 */
	public void refitSize() {
		if (previewView != null) {
			Dimension cur = getSize();
			Dimension d = previewView.getPrefSize();
			if (cur.width < d.width) {
				cur.width = d.width;
				setSize(cur);
				doLayout();
				show();
				repaint();
				lists[0].repaint();
				previewView.canvas.repaint();
				displayView.canvas.repaint();
			}
		}
	}

	/**
	 * If the input field is editable, pass the text to the client's input
	 * handler or else to {@link #processLine(String, boolean, boolean)}.
	 *
	 * @param cmd
	 *            the text to process
	 * @param query
	 *            true to add the text to the input history
	 * @param input
	 *            true to allow the same text to be sent again right away
	 * @return true if the text was handled
	 */
	public boolean applyOption(String cmd, boolean query, boolean input) {
		if (isInputEditable()
				&& (AppContext.dispatchCommand(client, this, this, displayView, cmd,
						query) || processLine(cmd, query, input))) {
			return true;
		}
		return false;
	}

	/**
	 * Handle actions of the input field and the buttons.
	 *
	 * @param evt
	 *            the detailed information on the interface event
	 * @param arg
	 *            the argument of the event
	 */
	public boolean action(Event evt, Object arg) {
		if (evt.target == inputField) {
			// ignore return for input with no text or if disabled
			if (isInputEditable()) {
				recentIndex = -1;
				inputField.setText("");
				if (applyOption(client.toCommand(arg.toString()), true, false)) {
					return true;
				}
			}
		} else if (evt.target == okButton) {
			if (throttleCheck()) {
				client.sendInput(name, StringDecoder.decodeString(6412));
				makeCurrent();
			}
			return true;
		} else if (evt.target == closeButton || evt.target == cancelButton) {
			if (throttleCheck()) {
				client.sendInput(name, evt.target == cancelButton ? StringDecoder
						.decodeString(4967)
						: StringDecoder.decodeString(6418));
			}
			makeCurrent();
			return true;
		} else if (evt.target == browseButton) {
			String selection = historyChoice.getSelectedItem();
			int i = historyChoice.getSelectedIndex();
			if (selection.startsWith(StringDecoder.decodeString(6434))) {
				return true;
			}
			if (i < client.recentCount) {
				client.sendInput(name, new StringBuffer(StringDecoder
						.decodeString(6198)).append(selection)
						.toString());
			} else {
				client.runCommand(selection);
			}
			makeCurrent();
			return true;
		} else if (evt.target == extraButton) {
			if (lists[1] != null) {
				actionPerformed(new ActionEvent(lists[1], 0,
						new StringBuffer(StringDecoder.decodeString(6438))
								.append(extraButton.getLabel()).toString()));
			}
			return true;
		}
		return super.action(evt, arg);
	}

	private final boolean throttleCheck() {
		// allow at most one action every two seconds
		long now = System.currentTimeMillis();
		if (now - lastSubmit > 2000) {
			lastSubmit = now;
			return true;
		} else {
			return false;
		}
	}

	// determine if the line was sent within the last five seconds
	private final boolean wasRecentlySent(String line) {
		long cur = System.currentTimeMillis();
		for (int i = 0; i < history.size(); i++) {
			if (line.equals(history.elementAt(i))) {
				long ts = ((Long) historyTimes.elementAt(i)).longValue();
				if (ts > 0L && cur - ts < 5000L)
					return true;
			}
		}
		return false;
	}

	/**
	 * Process a line of input: toggle local options or send it to the client.
	 *
	 * @param inv
	 *            the line of input
	 * @param query
	 *            true to add the line to the input history
	 * @param input
	 *            true to allow the same line to be sent again right away
	 * @return true if the line was processed
	 */
	public boolean processLine(String inv, boolean query, boolean input) {
		displayView.setShown(true);
		inv = inv.trim();
		if (inv.length() > maxLength) {
			String maxMsg = client.getString(69);
			displayView.appendPlain(maxMsg);
			inputField.setText(inv);
		} else {
			boolean eliminated = false;
			String invLower;
			invLower = inv.toLowerCase();
			invLower = DocumentPanel.replaceAll(invLower, StringDecoder
					.decodeString(2833), StringDecoder.decodeString(261));
			/*
			 * skip repeats of the last input and of lines sent in the last
			 * five seconds
			 */
			if (lastInput.equals(invLower) || wasRecentlySent(inv)) {
				historyIndex = 1;
			} else {
				if (inv.length() == 0) {
					return false;
				} else if (input || inv.length() <= 1) {
					lastInput = "";
				} else {
					lastInput = invLower;
				}
				/*
				 * prefix the line with the items selected in the first list
				 */
				if (!inv.startsWith(StringDecoder.decodeString(411))) {
					String sels[] = lists[0].getSelectedItems();
					if (sels.length != 0 && !lists[0].isToggleMode()) {
						String catStr = "";
						for (int i = 0; i < sels.length; i++) {
							catStr += sels[i]
									+ StringDecoder.decodeString(1694);
						}
						catStr = catStr.substring(0, catStr.length() - 1);
						inv = new StringBuffer(
								StringDecoder.decodeString(1679))
								.append(catStr)
								.append(StringDecoder.decodeString(1174))
								.append(inv).toString();
					}
				} else if (invLower.equals(StringDecoder.decodeString(6220))) {
					if (optionA = !optionA) {
						showLine(StringDecoder.decodeString(6226));
					} else {
						showLine(StringDecoder.decodeString(6234));
					}
					eliminated = true;
				} else if (invLower.equals(StringDecoder.decodeString(6243))) {
					if (optionB = !optionB) {
						showLine(StringDecoder.decodeString(6250));
					} else {
						showLine(StringDecoder.decodeString(6265));
					}
					eliminated = true;
				} else if (invLower.equals(StringDecoder.decodeString(6281))) {
					if (optionC = !optionC) {
						showLine(StringDecoder.decodeString(6288));
					} else {
						showLine(StringDecoder.decodeString(6304));
					}
					eliminated = true;
				} else if (invLower.equals(StringDecoder.decodeString(6321))) {
					if (optionD = !optionD) {
						showLine(StringDecoder.decodeString(6329));
					} else {
						showLine(StringDecoder.decodeString(6352));
					}
					eliminated = true;
				} else if (invLower.equals(StringDecoder.decodeString(6376))
						|| invLower.equals(StringDecoder.decodeString(6389))) {
					toggleR = !toggleR;
					toggleS = false;
					showLine(toggleR ? client.getString(50) : client
							.getString(51));
				} else if (invLower.equals(StringDecoder.decodeString(6393))
						|| invLower.equals(StringDecoder.decodeString(6408))) {
					toggleS = !toggleS;
					toggleR = false;
					showLine(toggleS ? client.getString(52) : client
							.getString(51));
				}
				if (query) {
					addLine(inv);
				}
				// send unless an option was toggled
				if (inv != null) {
					if (!eliminated && isInputEditable()) {
						client.sendInput(name, inv);
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param line
	 *            the text that was submitted and should be added to the input
	 *            history
	 */
	public void addLine(String line) {
		if (history.size() > 20) {
			history.removeElementAt(0);
			historyTimes.removeElementAt(0);
		}
		history.setElementAt(client.normalize(line), history.size() - 1);
		historyTimes.setElementAt(new Long(System.currentTimeMillis()),
				historyTimes.size() - 1);
		history.addElement("");
		historyTimes.addElement(new Long(-1));
		historyIndex = 1;
	}

	/**
	 * Handle actions of the lists, the display view and the buttons.
	 *
	 * @param e
	 *            details of the action; the first character of the command is
	 *            a prefix symbol, the rest its value
	 */
	public void actionPerformed(ActionEvent e) {
		makeCurrent();
		long now = System.currentTimeMillis();
		if (lastEnter > 0L && now - lastEnter > 15000L) {
			lastEnter = -1L;
			lastInput = "";
		}
		String cmd = e.getActionCommand();
		char prefix = cmd.charAt(0);
		cmd = cmd.substring(1);
		if (e.getSource() == lists[1]) {
			/*
			 * Send client command for selected value based on selected item
			 * prefix symbol. Ignore repeats of the last command until 15
			 * seconds have passed.
			 */
			if (lists[1].attributes != null) {
				String opt = (String) lists[1].attributes.get(String.valueOf(prefix));
				if (opt != null) {
					cmd = new StringBuffer(String.valueOf(opt)).append(cmd)
							.toString();
					if (!lastInput.equals(cmd)) {
						lastInput = cmd;
						client.sendInput(name, cmd);
						lastEnter = now;
					}
				}
			}
		} else if (e.getSource() == lists[0]) {
			if (prefix == 'r' || prefix == 'R' || prefix == 'm' || prefix == 'M') {
				/*
				 * With shift held, insert the value into the input field,
				 * otherwise send it.
				 */
				if ((e.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
					insertAtCaret(cmd);
				} else {
					cmd = new StringBuffer(StringDecoder.decodeString(4163))
							.append(cmd).toString();
					if (!lastInput.equals(cmd)) {
						client.sendInput(name, cmd);
						lastInput = cmd;
						lastEnter = now;
					}
				}
			} else if (prefix == 'L') {
				applyOption(new StringBuffer(StringDecoder.decodeString(6209))
						.append(cmd).toString(), false, true);
			}
		} else if (e.getSource() == displayView) {
			if (!ignoreWordClicks) {
				insertAtCaret(cmd);
			}
		} else {
			action(new Event(e.getSource(), 0, e.getActionCommand()), e
					.getActionCommand());
		}
	}

	/**
	 * If the input field is editable, insert the specified text at the caret
	 * position, adding a space if it is needed for readability.
	 *
	 * @param text
	 *            the text to insert
	 */
	public void insertAtCaret(String text) {
		if (isInputEditable()) {
			int pos = inputField.getCaretPosition();
			String orig = inputField.getText();
			if (pos > 0 && //
					(Character.isLetterOrDigit(orig.charAt(pos - 1)) && !text
							.startsWith(StringDecoder.decodeString(261)))) {
				text = new StringBuffer(String.valueOf(' ')).append(text)
						.toString();
			}
			String full = new StringBuffer(String.valueOf(orig.substring(0, pos)))
					.append(text).append(orig.substring(pos)).toString();
			inputField.setText(full);
			inputField.setCaretPosition(pos + text.length());
		}
	}

	/**
	 * Move a command to the front of the recently-used list, ensuring
	 * uniqueness.
	 *
	 * @param cmd
	 *            text for any recently-issued command to hold on to and recall
	 *            for the user if requested
	 */
	public void rememberCommand(String cmd) {
		int last = 10;
		for (int i = 0; i < 11; i++)
			if (recentCommands.elementAt(i).equals(cmd)) {
				last = i;
				break;
			}
		for (int j = last; j > 0; j--) {
			recentCommands.setElementAt(recentCommands.elementAt(j - 1), j);
		}
		recentCommands.setElementAt(cmd, 0);
		recentIndex = -1;
	}

	/**
	 * @param text
	 *            the text to store
	 * @param slot
	 *            the slot to place this value in
	 */
	public void storeInSlot(String text, int slot) {
		AppContext.putSlot(cacheTimes, cacheValues, text, slot);
	}

	/**
	 * @param index
	 *            the slot index to read
	 * @param tzdiff
	 *            the value passed along to the client
	 * @return the text the client builds for the slot
	 */
	public String formatTime(int index, long tzdiff) {
		return AppContext.getSlot(cacheTimes, cacheValues, index, tzdiff);
	}

	/**
	 * @param e
	 *            the event to redirect.
	 */
	public void processEvent(AWTEvent e) {
		if (e.getSource() == this && e instanceof WindowEvent
				&& e.getID() == WindowEvent.WINDOW_CLOSING) {
			handleEvent(new Event(null, Event.WINDOW_DESTROY, null));
		} else {
			super.processEvent(e);
		}
	}

	/**
	 * @param evt
	 *            the event to process, including details of the keyboard event
	 *            that resulted in its creation.
	 */
	public boolean handleEvent(Event evt) {
		int count = history.size();
		if (evt.id == Event.KEY_ACTION_RELEASE)
			eventPending = true;
		if (eventPending && client.handleKey(this, evt.id, evt.key, evt.modifiers)) {
			eventPending = false;
			return true;
		}
		// return command choice from local command history
		if (evt.id == Event.KEY_ACTION && evt.target == inputField) {
			if (evt.key == Event.UP && count > historyIndex) {
				if (historyIndex == 1) {
					history.setElementAt(inputField.getText(), count - 1);
				}
				inputField.setText((String) history.elementAt(count
						- ++historyIndex));
				return true;
			} else if (evt.key == Event.DOWN && historyIndex > 1) {
				inputField.setText((String) history.elementAt(count
						- --historyIndex));
				return true;
			}
		} else if (evt.id == Event.KEY_PRESS && evt.target == inputField) {
			if (evt.key == '\n') {
				action(evt, inputField.getText());
			} else if (evt.key == '\t' || evt.key == Event.ESCAPE) {
				if (evt.shiftDown() || evt.key != '\t') {
					completeInField(inputField, lists[0].getItems());
					return true;
				}
				String cmd;
				do {
					if (evt.controlDown()) {
						if (--recentIndex < -1) {
							recentIndex = 10;
						}
					} else if (++recentIndex > 10) {
						recentIndex = -1;
					}
					cmd = recentIndex >= 0 ? (String) recentCommands
							.elementAt(recentIndex) : "";
				} while (cmd.equals("") && recentIndex >= 0);
				String txt = inputField.getText();
				// ensure case insensitivity for keywords replaced
				String lcase = txt.toLowerCase();
				// for these prefixes, keep only the text after the separator
				if (lcase.startsWith(StringDecoder.decodeString(6203))
						|| lcase.startsWith(StringDecoder.decodeString(6206))
						|| lcase.startsWith(StringDecoder.decodeString(4419))) {
					int idx = lcase.indexOf(StringDecoder.decodeString(1174));
					if (idx != -1) {
						inputField.setText(new StringBuffer(String
								.valueOf(cmd)).append(
								inputField.getText().substring(idx + 1))
								.toString());
					} else {
						inputField.setText(cmd);
					}
				} else if (recentCommands.contains(txt)) {
					// a recalled command gives way to the next one
					inputField.setText(cmd);
				} else {
					inputField
							.setText(new StringBuffer(String.valueOf(cmd))
									.append(inputField.getText()).toString());
				}
				// advance to end
				inputField.setCaretPosition(inputField.getText().length());
				return true;
			} else if (evt.key == '\u0001' && evt.controlDown()) {
				/*
				 * Add control-A emulation to allow easy selection of all text
				 * entered in the text field.
				 */
				inputField.selectAll();
				return true;
			}
		} else if (evt.id != Event.WINDOW_MOVED
				&& evt.id != Event.WINDOW_DEICONIFY
				&& evt.id != Event.WINDOW_EXPOSE && evt.id != Event.GOT_FOCUS) {
			if (evt.id == Event.LOST_FOCUS) {
				displayView.requestRepaint();
			} else if (evt.id == Event.KEY_RELEASE
					&& evt.target == historyChoice && evt.key == '\t') {
				makeCurrent();
			} else if (evt.id == Event.WINDOW_DESTROY) {
				dispose();
			}
		} else if (evt.target != historyChoice && evt.target != browseButton && //
				evt.target != closeButton && evt.target != okButton && //
				evt.target != sessionButton && evt.target != cancelButton
				&& evt.target != extraButton
				&& (evt.id != Event.GOT_FOCUS || evt.target != inputField)) {
			makeCurrent();
		}
		return super.handleEvent(evt);
	}

	/**
	 * @return always false
	 */
	public boolean isOpen() {
		return false;
	}

	// complete the word before the caret from the given names
	private static void completeInField(TextFieldHandle txtField,
			String names[]) {
		int pos = txtField.getCaretPosition();
		// split text into appendable elements at caret or insertion point
		String orig = txtField.getText();
		String pre = orig.substring(0, pos);
		String post = orig.substring(pos);
		String comp = completeFromList(names, pre);
		txtField.setText(new StringBuffer(String.valueOf(comp)).append(post)
				.toString());
		txtField.setCaretPosition(comp.length());
	}

	/**
	 * @param names
	 *            the array of words to evaluate suitability for completing the
	 *            specified left side string
	 * @param pre
	 *            the at-least partial string to complete
	 * @return the completed string
	 */
	public static String completeFromList(String names[], String pre) {
		if (pre.length() > 0) {
			int start = -1;
			String match = "";
			// pass 0 splits at spaces, pass 1 at any non-alphanumeric character
			for (int pass = 0; pass < 2; pass++) {
				start = pre.length();
				do {
					if (pass == 0) {
						start = pre.lastIndexOf(' ', start - 1);
					} else {
						start = findWordStart(pre, start - 1);
					}
					if (start < 0) {
						start = -1;
					}
					// complete the text after the split point
					match = completeWord(pre.substring(start + 1), names);
				} while (start > 0 && match.length() == pre.length() //
						- start - 1);
				if (start >= 0) {
					break;
				}
			}
			// now split up and reassemble the string
			pre = new StringBuffer(String.valueOf(start < 0 ? "" : pre
					.substring(0, start + 1))).append(match).toString();
		}
		return pre;
	}

	public CommandWindow(String user, AppContext client, int style, //
			int width, int height, int left, int top) {
		this(user, client, style, width, height, left, top, 0, null, false);
	}

	/**
	 * Create the frame with its display view, input field and lists.
	 *
	 * @param user
	 *            the name this window belongs to
	 * @param client
	 *            the client object which created this frame
	 * @param style
	 *            the initial line spacing of the display view
	 * @param init
	 *            an optional initial color style for the display view
	 * @param prev
	 *            true to create a preview view
	 */
	public CommandWindow(String user, AppContext client, int style, int width,
			int height, int left, int top, int idx, String init, boolean prev) {
		super();
		listener = new MessageOverlay(client, this);
		try {
			startTime = System.currentTimeMillis();
			setLayout(new BoundsConstraintLayout(64, 5, 20));
			contentPanel = new Panel();
			contentPanel.setLayout(new BoundsConstraintLayout(64, 5, 20));
			borderPanel = new Panel();
			borderPanel.setLayout(new BorderLayout());
			contentPanel.add(borderPanel);
			add(contentPanel);
			mainPanel = new Panel(new BorderLayout());
			inputPanel = new Panel(new BorderLayout());
			displayPanel = new Panel(layout = new BoundsConstraintLayout());
			resultArea = new ImagePanel(new BorderLayout());
			this.client = client;

			this.name = user;
			if (prev) {
				// create the preview view
				previewView = new DocumentPanel(this.client, 0, 0,
						true, true, false, null, this, this);
				previewView.setPrefSize(468, 60);
				previewView.clickable = true;
				mainPanel.add(StringDecoder.decodeString(1706), previewView);
			}
			Color initColor = null;
			displayView = new DocumentPanel(//
					this.client, 2000, 10000, false,
					false,
					true,
					null,
					this, this);
			displayView.setFrame(this);
			displayView.canvas.configure(this.client, false, false, 14);
			initialStyle = init;
			if (init != null) {
				initColor = displayView.setColorStyle(init,
						null, idx);
			}
			updateFlags();
			initRecent();
			initInput();
			mainPanel.add(StringDecoder.decodeString(254), inputPanel);
			inputPanel.add(StringDecoder.decodeString(254), displayPanel);
			inputPanel.add(StringDecoder.decodeString(1712), resultArea);
			displayPanel.add(displayView);
			historyPanel = new Panel(new BorderLayout());
			listPanel = new Panel(new BorderLayout());
			mainPanel.add(StringDecoder.decodeString(2242), historyPanel);
			historyPanel.add(StringDecoder.decodeString(254), listPanel);
			lists[0] = new ItemListPanel(this.client, this, 2,
					Color.lightGray,
					false,
					false,
					false,
					this);
			lists[0].setPreferredDimensions(200, 80);
			choicePanel = new Panel(new BorderLayout());
			browseButton = ProgressButton.createButton(StringDecoder
					.decodeString(6195), true);
			browseButton.setFont(smallFont);
			browseButton.addActionListener(this);
			closeButton = ProgressButton.createButton(client
					.getString(73), true);
			closeButton.setFont(boldFont);
			closeButton.addActionListener(this);
			okButton = ProgressButton.createButton(client
					.getString(111), true);
			okButton.setFont(boldFont);
			okButton.addActionListener(this);
			sessionButton = ProgressButton.createButton(client
					.getSessionLabel(), true);
			sessionButton.setFont(boldFont);
			sessionButton
					.setCallback(
							this,
							new StringBuffer(StringDecoder.decodeString(6198))
									.append(client.getSessionLabel())
									.toString());
			cancelButton = ProgressButton.createButton(client
					.getString(74), true);
			cancelButton.setFont(smallFont);
			cancelButton.addActionListener(this);
			actionPanel = new Panel(new GridLayout(1, 2, 4, 4));
			flowPanel = new Panel(new BorderLayout());
			flowPanel.add(actionPanel);
			listPanel.add(StringDecoder.decodeString(1712), flowPanel);
			buttonPanel = new Panel(new BorderLayout());
			buttonPanel.add(StringDecoder.decodeString(254), browseButton);
			buttonPanel.add(StringDecoder.decodeString(1706),
					MenuButton.createButton(3, 3));
			buttonPanel.add(StringDecoder.decodeString(1712),
					MenuButton.createButton(3, 3));
			buttonPanel.add(StringDecoder.decodeString(2242),
					MenuButton.createButton(3, 3));
			buttonPanel.add(StringDecoder.decodeString(1758),
					MenuButton.createButton(3, 3));
			historyChoice = new Choice();
			choicePanel.add(historyChoice, StringDecoder.decodeString(254), 0);
			choicePanel.add(StringDecoder.decodeString(2242), buttonPanel);
			listPanel.add(StringDecoder.decodeString(254), lists[0]);
			setFont(largeFont);
			resize(width, height);
			move(left, top);
			sizeKey = width + (height << 16);
			positionKey = left + (top << 16);
			displayView.setLineSpacing(style);
			initialMode = style;
			setListColor(initColor);
			AppContext.changes.addPropertyChangeListener(listener);
			mainPanel.addComponentListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
			AppContext.logMessage(e.toString());
		}
	}

	private final void initRecent() {
		for (int i = 0; i < 11; i++) {
			recentCommands.addElement("");
		}
		history.addElement("");
		historyTimes.addElement(new Long(-1));
	}

	private final void initInput() {
		// install the default input field
		setController(new NoOpTextField());
	}

	/**
	 * Change the input field used for this window.
	 *
	 * @param handle
	 *            a proxy representing the new input field
	 */
	public void setController(TextFieldHandle handle) {
		inputField = handle;
		inputField.setBackground(Color.white);
		inputField.setForeground(Color.black);
		inputField.attachTo(this);
		setFlagReflective(inputField);
		setFlagReflective(this);
		mainPanel.add(StringDecoder.decodeString(1712), inputField
				.getComponent());
	}

	/**
	 * Call a boolean setter, looked up by name through reflection, with false
	 * on the object. Errors are logged.
	 *
	 * @param o
	 *            the object to call the setter on
	 */
	public static void setFlagReflective(Object o) {
		try {
			Class argType[] = new Class[1];
			argType[0] = Boolean.TYPE;
			Object arg[] = new Object[1];
			arg[0] = Boolean.FALSE;
			Class cl = cachedClass;
			if (cl == null) {
				try {
					cl = Class.forName(StringDecoder.decodeString(6123));
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedClass = cl;
			}
			cl.getMethod(StringDecoder.decodeString(6142), argType).invoke(o,
					arg);
		} catch (Exception e) {
			AppContext.logMessage(StringDecoder.decodeString(6171) + e);
		}
	}

	static Class cachedClass;

	/**
	 * Set the display view's flags from markers in the name and in the
	 * caption of the display view.
	 */
	public void updateFlags() {
		displayView.setOverlay(name.indexOf(StringDecoder.decodeString(6090)) >= 0
				|| name.indexOf(StringDecoder.decodeString(6097)) >= 0
				|| displayView.getCaption().indexOf(
						StringDecoder.decodeString(6102)) >= 0,
				displayView.getCaption().indexOf(
						StringDecoder.decodeString(6112)) >= 0);
	}

	// fill the result list from a record and refresh the window
	public void refreshResult(StructRecord st) {
		if (fillResult(st, resultList)) {
			AppContext.relayout(displayPanel);
			repaint();
			notifyChanged();
		}
	}

	/**
	 * Add a result record to the given list.
	 *
	 * @param st
	 *            a structured object describing the results of a task to add to
	 *            the given list
	 * @param resultList
	 *            the chat panel to fill with the values
	 * @return true if a re-layout is needed
	 */
	public static boolean fillResult(StructRecord st, ChatPanel resultList) {
		boolean relay = false;
		if (resultList != null) {
			StructRecord send;
			if (st.hasName(StringDecoder.decodeString(6051))) {
				resultList.decrementTimer(st
						.getInt(StringDecoder.decodeString(2382)));
			} else if (st.hasName(StringDecoder.decodeString(6074))) {
				resultList.appendLineLocked(st
						.getString(StringDecoder.decodeString(2557)));
				resultList.setStatus(st
						.getString(StringDecoder.decodeString(2566)));
			} else {
				resultList.appendLine(st
						.getString(StringDecoder.decodeString(2557)));
				resultList.setStatus(st
						.getString(StringDecoder.decodeString(2566)));
				send = st.getChild(StringDecoder.decodeString(2535));
				return resultList.setLineValue(send
						.getString(StringDecoder.decodeString(178)),
						send.getInt(StringDecoder.decodeString(2546)));
			}
		}
		return relay;
	}

	public void markResultDone() {
		if (resultList != null) {
			resultList.markDone();
			notifyChanged();
		}
	}

	/**
	 * Remove any result list and results, drop the theme and reset the view
	 * state.
	 */
	public void resetState() {
		showResult(null);
		setResultButtons(null, null);
		theme = null;
		displayView.clearCache();
		listener.hide();
		AppContext.changes.fireIndexedPropertyChange(
				StringDecoder.decodeString(1107), 0, null, this);
	}

	/**
	 * @param data
	 *            the record to show in a new result list, or null to remove the
	 *            result list
	 */
	public void showResult(StructRecord data) {
		boolean relay = false;
		// remove existing panel if present
		if (displayPanel.countComponents() > 1) {
			displayPanel.remove(0);
			relay = true;
		}
		resultList = null;
		notifyChanged();
		if (data != null) {
			Theme t = theme == null ? Theme.defaultTheme() : theme;
			resultList = new ChatPanel(client, this, data, t);
			displayPanel.add(resultList, 0);
			relay = true;
			notifyChanged();
		}
		if (relay) {
			AppContext.relayout(this);
		}
	}

	/**
	 * Apply the specified theme elements to the window.
	 *
	 * @param data
	 *            the theme record to apply to this window
	 */
	public void addTheme(StructRecord data) {
		if (data != null) {
			if (theme == null) {
				theme = new Theme();
			}
			theme.applyRecord(data);
			if (resultList != null) {
				resultList.applyTheme();
				notifyChanged();
			}
		}
		repaint();
	}

	/**
	 * @return true if a result list is active and visible, otherwise false
	 */
	public boolean isResultShowing() {
		return resultList == null ? false : resultList.isVisible();
	}

	/**
	 * Remove a theme record from the theme of the window and rebuild the
	 * results.
	 *
	 * @param data
	 *            the theme record to remove
	 */
	public void removeTheme(StructRecord data) {
		if (data != null) {
			if (theme == null) {
				theme = new Theme();
			}
			theme.removeRecord(data);
			if (resultList != null) {
				resultList.applyTheme();
			}
			setResultButtons(buttonRecords, progressRecords);
		}
		repaint();
	}

	/**
	 * Create buttons for results in the result area.
	 *
	 * @param data
	 *            the records to create buttons for
	 * @param extra
	 *            records holding a button record and progress values
	 */
	public void setResultButtons(Vector data, Vector extra) {
		buttonRecords = data;
		progressRecords = extra;
		if (theme == null) {
			theme = new Theme();
		}
		Vector old = progressButtons;
		if (data != null && (data.size() > 0 || extra.size() > 0)) {
			resultArea.setBackground(theme.getBasePalette()[9]);
			Container resultsPanel, buttonPanel;
			if (resultArea.getComponentCount() == 3) {
				resultsPanel = (Container) resultArea.getComponent(0);
				buttonPanel = (Container) resultArea.getComponent(2);
				resultsPanel.removeAll();
				buttonPanel.removeAll();
			} else {
				resultsPanel = createContainer();
				resultsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
				buttonPanel = createContainer();
				buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
				resultArea.add(StringDecoder.decodeString(1758), resultsPanel);
				resultArea.add(StringDecoder.decodeString(254), MenuButton
						.createButton(1, 1));
				resultArea.add(StringDecoder.decodeString(2242), buttonPanel);
			}
			resultArea
					.setGradientColors(resultsPanel instanceof Panel ? null
							: theme.getBasePalette());
			for (int i = 0; i < data.size(); i++) {
				StructRecord st = (StructRecord) data.elementAt(i);
				ProgressButton button = createResultButton(st, theme);
				if (st.valueEquals(StringDecoder.decodeString(2247),
						StringDecoder.decodeString(2260))) {
					buttonPanel.add(button);
				} else {
					resultsPanel.add(button);
				}
			}
			progressButtons = new Vector(extra.size());
			for (int i = 0; i < extra.size(); i++) {
				StructRecord outer = (StructRecord) extra.elementAt(i), st = outer
						.getChild(StringDecoder.decodeString(2266));
				ProgressButton button = createResultButton(st, theme);
				button.setProgressMax(outer.getInt(StringDecoder
						.decodeString(2273)));
				button.setIntervalMillis(outer.getInt(StringDecoder.decodeString(2292)));
				button.setTickPeriod(outer.getInt(StringDecoder
						.decodeString(2313)));
				if (st.valueEquals(StringDecoder.decodeString(2247),
						StringDecoder.decodeString(2260))) {
					buttonPanel.add(button);
				} else {
					resultsPanel.add(button);
				}
				progressButtons.addElement(button);
				if (old != null) {
					old = ProgressButton.excludingText(old, button);
				}
			}
			if (old != null) {
				ProgressButton.resetAll(old);
			}
			AppContext.relayout(this);
		} else {
			// no results: clear the result area and stop the progress buttons
			if (old != null) {
				ProgressButton.resetAll(old);
				progressButtons = null;
			}
			resultArea.removeAll();
			AppContext.relayout(this);
		}
	}

	private final ProgressButton createResultButton(StructRecord st, //
			Theme theme) {
		ProgressButton b = new ProgressButton(client, st
				.getString(StringDecoder.decodeString(178)));
		Color colors[] = theme.getBasePalette();
		int shift = (colors.length << 1) / 10;
		b.setColors(colors[colors.length - shift - 1], colors[shift]);
		b.addItem(st.getString(StringDecoder.decodeString(1763)));
		b.setCallback(this, st.getString(StringDecoder.decodeString(1769)));
		b.setStatePalettes(theme.getPalette(), theme.getHoverPalette(), theme
				.getPressedPalette());
		b.setProgressPalettes(theme.getProgressPalette(), theme
				.getProgressHoverPalette(), theme.getProgressPressedPalette());
		return b;
	}

	public static Container createContainer() {
		try {
			return new Container();
		} catch (Throwable e) {
			Panel cont = new Panel();
			cont.setBackground(Color.black);
			return cont;
		}
	}

	/**
	 * Indicate the maximum valid length of commands for the input field.
	 *
	 * @param len
	 *            the maximum character length for commands
	 */
	public void setMaxLength(int len) {
		maxLength = len;
	}

	/**
	 * Place the specified Choice in the choice panel.
	 *
	 * @param choice
	 *            the choice component to use
	 */
	public void setHistoryChoice(Choice choice) {
		historyChoice = choice;
		choice.setBackground(lists[0].backColor);
		choice.setForeground(displayView.getTextColor());
		// remove old entry
		choicePanel.remove(0);
		choicePanel.add(choice, StringDecoder.decodeString(254), 0);
		AppContext.relayout(this);
	}

	/**
	 * Specify the buttons to display within the window. A button is displayed
	 * when its flag is true.
	 *
	 * @param closeb
	 *            show the close button
	 * @param cancelb
	 *            show the cancel button
	 * @param okb
	 *            show the OK button
	 * @param session
	 *            show the session button
	 */
	public void setButtonMode(boolean closeb, boolean cancelb, boolean okb,
			boolean session) {
		flowPanel.setLayout(closeb || cancelb || (okb || session) ? //
				(new FlowLayout(FlowLayout.CENTER, 3, 3)) //
				: (new BorderLayout()));
		actionPanel.removeAll();
		if (session) {
			actionPanel.add(sessionButton);
		}
		if (okb) {
			actionPanel.add(okButton);
		}
		if (closeb) {
			actionPanel.add(closeButton);
		}
		if (cancelb) {
			actionPanel.add(cancelButton);
		}
		// need to refit size if panel changes
		AppContext.relayout(this);
	}

	/**
	 * Add the choice panel to the history panel.
	 */
	public void addChoicePanel() {
		historyPanel.add(StringDecoder.decodeString(1712), choicePanel);
		AppContext.relayout(this);
	}

	/**
	 * Add a second list with its button to the window.
	 *
	 * @param attrs
	 *            the attributes to apply to the list
	 */
	public void addSecondList(Hashtable attrs) {
		if (lists[1] != null) {
			removeSecondList();
		}
		extraPanel = new Panel(new BorderLayout());
		extraButton = new Button(StringDecoder.decodeString(261));
		lists[1] = new ItemListPanel(client, this, 1,
				Color.lightGray,
				false,
				false,
				false);
		lists[1].attributes = attrs;

		lists[0].setPreferredDimensions(140, 80);
		lists[1].setPreferredDimensions(180, 80);
		lists[1].rowHeight = lists[0].rowHeight;
		lists[1].backColor = lists[0].backColor;
		lists[1].fillColor = lists[0].fillColor;
		lists[1].scrollbar.setBackground(lists[0].backColor);
		extraPanel.add(StringDecoder.decodeString(1706), extraButton);
		extraPanel.add(StringDecoder.decodeString(254), lists[1]);
		listPanel.add(StringDecoder.decodeString(1758), extraPanel);
		AppContext.relayout(this);
	}

	/**
	 * Apply a fill color to all lists in the window.
	 *
	 * @param c
	 *            the color to apply for all lists
	 */
	public void setListColor(Color c) {
		for (int i = 0; i < lists.length; i++) {
			if (lists[i] != null) {
				lists[i].fillColor = c;
				lists[i].needsRedraw = true;
				lists[i].repaint();
			}
		}
	}

	/**
	 * Remove the second list and revalidate the interface to account for the
	 * new size of the panel.
	 */
	public void removeSecondList() {
		if (extraPanel != null) {
			listPanel.remove(extraPanel);
			extraPanel = null;
			extraButton = null;
			lists[1] = null;
			lists[0].setPreferredDimensions(200, 80);
			AppContext.relayout(this);
		}
	}

	/**
	 * @param pinned
	 *            the new value of the pinned flag
	 */
	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	/**
	 * Associate an object with this frame. Connections are kept by their id,
	 * closing any connection they replace; other objects are queued.
	 *
	 * @param o
	 *            the object to associate with this window
	 */
	public void addPendingObject(Object o) {
		if (o instanceof Connection) {
			Object old = handlers.put(((Connection) o).getPendingLine(), o);
			if (old instanceof Connection) {
				((Connection) old).terminate();
			}
		} else {
			pendingObjects.addElement(o);
		}
	}

	/**
	 * @param id
	 *            the identifier of the handler that should receive the message,
	 *            or null if it is to be delivered to the only existing handler
	 * @param record
	 *            a structured object to pass to the handler with the
	 *            specified ID
	 */
	public void addMessage(String id, StructRecord record) {
		if (id == null) {
			if (handlers.size() == 1) {
				((Connection) handlers.elements().nextElement())
						.report(record);
			}
		} else {
			Connection ch = (Connection) handlers.get(id);
			if (ch != null) {
				ch.report(record);
			}
		}
	}

	/**
	 * Release all resources held by the frame and save its position.
	 */
	public void dispose() {
		AppContext.unregisterWindow(this);
		super.dispose();
		AppContext.changes.removePropertyChangeListener(listener);
		mainPanel.removeComponentListener(listener);
		cache.clear();
		cacheKeys.removeAllElements();
		AppContext.logMessage(StringDecoder.decodeString(278)
				+ pendingObjects.size()
				+ StringDecoder.decodeString(292)
				+ handlers.size()
				+ StringDecoder.decodeString(298));
		boolean clearPending = flushPending();
		if (saveWindowPosition) {
			int w = getSize().width, //
					h = getSize().height, //
					x = getLocation().x, //
					y = getLocation().y, //
					mode = displayView.getLineSpacing();
			boolean moved = positionKey != (x + (y << 16)), //
					resized = sizeKey != (w + (h << 16)), //
					styled = initialMode != mode;
			if (!moved) {
				x = -100;
				y = -100;
			}
			if (clearPending) {
				if (x != -100 && y != -100) {
					x += w / 2;
					y += h / 2;
				}
				client.savePosition(name, -100, -100, -100, x, y);
			} else {
				if (!resized) {
					w = -100;
					h = -100;
				}
				if (!styled) {
					mode = -100;
				}
				client.savePosition(name, mode, w, h, x, y);
			}
		} else {
			client.savePosition(name, -4096, 0, 0, 0, 0);
		}
		disposed = true;
		client.flush();
		HighlightFrame.refreshAll();
	}

	/**
	 * Releases all pending objects and closes all handlers associated with the
	 * window.
	 *
	 * @return true if any objects have been removed
	 */
	public boolean flushPending() {
		boolean removedAny = false;
		while (pendingObjects.size() > 0) {
			Object o = pendingObjects.elementAt(0);
			pendingObjects.removeElementAt(0);
			client.release(o);
			removedAny = true;
		}
		while (handlers.size() > 0) {
			Connection ch = (Connection) handlers.elements().nextElement();
			handlers.remove(ch.getPendingLine());
			ch.terminate();
			removedAny = true;
		}
		return removedAny;
	}

	/**
	 * @return the main panel when in full window mode, otherwise null
	 */
	public Panel getMainPanel() {
		if (fullWindow) {
			if (mainPanel == null) {
				AppContext.logMessage(StringDecoder.decodeString(263));
			}
			return mainPanel;
		} else {
			return null;
		}
	}

	/**
	 * Mark the client's time as recorded and store the time.
	 *
	 * @param client
	 *            the client to mark
	 * @param time
	 *            the time to store
	 */
	public static void recordTime(AppContext client, long time) {
		client.timeRecorded = true;
		storeTimestamp(time);
	}

	/**
	 * Add a time to the shared list of times, if not yet present.
	 *
	 * @param time
	 *            the time to store
	 */
	public static void storeTimestamp(long time) {
		Long l = new Long(time);
		if (!DocumentPanel.timestamps.contains(l)) {
			DocumentPanel.timestamps.addElement(l);
		}
	}

	/**
	 * Set the window mode and reset colors.
	 *
	 * @param fullWindow
	 *            true to leave the main panel out of the frame, false to place
	 *            it in the frame and apply the initial color style
	 * @param showAfter
	 *            true to show the window when not in full window mode
	 */
	public void setFullMode(boolean fullWindow, boolean showAfter) {
		this.fullWindow = fullWindow;
		setBackground(Color.lightGray);
		displayView.setBackgroundColor(Color.lightGray);
		inputField.setBackground(Color.white);
		lists[0].setBackground(Color.lightGray);
		// apply the initial color style once
		if (!fullWindow && initialStyle != null) {
			displayView.setColorStyle(initialStyle, client.resolveSkin(initialStyle,
					displayView.canvas), -1);
			initialStyle = null;
		}
		if (!fullWindow) {
			borderPanel.add(StringDecoder.decodeString(254), mainPanel);
		} else {
			setLayout(new BorderLayout());
		}
		setVisibleFlag(!fullWindow && showAfter);
		if (isVisibleAfterShow()) {
			show();
		}
		lowerName = client.serverName.toLowerCase();
		shortName = client.serverName.indexOf(StringDecoder
				.decodeString(261)) == -1 ? client.serverName
				: client.serverName.substring(0, client.serverName
						.indexOf(StringDecoder.decodeString(261)));
		shortName = shortName.toLowerCase();
		if (shortName.length() > 4) {
			shortName = shortName.substring(0, 4);
		}
		updateTitle();
	}

	public void updateTitle() {
		setTitle(new StringBuffer(String.valueOf(client
				.getString(72))).append(name).append(
				client.getString(71)).append(
				client.serverName).toString());
	}

	/**
	 * Allocate the pixel buffer for an image of the given size.
	 *
	 * @param width
	 *            the width of the image
	 * @param height
	 *            the height of the image
	 **/
	public void setDimensions(int width, int height) {
		pixels = new byte[width * height];
		pixelWidth = width;
	}

	public void setProperties(Hashtable table) {
	}

	public void setColorModel(ColorModel model) {
	}

	public void setHints(int hint) {
	}

	public void setPixels(int x, int y, int w, int h, ColorModel colorModel,
			byte[] newpixels, int off, int scansize) {
		for (int i = 0; i < w; i++)
			for (int j = 0; j < h; j++) {
				pixels[(x + i) + (j + y) * pixelWidth] = newpixels[i + j
						* scansize + off];
			}
	}

	public void setPixels(int x, int y, int w, int h, ColorModel colorModel,
			int[] newpixels, int off, int scansize) {
		for (int i = 0; i < w; i++)
			for (int j = 0; j < h; j++) {
				pixels[(x + i) + (j + y) * pixelWidth] = (byte) newpixels[i
						+ j * scansize + off];
			}
	}

	public void imageComplete(int status) {
		producer.removeConsumer(this);
		producer = null;
		decodeTimestamp(pixels);
	}

	// decode a timestamp stored in the eight pixels of an image
	private static void decodeTimestamp(byte[] b) {
		if (b.length == 8) {
			long val = 0L;
			for (int i = 7; i >= 0; i--) {
				val = (val << 8) | (b[i] & 0xFF);
			}
			storeTimestamp(val);
		}
	}

	/**
	 * @param s
	 *            the text to pass to the first list
	 */
	public void markRecent(String s) {
		lists[0].markRecent(s);
	}

	public Font getLargeFont() {
		return largeFont;
	}

	/**
	 * @return the display view of this window
	 */
	public DocumentPanel getDisplayView() {
		return displayView;
	}

	public ItemListPanel getModel() {
		return lists[0];
	}

	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * @return a vector holding only this window
	 */
	public Vector getItems() {
		Vector v = new Vector();
		v.addElement(this);
		return v;
	}

	/**
	 * Process a line as if it had been entered.
	 *
	 * @see #processLine(String, boolean, boolean)
	 */
	public boolean checkOption(String url, boolean show, boolean both) {
		return processLine(url, show, both);
	}

	/**
	 * @return the visible flag
	 */
	public boolean isVisibleAfterShow() {
		return visible;
	}

	/**
	 * @param flag
	 *            the new value of the visible flag
	 */
	public void setVisibleFlag(boolean flag) {
		visible = flag;
	}

	/**
	 * Override show method to record the visible state of the frame.
	 */
	public void show() {
		super.show();
		setVisibleFlag(true);
	}

	/**
	 * Add components to the front of the window's content.
	 *
	 * @param c
	 *            the components to add
	 */
	public void setComponents(Component c[]) {
		for (int i = 0; i < c.length; i++) {
			addComponent(c[i]);
		}
	}

	/**
	 * Remove components from the window's content.
	 *
	 * @param c
	 *            the components to remove
	 */
	public void setHiddenComponents(Component c[]) {
		for (int i = 0; i < c.length; i++) {
			removeComponent(c[i]);
		}
	}

	public void addComponent(Component c) {
		if (fullWindow) {
			add(c, 0);
		} else {
			contentPanel.add(c, 0);
		}
	}

	public void removeComponent(Component c) {
		if (fullWindow) {
			remove(c);
		} else {
			contentPanel.remove(c);
		}
	}

	public Dimension getSize2() {
		return computeSize(true);
	}

	public Dimension computeSize(boolean panel) {
		if (fullWindow) {
			return getSize();
		} else {
			Dimension d = getDisplayView().getSize();
			if (panel) {
				for (int i = 1; i < lists.length; i++) {
					if (lists[i] != null) {
						d.width += lists[i].getSize().width;
					}
				}
				return d;
			} else {
				return d;
			}
		}
	}

	public Container getContainer() {
		if (fullWindow) {
			return this;
		} else {
			return contentPanel;
		}
	}

	public boolean removeEntry(String item) {
		for (int i = 0; i < lists[0].canvas.items.size(); i++) {
			Object o = lists[0].canvas.items.elementAt(i);
			if (o != null && o.toString().equalsIgnoreCase(item)) {
				lists[0].canvas.removeEntry(item);
				lists[0].canvas.removeItemAt(i);
				return true;
			}
		}
		return false;
	}

	public void cacheResult(String key, StructRecord st) {
		if (cache.put(key, st) == null) {
			cacheKeys.add(key);
			// evict one key: first one not in the list, else the oldest
			for (int pass = 0; pass < 2; pass++) {
				boolean exclusive = pass > 0;
				if (cacheKeys.size() > 200) {
					for (int i = 0; i < cacheKeys.size(); i++) {
						Object o = cacheKeys.elementAt(i);
						if (exclusive || !lists[0].canvas.itemIndex.containsKey(o)) {
							cache.remove(o);
							cacheKeys.removeElementAt(i);
							return;
						}
					}
				} else {
					break;
				}
			}
		}
	}

	public StructRecord getCachedResult(String key) {
		if (key == null) {
			return null;
		}
		return (StructRecord) cache.get(key);
	}

	public TextConsole getConsole() {
		return this;
	}

	public void notifyChanged() {
		AppContext.changes.firePropertyChange(
				StringDecoder.decodeString(246), null, this);
	}

	public Color getListBackground() {
		return lists[0].backColor;
	}

	public Color getTextColor() {
		return displayView.getTextColor();
	}

	public void setCallback(StringLookup handler) {
		this.handler = handler;
	}

	public StringLookup getHandler() {
		return handler;
	}

}
