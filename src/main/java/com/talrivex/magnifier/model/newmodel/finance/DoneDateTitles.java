/*
 * Read-only holder for a main title and a subtitle, with getters but no setters.
 */
package com.talrivex.magnifier.model.newmodel.finance;

public class DoneDateTitles {

    private String mainTitle;
    private String subTitle;

    public String getMainTitle() {
        return mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
