/*
 * Prints each key code it receives to standard output and acts on none.
 */
package unnamed;

public final class DebugScreen extends Screen {
    public DebugScreen(Navigator owner) {
        super(owner);
    }

    public final void onKey(int keyCode, Widget source) {
        System.out.println(keyCode);
    }
}
