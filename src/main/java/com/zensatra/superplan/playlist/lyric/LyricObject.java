/*
 * Plain holder for one lyric line: its begin time, end time and text.
 */
package com.zensatra.superplan.playlist.lyric;

public class LyricObject {
	public int begintime;// 开始时间
	public int endtime;// 结束时间
	public String lrc;// 歌词内容
	public int timeline;
}
