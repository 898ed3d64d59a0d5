package com.pelrolio.newsreader.adapter;

/**
 *
 * <li>轮播广告</li>
 *
 */
public interface CarouselProtocol
{
    /**
     * 开始轮播
     */
    public void start();

    /**
     * 暂停轮播
     */
    public void pause();

    /**
     * 停止轮播
     */
    public void stop();
}
