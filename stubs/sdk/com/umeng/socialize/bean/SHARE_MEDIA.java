/*
 * Stand-in for Umeng's share platforms.
 */
package com.umeng.socialize.bean;

/**
 * Only these two here; Umeng's enum lists many more platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
