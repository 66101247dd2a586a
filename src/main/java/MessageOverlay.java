import java.awt.Container;
import java.awt.Label;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A line across the top of a command window naming the other command window
 * whose results changed last. A reset of that window or of this one hides it;
 * it follows the size of the window's main panel.
 */
public class MessageOverlay implements PropertyChangeListener,
		ComponentListener {

	private final CommandWindow window;
	private final Label label = new Label();
	// the window the overlay names, null while hidden
	private CommandWindow shown;

	public MessageOverlay(AppContext client, CommandWindow window) {
		this.window = window;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		Object source = evt.getNewValue();
		if (source == window || !(source instanceof CommandWindow)) {
			return;
		}
		if (StringDecoder.decodeString(246).equals(evt.getPropertyName())) {
			shown = (CommandWindow) source;
			label.setText(shown.name);
			if (label.getParent() == null) {
				window.addComponent(label);
				AppContext.relayout(label);
			}
			place();
		} else if (source == shown
				&& StringDecoder.decodeString(1107).equals(
						evt.getPropertyName())) {
			hide();
		}
	}

	private final void place() {
		Container host = window.getContainer();
		label.setBounds(0, 0, host.getWidth(), label.getPreferredSize().height);
		label.repaint();
	}

	/**
	 * Remove the overlay from the window.
	 */
	public void hide() {
		shown = null;
		window.removeComponent(label);
	}

	public void componentResized(ComponentEvent e) {
		if (shown != null) {
			place();
		}
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
		hide();
	}
}
