import java.applet.AudioClip;

public class ListenedAudio extends ScheduledAudio {
	private final AudioListener listener;
	public ListenedAudio (AudioClip clip, long dueNanos, String name, AudioListener listener) {
		super (clip, dueNanos, name);
		this.listener = listener;
	}
}
