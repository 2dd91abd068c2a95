/*
 * Stand-in for Umeng's share config. The stand-in share goes to Android's chooser, which lists
 * every app that takes text, so the platforms are taken and not used.
 */
package com.umeng.socialize.bean;

public class SocializeConfig {

    public void setPlatforms(SHARE_MEDIA... platforms) {
    }
}
