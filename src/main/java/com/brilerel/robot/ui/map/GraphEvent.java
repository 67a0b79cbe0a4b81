package com.brilerel.robot.ui.map;

/**
 * Map editing tool in use; EVENT_NONE means no tool is selected.
 */
public enum GraphEvent {
	/** 无效 **/
	EVENT_NONE,
	/** 画一个门 **/
	EVENT_LINE,
	/** 禁拖按钮 **/
	EVENT_MOP_FORBIDDEN,
	/** 禁扫按钮 **/
	EVENT_CLEAN_FORBIDDEN,
	/** 选取间隔区域 **/
	EVENT_SELECT_AREA,
	/**选区合并**/
	EVENT_AREA_MERGE,
	/**选区分割**/
	EVENT_AREA_DIVIDE,
	/**选区命名**/
	EVENT_AREA_NAME
}
