import java.applet.AudioClip;

public class ScheduledAudio extends ScheduledTask {
	private final AudioClip clip;
	public ScheduledAudio (AudioClip clip, long dueNanos, String name) {
		super (dueNanos, name);
		this.clip = clip;
	}
	/**
	 * Plays the clip once.
	 */
	public void execute () {
		clip.play();
	}
}
