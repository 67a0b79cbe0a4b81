package com.brilerel.robot.ui.map;

/**
 * Edit operation applied to a graph; ACTION_NONE means no edit is in progress.
 */
public enum GraphAction {
	/**无**/
	ACTION_NONE,

	/**添加**/
	ACTION_ADD,

	/**删除**/
	ACTION_DELETE,

	/**移动**/
	ACTION_MOVE,

	/**拖拽**/
	ACTION_DRAG,

	/**旋转**/
	ACTION_ROTATE,

    /**选中**/
    ACTION_CHECKED;
	
}
