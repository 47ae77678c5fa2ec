package unnamed;

/**
 * Made by GameUtil's static block. Nothing calls a member of it, so it has none.
 */
public final class Bootstrap {
}
