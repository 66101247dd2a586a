/*
 * Contract for objects that take AWT events through processEvent.
 */
import java.awt.AWTEvent;

public interface EventHandler {

    public void processEvent(AWTEvent e);
    
}
