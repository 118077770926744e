package media.extractor;

/**
 * Not in the first commit's tree; CropVideoPlayer.loadVideo builds one and keeps nothing of it, so
 * only the constructor is here.
 */
public class ObjectCallback {
}
