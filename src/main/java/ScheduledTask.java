/**
 * Holds a due time and a name for work done in execute. compareDueTime orders tasks by due time,
 * cancel sets a volatile flag that runIfNotCancelled checks before executing, and getRemainingTime
 * subtracts the current time from the due time.
 */
public abstract class ScheduledTask {
  private final long dueTime;
  private final String name;
  private volatile boolean cancelled;

  public ScheduledTask( long dueTime, String name)
  {
    this.dueTime = dueTime;
    this.name = name;
  }

  public int compareDueTime( Object a )
  {
    long dueTimeA = ((ScheduledTask)a).dueTime;
    return ( this.dueTime < dueTimeA ) ? -1 : (
       this.dueTime == dueTimeA ? 0 : 1 );
  }
  public void cancel()
  {
    cancelled = true;
  }
  public void runIfNotCancelled()
  {
    if( !cancelled ) {
      execute();
    }
  }
  public abstract void execute();
  public String getName()
  {
    return this.name;
  }
  public long getRemainingTime()
  {
    long now = GraphicsUtil.currentNanos();
    return this.dueTime - now;
  }
}
