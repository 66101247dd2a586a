/*
 * Window that collects incoming lines matching a set of keywords, with an input field that sends
 * commands tagged with those keywords. Every live window sits in the static instances list, so the
 * static broadcast methods fan lines out to each one; matching uses wrapped, lower-cased patterns
 * kept in parallel with the raw keywords. A line arriving while the window lacks focus marks it
 * unread, which changes the title, may raise an alert and notifies the controller, and regaining
 * focus clears that state. Checkbox choices of single-keyword windows persist in a static table
 * shared by all windows.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class HighlightFrame
extends TrackedFrame
implements LayoutHost
{
	/**
	 * Maps a lower-cased single keyword to a byte of checkbox bits, so a later window for the same
	 * keyword gets the earlier choices back.
	 */
	private static Hashtable savedStates = new Hashtable();
	/**
	 * Live windows in creation order; the constructor adds each one and dispose removes it.
	 */
	static Vector instances = new Vector(3);
	private Panel contentPanel;
	private Panel buttonPanel;
	private Checkbox alertCheckbox;
	private Checkbox ownNameCheckbox;
	private MenuButton spacer;
	private DocumentPanel outputView;
	private TextField inputField;
	private TextConsole console;
	private AppContext controller;
	private String ownName;
	private String keywordList;
	/**
	 * patterns and keywords are parallel: index i of one belongs to index i of the other, so every
	 * addition and removal touches both.
	 */
	private Vector patterns;
	private Vector keywords;
	/**
	 * True only when the single keyword matches the own name; it switches matchAndReport to plain
	 * text search and is what broadcastMatch filters on.
	 */
	private boolean onlyOwnName;
	private boolean unfocused = false;
	private boolean hasUnread = false;
	/**
	 * Incremented by each onChange; its bit of value 4 decides whether the unread suffix shows in
	 * the title.
	 */
	private int titleFlags = 0;
	/**
	 * Ring of 32 typed lines: historyHead is the slot being edited, historyOffset how many steps
	 * back browsing has gone.
	 */
	private String[] history = new String[32];
	private int historyHead;
	private int historyOffset;
	private String lastMatch = null;

	public static Vector getInstances() {
		return instances;
	}

	public static HighlightFrame findByKeywordList(String str) {
		int index = instances.size() - 1;
		while (index >= 0) {
			HighlightFrame frame;
			// Compares case-insensitively against the whole joined list, not single keywords,
			// newest window first; returns null when none is equal.
			if ((frame = (HighlightFrame)instances.elementAt(index)).keywordList.toLowerCase().equals(str.toLowerCase())) {
				return frame;
			}
			--index;
		}
		return null;
	}

	public HighlightFrame(AppContext controller, TextConsole console, String ownName, String keywordList) {
		super();
		contentPanel = new Panel();
		setLayout(new BoundsConstraintLayout(64, 0, 0));
		add(contentPanel);
		contentPanel.setLayout(new BoundsConstraintLayout(64, 0, 0));
		this.console = console;
		this.controller = controller;
		instances.addElement(this);
		Panel mainPanel = new Panel();
		mainPanel.setLayout(new BorderLayout());
		setFont(console.getFont());
		contentPanel.add(mainPanel);
		historyOffset = 0;
		historyHead = 0;
		history[0] = "";
		this.ownName = ownName;
		this.keywordList = keywordList;
		patterns = new Vector(2);
		keywords = new Vector(2);
		// Parses the given list; rebuildKeywordList then replaces keywordList with the re-joined
		// form of the accepted keywords and sets the title.
		addKeywords(keywordList);
		buttonPanel = new Panel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		spacer = new MenuButton("");
		ownNameCheckbox = new Checkbox(controller.getString(76), true);
		ownNameCheckbox.setFont(DocumentPanel.getFontWithFlags(false, false, 12));
		alertCheckbox = new Checkbox(controller.getString(77), false);
		alertCheckbox.setFont(DocumentPanel.getFontWithFlags(false, false, 12));
		inputField = new TextField();
		inputField.setBackground(Color.white);
		inputField.setForeground(Color.black);
		outputView = new DocumentPanel(controller, 1000, 5000, false, false, true, null, this, this);
		outputView.canvas.configure(controller, false, false, 14);
		outputView.setFrame(this);
		outputView.setPrefSize(480, 280);
		outputView.setFlags(false, true, false, false);
		buttonPanel.add(ownNameCheckbox);
		buttonPanel.add(alertCheckbox);
		mainPanel.add(StringDecoder.decodeString(1706), buttonPanel);
		mainPanel.add(StringDecoder.decodeString(254), outputView);
		mainPanel.add(StringDecoder.decodeString(1712), inputField);
		applyTheme();
		move(150, 80);
		pack();
		// Runs last because it needs both the parsed keywords and the checkboxes built above.
		restoreState();
	}

	/**
	 * Bit 0 holds the own-name checkbox, bit 1 the alert checkbox; only single-keyword windows are saved, so
	 * combined lists never overwrite a keyword's entry.
	 */
	public void saveState() {
		if (keywords.size() == 1) {
			savedStates.put(keywords.elementAt(0).toString().toLowerCase(), new Byte((byte)((ownNameCheckbox.getState() ? 1 : 0) | (alertCheckbox.getState() ? 2 : 0))));
		}
	}

	public void restoreState() {
		if (keywords.size() == 1) {
			Byte state;
			if ((state = (Byte)savedStates.get(keywords.elementAt(0).toString().toLowerCase())) != null) {
				ownNameCheckbox.setState((state & 1) != 0);
				alertCheckbox.setState((state & 2) != 0);
			}
		}
	}

	public void focusInput() {
		if (inputField != null) {
			inputField.requestFocus();
		}
	}

	private final void armUnread() {
		unfocused = true;
		hasUnread = false;
	}

	private final void markUnread() {
		if (unfocused) {
			// The alert fires only for the first unseen line after focus was lost; later lines
			// only refresh the title and notify.
			if (alertCheckbox.getState() && !hasUnread) {
				controller.alert(StringDecoder.decodeString(1696));
			}
			hasUnread = true;
			onChange();
		}
	}

	private final void clearUnread() {
		unfocused = hasUnread = false;
	}

	public void onChange() {
		++titleFlags;
		updateTitle();
		if (hasUnread) {
			controller.notifyActivity(this);
		}
	}

	public static void broadcastMessage(String source, String text) {
		int index = instances.size() - 1;
		while (index >= 0) {
			((HighlightFrame)instances.elementAt(index)).writeIfMatched(source, text);
			--index;
		}
	}

	public static boolean broadcastMatch(boolean flag, String source, String target, String text) {
		boolean matched = false;
		int index = instances.size() - 1;
		while (index >= 0) {
			HighlightFrame frame;
			if ((frame = (HighlightFrame)instances.elementAt(index)).isOnlyOwnName()) {
				// The non-short-circuit |= lets every own-name-only window see the line even after
				// one has matched.
				matched |= frame.match(flag, source, target, text);
			}
			--index;
		}
		return matched;
	}

	public void addKeywords(String list) {
		updateKeywords(list, true);
	}

	public void removeKeywords(String list) {
		updateKeywords(list, false);
	}

	public void updateKeywords(String list, boolean add) {
		// The delimiter is the same string toPattern appends after a keyword.
		StringTokenizer tokenizer = new StringTokenizer(list, StringDecoder.decodeString(1694));
		while (tokenizer.hasMoreTokens()) {
			if (add) {
				addKeyword(tokenizer.nextToken().trim());
			} else {
				removeKeyword(tokenizer.nextToken().trim());
			}
		}
	}

	public void addKeyword(String str) {
		// Rejects empty tokens and any keyword already covered by an existing pattern as
		// matchesKeyword defines it.
		if (str.length() > 0 && !matchesKeyword(str)) {
			patterns.addElement(toPattern(str));
			keywords.addElement(str);
			rebuildKeywordList();
		}
	}

	// the last keyword is never removed
	public void removeKeyword(String str) {
		if (patterns.size() > 1) {
			int position;
			// indexOf compares by equals, so removal needs the exact wrapped form; since toPattern
			// lower-cases, the case of str does not matter.
			if ((position = patterns.indexOf(toPattern(str))) >= 0) {
				patterns.removeElementAt(position);
				keywords.removeElementAt(position);
				rebuildKeywordList();
			}
		}
	}

	private final String toPattern(String str) {
		// Both stored keywords and tested strings pass through here, so they compare in one
		// case-free form: "Foo" and "FOO" give the same pattern.
		return new StringBuffer(StringDecoder.decodeString(1691)).append(str.toLowerCase()).append(StringDecoder.decodeString(1694)).toString();
	}

	private final void rebuildKeywordList() {
		// With two or more keywords this is false even if one of them is the own name.
		onlyOwnName = patterns.size() == 1 && matchesKeyword(ownName);
		String list = "";
		for (int i = 0; i < keywords.size(); ++i) {
			// Joins the keywords with the same marker toPattern puts in front of each one.
			list = new StringBuffer(String.valueOf(list)).append(i > 0 ? StringDecoder.decodeString(1691) : "").append(keywords.elementAt(i)).toString();
		}
		keywordList = list;
		updateTitle();
	}

	private final void updateTitle() {
		// The prefix shows whenever hasUnread; the suffix only while titleFlags has the 4 bit
		// clear, so over successive onChange calls values 1 to 3 show it, 4 to 7 hide it and 8 to
		// 11 show it again.
		setTitle(new StringBuffer(String.valueOf(hasUnread ? StringDecoder.decodeString(1688) : "")).append(controller.getString(19)).append(keywordList).append(hasUnread && (titleFlags & 4) == 0 ? controller.getString(88) : "").toString());
	}

	public static void refreshAll() {
		// Walks backwards because applyTheme may dispose a window, removing it from instances; the
		// lower indices still to visit do not shift.
		int index = instances.size() - 1;
		while (index >= 0) {
			((HighlightFrame)instances.elementAt(index)).applyTheme();
			--index;
		}
	}

	public void applyTheme() {
		// A disposed console closes this window instead of restyling it.
		if (console.isDisposed()) {
			dispose();
		} else {
			Color foreground = console.getForeground();
			Color background = console.getBackground();
			ownNameCheckbox.setBackground(background);
			ownNameCheckbox.setForeground(foreground);
			alertCheckbox.setBackground(background);
			alertCheckbox.setForeground(foreground);
			spacer.setBackground(background);
			buttonPanel.setBackground(background);
			DocumentPanel template = console.getDisplayView();
			outputView.setTextColor(foreground);
			outputView.setBackgroundColor(background);
			outputView.currentSize = template.currentSize;
			outputView.defaultFont = template.defaultFont;
			outputView.scrollBar.setBackground(template.getBackgroundColor());
			outputView.scrollBar.repaint();
			outputView.prefixA = template.prefixA;
			outputView.prefixB = template.prefixB;
			outputView.prefixC = template.prefixC;
			outputView.dirty = true;
			outputView.repaint();
		}
	}

	public boolean isOnlyOwnName() {
		return onlyOwnName;
	}

	public DocumentPanel getOutputView() {
		return outputView;
	}

	public void writeIfMatched(String source, String text) {
		if (matchesKeyword(source)) {
			outputView.appendPlain(new StringBuffer(StringDecoder.decodeString(1686)).append(outputView.prefixC).append(StringDecoder.decodeString(1686)).append(text).toString());
		}
	}

	public boolean matchWithFlag(boolean breakLines, String source, String text) {
		// Uses the source as its own target and passes own as true; with the own-name checkbox off
		// nothing is checked and false is returned.
		return ownNameCheckbox.getState() ? matchAndReport(breakLines, source, source, text, true) : false;
	}

	/**
	 * With no target the frame may still echo the line through the own-name checkbox, but always
	 * reports no match.
	 */
	public boolean match(boolean flag, String source, String target, String text) {
		if (target == null) {
			matchWithFlag(flag, source, text);
			return false;
		}
		return matchAndReport(flag, source, target, text, false);
	}

	public boolean matchAndReport(boolean flag, String source, String target, String text, boolean own) {
		String lowerTarget = target.toLowerCase();
		if (onlyOwnName) {
			// In own-name mode the target is searched anywhere in the text, case-insensitively,
			// and no duplicate check applies.
			if (text.toLowerCase().indexOf(lowerTarget.toLowerCase()) != -1) {
				markUnread();
				outputView.appendPlain(new StringBuffer(StringDecoder.decodeString(404)).append(source).append(StringDecoder.decodeString(1683)).append(text).toString());
				return true;
			}
		} else if (matchesKeyword(source) || source.toLowerCase().equals(ownName.toLowerCase()) && matchesKeyword(lowerTarget)) {
			String line = controller.formatLine(source, target, text, own, "", this, false, false);
			// skips a line identical to the one written last
			if (!line.equals(lastMatch)) {
				outputView.appendText(line, flag, true);
				markUnread();
				lastMatch = line;
			}
			// A skipped duplicate still counts as a match.
			return true;
		}
		return false;
	}

	final boolean matchesKeyword(String str) {
		// Succeeds when any stored pattern occurs inside the wrapped form of str, not only on
		// exact equality.
		String pattern = toPattern(str);
		for (int i = 0; i < patterns.size(); ++i) {
			if (pattern.indexOf((String)patterns.elementAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		// Leaving the shared list first stops broadcasts from reaching a closing window.
		instances.removeElement(this);
		AppContext.unregisterWindow(this);
		super.dispose();
	}

	@Override
	public boolean action(Event event, Object what) {
		if (event.target == inputField) {
			String typed = inputField.getText();
			// The raw text is kept for history while the expanded, trimmed text is what gets run.
			String command = controller.expandInput(inputField.getText()).trim();
			if (command.length() > 0) {
				// Measured before the prefix below can lengthen the command.
				boolean single = command.length() == 1;
				if (!command.startsWith(StringDecoder.decodeString(411))) {
					// Input not starting with the fixed marker is prefixed with the joined keyword
					// list between two fixed strings.
					command = new StringBuffer(StringDecoder.decodeString(1679)).append(keywordList).append(StringDecoder.decodeString(1174)).append(command).toString();
				}
				inputField.setText("");
				// The single | runs both handlers every time; history is recorded only when at
				// least one accepts the command.
				if (AppContext.dispatchCommand(controller, console, this, outputView, command, true) | console.processLine(command, false, single)) {
					history[historyHead++] = typed;
					// Wraps the head from 32 back to 0, keeping it inside the ring.
					historyHead &= 31;
					history[historyHead] = "";
					historyOffset = 0;
					return true;
				}
			}
		}
		return super.action(event, what);
	}

	@Override
	public void processEvent(AWTEvent event) {
		if (event.getSource() == this && event instanceof WindowEvent && event.getID() == WindowEvent.WINDOW_CLOSING) {
			// Turns the close request into the old-style destroy event so closing always goes
			// through handleEvent and dispose.
			handleEvent(new Event(null, Event.WINDOW_DESTROY, null));
		} else {
			super.processEvent(event);
		}
	}

	@Override
	public boolean handleEvent(Event event) {
		boolean handled = true;
		// Focus, deiconify, expose and move events clear the unread state.
		if (event.id != Event.WINDOW_MOVED && event.id != Event.WINDOW_DEICONIFY && event.id != Event.WINDOW_EXPOSE && event.id != Event.GOT_FOCUS) {
			if (event.id == Event.LOST_FOCUS) {
				outputView.requestRepaint();
				// Losing focus arms the unread state, so the next matched line marks the window
				// unread.
				armUnread();
			} else if (event.id == Event.WINDOW_DESTROY) {
				dispose();
			} else if (event.id == Event.KEY_PRESS && event.target == inputField && (event.key == 1 && event.controlDown())) {
				inputField.selectAll();
			} else if (event.id == Event.KEY_ACTION && event.target == inputField) {
				// up and down keys walk through the last 32 inputs
				String entry;
				if (event.key == Event.UP && historyOffset < 31) {
					if (historyOffset == 0) {
						// Saves the unfinished text in the head slot so stepping back down to
						// offset 0 restores it.
						history[historyHead] = inputField.getText();
					}
					++historyOffset;
				} else {
					if (event.key != Event.DOWN || historyOffset <= 0) {
						return super.handleEvent(event);
					}
					--historyOffset;
				}
				// (historyHead - historyOffset) & 31 wraps below zero, so head 0 with offset 1
				// reads slot 31; a null slot was never written, so the step is undone and the
				// field keeps its text.
				if ((entry = history[historyHead - historyOffset & 31]) == null) {
					--historyOffset;
				} else {
					inputField.setText(entry);
				}
			} else {
				handled = super.handleEvent(event);
			}
		} else {
			clearUnread();
			// Unless AppContext.isWithinDelay reports true for this window and 2000, a checkbox
			// event activates the window and any other event moves focus to the input field.
			if (!AppContext.isWithinDelay(this, 2000)) {
				if (event.target instanceof Checkbox) {
					controller.activateWindow(this);
				} else {
					inputField.requestFocus();
				}
			}
		}
		if (event.target == ownNameCheckbox || event.target == alertCheckbox) {
			// Runs for any event aimed at either checkbox, so each toggle is stored at once.
			saveState();
		}
		return handled;
	}

	// ----------------------------------------------------------
	// LayoutHost interface implementation
	// ----------------------------------------------------------

	@Override
	public void setComponents(Component[] components) {
		// The LayoutHost methods all work on contentPanel, not on the frame itself.
		FrameLoader.addAllComponents(contentPanel, components, 0);
	}

	@Override
	public Dimension getSize2() {
		return contentPanel.getSize();
	}

	@Override
	public void setHiddenComponents(Component[] components) {
		FrameLoader.removeAllComponents(contentPanel, components);
	}

	@Override
	public Container getContainer() {
		return contentPanel;
	}

	@Override
	public TextConsole getConsole() {
		return console;
	}
}
