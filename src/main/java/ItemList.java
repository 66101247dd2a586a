import java.util.Vector;

/**
 * A list of selectable entries and items grouped by layer level. Entries carry a key and a display
 * text; items a category and title.
 */
public interface ItemList {

	public void setLevel(int level);
    public void addEntry(String key, String display, int layerLevel, boolean boSelected);
    public void configure(String levelClass, boolean boDynamicEntries, int layerLevel, int in, int out, int levelOut, int sx, int sy, String displayNameCurrent, String displayNameSurroundingZone, boolean boEntitledSelection);
    public void addItem(String cat, int layerLevel, String title);	
    
    /**
     * Like addItem but also returns a channel state for the added item.
     */
    public ChannelState addItemWithResult(String cat, int layerLevel, String title, boolean boShowCategory, String classLevel);	
    public void setListener(StructRecord listener);
    public Vector getItems();
    public void clear();
    public void refresh(); 
}
