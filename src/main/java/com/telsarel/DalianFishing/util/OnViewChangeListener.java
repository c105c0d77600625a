/*
 * Callback interface that delivers one int argument when a view change happens.
 */
package com.telsarel.DalianFishing.util;

/*
 *  view改变的事件
 */
public interface OnViewChangeListener {
	public void OnViewChange(int view);
}
