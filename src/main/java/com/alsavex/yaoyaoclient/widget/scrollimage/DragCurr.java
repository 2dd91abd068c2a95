package com.alsavex.yaoyaoclient.widget.scrollimage;

import java.util.List;

/** 滑动当前位置响应接口
 */
public interface DragCurr {

	/**滑动的项。滑动在ScaxX方向的距离  在ScaxX方向的位置，滑动在ScaxY方向的距离，滑动在ScaxY方向的位置*/
	void onScroll(int ind, int leftScrax, int leftCurr, int topScrax, int topCurr);
	
	/**获取响应的坐标点长度*/
	void  setLength(List<Integer> lenghts); 
	/**长度坐标的对应的项*/
	void  setInd(int ind); 
	/**返回图像的宽度*/
	void  setWidth(int width);
	/**返回图像的高度*/
	void  setSize(int size);
	
}
