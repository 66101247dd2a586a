import java.awt.Component;

public class RepaintTask extends ScheduledTask {
	private final Component target;
	public RepaintTask (long delay, Component target) {
		super (delay, StringDecoder.decodeString(19864));
		this.target = target;
	}
	/**
	 * Only requests a repaint; AWT paints the target later.
	 */
	public void execute () {
		target.repaint();
	}
}
