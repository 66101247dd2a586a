/*
 * Runs a one-shot background thread per resource name that waits, asks the owning context to
 * release that name, then passes every component gathered for it to AppContext.hideComponents.
 * While a task for a name is waiting, further schedule calls for that name only add their
 * component to it.
 */
import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Delayed release of a named resource, after which the waiting components
 * are handed back to the application context.
 */
class DelayedRepaint implements Runnable {

    /**
     * Guarded by synchronizing on itself; holds at most one waiting task per name.
     */
    private final static Hashtable pending = new Hashtable();

    private final AppContext owner;
    private final Vector components;
    private final String name;
    private final long delay;

    public DelayedRepaint(
        final AppContext owner, final String name, final Component component,
        final long delay) {
        super();
        this.owner = owner;
        this.name = name;
        this.delay = delay;
        this.components = new Vector();
        addComponent(component);
    }

    private final void addComponent(final Component component) {
        // Skipping duplicates hands each component over once.
        if (!components.contains(component)) {
            components.addElement(component);
        }
    }

    private final void start() {
        (new Thread(this)).start();
    }

    public void run() {
        try {
            // An interrupt only ends the wait early; release still follows.
            Thread.sleep(delay);
        } catch (InterruptedException e) {}
        // Removal sits in finally so a throwing release still frees the name for a new schedule,
        // though hideComponents is then skipped.
        try {
            owner.release(name);
        } finally {
            synchronized(pending) {
                pending.remove(name);
            }
        }
        AppContext.hideComponents(components);
    }

    public static void schedule(final AppContext owner, final String name, 
        final Component component) {
        boolean schedule = false;
        DelayedRepaint dr = null;
        synchronized(pending) {
            dr = (DelayedRepaint)pending.get(name);
            if (dr != null) {
                dr.addComponent(component);
            } else {
                // Stagger new tasks by 70 ms per task already pending.
                final long delay = pending.size() * 70;
                // With two tasks already pending, this one waits 140 ms.
                dr = new DelayedRepaint(owner, name, component, delay);
                schedule = true;
                pending.put(name, dr);
            }
        }
        // The thread starts outside the lock, and only for a newly created task.
        if (dr != null && schedule) {
            dr.start();
        }
    }
}
