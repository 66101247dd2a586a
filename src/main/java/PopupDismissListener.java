import java.awt.Component;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Hides the target components as soon as the source panel is clicked, moved, resized, scrolled,
 * paged by keys or flagged by a property change.
 */
public class PopupDismissListener implements MouseListener, ComponentListener, AdjustmentListener, KeyListener, PropertyChangeListener {

    final Component[] targets;
    final LayoutHost owner;
    final DocumentPanel source;
    final Component anchorComponent;
    final long createdAt = System.currentTimeMillis();

    public PopupDismissListener(final DocumentPanel target, final LayoutHost parent,
                                final DocumentPanel source, final Component anchorComponent) {
        this.targets = new Component[] { target };
        this.owner = parent;
        this.source = source;
        this.anchorComponent = anchorComponent;
        // The target listens too so its own property change can dismiss the popup.
        target.changeSupport.addPropertyChangeListener(this);
        this.source.addMouseListener(this);
        this.source.canvas.addMouseListener(this);
        this.source.addComponentListener(this);
        this.source.canvas.addComponentListener(this);
        this.source.scrollBar.addAdjustmentListener(this);
        this.source.addKeyListener(this);
        this.source.canvas.addKeyListener(this);
        this.source.changeSupport.addPropertyChangeListener(this);

        // Wheel hooking is optional; any failure is ignored and the listener works without it.
        try { MouseWheelKeyAdapter.install(this.source.canvas, this); }
        catch (Throwable t) {}

        // The anchor is optional; when present, its events dismiss the popup too.
        if (anchorComponent != null) {
            this.anchorComponent.addMouseListener(this);
            this.anchorComponent.addComponentListener(this);
            this.anchorComponent.addKeyListener(this);
        }
    }

    // MouseListener...

    public void mouseClicked(final MouseEvent mouseEvent) {}

    public void mouseEntered(final MouseEvent mouseEvent) {}

    public void mouseExited(final MouseEvent mouseEvent) {}

    public void mousePressed(final MouseEvent mouseEvent) {
        dismiss();
    }

    public void mouseReleased(final MouseEvent mouseEvent) {}

    /**
     * Can run more than once; repeated removals and hiding follow the same steps again.
     */
    private final void dismiss() {
        if (targets != null && owner != null)
            owner.setHiddenComponents(targets);
        if (source != null) {
            source.removeMouseListener(this);
            source.canvas.removeMouseListener(this);
            source.removeComponentListener(this);
            source.canvas.removeComponentListener(this);
            source.scrollBar.removeAdjustmentListener(this);
            source.removeKeyListener(this);
            source.canvas.removeKeyListener(this);
            source.changeSupport.removePropertyChangeListener(this);
            ((DocumentPanel) targets[0]).changeSupport.removePropertyChangeListener(this);
            // Hook removal failures are swallowed so the remaining cleanup still runs.
            try { if (!AppContext.skipHookRemoval) removeHooks(); } catch (Throwable t) {}
            for (int i = 0; i < targets.length; i++)
                if (targets[i] instanceof DocumentPanel)
                    ((DocumentPanel) targets[i]).changeSupport.firePropertyChange(StringDecoder.decodeString(18088),
                                                                                      new Integer(0), new Integer(System.identityHashCode(targets[i])));
        }
        if (anchorComponent != null) {
            anchorComponent.removeMouseListener(this);
            anchorComponent.removeComponentListener(this);
            anchorComponent.removeKeyListener(this);
        }
    }

    private final void removeHooks() {
        Object[] listeners = GraphicsUtil.getWheelListeners(source.canvas);
        for (int i = 0; i < listeners.length; i++)
            if (listeners[i] instanceof MouseWheelKeyAdapter)
                if (((MouseWheelKeyAdapter)listeners[i]).getKeyListener() == this) {
                    GraphicsUtil.removeWheelListener(source.canvas, listeners[i]);
                }
    }

    // ComponentListener...

    public void componentHidden(final ComponentEvent componentEvent) {
        dismiss();
    }

    public void componentMoved(final ComponentEvent componentEvent) {
        dismiss();
    }

    public void componentResized(final ComponentEvent componentEvent) {
        dismiss();
    }

    public void componentShown(final ComponentEvent componentEvent) {}

    // AdjustmentListener...

    public void adjustmentValueChanged(final AdjustmentEvent adjustmentEvent) {
        dismiss();
    }

    // KeyListener...

    public void keyPressed(final KeyEvent keyEvent) {
        // Only vertical navigation keys dismiss; other keys leave the popup open.
        switch (keyEvent.getKeyCode()) {
        case KeyEvent.VK_UP:
        case KeyEvent.VK_PAGE_UP:
        case KeyEvent.VK_DOWN:
        case KeyEvent.VK_PAGE_DOWN:
            dismiss();
            break;
        default:
            break;
        }
    }

    public void keyReleased(final KeyEvent keyEvent) {}

    public void keyTyped(final KeyEvent keyEvent) {}

    // PropertyChangeListener...

    public void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
        if (StringDecoder.decodeString(18072).equals(propertyChangeEvent.getPropertyName())) {
            // Only a true new value for either property dismisses.
            if (Boolean.TRUE.equals(propertyChangeEvent.getNewValue()))
                dismiss();
        } else {
            if (StringDecoder.decodeString(1098).equals(propertyChangeEvent.getPropertyName()))
                if (Boolean.TRUE.equals(propertyChangeEvent.getNewValue()))
                    dismiss();
        }
    }
}
