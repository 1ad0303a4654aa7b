package panel;

/**
 * Marks a panel content fragment that takes the activity results its host activity receives
 * (AddAlarmActivity.onActivityResult forwards them only to such fragments).
 */
public interface PanelResultHandler {
}
