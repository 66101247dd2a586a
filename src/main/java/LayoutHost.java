import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

/**
 * Host that exposes the container, size and console, and receives visible and hidden component
 * lists.
 */
public interface LayoutHost {
    Container getContainer();

    Dimension getSize2();

    TextConsole getConsole();

    void setComponents(Component[] componentArr);

    void setHiddenComponents(Component[] componentArr);
}
