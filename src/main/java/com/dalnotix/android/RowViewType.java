package com.dalnotix.android;

public interface RowViewType {

    /**
     * Static helpers for rows; no row is reported as locked or hidden.
     */
    abstract class SyncableItemHelper {
        /**
         * The argument is never read, so every row, including null, gives false.
         */
        public static boolean isLocked(RowViewType item) {
            return false;
        }
        public static boolean isHidden(RowViewType item) {
            return false;
        }
        /**
         * @return the given row unchanged
         */
        public static RowViewType asSyncable(RowViewType row) {
            return row;
        }
    }
}
