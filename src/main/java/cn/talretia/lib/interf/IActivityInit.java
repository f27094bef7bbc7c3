/*
 * Declares three setup hooks: reading the intent, building views, and loading data.
 */
package cn.talretia.lib.interf;

public interface IActivityInit {
    void parserIntent();

    void initViews();

    void initData();
}
