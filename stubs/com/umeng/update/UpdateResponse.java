/* Stand-in for Umeng update (com.umeng.update.UpdateResponse): the new version's description. */
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
}
