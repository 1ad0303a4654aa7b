/*
 * Keeps a fixed array of city ids and hands out a copy of it.
 */
package app.worldclock.citylist;

/**
 * Ids of the cities whose name alone is ambiguous, so the list adds their country. The plain city
 * database shipped with this build has no two cities of one name, so the set is empty.
 */
public final class SpecialCityIds {
    private static final Integer[] IDS = {};

    private SpecialCityIds() {
    }

    public static Integer[] getSpecialIds() {
        // A copy, so callers cannot change the shared array; here the array is always empty.
        return IDS.clone();
    }
}
