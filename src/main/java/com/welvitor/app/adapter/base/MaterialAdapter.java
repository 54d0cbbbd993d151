/*
 * Renders material rows where the user types a quantity and, when it exceeds the item's limit, an
 * excess reason. Two TextWatchers, attached once per inflated row, write every edit into the
 * counts and excessiveReasons maps, keyed by the row position as a string. getView tags both
 * fields with the current position and restores their text from those maps, so typed values
 * survive view recycling. getCounts and getExcessiveReasons expose the live maps to whoever
 * collects the input.
 */
package com.welvitor.app.adapter.base;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.app.bean.base.MyAdapterMatertialItem;
import com.welvitor.app_hn.R;

import java.util.HashMap;
import java.util.List;

public class MaterialAdapter extends BaseAdapter {

	private Context context;

	private List<MyAdapterMatertialItem> items;

	private LayoutInflater inflater;

	/**
	 * Keys are positions as strings, e.g. "3"; values are the typed text, and a field that is
	 * emptied stores "" rather than removing the key.
	 */
	private HashMap<String, String> counts = new HashMap<String, String>();
	
	private HashMap<String, String> excessiveReasons = new HashMap<String, String>();

	
	/**
	 * Set to the tag of the count field last released under a finger; stays -1 until such a touch
	 * happens.
	 */
	private Integer selectedIndex = -1;

	public MaterialAdapter(Context context, List<MyAdapterMatertialItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyAdapterMatertialItem item = this.items.get(position);

		MaterialViewHolder holder;

		if (convertView != null) {
			holder = (MaterialViewHolder) convertView.getTag();
		} else {
			holder = new MaterialViewHolder();

			convertView = inflater.inflate(R.layout.addmaterial_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.micon);
			holder.name = (TextView) convertView.findViewById(R.id.mname);
			holder.unitName = (TextView) convertView.findViewById(R.id.unitName);
			holder.countEdit = (EditText) convertView.findViewById(R.id.mcount);
			holder.reasonEdit = (EditText) convertView.findViewById(R.id.excessiveReasonEt);
			
			holder.countEdit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						selectedIndex = (Integer)view.getTag();
					}
					// Returning false leaves the touch to the EditText, so focus and cursor
					// placement still work.
					return false;
				}
			});
			
			//重写内部类的持有变量
			class AmountWatcher implements  TextWatcher{
				
				/**
				 * The watcher keeps the holder, not a position, and reads the position from the
				 * field's tag at edit time, so after recycling it writes to whichever row the view
				 * now shows.
				 */
				private MaterialViewHolder holder;
				
				public AmountWatcher(MaterialViewHolder holder){
					this.holder = holder;
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if (s != null
							&& !"".equals(s.toString())) {
						int position = (Integer) holder.countEdit.getTag();
						counts.put(position + "", s.toString());
						
						// Example: with a limit of 5, typing "7" stores "7" and shows the reason
						// field; changing it to "4" hides the field and clears its text, which in
						// turn makes the reason watcher store "" for that position.
						if (Integer.parseInt(s.toString()) > items.get(position).getLimitNum()) {
							holder.reasonEdit.setVisibility(View.VISIBLE);
						} else {
							holder.reasonEdit.setVisibility(View.GONE);
							holder.reasonEdit.setText("");
						}
					} else {
						int position = (Integer) holder.countEdit.getTag();
						counts.put(position + "", "");
						holder.reasonEdit.setVisibility(View.GONE);
						holder.reasonEdit.setText("");
					}
				}
			}
			
			holder.countEdit.addTextChangedListener(new AmountWatcher(holder));
			
			
			class ExcessWatcher implements TextWatcher {
				
				private MaterialViewHolder holder;
				
				public ExcessWatcher(MaterialViewHolder holder){
					this.holder = holder;
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if (s != null
							&& !"".equals(s.toString())) {
						int position = (Integer) holder.reasonEdit.getTag();
						excessiveReasons.put(position + "", s.toString());
					} else {
						int position = (Integer) holder.reasonEdit.getTag();
						excessiveReasons.put(position + "", "");
					}
				}
			}
			holder.reasonEdit.addTextChangedListener(new ExcessWatcher(holder));
			
		}

		holder.icon.setImageResource(item.getDrawableId());
		holder.name.setText(item.getName());
		holder.unitName.setText(item.getUnitName());
		// Tags are set before the texts below because setText fires the watchers synchronously and
		// they read these tags; in the other order, the restored text would be written under the
		// previous row's position.
		holder.countEdit.setTag(position);
		holder.reasonEdit.setTag(position);
		// Restoring the count also reruns the limit check, so the reason field's visibility is
		// updated before the test below; a position with no stored count gets null, which the
		// watcher stores as "".
		holder.countEdit.setText(counts.get(position + ""));
		// Only a visible reason field is refilled; a hidden one was already cleared by the count
		// watcher.
		if (holder.reasonEdit.getVisibility() == View.VISIBLE) {
			holder.reasonEdit.setText(excessiveReasons.get(position + ""));
		}
		
		// Stores the same holder again; convertView's tag holds the holder, while the two
		// EditTexts carry the position.
		convertView.setTag(holder);

		return convertView;
	}
	
	public HashMap<String, String> getCounts() {
		return counts;
	}
	
	public HashMap<String, String> getExcessiveReasons() {
		return excessiveReasons;
	}

	class MaterialViewHolder {
		ImageView icon;
		TextView name;
		TextView unitName;
		EditText countEdit;
		EditText reasonEdit;
	}
}
