/*
 * Fetches a flat list of tree nodes with a signed server request and shows it as an indented list
 * whose branches can be collapsed. onCreate starts the request in loadTree and at once binds
 * OutlineAdapter to the shared nodes list. When the reply arrives, submitCallRecord sends it
 * through LoginCheckCallback to a ResultHandler, which parses Listdata into StaffOrgTreeBean rows,
 * appends them and rebinds. Tapping an icon collapses a node by moving the deeper nodes after it
 * into hiddenChildren, and tapping again puts them back. Collapse therefore needs the list in
 * depth-first order, with children directly after their parent.
 */
package com.welvitor.app.ui.workform.revision;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.bean.StaffOrgTreeBean;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LargeReasonTreeView extends BaseActivity {

	/**
	 * Rows in display order. The adapter's items is this same list, so changes here show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<StaffOrgTreeBean> nodes = new ArrayList<StaffOrgTreeBean>();
	private ArrayList<StaffOrgTreeBean> filteredNodes = new ArrayList<StaffOrgTreeBean>();
	private OutlineAdapter adapter = null;
	private int level;
	private int nextLevel;
	private int selectedPosition;
	/**
	 * Nodes cut out on collapse, keyed by the collapsed node object. The entry is removed again
	 * when that node expands.
	 */
	private HashMap<StaffOrgTreeBean, ArrayList<StaffOrgTreeBean>> hiddenChildren = new HashMap<StaffOrgTreeBean, ArrayList<StaffOrgTreeBean>>();

	private ListView treeListView;
	private Dialog loadingDialog;
	private String parentId;
	private String orgId;
	private Resources resources;
	private AjaxCallback<JSONObject> ajaxCallback;

	private Boolean loading = false;
	private Boolean refreshing = false;
	private String allowed = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupActionBar("人员组织树", true, false);
		setContentView(R.layout.org_staff_treeview);
		resources = getResources();
		this.treeListView = (ListView) findViewById(R.id.tree_ListView01);
		// loadTree only starts the request, so bindAdapter shows an empty list until the reply
		// fills nodes.
		this.loadTree();
		this.bindAdapter();
	}

	private void loadTree() {
		JSONObject json = new JSONObject();
		try {
			// The dialog stays up until the reply callback dismisses it or the user cancels it.
			loadingDialog = this.createLoadingDialog(R.string.loading_and_wait);
			loadingDialog.show();
			json.put("OrgId", orgId);
			String url = "http://203.0.113.10:8080/MOBILE/api/client/xj/tree/largefault/reason/query";
			// The signed parameters are built from the same url that the call then uses.
			Map<String, Object> params = RequestBuilder.createSignedParams(url, json);
			ajaxCallback = new JsonAjaxCallback() {
				@Override
				public void callback(String url, Object json, AjaxStatus status) {
					// Casts the reply to JSONObject and passes it on to onCallbackResult.
					onCallbackResult(url, (JSONObject) json, status);
				}

				public void onCallbackResult(String url, JSONObject json,
						AjaxStatus status) {
					// Dismissed before the reply is handled, so the dialog closes on success and
					// on failure alike.
					loadingDialog.dismiss();
					submitCallRecord(url, json, status);
				}
			};

			Log.e("LargeReasonTreeView", json.toString());

			// Asynchronous: the callback above runs later with the reply and its status.
			query.ajax(url, params, JSONObject.class, ajaxCallback);


		} catch (Exception ex) {
			// Any exception while building or starting the request shows a generic error dialog.
			AlertDialogHelper.showDialog(LargeReasonTreeView.this, R.string.opt_prompt,
					R.string.unknown_error);
			ex.printStackTrace();
		}
	}

	/**
	 * Each call builds a new OutlineAdapter over nodes, so the icon bitmaps are decoded again on
	 * every rebind.
	 */
	private void bindAdapter() {
		treeListView = (ListView) this.findViewById(R.id.tree_ListView01);
		adapter = new OutlineAdapter(LargeReasonTreeView.this, R.layout.outline,
				nodes);
		treeListView.setAdapter(adapter);
	}

	private void submitCallRecord(String url, JSONObject json, AjaxStatus status) {
		ResultHandler handler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject json) throws Exception {
				try {
					Log.e("LargeReasonTreeView", json.toString());

					// Rows are cleared only when parentId is "0"; otherwise parsed rows are
					// appended after the existing ones.
					if ("0".equals(parentId)) {
						nodes.clear();
					}

					filteredNodes.clear();
					JSONArray array = json.getJSONArray("Listdata");
					// An empty Listdata leaves the list and the adapter as they were.
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String oid = obj.getString("id");
							String oName = obj.getString("name");
							boolean mhasParent = obj.getBoolean("mhasParent");
							boolean mhasChild = obj.getBoolean("mhasChild");
							String parent = obj.getString("parent");
							int level = obj.getInt("level");
							boolean isExpand = obj.getBoolean("expanded");
							String partyType = obj.getString("partyType");
							// Read again for every node, so after the loop the field holds the
							// last node's value; each bean keeps its own value.
							allowed = obj.optString("allowed");
							StaffOrgTreeBean tree = new StaffOrgTreeBean(oid,
									oName, mhasParent, mhasChild, parent, level,
									isExpand, partyType, allowed, "0");
							nodes.add(tree);

						}

						bindAdapter();
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// A missing or mistyped key makes getString, getBoolean or getInt throw.
					// Parsing stops there, and rows already added stay in nodes without a rebind.
					Log.e("LargeReasonTreeView", "::List--> 解析json出错" + e.getMessage());
				}
			}
		};
		// The raw reply, its status and the handler go to LoginCheckCallback. The handler's
		// onSuccess receives the JSON body.
		new LoginCheckCallback(LargeReasonTreeView.this).handleResponse(url, json,
				status, handler);
	}

	/**
	 * Renders each node as an icon indented by its level, followed by its name. getItem returns
	 * the position, not the node.
	 */
	private class OutlineAdapter extends ArrayAdapter {
		private LayoutInflater inflater;
		private Bitmap folderOpenIcon;
		private Bitmap folderClosedIcon;
		private Bitmap personIcon;
		private List<StaffOrgTreeBean> items;

		public OutlineAdapter(Context context, int textViewResourceId,
				List objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
			// This is the same list object as nodes, passed in by bindAdapter.
			items = objects;
			folderClosedIcon = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.org_flodernotopen);
			folderOpenIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.org_floderopen);
			personIcon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_people);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused, so each holder
			// is new.
			final View view = inflater.inflate(R.layout.outline, null);
			final ViewHolder holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(io.dcloud.R.id.text);
			holder.iconView = (ImageView) view.findViewById(R.id.icon);
			view.setTag(holder);

			selectedPosition = position;

			holder.iconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collapsing removes the following deeper nodes. For example, with levels
					// [1,2,3,2,1], collapsing position 0 removes positions 1 to 3. Expanding sets
					// the flag, records the levels and puts back the nodes removed on collapse.
					if (nodes.get(position).isExpanded()) {
						nodes.get(position).setExpanded(false);

						StaffOrgTreeBean collapsedNode = nodes.get(position);
						ArrayList<StaffOrgTreeBean> matchNodes = new ArrayList<StaffOrgTreeBean>();

						// Collapse: drop the deeper nodes that directly follow this one
						for (int i = position + 1; i < nodes.size(); i++) {
							if (collapsedNode.getLevel() < nodes.get(i).getLevel()) {
								matchNodes.add(nodes.get(i));
							} else {
								break;
							}
						}
						// removeAll drops every element equal to one of the collected nodes.
						nodes.removeAll(matchNodes);
						// An empty list is stored too, so a later expand finds an entry.
						hiddenChildren.put(collapsedNode, matchNodes);
						adapter.notifyDataSetChanged();
					} else {
						nodes.get(position).setExpanded(true);
						level = nodes.get(position).getLevel();
						nextLevel = level + 1;
						// Null when this node was never collapsed here, for example when the
						// server sent it unexpanded. Then only the flag changes and no notify
						// follows.
						ArrayList<StaffOrgTreeBean> hidden = hiddenChildren.remove(nodes.get(position));
						if (hidden != null) {
							// Reinserting directly after the node restores the original order.
							// Subtrees that were collapsed before the outer collapse stay hidden
							// under their own entries.
							nodes.addAll(position + 1, hidden);
							adapter.notifyDataSetChanged();
						}
						Log.e("LargeReasonTreeView",
								"选择：" + nodes.get(position).getName());

					}
				}
			});

			holder.nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putString("name", nodes.get(position).getName());
					// parseLong throws NumberFormatException when the id is not numeric.
					data.putLong("id",
							Long.parseLong(nodes.get(position).getId()));

					Log.e("LargeReasonTreeView",
							"选择：" + nodes.get(position).getName());
				}
			});

			int level = items.get(position).getLevel();
			// Indentation is 25 px times (level + 1), so level 0 gets 25 px and level 2 gets 75
			// px.
			holder.iconView.setPadding(25 * (level + 1),
					holder.iconView.getPaddingTop(),
					0, holder.iconView.getPaddingBottom());
			holder.nameView.setText(items.get(position).getName());
			holder.nameView.setTextSize(14);
			// An ORG with children shows a closed or open folder according to its flag. An STA
			// without children shows the person icon and loses its click listener, so tapping it
			// does nothing. Any other combination keeps the layout's icon and stays toggleable.
			if (items.get(position).isMhasChild()
					&& "ORG".equals(items.get(position).getPartyType())
					&& !items.get(position).isExpanded()) {
				holder.iconView.setImageBitmap(folderClosedIcon);
			} else if (items.get(position).isMhasChild()
					&& "ORG".equals(items.get(position).getPartyType())
					&& items.get(position).isExpanded()) {
				holder.iconView.setImageBitmap(folderOpenIcon);
			} else if (!items.get(position).isMhasChild()
					&& "STA".equals(items.get(position).getPartyType())) {
				holder.iconView.setImageBitmap(personIcon);
				holder.iconView.setOnClickListener(null);
			}
			return view;
		}

		class ViewHolder {
			TextView nameView;
			ImageView iconView;
		}
	}

	/**
	 * Builds a wait dialog through DialogFactory. Cancelling it only dismisses it; nothing here
	 * stops the request, so its callback still runs.
	 */
	private Dialog createLoadingDialog(int textId) {
		DialogFactory dialogFactory = new DialogFactory();
		Dialog dialog = dialogFactory.createWaitDialog(LargeReasonTreeView.this,
				resources.getString(R.string.loading_and_wait));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
