import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws one skin border around the page, wherever it is now, into each
 * component it is given, so every strip and the page show their own part of
 * the border.
 */
public class BoundsPainter implements Drawable {
	private final BorderSkin skin;
	private final DocumentPanel page;
	// how far the border reaches beyond the page on each side
	private final int inset;

	public BoundsPainter(BorderSkin skin, Rectangle bounds, DocumentPanel page) {
		this.skin = skin;
		this.page = page;
		inset = page.getX() - bounds.x;
	}

	public void drawInto(Graphics g, Rectangle r, Component target) {
		Rectangle bounds = page.getBounds();
		skin.drawBorder(g, bounds.x - inset - r.x, bounds.y - inset - r.y,
				bounds.width + 2 * inset, bounds.height + 2 * inset, target);
	}
}
