/*
 * Carries the new screen width and height in dp as public final fields that the constructor sets
 * once.
 */
package event;

/**
 * The screen size or fold state changed (a configuration change of the screen size or layout).
 */
public class ScreenChangeEvent implements ScreenEvent {
    public final int screenWidthDp;
    public final int screenHeightDp;

    public ScreenChangeEvent(int screenWidthDp, int screenHeightDp) {
        this.screenWidthDp = screenWidthDp;
        this.screenHeightDp = screenHeightDp;
    }
}
