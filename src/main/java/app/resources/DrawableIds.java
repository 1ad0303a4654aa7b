package app.resources;

/*
 * Resource class, for easy access of ListView DrawableIds
 * */
public final class DrawableIds {
    /**
     * These are non-final statics, so they cannot be used as switch case labels.
     */
    public static int coui_list_expandable_indicator = 2131231522;

    public static int coui_grid_selector_background = 2131231489;

    public static int coui_grid_selector_background_pressed = 2131231491;

    public static int coui_grid_selector_background_focus = 2131231490;
}
