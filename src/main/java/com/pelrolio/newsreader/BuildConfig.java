package com.pelrolio.newsreader;

/**
 * 自动生成的构建配置类
 *
 * <li>1.调试模式在此修改</li>
 * 
 */
public final class BuildConfig
{
    public static final boolean DEBUG = false;
}
