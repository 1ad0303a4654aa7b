package event;

/**
 * Something about the screen changed; BaseActivity hands these to onEventsReceived.
 */
public interface ScreenEvent {
}
