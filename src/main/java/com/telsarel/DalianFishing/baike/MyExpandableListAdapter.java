package com.telsarel.DalianFishing.baike;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleExpandableListAdapter that takes null as the child list of a group without sub-entries:
 * such a group has no children.
 */
public class MyExpandableListAdapter extends SimpleExpandableListAdapter {
	private List<? extends List<? extends Map<String, ?>>> mChildData;

	public MyExpandableListAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData,
				childLayout, childFrom, childTo);
		mChildData = childData;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<? extends Map<String, ?>> child = mChildData.get(groupPosition);
		return child == null ? 0 : child.size();
	}
}
