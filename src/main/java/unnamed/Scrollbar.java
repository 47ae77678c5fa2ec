package unnamed;

/**
 * Made by TextBox.layout, when the text overruns its box. Nothing calls a member of it, so it
 * has none.
 */
public final class Scrollbar {
}
