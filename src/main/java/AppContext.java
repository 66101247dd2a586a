import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The client: options, images, the open windows and the link to the server. Every window, panel
 * and dialog is handed this object.
 */
public class AppContext extends Observable implements AppServices {

	/** App-wide property events of the windows. */
	public static final PropertyChangeSupport changes = new PropertyChangeSupport(AppContext.class);
	/** The running client, set at start. */
	public static AppContext display;
	/** Markers for the item kinds of the item lists, compared by identity. */
	public static final Object collapsedGroup = new Object(), expandedGroup = new Object(),
			groupMember = new Object();
	/** Marks an item without a badge. */
	public static final ImageProperties emptyBadge = ImageProperties.EMPTY;
	/** Drawn for any image that has not loaded. */
	public static final ImageProperties placeholder = ImageProperties.wrapImage(new BufferedImage(1, 1,
			BufferedImage.TYPE_INT_ARGB));
	/** Put between the entries of the loaded-items message. */
	public static String separator = " ";
	/** Field separators of the script dialogs' messages; the first one is used. */
	public static String separators = "\u00f5\u00e3";
	public static boolean skipHookRemoval = false;

	// open windows, in the order they were registered
	private static final Vector frames = new Vector();
	// when each window was last activated
	private static final Hashtable activations = new Hashtable();

	public RecordLoader config = new RecordLoader();
	/** Passes the events of managed windows on to the app-wide listeners. */
	public PropertyChangeListener propertyListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			changes.firePropertyChange(e);
		}
	};
	public AudioScheduler scheduler = new AudioScheduler();
	public RepaintTimer repaintTimer = new RepaintTimer(), frameTimer = new RepaintTimer();
	public int recentCount = 0;
	public String serverName;
	public boolean timeRecorded = false;
	public Hashtable glowItems = new Hashtable(), fireItems = new Hashtable(),
			paintedItems = new Hashtable();
	public Tooltips tooltips = new Tooltips();

	private final String user;
	private final Properties texts = new Properties();
	private final Hashtable options = new Hashtable();
	private final Hashtable defaults = new Hashtable();
	private final Hashtable images = new Hashtable();
	private final Hashtable positions = new Hashtable();
	private final Vector dialogs = new Vector();
	private final Vector replacements = new Vector();
	// highlight windows whose title changes at the next tick
	private final Hashtable flashing = new Hashtable();
	// command windows by name; the current one
	private final Hashtable windows = new Hashtable();
	private CommandWindow commandWindow;
	private SelectionDialog selection;
	private StructRecord schemaRoot;
	private WindowManager queryManager;
	private PrintWriter out;

	public AppContext(String user) {
		this.user = user;
		try {
			texts.load(AppContext.class.getResourceAsStream("/strings.properties"));
		} catch (IOException e) {
			logMessage(e.toString());
		}
		replacements.addElement(user);
		defaults.put("host", "localhost");
		defaults.put("port", "4000");
		defaults.put("effects", "true");
		display = this;
		BorderSkin.setImageSource(this);
		// progress buttons count on a tick every 50 ms
		new javax.swing.Timer(50, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setChanged();
				notifyObservers(new Long(System.currentTimeMillis()));
			}
		}).start();
	}

	/**
	 * Starts the client: the user name, then any name=value options.
	 */
	public static void main(String[] args) {
		AppContext app = new AppContext(args[0]);
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			app.setOption(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		app.serverName = (String) app.getOption("host");
		app.attach(app.openWindow(app.user));
		TiledButton.setFactory(app);
		try {
			app.connect();
		} catch (IOException e) {
			logMessage(e.toString());
		}
	}

	/**
	 * Opens the socket to the server; a thread reads what it sends, one message a line.
	 */
	public void connect() throws IOException {
		final Socket socket = new Socket(serverName,
				Integer.parseInt((String) getOption("port")));
		out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
		final BufferedReader in = new BufferedReader(new InputStreamReader(socket
				.getInputStream(), "UTF-8"));
		Thread reader = new Thread() {
			public void run() {
				try {
					String line;
					while ((line = in.readLine()) != null) {
						final String received = line;
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								receive(received);
							}
						});
					}
				} catch (IOException e) {
					logMessage(e.toString());
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	// a line from the server, for the current command window
	void receive(String line) {
		if (commandWindow == null) {
			attach(openWindow(user));
		}
		if (!handle(line, commandWindow)) {
			commandWindow.showLine(line);
		}
	}

	/**
	 * Carries out a line of the server's, or one typed as a client command, for the window: its
	 * first word names what it does (see the README). False if no such word starts it.
	 */
	boolean handle(String line, CommandWindow window) {
		int space = line.indexOf(' ');
		String kind = space < 0 ? line : line.substring(0, space);
		String rest = space < 0 ? "" : line.substring(space + 1);
		int space2 = rest.indexOf(' ');
		String first = space2 < 0 ? rest : rest.substring(0, space2);
		String second = space2 < 0 ? "" : rest.substring(space2 + 1);
		if (kind.equals("window")) {
			openWindow(rest);
		} else if (kind.equals("input")) {
			CommandWindow target = openWindow(first);
			if (!handle(second, target)) {
				target.showLine(second);
			}
		} else if (kind.equals("item")) {
			ItemListPanel list = window.lists[Integer.parseInt(first)];
			list.addItem(second, null, list.getFont(), null);
		} else if (kind.equals("unitem")) {
			window.removeSlotItem(second, Integer.parseInt(first));
		} else if (kind.equals("clear")) {
			window.clearSlot(Integer.parseInt(rest));
		} else if (kind.equals("badge")) {
			String[] a = rest.split(" ", 4);
			window.addSlotBadge(a[3], loadResource(a[2]), Integer.valueOf(a[1]), Integer
					.parseInt(a[0]));
		} else if (kind.equals("unbadge")) {
			String[] a = rest.split(" ", 3);
			window.removeSlotBadge(a[2], loadResource(a[1]), Integer.parseInt(a[0]));
		} else if (kind.equals("selected")) {
			String[] a = rest.split(" ", 3);
			window.setSlotSelected(a[2], Boolean.valueOf(a[1]).booleanValue(), Integer.parseInt(a[0]));
		} else if (kind.equals("recent")) {
			window.markRecent(rest);
		} else if (kind.equals("effect")) {
			// one effect a name, replacing the one it had; any other kind drops it
			Hashtable[] tables = { glowItems, fireItems, paintedItems };
			String[] kinds = { "glow", "fire", "paint" };
			for (int i = 0; i < tables.length; i++) {
				tables[i].remove(second);
				if (kinds[i].equals(first)) {
					tables[i].put(second, second);
				}
			}
			for (Enumeration e = windows.elements(); e.hasMoreElements();) {
				ItemListPanel[] lists = ((CommandWindow) e.nextElement()).lists;
				for (int i = 0; i < lists.length; i++) {
					if (lists[i] != null) {
						lists[i].canvas.repaint();
					}
				}
			}
		} else if (kind.equals("overlay")) {
			window.lists[0].putOverlay(first, new AnimatedSprite(this, window.lists[0],
					getProperties(second)));
		} else if (kind.equals("list")) {
			// pairs split by '|': a list's command character = the input it prefixes
			Hashtable attrs = new Hashtable();
			String[] pairs = rest.split("\\|");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				attrs.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
			}
			window.addSecondList(attrs);
		} else if (kind.equals("unlist")) {
			window.removeSecondList();
		} else if (kind.equals("say") || kind.equals("private")) {
			// a line of another user's: a private one has no target and is for the user
			boolean own = kind.equals("private");
			String[] a = rest.split(" ", own ? 2 : 3);
			String target = own ? null : a[1], text = a[a.length - 1];
			CommandWindow shown = own ? openWindow(a[0]) : window;
			shown.showLine(formatLine(a[0], target, text, own, "", null, false, false));
			Vector frames = HighlightFrame.getInstances();
			for (int i = frames.size() - 1; i >= 0; i--) {
				HighlightFrame frame = (HighlightFrame) frames.elementAt(i);
				if (!frame.isOnlyOwnName()) {
					frame.match(true, a[0], target, text);
				}
			}
			// own-name windows look for the user's name in the text
			HighlightFrame.broadcastMatch(true, a[0], user, text);
			if (own) {
				shown.showTimedStatus(0, text);
				shown.showTimedStatus(1, text);
			}
		} else if (kind.equals("notice")) {
			window.showLine(second);
			HighlightFrame.broadcastMessage(first, second);
		} else if (kind.equals("highlight")) {
			new HighlightFrame(this, window, user, rest).show();
		} else if (kind.equals("select")) {
			String[] a = rest.split(" ", 6);
			selection = new SelectionDialog(Integer.parseInt(a[0]), Integer.parseInt(a[1]),
					Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]), a[5],
					this);
		} else if (kind.equals("choice")) {
			selection.addItem(first, second);
		} else if (kind.equals("script")) {
			registerDialog(ScriptDialog.openScript(unescape(rest), this), false);
		} else if (kind.equals("dialog")) {
			ScriptDialog.openDialog(first, second, this);
		} else if (kind.equals("editor")) {
			ScriptDialog.launch(this);
		} else if (kind.equals("focus")) {
			ScriptDialog.focusExisting(window, this);
		} else if (kind.equals("close")) {
			ScriptDialog.closeByTitle(rest);
		} else if (kind.equals("update")) {
			int bar = second.indexOf('|');
			ScriptDialog.updateByTitle(second.substring(0, bar), Integer.parseInt(first), second
					.substring(bar + 1));
		} else if (kind.equals("viewer")) {
			queryManager.showWindow();
		} else if (kind.equals("schema")) {
			schemaRoot = StructRecord.fromText(unescape(rest));
			queryManager = new WindowManager(this, schemaRoot);
		} else if (kind.equals("settings")) {
			config.load(readRecord(rest));
		} else if (kind.equals("entries")) {
			queryManager.handleEntries(readRecord(rest));
		} else if (kind.equals("panes")) {
			ScriptDialog.refreshPanes(readRecord(rest), this);
		} else if (kind.equals("result")) {
			window.showResult(readRecord(rest));
		} else if (kind.equals("progress")) {
			window.refreshResult(readRecord(rest));
		} else if (kind.equals("done")) {
			window.markResultDone();
		} else if (kind.equals("theme")) {
			window.addTheme(readRecord(rest));
		} else if (kind.equals("untheme")) {
			window.removeTheme(readRecord(rest));
		} else if (kind.equals("reset")) {
			window.resetState();
		} else if (kind.equals("buttons")) {
			StructRecord r = readRecord(rest);
			window.setResultButtons(r.getValues("buttons"), r.getValues("progress"));
		} else if (kind.equals("actions")) {
			String[] a = rest.split(" ");
			window.setButtonMode(Boolean.valueOf(a[0]).booleanValue(), Boolean.valueOf(a[1])
					.booleanValue(), Boolean.valueOf(a[2]).booleanValue(), Boolean.valueOf(a[3])
					.booleanValue());
		} else if (kind.equals("maxlength")) {
			window.setMaxLength(Integer.parseInt(rest));
		} else if (kind.equals("prefixes")) {
			String[] a = rest.split(" ");
			window.setPrefixes(a[0], a[1], a[2]);
		} else if (kind.equals("pin")) {
			window.setPinned(Boolean.valueOf(rest).booleanValue());
		} else if (kind.equals("enable")) {
			window.enableInput();
		} else if (kind.equals("focusinput")) {
			window.focusInput();
		} else if (kind.equals("choices")) {
			String[] entries = rest.split("\\|");
			for (int i = 0; i < entries.length; i++) {
				window.historyChoice.add(entries[i]);
			}
			window.addChoicePanel();
		} else if (kind.equals("handler")) {
			StructRecord params = readRecord(second);
			try {
				Connection c = (Connection) Class.forName(first).newInstance();
				c.init(user, this, window, params, params.toMap(params));
				window.addPendingObject(c);
			} catch (Exception e) {
				logError("handle", e, first);
			}
		} else if (kind.equals("message")) {
			window.addMessage(first.equals("-") ? null : first, readRecord(second));
		} else {
			return false;
		}
		return true;
	}

	private StructRecord readRecord(String text) {
		return schemaRoot.fromSource(unescape(text), 0);
	}

	/**
	 * The command window of the name, opened where it was last saved if it is not open.
	 */
	CommandWindow openWindow(String name) {
		CommandWindow window = (CommandWindow) windows.get(name);
		if (window == null) {
			int[] p = (int[]) positions.get(name);
			window = p == null ? new CommandWindow(name, this, 0, 640, 480, 50, 50)
					: new CommandWindow(name, this, p[0] == -100 ? 0 : p[0], p[1] == -100 ? 640
							: p[1], p[2] == -100 ? 480 : p[2], p[3] == -100 ? 50 : p[3],
							p[4] == -100 ? 50 : p[4]);
			windows.put(name, window);
			window.setFullMode(false, true);
		}
		return window;
	}

	private synchronized void writeLine(String line) {
		if (out != null) {
			out.println(line);
			out.flush();
		}
	}

	// records go in their text form, with line breaks escaped to keep one a line
	static String escape(String s) {
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				b.append("\\\\");
			} else if (c == '\n') {
				b.append("\\n");
			} else if (c == '\r') {
				b.append("\\r");
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	static String unescape(String s) {
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				b.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c);
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	// ---- windows

	public static void register(Frame frame) {
		frames.addElement(frame);
	}

	public static void unregisterWindow(Container window) {
		frames.removeElement(window);
		if (display != null) {
			display.dialogs.removeElement(window);
			display.windows.values().remove(window);
			// lines for the closed current window go to one still open
			if (display.commandWindow == window) {
				Enumeration open = display.windows.elements();
				display.commandWindow = open.hasMoreElements() ? (CommandWindow) open
						.nextElement() : null;
			}
		}
	}

	// ScriptDialog.dispose unregisters the dialog
	public static void disposeDialog(ScriptDialog sd) {
		sd.dispose();
	}

	/**
	 * Lays out the window that holds the component again, after its children or size changed.
	 */
	public static void relayout(Component c) {
		Container top = GuiUtil.getTopLevel(c);
		if (top != null) {
			top.invalidate();
			top.validate();
		}
	}

	public static void hideComponents(Vector components) {
		for (int i = 0; i < components.size(); i++) {
			((Component) components.elementAt(i)).setVisible(false);
		}
	}

	public static boolean isWithinDelay(Object o, int ms) {
		Long at = (Long) activations.get(o);
		return at != null && System.currentTimeMillis() - at.longValue() < ms;
	}

	public void activateWindow(Component c) {
		activations.put(c, new Long(System.currentTimeMillis()));
		if (c instanceof Window) {
			((Window) c).toFront();
		}
	}

	public static Object ownerKey(Component c) {
		return GuiUtil.getTopLevel(c);
	}

	public void fireAction(String command, Object key) {
		if (key instanceof TextConsole) {
			((TextConsole) key).processLine(command, false, true);
		} else {
			sendCommand(command);
		}
	}

	public static void touchFrame(MainFrame frame) {
		activations.put(frame, new Long(System.currentTimeMillis()));
	}

	public void attach(Component window) {
		commandWindow = (CommandWindow) window;
	}

	public CommandWindow getCommandWindow() {
		return commandWindow;
	}

	// tracks an open script dialog and shows it
	public void registerDialog(ScriptDialog sd, boolean named) {
		if (!dialogs.contains(sd)) {
			dialogs.addElement(sd);
		}
		sd.show();
	}

	public void dialogClosed(String key) {
		windows.remove(key);
	}

	public void savePosition(String name, int mode, int w, int h, int x, int y) {
		if (mode == -4096) {
			positions.remove(name);
			return;
		}
		int[] old = (int[]) positions.get(name);
		int[] now = { mode, w, h, x, y };
		for (int i = 0; i < now.length; i++) {
			if (now[i] == -100) {
				now[i] = old == null ? -100 : old[i];
			}
		}
		positions.put(name, now);
	}

	public WindowManager getQueryManager() {
		return queryManager;
	}

	// ---- commands typed into a window

	/**
	 * Handles a typed command in the client; true if it was handled here.
	 */
	public static boolean dispatchCommand(AppContext client, TextConsole console, LayoutHost host,
			DocumentPanel output, String cmd, boolean query) {
		boolean handled = client.handle(cmd, console instanceof CommandWindow
				? (CommandWindow) console : client.commandWindow);
		// TAB recalls the client commands typed into a command window
		if (handled && query && console instanceof CommandWindow) {
			((CommandWindow) console).rememberCommand(cmd);
		}
		return handled;
	}

	public boolean handleKey(CommandWindow window, int id, int key, int modifiers) {
		return false;
	}

	public String toCommand(String input) {
		return input;
	}

	public Object normalize(String line) {
		return line;
	}

	public String expandInput(String input) {
		return input;
	}

	public String resolveText(String text) {
		return text;
	}

	public String trimText(String text) {
		return text.trim();
	}

	public Vector getReplacements() {
		return replacements;
	}

	public String getSessionLabel() {
		return user;
	}

	public String formatLine(String source, String target, String text, boolean own, String extra,
			HighlightFrame frame, boolean bold, boolean italic) {
		// a line to the user as *source*, others as <source:target>
		StringBuffer b = new StringBuffer(extra);
		if (own) {
			b.append('*').append(source).append("* ");
		} else {
			b.append('<').append(source).append(target == null ? "" : ":" + target).append("> ");
		}
		return b.append(text).toString();
	}

	// ---- to the server

	public void send(StructRecord record) {
		writeLine("request " + escape(record.toText(record)));
	}

	public void sendCommand(String command) {
		writeLine("command " + command);
	}

	public void sendMessage(String target, String text) {
		writeLine("tell " + target + " " + text);
	}

	public void sendMessage(String call, boolean interactive, int sessionId) {
		writeLine("call " + sessionId + " " + escape(call));
	}

	public void sendInput(String name, String text) {
		writeLine("input " + name + " " + text);
	}

	public void runCommand(String command) {
		sendCommand(command);
	}

	public void navigate(String target, String address) {
		writeLine("open " + address);
	}

	public void navigate(String address) {
		navigate(null, address);
	}

	public void runTask(String address, String kind, String name) {
		writeLine("task " + address + " " + name);
	}

	public void sendSelection(String title, String[] names, int[] counts) {
		StringBuffer b = new StringBuffer("selection ").append(title);
		for (int i = 0; i < names.length; i++) {
			b.append(' ').append(names[i]).append('=').append(counts[i]);
		}
		writeLine(b.toString());
	}

	public synchronized void flush() {
		if (out != null) {
			out.flush();
		}
	}

	// ---- to the user

	public static void logMessage(String message) {
		System.err.println(message);
	}

	public void logError(String method, Throwable t, String message) {
		logMessage(method + ": " + t + (message == null ? "" : " " + message));
	}

	public void showMessage(String message, boolean important) {
		commandWindow.getDisplayView().appendPlain(message);
	}

	public void alert(String message) {
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * A highlight window has unread matches: its title changes again every 250 ms, so it flashes
	 * until the window is read (or closed).
	 */
	public void notifyActivity(final HighlightFrame frame) {
		if (flashing.put(frame, frame) == null) {
			javax.swing.Timer tick = new javax.swing.Timer(250, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					flashing.remove(frame);
					if (frame.isDisplayable()) {
						frame.onChange();
					}
				}
			});
			tick.setRepeats(false);
			tick.start();
		}
	}

	public String getString(int id) {
		return texts.getProperty(String.valueOf(id));
	}

	public static String displayName(String name, boolean plain, String before, String after) {
		return plain ? name : before + name + after;
	}

	public static void drawText(Graphics g, int x, int y, int alignX, int alignY, String text,
			int style, int size, int limit) {
		g.setFont(DocumentPanel.getFontWithFlags(style == Font.BOLD, false, size));
		java.awt.FontMetrics fm = g.getFontMetrics();
		if (limit >= 0 && text.length() > limit) {
			text = text.substring(0, limit);
		}
		g.drawString(text, x - fm.stringWidth(text) * alignX / 2, y + fm.getAscent() * alignY / 2);
	}

	public static void putSlot(Vector[] times, Vector[] values, String text, int slot) {
		times[slot].addElement(new Long(System.currentTimeMillis()));
		values[slot].addElement(text);
	}

	public static String getSlot(Vector[] times, Vector[] values, int slot, long tzdiff) {
		if (values[slot].isEmpty()) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		long time = ((Long) times[slot].lastElement()).longValue();
		return format.format(new Date(time + tzdiff)) + " " + values[slot].lastElement();
	}

	public boolean isPinned(Object item) {
		return false;
	}

	public boolean effectsEnabled() {
		return Boolean.valueOf((String) getOption("effects")).booleanValue();
	}

	// ---- options and resources

	public static Color colorOf(String spec) {
		return DocumentPanel.parseColorCode(spec);
	}

	public static String intern(String s) {
		return s == null ? null : s.intern();
	}

	/**
	 * The options whose names start with the prefix, under the rest of their names; numbers as
	 * Integer.
	 */
	public static Hashtable getProperties(String prefix) {
		Hashtable result = new Hashtable();
		Enumeration keys = display.options.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.startsWith(prefix)) {
				Object value = display.options.get(key);
				try {
					value = Integer.valueOf((String) value);
				} catch (NumberFormatException e) {
				}
				result.put(key.substring(prefix.length()), value);
			}
		}
		return result;
	}

	public void registerClass(Class theClass) {
		// classes are loaded by the class path
	}

	public String getCodeBase() {
		return new File("").getAbsolutePath();
	}

	public String getDocumentBase() {
		return getCodeBase();
	}

	public AudioClip getAudioClip(String fileName) {
		URL url = AppContext.class.getResource(fileName);
		return url == null ? null : Applet.newAudioClip(url);
	}

	public Object getOption(String name) {
		Object value = options.get(name);
		return value == null ? getDefaultOption(name) : value;
	}

	public boolean setOption(String name, Object value) {
		return !value.equals(options.put(name, value));
	}

	public Object getDefaultOption(String name) {
		return defaults.get(name);
	}

	public ImageProperties loadResource(String name) {
		ImageProperties p = (ImageProperties) images.get(name);
		if (p == null) {
			// loaded at once, so its size is known when it is drawn; a missing one is the
			// placeholder
			URL url = AppContext.class.getResource(name);
			p = ImageProperties.wrapImage(url == null ? placeholder.getImage() : new ImageIcon(url)
					.getImage());
			images.put(name, p);
		}
		return p;
	}

	public ImageProperties loadResource(String name, Component observer) {
		ImageProperties p = loadResource(name);
		Toolkit.getDefaultToolkit().prepareImage(p.getImage(), -1, -1, observer);
		return p;
	}

	public ImageProperties resolveSkin(String style, Component observer) {
		return loadResource(style, observer);
	}

	public void release(Object o) {
		if (o instanceof Window) {
			((Window) o).dispose();
		} else {
			images.remove(o);
		}
	}

	/**
	 * Asks for the next animation frame of the component, given how long its last paint took.
	 */
	public void setOpacity(Component c, float paintMillis) {
		frameTimer.register(c, (long) Math.max(10, 40 - paintMillis));
	}

	/**
	 * Repaints a component once its wait is over, with at most one repaint pending for it. A
	 * blinking caret waits 500 ms.
	 */
	public class RepaintTimer {
		private final Hashtable pending = new Hashtable();

		public void register(Component c) {
			register(c, 500);
		}

		void register(final Component c, long millis) {
			if (pending.put(c, c) == null) {
				scheduler.schedule(new RepaintTask(millis * 1000000L, c) {
					public void execute() {
						pending.remove(c);
						super.execute();
					}
				});
			}
		}
	}

	/**
	 * Tooltips shown as managed windows on a layout host, one a tooltip text (the key that
	 * every hide passes), each showing its item's name.
	 */
	public class Tooltips {
		private final Hashtable open = new Hashtable();

		public void show(String name, final String text, Component sink, LayoutHost host,
				Rectangle bounds, String lock) {
			ManagedWindow w = (ManagedWindow) open.get(text);
			if (w == null) {
				final ManagedWindow opened = new ManagedWindow(name, lock, AppContext.this, host,
						(byte) 0, bounds, false, (MessageSink) sink, text);
				w = opened;
				open.put(text, w);
				host.setComponents(w.getComponents());
				// a click, scroll, resize or paging key in the window's view or the list
				// dismisses it; then it leaves the table
				new PopupDismissListener(w.getWindow(), host, host.getConsole().getDisplayView(),
						sink);
				w.getWindow().changeSupport.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {
						if (StringDecoder.decodeString(18088).equals(e.getPropertyName())
								&& open.get(text) == opened) {
							hide(text);
						}
					}
				});
			}
			w.getWindow().clearContent();
			w.getWindow().appendText(name, true, false);
			// next to the item, inside the host
			w.setBounds(RectanglePlacer.placeRectangle(bounds, host.getSize2(), w.getBoundsSize(),
					false, null));
			w.getWindow().validate();
			w.getWindow().setVisible(true);
			w.getListener().onEvent(name, MessageSink.HIGHLIGHT, null);
		}

		public void hide(String text) {
			ManagedWindow w = (ManagedWindow) open.remove(text);
			if (w != null) {
				// its PopupDismissListener lets go of the view and the list
				w.getWindow().changeSupport.firePropertyChange(StringDecoder.decodeString(18072),
						null, Boolean.TRUE);
				w.getOwner().setHiddenComponents(w.getComponents());
				w.getListener().onNotify(w.name, MessageSink.HIGHLIGHT);
			}
		}
	}

	/**
	 * Observers are dropped once the tick has taken them, so each one registers again in its
	 * update while it needs ticks.
	 */
	protected synchronized void clearChanged() {
		super.clearChanged();
		deleteObservers();
	}
}
