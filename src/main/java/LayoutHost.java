import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

/**
 * Host that exposes the container, size and layout, and receives visible and hidden component
 * lists.
 */
public interface LayoutHost {
    Container getContainer();

    Dimension getSize2();

    TextConsole getLayout2();

    void setComponents(Component[] componentArr);

    void setHiddenComponents(Component[] componentArr);
}
