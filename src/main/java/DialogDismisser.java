import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes a dialog when its action fires: disposes the frame, detaches the component, then reports
 * the key to the owner.
 */
public class DialogDismisser implements ActionListener {

    final AppContext owner;

    final String key;

    final Frame frame;

    final Component component;


    public DialogDismisser( AppContext owner, String key, Frame frame, Component component ) {
        this.owner = owner;
        this.key = key;
        this.frame = frame;
        this.component = component;
    }

    public void actionPerformed( ActionEvent e ) {

        if ( frame != null ) {
            frame.dispose();
        }

        if ( component != null ) {
            Container parent = component.getParent();
            if ( parent != null ) {
                parent.remove( component );
            }
        }

        // Runs even when frame and component are both null, so the owner always learns that the
        // key closed.
        owner.dialogClosed( key );
    }
}
