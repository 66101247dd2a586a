import java.awt.Component;
import java.awt.TextField;

/**
 * The default input field of a command window: a plain TextField that is not
 * attached to anything and has no label or font size of its own.
 */
public class NoOpTextField extends TextField implements TextFieldHandle {

	public Component getComponent() {
		return this;
	}

	public void attachTo(Component c) {
	}

	public void setLabel(String text) {
	}

	public void setFontSize(float point) {
	}
}
