import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.util.Hashtable;

/**
 * The result list of a command window: a status line and a timer on top, the
 * lines received below them and a value for each named line at the bottom.
 * Filled by {@link CommandWindow#fillResult(StructRecord, ChatPanel)}.
 */
public class ChatPanel extends Panel {

	private final CommandWindow window;
	private final Theme theme;
	private final Label statusLabel = new Label(), timerLabel = new Label();
	private final List lines = new List(6);
	private final Panel valuePanel = new Panel(new GridLayout(0, 2));
	// value labels by line name
	private final Hashtable values = new Hashtable();
	private int timer;
	// set by a locked line or when done: no further lines, values or ticks
	private boolean locked;

	/**
	 * @param data
	 *            the first result record, filled in like the later ones
	 */
	public ChatPanel(AppContext client, CommandWindow window, StructRecord data,
			Theme theme) {
		super(new BorderLayout());
		this.window = window;
		this.theme = theme;
		timerLabel.setText(String.valueOf(timer));
		Panel top = new Panel(new BorderLayout());
		top.add(statusLabel, BorderLayout.CENTER);
		top.add(timerLabel, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(lines, BorderLayout.CENTER);
		add(valuePanel, BorderLayout.SOUTH);
		applyTheme();
		CommandWindow.fillResult(data, this);
	}

	public void decrementTimer(int n) {
		if (!locked) {
			timer -= n;
			timerLabel.setText(String.valueOf(timer));
		}
	}

	// adds a line after which nothing more is edited
	public void appendLineLocked(String line) {
		addLine(line);
		locked = true;
	}

	public void appendLine(String line) {
		if (!locked) {
			addLine(line);
		}
	}

	private final void addLine(String line) {
		lines.add(line);
		lines.makeVisible(lines.getItemCount() - 1);
	}

	public void setStatus(String status) {
		statusLabel.setText(status);
	}

	/**
	 * Show a value next to a line name.
	 *
	 * @return true if the name is new and a row was added, so a re-layout is
	 *         needed
	 */
	public boolean setLineValue(String name, int value) {
		if (locked) {
			return false;
		}
		Label label = (Label) values.get(name);
		boolean added = label == null;
		if (added) {
			label = new Label();
			values.put(name, label);
			valuePanel.add(new Label(name));
			valuePanel.add(label);
		}
		label.setText(String.valueOf(value));
		return added;
	}

	public void markDone() {
		locked = true;
	}

	// light text on the darkest colour of the base palette of the window's
	// theme, or of the one it was made with
	public void applyTheme() {
		Color[] palette = (window.theme != null ? window.theme : theme)
				.getBasePalette();
		setColors(this, palette[9], palette[0]);
		repaint();
	}

	private static final void setColors(Component c, Color back, Color fore) {
		c.setBackground(back);
		c.setForeground(fore);
		if (c instanceof Container) {
			Component[] all = ((Container) c).getComponents();
			for (int i = 0; i < all.length; i++) {
				setColors(all[i], back, fore);
			}
		}
	}
}
