// Stand-in for the ad/config SDK (com.androidx.core.entry.CoreEntry): an ad position (id and name).
package com.androidx.core.entry;

public class CoreEntry {
    private final String positionId;
    private final String positionName;

    public CoreEntry(String positionId, String positionName) {
        this.positionId = positionId;
        this.positionName = positionName;
    }

    public String getPositionId() {
        return positionId;
    }

    public String getPositionName() {
        return positionName;
    }
}
