package cn.evvavia.util.ui.video;

/**
 * Finds what the device knows about a video file.
 */
public interface AbstructProvider {

	/**
	 * The video at that path, or null when it is not known.
	 */
	Video getVideo(String path);
}
