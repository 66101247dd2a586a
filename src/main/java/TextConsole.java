import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * Text display with lines, captions, messages and line input.
 */
public interface TextConsole {

	void insertAtCaret(String string);

	void dispose();

	void markRecent(String string);

	void addLine(String line);

	Font getFont();

	boolean isDisposed();

	DocumentPanel getDisplayView();

	Color getBackground();

	Color getForeground();

	/**
	 * Processes a line as if it had been entered; true if it was processed.
	 */
	boolean processLine(String line, boolean remember, boolean allowRepeat);

	void makeCurrent();

	String getText();

	boolean isOpen();

	Vector getItems();

	String formatTime(int view, long time);

	void storeInSlot(String string, int position);

	void addMessage(String string, StructRecord message);

	boolean removeEntry(String msg);

}
