package com.zensatra.superplan.service;

/**
 * 播放状态
 */
public enum PlayState {
    /**
     * 音乐播放状态；
     */
   playing,prepareing,prepared,completed,pause
}
