/*
 * Builds a full-size ExpandableListView in code, with no layout file, wired to this fragment's
 * adapter and click handlers.
 */
package com.welvitor.app.ui.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Fragment showing an ExpandableListView. Subclasses set adapter before onCreateView, which
 * builds the list around it, and override the click callbacks.
 */
public class ExpandableListFragment extends BaseFragment implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	protected ExpandableListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ExpandableListView listView = new ExpandableListView(getActivity());
		listView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// adapter is read only here, so assigning it after the view exists does not reach the
		// list.
		listView.setAdapter(adapter);
		// Because this object is registered, subclass overrides of the two click methods receive
		// the clicks.
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);
		return listView;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		// Returning false leaves the click unconsumed, so the list handles it as usual.
		return false;
	}

	/**
	 * Returns false so the list expands or collapses the group.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View view,
			int groupPosition, long id) {
		return false;
	}
}
