/*
 * States of an object keyed by the integer index the service sends. getStateFromIndex maps 0 to 4
 * onto the constants in declaration order, and the index method returns the same number back.
 */
package ru.drarinia.api;

public enum ObjectState {
    Offline(0),
    Move(1),
    Stop(2),
    History(3),
    NoSattelites(4);

    private final int index;

    ObjectState(int index) {
        this.index = index;
    }

    public int index() {
        return index;
    }

    public static ObjectState getStateFromIndex(int index) {
        ObjectState result;
        switch (index) {
            case 0:
                result = Offline;
                break;
            case 1:
                result = Move;
                break;
            case 2:
                result = Stop;
                break;
            case 3:
                result = History;
                break;
            case 4:
                result = NoSattelites;
                break;
            // Out-of-range values such as -1 or 7 become Offline instead of raising an error.
            default:
                result = Offline;
        }

        return result;
    }
}
