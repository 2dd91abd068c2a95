package com.alsavex.yaoyaoclient.widget.pullfresh;

/**
 * 下拉刷新listv
 */
public interface PullView {
	
	void setScroll(float delta, int top, int bottom);
	/**
	 * fresh 1 未操作 2 下拉未超过半   3 下拉超过半   4 释放刷新
	 * loadmore  1 未操作  2 滑动未超过半   3 滑动 超过半    4 释放加载更多
	 * @param fresh
	 * @param loadmore
	 */
	void  setType(int fresh, int loadmore);
	
	void  setTime(long time);

}
