/*
 * Base class for fragments. onCreate fills app, appContext and query from the hosting activity, so
 * subclasses may use them only after calling super.onCreate.
 */
package com.welvitor.app.ui.base.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidquery.AQuery;
import com.welvitor.app.AppContext;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Fragment base class, the fragment counterpart of BaseActivity: it gives subclasses the
 * application object, an AQuery for requests and a shared Jackson mapper.
 */
public class BaseFragment extends SherlockFragment {

	/**
	 * Shared by every subclass instance and configured like BaseActivity's mapper: unknown JSON
	 * fields are skipped and null is accepted for primitive fields.
	 */
	protected final static ObjectMapper objectMapper = new ObjectMapper();
	static {
		objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_NULL_FOR_PRIMITIVES, false);
	}

	private static final String logTag = BaseFragment.class.getName();

	// Both names refer to the same application object.
	protected AppContext app;
	protected AppContext appContext;
	protected AQuery query;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "Call onCreate method:base ");
		super.onCreate(savedInstanceState);
		// getActivity is non-null during onCreate. The cast requires the application class to be
		// AppContext.
		app = (AppContext) getActivity().getApplication();
		appContext = app;
		query = new AQuery(getActivity());
	}

	/**
	 * The support library on the class path (r7) has no nested fragments, so pages that a
	 * fragment's ViewPager shows are added to the activity's fragment manager. They go into the
	 * pager by its view id, which the activity finds once this fragment's view is attached.
	 */
	public FragmentManager getChildFragmentManager() {
		// Fragments added through this manager belong to the activity. Removing or replacing this
		// fragment does not remove them.
		return getFragmentManager();
	}
}
