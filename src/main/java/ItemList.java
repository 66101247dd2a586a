import java.util.Vector;

/**
 * The viewer frames and the query channels they show.
 */
public interface ItemList {

	public void removeWindow(int frameId);
    public void requestQuery(String key, String word, int frameId, boolean reverse);
    public void configure(String key, boolean restore, int entriesVersion, int headerVersion, int sidebarVersion, int wordVersion, int rightVersion, int id, String name, String value, boolean reverse);
    public void channelChanged(String key, int frameId, String word);	
    
    /**
     * The channel state of the query, for the frame that shows it.
     */
    public ChannelState openChannel(String key, int frameId, String previous, boolean notify, String word);	
    public void handleEntries(StructRecord entries);
    public Vector getVisibleFrames();
    public void clear();
    public void refresh(); 
}
