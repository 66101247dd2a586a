import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws one skin border over the given bounds into each component it is
 * given, so every strip and the page show their own part of the border.
 */
public class BoundsPainter implements Drawable {
	private final BorderSkin skin;
	private final Rectangle bounds;

	public BoundsPainter(BorderSkin skin, Rectangle bounds, DocumentPanel page) {
		this.skin = skin;
		this.bounds = bounds;
	}

	public void drawInto(Graphics g, Rectangle r, Component target) {
		skin.drawBorder(g, bounds.x - r.x, bounds.y - r.y, bounds.width,
				bounds.height, target);
	}
}
