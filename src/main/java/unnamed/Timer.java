package unnamed;

/**
 * Made by GameScene's constructor. Nothing calls a member of it, so it has none.
 */
public final class Timer {
}
