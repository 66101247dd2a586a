/*
 * Repaints one component when due; the due time is the current nanosecond clock plus the given
 * delay.
 */
import java.awt.Component;

public class RepaintTask extends ScheduledTask {
	private final Component target;
	/**
	 * @param delay nanoseconds from now
	 */
	public RepaintTask (long delay, Component target) {
		super (GraphicsUtil.currentNanos() + delay, StringDecoder.decodeString(19864));
		this.target = target;
	}
	public void execute () {
		target.repaint();
	}
}
