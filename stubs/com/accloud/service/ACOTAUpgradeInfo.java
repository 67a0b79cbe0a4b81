// Stand-in for the AbleCloud SDK's ACOTAUpgradeInfo (not served): a robot's current and offered firmware versions.
package com.accloud.service;

public class ACOTAUpgradeInfo {
    private final String currentVersion;
    private final String targetVersion;

    public ACOTAUpgradeInfo(String currentVersion, String targetVersion) {
        this.currentVersion = currentVersion;
        this.targetVersion = targetVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public boolean isUpdate() {
        return targetVersion != null && !targetVersion.equals(currentVersion);
    }
}
