/*
 * Holds two read-only integers, system and trader; with no setters, both stay zero unless
 * populated externally.
 */
package com.talrivex.magnifier.model.gson;

public class FoundMessageModel {
    private int system;
    private int trader;

    public int getSystem() {
        return system;
    }

    public int getTrader() {
        return trader;
    }
}
