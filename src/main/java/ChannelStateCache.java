/*
 * Caches one ChannelState per channel name and reports to an ItemList sink. handleMessage creates
 * and stores a state on first sight, feeds it the record and tells the sink only when the update
 * reports a change. openChannel reads a state without storing new ones and can pass its version
 * numbers to the sink. connect empties the cache; disconnect re-announces each cached name that a
 * visible frame currently shows.
 */
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ChannelStateCache implements SessionHandler {
	private Map entries = new HashMap();
	private ItemList sink;

	public ChannelStateCache(ItemList sink) {
		this.sink = sink;
	}

	// a state not cached yet is created but not stored
	public ChannelState openChannel(final String name, final int position, final String text, final boolean notify, final String key){
		ChannelState channelState = (ChannelState)entries.get(name);
		boolean exists = true;
		if(channelState == null) {
			channelState = new ChannelState(name);
			exists = false;
		}

		if(notify) {
			// A position of -1 is passed through as is and also turns the last argument true.
			sink.configure(name,
					exists,
					channelState.getEntriesVersion(),
					channelState.getHeaderVersion(),
					channelState.getSidebarVersion(),
					channelState.getWordVersion(key),
					channelState.getRightVersion(),
					position,
					text,
					null,
					position == -1);
		}
		return channelState;
	}

	public void handleMessage(final StructRecord msg, final int position) {
		final String name = msg.getString(StringDecoder.decodeString(1357));
		ChannelState channelState = (ChannelState)entries.get(name);
		if(channelState == null){
			channelState = new ChannelState(name);
			entries.put(name, channelState);
		}
		if(channelState.update(msg)){
			sink.channelChanged(name, position, msg.getChild(StringDecoder.decodeString(12523))
				.getChild(StringDecoder.decodeString(12622))
				.getString(StringDecoder.decodeString(12645)));
		}
	}

	@Override
	public void connect() {
		entries.clear();
		entries = new HashMap();
	}

	@Override
	public void disconnect() {
		final Iterator iterator = entries.keySet().iterator();
		final Vector items = sink.getVisibleFrames();
		while(iterator.hasNext()) {
			final Object key = iterator.next();
			if(key != null) {
				for(int i = 0; i < items.size(); i++) {
					final MainFrame frame = (MainFrame)items.get(i);
					if(frame != null && key.equals(frame.getCurrentName())) {
						openChannel(String.valueOf(key), frame.getFrameId(), null, true, frame.getSelectedEntry());
						// Ends the inner loop at the first frame showing this name, so each name
						// is announced at most once.
						i = items.size();
					}
				}
			}
		}
	}
}
