/*
 * Holds the one fixed column projection of the alarm table; Projection hands out a fresh copy of
 * its columns on each call.
 */
package app.alarm.data;

/**
 * Projections of the alarm table.
 */
public final class AlarmColumns {
    /** The alarm's id, enabled flag and status, in that order (AlarmDataChaneReceiver reads them so). */
    public static final Projection projection = new Projection(new String[]{"_id", "enabled", "status"});

    private AlarmColumns() {
    }

    public static final class Projection {
        private final String[] columns;

        /**
         * Package-private, so only this package makes projections.
         */
        Projection(String[] columns) {
            this.columns = columns;
        }

        public String[] getColumns() {
            // A copy, so a caller that edits the array cannot change the shared projection.
            return columns.clone();
        }
    }
}
