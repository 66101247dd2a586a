import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * Lays out a container by filling its last child across the whole inner area and placing every
 * other child at its preferred size by alignment bits.
 */
public class BoundsConstraintLayout implements LayoutManager {

    private final int alignment, xOffset, yOffset;

    public BoundsConstraintLayout() {
        // Defaults: alignment 12 has bits 4 and 8 set, so the horizontal axis takes the right-edge
        // branch and the vertical shifted value 1 takes the offset branch.
        this(12, -25, 7);
    }

    public BoundsConstraintLayout(final int alignment, final int xOffset, final int yOffset) {
        this.alignment = alignment;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void addLayoutComponent(String constraints, final Component component) {
        if (constraints == null || constraints.length() == 0) return;
        // A leading prefix is dropped before the bracketed list is parsed.
        if (constraints.startsWith(StringDecoder.decodeString(1718)))
            constraints = constraints.substring(StringDecoder.decodeString(1718).length());
        constraints = constraints.replace('[', ' ').replace(']', ' ').trim();
        final Rectangle bounds = component.getBounds();
        int start = 0;
        int comma = constraints.indexOf(',');
        // The first field is always parsed; the loop goes on while another comma exists or a
        // previous segment was consumed.
        do {
            final String s = ((comma < 0) ? constraints.substring(start)
                                          : constraints.substring(start, comma));
            if (s.startsWith(StringDecoder.decodeString(1737)))
                bounds.x = Integer.parseInt(s.substring(2).trim());
            else if (s.startsWith(StringDecoder.decodeString(1740)))
                bounds.y = Integer.parseInt(s.substring(2).trim());
            else if (s.startsWith(StringDecoder.decodeString(1743)))
                bounds.width = Integer.parseInt(s.substring(6).trim());
            else if (s.startsWith(StringDecoder.decodeString(1750)))
                bounds.height = Integer.parseInt(s.substring(7).trim());
            // After the last segment comma is -1, so start becomes 0 and the loop ends.
            start = comma + 1;
            // The search begins one past start, so a comma directly after the previous one is
            // skipped.
            if (comma >= 0) comma = constraints.indexOf(',', start + 1);
        } while (comma > 0 || start > 0);
        // Fields not named in the constraints keep the component's current bounds.
        component.setBounds(bounds);
    }

    public void removeLayoutComponent(final Component component) {}

    public void layoutContainer(final Container target) {
        synchronized (target.getTreeLock()) {
            final Insets insets = target.getInsets();
            final int count = target.getComponentCount();
            // An empty container has nothing to place and no fill child.
            if (count == 0) return;
            final Dimension size = target.getSize();
            final int width = size.width - (insets.left + insets.right);
            final int height = size.height - (insets.top + insets.bottom);

            for (int i = 0; i < count; i++) {
                Component component = target.getComponent(i);

                // The last child always gets the full inner rectangle regardless of alignment.
                if (i == count - 1)
                    component.setBounds(insets.left, insets.top, width, height);
                else if ((alignment & 64) == 0) {
                    Dimension d = component.preferredSize();
                    int x = alignOffset(width, d.width, xOffset, alignment);
                    // Bits 0 to 2 give the horizontal mode and bits 3 to 5 the vertical one.
                    int y = alignOffset(height, d.height, yOffset, (alignment >> 3));
                    component.setBounds(insets.left + x, insets.top + y, d.width, d.height);
                }
            }
        }
    }

    private final int alignOffset(final int space, final int width, final int offset, final int alignment) {
        // Bit 1 keeps the offset from the leading edge, bit 2 centres, otherwise the child is
        // aligned to the trailing edge. Example: space 100, width 20, offset 0 gives 40 for
        // centred and 80 for trailing.
        if ((alignment & 1) != 0) return offset;
        else if ((alignment & 2) != 0) return (space - width) / 2 + offset;
        else return space - width + offset;
    }

    public Dimension minimumLayoutSize(final Container target) {
        return preferredLayoutSize(target);
    }

    /**
     * Only the last child's preferred size plus insets counts, since that child fills the area.
     */
    public Dimension preferredLayoutSize(final Container target) {
        synchronized (target.getTreeLock()) {
            final Insets insets = target.getInsets();
            int width = 0;
            int height = 0;
            final int count = target.getComponentCount();
            if (count > 0) {
                final Component component = target.getComponent(count - 1);
                Dimension d = component.getPreferredSize();
                width = d.width;
                height = d.height;
            }
            return new Dimension(insets.left + insets.right + width, insets.top + insets.bottom + height);
        }
    }
}
