/*
 * Describes an available app update: download link, version number, change log and whether the
 * update is forced. TAG pairs each field with its JSON key, so versionCode goes with
 * "version_major".
 */
package com.pelrolio.newsreader.result;

public class CheckUpdateResult extends Result {

    private static final long serialVersionUID = -7637079773287650499L;

    public interface TAG {
        public static final String LINK = "link";
        public static final String VERSION_CODE = "version_major";
        public static final String UPDATE_LOG = "version_infos";
        public static final String IS_FORCE_UPDATE = "force";
    }

    public String link;
    public int versionCode;
    public String updateLog;
    public boolean isForceUpdate;
}
