/*
 * Holds one nullable Long timestamp, readable only through its getter.
 */
package com.talrivex.magnifier.model.newmodel;

public class EndTime {

    private Long timestamp;

    public Long getTimestamp() {
        return timestamp;
    }
}
