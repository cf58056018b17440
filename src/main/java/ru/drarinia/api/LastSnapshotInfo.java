/*
 * Mutable holder for one object's latest snapshot, built empty and filled through setters. The
 * state is stored as the raw integer and turned into an ObjectState only when read.
 */
package ru.drarinia.api;

import java.util.List;

public class LastSnapshotInfo {
    private LastGPS lastGPS;
    private List<LastValueInfo> lastValues;
    private int state;
    private String stateTime;

    public LastSnapshotInfo(){}

    public LastGPS getLastGPS() {
        return lastGPS;
    }

    public void setLastGPS(LastGPS lastGPS) {
        this.lastGPS = lastGPS;
    }

    public List<LastValueInfo> getLastValues() {
        return lastValues;
    }

    public void setLastValues(List<LastValueInfo> lastValues) {
        this.lastValues = lastValues;
    }

    /**
     * An unset state is 0 and reads as Offline, and so does any index ObjectState does not know.
     */
    public ObjectState getState() {
        return ObjectState.getStateFromIndex(state);
    }

    public void setState(int state) {
        this.state = state;
    }


    public String getStateTime() {
        return stateTime;
    }

    public void setStateTime(String stateTime) {
        this.stateTime = stateTime;
    }
}
