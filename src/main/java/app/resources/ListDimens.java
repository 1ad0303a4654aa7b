/*
 * Holds fixed integer ids for list padding, divider margins, item height and scroll-choice offsets
 * as public static fields that are not final, so callers read them directly and any code can
 * reassign them.
 */
package app.resources;

/*
 * Resource class, for easy access of ListView Dimens
 * */
public final class ListDimens {
    public static int coui_list_item_left_padding = 2131166083;

    public static int coui_list_item_divider_left_margin = 2131166081;

    public static int coui_list_item_divider_right_margin = 2131166082;

    public static int coui_list_item_normal_height = 2131166084;

    public static int coui_list_item_right_padding = 2131166086;

    /**
     * The top padding id is listed first but has the larger value, 2131166091 against 2131166090
     * for bottom.
     */
    public static int coui_list_to_ex_top_padding = 2131166091;

    public static int coui_list_to_ex_bottom_padding = 2131166090;

    public static int coui_listview_scrollchoice_left_offset = 2131166093;

    public static int coui_listview_scrollchoice_right_offset = 2131166094;
}
