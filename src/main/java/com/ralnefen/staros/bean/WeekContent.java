/*
 * An immutable set of seven int values, set once in the constructor and read through one getter
 * per day.
 */
package com.ralnefen.staros.bean;

/**
 * The seven weekday labels of one schedule row, as string resource ids, Monday first.
 */
public class WeekContent {
    /**
     * Each value is stored as the int given; the class neither checks nor resolves it.
     */
    private int monday, tuesday, wednesday, thursday, friday, saturday, sunday;

    /**
     * The arguments go in Monday-to-Sunday order; passing them shifted would give every column the
     * wrong day's label.
     */
    public WeekContent(int monday, int tuesday, int wednesday, int thursday, int friday, int saturday, int sunday) {
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.sunday = sunday;
    }

    public int getMonday() {
        return monday;
    }

    public int getTuesday() {
        return tuesday;
    }

    public int getWednesday() {
        return wednesday;
    }

    public int getThursday() {
        return thursday;
    }

    public int getFriday() {
        return friday;
    }

    public int getSaturday() {
        return saturday;
    }

    public int getSunday() {
        return sunday;
    }
}
