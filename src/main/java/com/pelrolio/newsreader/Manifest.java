/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.pelrolio.newsreader;

/**
 * 清单中声明的自定义权限
 * 
 */
public final class Manifest
{
    public static final class permission
    {
        public static final String JPUSH_MESSAGE = "com.pelrolio.newsreader.permission.JPUSH_MESSAGE";
    }
}
