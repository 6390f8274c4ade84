/*
 * Chooses the static-resource base address and the config file names by build mode. H.isDev() is
 * asked first and H.isOS() second, so the dev result wins when both return true.
 */
package com.torvinor.module.platform.constants;

import com.torvinor.framework.base.H;

public class PlatformH {
    public static final String S = "https://static.example/admin/mi18n/bh3_usa/20190628_5d15ba66cd922/";
    public static final String S_OS = "https://static-sea.example/admin/mi18n/bh3_usa/20190628_5d15ba66cd922/";
    public static final String S_TEST = "https://static-test.example/admin/mi18n/bh3_usa/20190628_5d15ba66cd922/";

    /**
     * Returns the test base when H.isDev() is true, otherwise the second base when H.isOS() is
     * true, otherwise the default base.
     */
    public static  String getBase() {
        if(H.isDev()) {
            return S_TEST;
        } else if (H.isOS()) {
            return S_OS;
        } else {
            return S;
        }
    }

    /**
     * 得到版本配置文件路径
     */
    public static String getVersionPath(){
        // All three branches return the same file name, so the result does not depend on H.
        if(H.isDev()){
            return "20190628_5d15ba66cd922-version.json";
        } else if (H.isOS()) {
            return "20190628_5d15ba66cd922-version.json";
        } else {
            return "20190628_5d15ba66cd922-version.json";
        }
    }

    /**
     * 得到语言配置文件路径
     */
    public static String getLangPath(){
        // The %s is left in the returned name for the caller to fill, for example with
        // String.format and a language code.
        if(H.isDev()){
            return "20190628_5d15ba66cd922-" + "%s" + ".json";
        } else if (H.isOS()) {
            return "20190628_5d15ba66cd922-" + "%s" + ".json";
        } else {
            return "20190628_5d15ba66cd922-" + "%s" + ".json";
        }
    }
}
