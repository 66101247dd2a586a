import java.util.Hashtable;

// This keeps track of which items were
// seen by the object (by hash code), and how many unique items
// were seen.
public class UniqueItemTracker {
  private int limit;
  private int count;
  private Hashtable seen = new Hashtable();
  private long startTime;
  private long completionTime;
  public UniqueItemTracker( int maxItems )
  {
    this.limit = maxItems;
  }
  public void track( Object item, boolean used )
  {
    if( used ) {
      // Items are identified only by hash code, so distinct items with equal hash codes count
      // once.
      Integer key = new Integer( item.hashCode() );
      if( !seen.containsKey( key ) ) {
        seen.put( key, key );
        count++;
        if( count == this.limit ) {
          // The completion time is recorded only when the count first equals the limit exactly.
          completionTime = GraphicsUtil.currentNanos();
        }
      }
    }
    else if( count == 0 && startTime == 0L ) {
      startTime = GraphicsUtil.currentNanos();
    }
  }
  public void setLimit( int newLimit )
  {
    this.limit = newLimit;
  }
}
