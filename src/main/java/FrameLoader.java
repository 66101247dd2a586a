import java.awt.Component;
import java.awt.Container;

/**
 * Adds and removes the components a LayoutHost is handed.
 */
public class FrameLoader {
    /** Each component is added at the same index, so with 0 the last one ends up in front. */
    public static void addAllComponents(Container container, Component[] components, int index) {
        for (int i = 0; i < components.length; i++) {
            container.add(components[i], index);
        }
    }

    public static void removeAllComponents(Container container, Component[] components) {
        for (int i = 0; i < components.length; i++) {
            container.remove(components[i]);
        }
    }
}
