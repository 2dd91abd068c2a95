/*
 * Reports and switches whether scrolling is allowed.
 */
package com.alsavex.yaoyaoclient.widget.scrollimage;

public interface MScrollAble {

	/**
	 * 返回滚动是否可用
	 */
	boolean isScrollAble();

	/**
	 * 设置是否允许滚动
	 */
	void setScrollAble(boolean enable);
}
