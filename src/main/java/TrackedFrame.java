import java.awt.Frame;

//Frame that registers itself with AppContext when created.
public class TrackedFrame extends Frame {
	/**
	 * Both constructors register the new frame with AppContext.
	 */
	public TrackedFrame (String title) {
		super (title);
		AppContext.register (this);
	}
	public TrackedFrame () {
		super ();
		AppContext.register (this);
	}
}
