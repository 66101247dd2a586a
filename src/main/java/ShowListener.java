/*
 * Action listener that is initialised with services and a message, handles messages and shows.
 */
import java.awt.event.ActionListener;

public interface ShowListener extends ActionListener {

	boolean handleMessage(StructRecord message);

	void show();

	void init(AppServices services, StructRecord message);
}
