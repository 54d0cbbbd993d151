/*
 * Shows a full-screen single-choice list of strings passed in through the launching Intent and
 * returns the chosen index to the caller. onCreate reads the extras, then initViews wires the
 * buttons and creates an empty adapter, and only after that does populateList fill it, since
 * populateList uses that adapter. The chosen index is kept twice, in the activity's
 * selectedPosition and in the inner adapter's own selectedPosition. Row clicks update both, and
 * only the activity copy decides what the positive button returns.
 */
package com.welvitor.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomListDialog extends BaseActivity {
    private static String TAG = CustomListDialog.class.getName();
	private ListView listView;
	private DialogListAdapter adapter;
    Dialog dialog;
    private int initialPosition = 0;
    /**
     * Stays -1 until the user taps a row, even though the adapter draws initialPosition as
     * checked; -1 makes the positive button treat the choice as unchanged.
     */
    private int selectedPosition = -1;
    Resources resources;
    String[] propertyStrings;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_base_list);
		
		Bundle bundle = getIntent().getExtras();
		// Reads the "PropertyStrArr" string array as the rows; "position" is the row to pre-check
		// and defaults to 0, and "mTitleName" becomes the action bar title.
		propertyStrings = bundle.getStringArray("PropertyStrArr");
		initialPosition = getIntent().getIntExtra("position", 0);
		setupActionBar(getIntent().getStringExtra("mTitleName"),false,false);
		resources = this.getResources();
		// initViews must run first because it builds the adapter that populateList fills.
		initViews();
		populateList();
	}
	
	private void initViews()
	{
        DialogFactory df=new DialogFactory();
        // Built once here and shown later only when the positive button finds no change.
        dialog=df.createConfirmDialog(CustomListDialog.this,"提示","当前选择没有发生变更!","确定");
		listView = (ListView) findViewById(R.id.tree_ListView01);
        Button positiveButton= (Button) findViewById(R.id.positiveButton);
        Button negativeButton= (Button) findViewById(R.id.negativeButton);
		setupAdapter();
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing tapped (-1), or the same row as on entry, the screen stays open and
                // shows the notice instead of returning. Example: opened with position 2, the user
                // taps row 2 and OK shows the notice; after tapping row 3, OK returns 3.
                if(selectedPosition==-1|| initialPosition ==selectedPosition){
                    dialog.show();
                }
                else {
                    // The result Intent carries the new index under the same "position" key that
                    // was read on entry.
                    Intent data = new Intent();
                    data.putExtra("position", selectedPosition);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes with RESULT_CANCELED and no result Intent.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
	}
	
	private void populateList(){
		// With a null or empty array the adapter stays empty and no row is pre-checked.
		if(null!=propertyStrings&&propertyStrings.length>0){
			int length =propertyStrings.length;
			List<Map<Integer,String>> items=new ArrayList<Map<Integer,String>>(length);
			Map<Integer,String> item;
			for (int i = 0; i < length; i++) {
				// Each row is a one-entry map keyed by its own index, so getView reads row i's
				// text back with get(i); for example {"A","B"} becomes [{0:"A"}, {1:"B"}].
				item=new HashMap<Integer,String>();
				item.put(i, propertyStrings[i]);
				items.add(item);
			}
			adapter.updateItems(items);
			// Pre-checks the entry row in the adapter only; the activity's selectedPosition is
			// left at -1.
			adapter.setSelectedPosition(initialPosition);
			adapter.notifyDataSetInvalidated();
		}
	}

	private void setupAdapter() {
		List<Map<Integer,String>> items=new ArrayList<Map<Integer,String>>();
		// Starts with an empty list that updateItems later refills in place; the adapter
		// constructor does not use the AppContext argument.
		adapter = new DialogListAdapter(CustomListDialog.this, app, items);
		listView.setAdapter(adapter);
	}

	public class DialogListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<Map<Integer,String>> items;
		/**
		 * Row whose radio button is drawn checked; -1 checks none.
		 */
		private int selectedPosition=-1;

        public DialogListAdapter(Context context,AppContext appContext,List<Map<Integer,String>> items) {
			this.context = context;
			if(items != null){
				this.items=items;
			}
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		}

		public void setSelectedPosition(int position){
			selectedPosition = position;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Map<Integer,String> item = items.get(position);
			// A row is inflated fresh when there is no view to reuse; otherwise the ViewHolder
			// stored in the view's tag is taken back.
			if (null==convertView||convertView.getId()!=R.id.tree_ListView01){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.dialog_list,null);
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.is_choose);
				holder.textView = (TextView) convertView.findViewById(R.id.is_text);
                // Listeners are attached only to newly inflated rows, each capturing the position
                // that row was inflated for. Tapping the text records the row in both the adapter
                // and the activity, then redraws so that only that row is checked.
                holder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(TAG, "Click:" + position);
                        setSelectedPosition(position);
                        CustomListDialog.this.selectedPosition=position;
                        adapter.notifyDataSetChanged();
                    }
                });
                // Same handling as the text, so the radio button and its label select the row
                // alike.
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(TAG, "Click:" + position);
                        setSelectedPosition(position);
                        CustomListDialog.this.selectedPosition=position;
                        adapter.notifyDataSetChanged();
                    }
                });
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView.setText(item.get(position));
			// Every bound row is set checked or unchecked explicitly, so a reused view never keeps
			// a stale check mark.
			if (selectedPosition == position) {
				holder.radioButton.setChecked(true);
			}
			else {
				holder.radioButton.setChecked(false);
			}
			// The holder is stored on each bind so a recycled view can recover its child views.
			convertView.setTag(holder);

			return convertView;
		}

		/**
		 * Clears and refills the list object the adapter already holds rather than replacing the
		 * reference, then notifies the ListView.
		 */
		public synchronized void updateItems(List<Map<Integer,String>> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		class ViewHolder {
			RadioButton radioButton;
			TextView textView;
		}

	}
}
