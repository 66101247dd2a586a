import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * Text display with lines, captions, messages and a confirmation prompt.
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
	 * Returns the user's choice; defaultNo selects which answer is preselected.
	 */
	boolean confirm(String string, boolean systemModal, boolean defaultNo);

	void makeCurrent();

	String getText();

	boolean isOpen();

	Vector getItems();

	String formatTime(int view, long time);

	void storeInSlot(String string, int position);

	void addMessage(String string, StructRecord message);

	boolean removeEntry(String msg);

}
