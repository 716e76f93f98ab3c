// Stand-in for the WindMill ad SDK (com.windmill.sdk.models.AdInfo): facts about a shown ad (fixed stand-in values).
package com.windmill.sdk.models;

public class AdInfo {
    public String geteCPM() {
        return "0";
    }

    public String getNetworkPlacementId() {
        return "stand-in";
    }

    public String getNetworkName() {
        return "stand-in";
    }

    public int getNetworkId() {
        return 0;
    }
}
