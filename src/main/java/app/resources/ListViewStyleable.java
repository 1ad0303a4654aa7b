package app.resources;

/*
 * Resource class, for easy access of ListView R.styleable
 * */
public final class ListViewStyleable {
    public static int[] COUIListView = {2130969379, 2130969380, 2130969381};

    /**
     * This is unset, so it defaults to 0, the first COUIListView entry.
     */
    public static int COUIListView_couiScrollbarSize;

    public static int COUIListView_couiScrollbarThumbVertical = 1;

    public static int COUIListView_couiScrollbars = 2;
}
