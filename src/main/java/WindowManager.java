import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Tracks open frames by id and forwards channel and configuration messages for them.
 */
public class WindowManager implements ItemList {

    private Map windows = new HashMap();
    private AppContext host;
    private SessionHandler channel;
    private MainFrame activeWindow;
    private StructRecord rootConfig;

    public WindowManager(final AppServices host, final StructRecord rootConfig) {
        this.host = (AppContext) host;
        this.rootConfig = rootConfig;
        // Wrapped so single reads elsewhere are synchronized; the map changes only in synchronized
        // methods, and those that iterate over it are synchronized too.
        windows = Collections.synchronizedMap(windows);
        channel = new ChannelStateCache(this);
    }

    public synchronized int showWindow() {
        // A new frame is created when none is active or the active one is still registered; only a
        // removed active frame is reshown and registered again.
        if (activeWindow == null || windows.containsKey(new Integer(activeWindow.frameId))) {
            MainFrame frame = new MainFrame(nextFreeId(), this);
            windows.put(new Integer(frame.frameId), frame);
            frame.init(host, rootConfig);
            activeWindow = frame;
        } else {
            activeWindow.setVisible(true);
            windows.put(new Integer(activeWindow.frameId), activeWindow);
        }
        // The caller receives the frame's id, which channelChanged compares against window ids.
        return activeWindow.getFrameId();
    }

    private final int nextFreeId() {
        // Returns the lowest unused id, so ids freed by removeWindow are reused.
        int id = 0;
        while (windows.containsKey(new Integer(id))) id++;
        return id;
    }

    /**
     * Removes a frame by id; if it was active and others remain, an arbitrary remaining one
     * becomes active.
     */
    public synchronized void removeWindow(final int itemId) {
        Integer id = new Integer(itemId);
        if (windows.containsKey(id)) {
            MainFrame frame = (MainFrame) windows.remove(id);

            // If the removed window was the active one, pick another remaining window.
            if (activeWindow != null && (frame != null && activeWindow.frameId == frame.frameId) && windows.size() > 0)
                activeWindow = (MainFrame) windows.values().iterator().next();

        }
    }

    public void requestQuery(String messageKey, String value, int level, boolean reverse) {
        // Without an active window, a default configuration with id -1 is sent.
        if (activeWindow == null)
            configure(messageKey, false, 0, 0, 0, 0, 0, -1, null, null, reverse);
        else {
            // The frame of that id asks, else the active one.
            MainFrame frame = (MainFrame) windows.get(new Integer(level));
            if (frame == null) frame = activeWindow;
            if (value == null) value = frame.getSelectedEntry();
            // A level of -1 is replaced by the active window's id unless reverse is set.
            if (level == -1 && !reverse) level = frame.getFrameId();
            String currentName = frame.getCurrentName();
            ChannelState cs = channel.openChannel(messageKey, level, currentName, false, value);
            // The state's version stamps are sent back only when openChannel returns a state;
            // otherwise all five are zero.
            boolean restore = (cs != null);
            int entriesVersion = (restore ? cs.getEntriesVersion() : 0), headerVersion = (restore ? cs.getHeaderVersion() : 0);
            int sidebarVersion = (restore ? cs.getSidebarVersion() : 0), wordVersion = (restore ? cs.getWordVersion(value) : 0);
            int rightVersion = (restore ? cs.getRightVersion() : 0);
            frame.refreshIfShowing(messageKey, value);
            configure(messageKey, restore, entriesVersion, headerVersion, sidebarVersion, wordVersion, rightVersion, level, currentName, value, reverse);
        }
    }

    public void configure(final String key, final boolean restore, final int entriesVersion, final int headerVersion,
                          final int sidebarVersion, final int wordVersion, final int rightVersion, final int id,
                          final String name, final String value, final boolean reverse) {
        StructRecord cfg = rootConfig.select(StringDecoder.decodeString(13484));
        cfg.setString(StringDecoder.decodeString(1357), key);
        StructRecord val = cfg.select(StringDecoder.decodeString(12622));
        cfg.setChild(StringDecoder.decodeString(12622), val);
        StructRecord versions = cfg.select(StringDecoder.decodeString(12504));
        versions.setBoolean(StringDecoder.decodeString(12517), restore);
        versions.setInt(StringDecoder.decodeString(12534), entriesVersion);
        versions.setInt(StringDecoder.decodeString(12547), headerVersion);
        versions.setInt(StringDecoder.decodeString(12562), sidebarVersion);
        versions.setInt(StringDecoder.decodeString(12581), wordVersion);
        versions.setInt(StringDecoder.decodeString(12602), rightVersion);
        cfg.setChild(StringDecoder.decodeString(12504), versions);
        cfg.setInt(StringDecoder.decodeString(13464), id);
        // The mode value depends first on reverse, then on whether id is -1.
        cfg.setByKey(StringDecoder.decodeString(13495), ((reverse) ? StringDecoder.decodeString(13521) : ((id == -1) ? StringDecoder.decodeString(13540) : StringDecoder.decodeString(13549))));
        cfg.setString(StringDecoder.decodeString(13563), name);

        KeyValueStore window = (KeyValueStore) windows.get(new Integer(id));
        // Falls back to the active window when no frame has this id, including id -1.
        if (window == null) window = activeWindow;
        if (window != null) window.setSelectionQuery(key);
        // A null value is replaced by the target window's selected entry when one exists.
        if (window != null && value == null) val.setString(StringDecoder.decodeString(12645), window.getSelectedEntry());
        else val.setString(StringDecoder.decodeString(12645), value);
        host.send(cfg);
    }

    public synchronized void channelChanged(String key, int windowID, String word) {
        // An unknown window id opens or reshows a window and uses its returned id instead; a frame
        // shown again takes the query that it is shown for.
        if (!windows.containsKey(new Integer(windowID))) {
            windowID = showWindow();
            activeWindow.setSelectionQuery(key);
        }
        Iterator s = windows.values().iterator();
        while (s.hasNext()) {
            KeyValueStore window = (KeyValueStore) s.next();
            if (window.getFrameId() == windowID && window.matchesSelection(key))
                window.showQuery(key, word);
            else if (word != null && word.equals(window.getSelectedEntry()))
                window.refreshIfShowing(key, word);
        }
    }

    public ChannelState openChannel(String key, int id, String name, boolean newItem, String resultName) {
        return channel.openChannel(key, id, name, newItem, resultName);
    }

    public void handleEntries(StructRecord config) {
        // Messages carrying the named marker are routed with id -1.
        int id = (config.hasName(StringDecoder.decodeString(13444))) ? -1 : config.getInt(StringDecoder.decodeString(13464));
        channel.handleMessage(config, id);
    }

    public void clear() {
        channel.connect();
    }

    public void refresh() {
        channel.disconnect();
    }

    public synchronized Vector getVisibleFrames() {
        Vector inusewindows = new Vector();
        Iterator s = windows.values().iterator();
        while (s.hasNext()) {
            Object o = s.next();
            // Only visible frames are returned.
            if (o instanceof MainFrame && ((MainFrame) o).isVisible())
                inusewindows.add(o);
        }
        return inusewindows;
    }
}
