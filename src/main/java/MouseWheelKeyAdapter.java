/*
 * Turns mouse-wheel movement into synthetic key presses sent to a wrapped key listener, so the
 * wheel reuses that listener's arrow and page key handling. install attaches a new adapter to a
 * component, and each wheel event then becomes one or more keyPressed calls before it is consumed.
 */
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class MouseWheelKeyAdapter implements MouseWheelListener {
  private KeyListener keyListener;
    public MouseWheelKeyAdapter(KeyListener keyListener)
    {
      this.keyListener = keyListener;
    }
    public void mouseWheelMoved(MouseWheelEvent e)
    {
      int amount = e.getWheelRotation();
      int clicks = 1;
      int keyCode;
      if( e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL ) {
        keyCode = ( amount < 0 ) ? KeyEvent.VK_UP :
           KeyEvent.VK_DOWN;
        // Unit scrolls send one arrow press per unit, so units to scroll of -3 gives three VK_UP
        // presses; block scrolls keep clicks at 1.
        clicks = e.getUnitsToScroll();
        if( clicks < 0 ) clicks = -clicks;
      }
      else {
        keyCode = ( amount < 0 ) ? KeyEvent.VK_PAGE_UP :
           KeyEvent.VK_PAGE_DOWN;
      }
      for( int i = 0; i < clicks; i++ ) {
        // Key presses made from wheel movement carry the event id 838383.
        this.keyListener.keyPressed( new KeyEvent(
           (Component) e.getSource(),
           838383, e.getWhen(), e.getModifiers(),
           keyCode ) );
      }
      e.consume();
    }
    public static void install( Component component,
                                KeyListener keylistener )
    {
      component.addMouseWheelListener( new MouseWheelKeyAdapter(keylistener) );
    }

    public KeyListener getKeyListener()
    {
      return this.keyListener;
    }
}
