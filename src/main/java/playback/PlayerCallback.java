package playback;

/**
 * A callback object the phone music page creates and keeps for its player. The page calls no
 * member of it, so it declares none.
 */
public class PlayerCallback {
}
