/*
 * Builds the components for a bordered page: the page is inset inside the given bounds, and when
 * the border is thicker than one pixel a content canvas is added along with horizontal strips
 * above and below it. The content canvas and the strips all paint through one BoundsPainter and
 * share one UniqueItemTracker. Each strip's inset follows a circle of radius borderSize, so the
 * border gets rounded ends. The returned array lists the strips first, then the content canvas,
 * and the page last.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Vector;

public class ComponentLayout {
    public static Component[] createComponents(String skinReference, DocumentPanel page, Rectangle bounds, int borderSize) {
        Component content;
        Vector components;
        Component[] array;
        int i;
        // The inset is the part of the border not covered by a 45-degree diagonal. For borderSize
        // 10, 10 / 1.414 floors to 7, so inner is 3 on each side.
        int inner = (int)(borderSize - Math.floor(borderSize / 1.414213562373));
        page.setBounds(bounds.x + inner, bounds.y + inner, bounds.width - (inner << 1), bounds.height - (inner << 1));
        page.stop();
        page.setBackground(Color.white);
        page.textColor = Color.red;
        BorderSkin skin = BorderSkin.getInstance(skinReference, 0);
        BoundsPainter p = new BoundsPainter(skin, bounds, page);
        UniqueItemTracker tracker = new UniqueItemTracker(-1);

        if (borderSize > 1) {
            content = new RenderCanvas(p, tracker);
            // The content spans the full width but leaves borderSize rows free at the top and
            // bottom for the side strips.
            content.setBounds(bounds.x, bounds.y + borderSize, bounds.width, bounds.height - (borderSize << 1));
            components = createSideComponents(content, borderSize, p, tracker);
            components.addElement(content);
        } else {
            components = new Vector();
        }

        page.setPageListener(p);
        components.addElement(page);
        array = new Component[components.size()];

        for (i = 0; i < array.length; i++) {
            array[i] = (Component)components.elementAt(i);
        }

        return array;
    }

    public static Vector createSideComponents(Component content, int thickness, Drawable background, UniqueItemTracker tracker) {
        int i = 0;
        int runY = 0;
        int runH = 0;
        Vector result = new Vector();
        Rectangle bounds = content.getBounds();
        Component[] sides = new Component[2];
        int ins;

        while (i < thickness) {
            runH = 1;
            runY = i;

            // Groups consecutive rows that have equal inset into one run, and runY ends on the
            // run's last row. For thickness 4 the insets of rows 0..3 are 0, 0, 1, 2, so the first
            // run covers rows 0 and 1.
            for (ins = computeInset(thickness, runY); ((runY + 1) < thickness) && (ins == computeInset(thickness, runY + 1)); runY++) {
                runH++;
            }

            for (int side = 0; side < 2; side++) {
                sides[side] = new RenderCanvas(background, tracker);
                // Row 0 touches the content edge and rows count outward, so the top strip sits
                // above the content and the bottom strip mirrors it below.
                sides[side].setBounds(bounds.x + ins, side == 0 ? (bounds.y - runY) - 1 : (bounds.y + bounds.height + runY) + 1 - runH, bounds.width - (ins << 1), runH);
                result.addElement(sides[side]);
            }

            i += runH;
        }

        // The limit equals the number of strip canvases created, which is two per run.
        tracker.setLimit(result.size());
        return result;
    }

    private static int computeInset(int r, double y) {
        y = y + 0.5;
        // Adding half a row samples the row's centre. Because y stays below r, the square root
        // never gets a negative argument.
        return (int)Math.round(r - Math.sqrt((r * r) - (y * y)));
    }
}
