/*
 * Holds the minimum version, below which an update is forced, and the newest available version,
 * both as raw strings; no comparison is done here.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 升级版本
 */

public class UpgradeVersion {
    private String minVersion; // 最小的版本，强更新的版本
    private String upVersion; // 最新的可用版本

    public String getMinVersion() {
        return minVersion;
    }

    public String getUpVersion() {
        return upVersion;
    }

    @Override
    public String toString() {
        // Wraps both values in single quotes for logging; a null prints as 'null'.
        return "UpgradeVersion{" +
                "minVersion='" + minVersion + '\'' +
                ", upVersion='" + upVersion + '\'' +
                '}';
    }
}
