/*
 * Activity that shows an organisation and staff tree as an indented list, loads one level at a
 * time from a server, and returns the node the user picks through setResult. onCreate reads the
 * intent extras and calls loadOrgTree, which posts signed parameters; the response reaches
 * submitCallRecord, which either rebuilds visibleNodes (queryMode "0") or collects childNodes and
 * splices them in under the clicked row (queryMode "1"). The adapter renders visibleNodes
 * directly. Its icon clicks collapse rows or call expandNode, and its text clicks validate and
 * return the selection. Expansion depends on shared fields (clickedPosition, queryMode,
 * childLevel, itemTopDistance) that are set before the request is sent.
 */
package com.welvitor.app.ui.workform.revision;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.welvitor.app.bean.StaffOrgTreeBean;
import com.welvitor.app.bean.workform.revision.DynamicBean;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.common.SessionManager;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 部门-人员树形组件
 * 
 * 
 */
public class OrgStaffTreeView extends BaseActivity {

	private Resources resources;

	private ListView treeListView;
	/**
	 * Pixel top of the expanded row, captured on click and passed to setSelectionFromTop after the
	 * reload so the row stays where the user saw it.
	 */
	private int itemTopDistance;

	/**
	 * Rows currently on screen, in display order; the adapter is built over this same list, so
	 * edits show after notifyDataSetChanged.
	 */
	private ArrayList<StaffOrgTreeBean> visibleNodes = new ArrayList<StaffOrgTreeBean>();
	/**
	 * Children from the latest expand response; cleared at the start of every successful response.
	 */
	private ArrayList<StaffOrgTreeBean> childNodes = new ArrayList<StaffOrgTreeBean>();

	private StaffOrgTreeAdapter adapter = null;
	/**
	 * Index in visibleNodes of the row being expanded; children are inserted right after it.
	 */
	private int clickedPosition;
	/**
	 * Overwritten by every getView call, so it holds the position of the row rendered last, not
	 * necessarily the clicked row.
	 */
	private int currentPosition;
	private int parentLevel;
	private int childLevel;
	private String selectedOrgId;
	private Dialog loadingDialog; // 加载页面
	private String partyType;// staff和org区分
	private String queryMode;// 查询模式，0 重新加载，1 展开子节点
	private AjaxCallback<JSONObject> ajaxCallback;
	/**
	 * When true, the auth endpoint is used, ParentOrgId from the session is added, and rows whose
	 * allowed flag is "0" cannot be selected.
	 */
	private Boolean isAuth = false;
	/**
	 * Sent as IsFirst; true for the initial load, set false by expandNode.
	 */
	private Boolean isFirst = false;
	/**
	 * 权限分配标志
	 */
	private String allowed = "0";
	private String orderClass = "";// 选受理员工时、选维护人员

	/**
	 * Forwarded unchanged in the result bundle when present.
	 */
	private DynamicBean staffBean = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar("人员组织树", true, false);

		setContentView(R.layout.org_staff_treeview);
		resources = getResources();
		treeListView = (ListView) this.findViewById(R.id.tree_ListView01);
		isFirst = true;

		if (getIntent() != null) {
			if (getIntent().getStringExtra("PartyType") != null) {
				partyType = getIntent().getStringExtra("PartyType");
			}
			if (getIntent().getStringExtra("OrderClass") != null) {
				orderClass = getIntent().getStringExtra("OrderClass");
			}

			isAuth = getIntent().getBooleanExtra("IsAuth", false);
			Log.e("OrgStaffTreeView", isAuth.toString());
			Bundle bundle = getIntent().getExtras();
			// 获取Bundle的信息
			if (null != bundle) {
				staffBean = (DynamicBean) bundle.getSerializable("staffbean");
			}
			// Without an OrgId extra the tree starts at the root id "0".
			if (getIntent().getStringExtra("OrgId") == null) {
				this.loadOrgTree("0");
			} else
				this.loadOrgTree(getIntent().getStringExtra("OrgId"));
		} else {
			this.loadOrgTree("0");
		}

		queryMode = "0";

		setupAdapter();
	}

	@SuppressWarnings("deprecation")
	private void loadOrgTree(String orgId) {

		JSONObject params = new JSONObject();
		try {
			loadingDialog = createLoadingDialog(R.string.loading_and_wait);
			loadingDialog.show();
			params.put("OrgId", orgId);
			if (isAuth) {
				params.put("ParentOrgId", SessionManager.getInstance()
						.getOrgId() + "");
			}
			params.put("IsFirst", this.isFirst.toString());

			Map<String, Object> secureParams = RequestBuilder
					.createSignedParams(
							"http://203.0.113.10:8080/MOBILE/api/client/xj/tree/org/query",
							params);
			// Casts the raw result to JSONObject, closes the loading dialog, then hands off to the
			// activity's submitCallRecord.
			this.ajaxCallback = new JsonAjaxCallback() {
				@Override
				public void callback(String uri, Object obj, AjaxStatus status) {
					submitCallRecord(uri, (JSONObject) obj, status);
				}

				public void submitCallRecord(String uri, JSONObject obj,
						AjaxStatus status) {
					loadingDialog.dismiss();
					OrgStaffTreeView.this.submitCallRecord(uri, obj, status);
				}
			};

			Log.e("OrgStaffTreeView", params.toString());
			if (isAuth) {
				query.ajax(
						"http://203.0.113.10:8080/MOBILE/api/client/xj/tree/auth_org/query",
						secureParams, JSONObject.class, this.ajaxCallback);
			} else {
				query.ajax(
						"http://203.0.113.10:8080/MOBILE/api/client/xj/tree/org/query",
						secureParams, JSONObject.class, this.ajaxCallback);
			}

		} catch (Exception e) {
			AlertDialogHelper.showDialog(this, R.string.opt_prompt,
					R.string.unknown_error);
			e.printStackTrace();
		}

	}

	/**
	 * Switches to mode "1" so the response is gathered into childNodes and inserted below
	 * clickedPosition rather than replacing the list.
	 */
	public void expandNode(String nodeId, int clickedPosition) {

		this.selectedOrgId = nodeId;
		this.clickedPosition = clickedPosition;
		this.queryMode = "1";
		isFirst = false;
		loadOrgTree(this.selectedOrgId);

	}

	/**
	 * Called again before each insertion in mode "1", replacing the adapter with a new one over
	 * the same visibleNodes list.
	 */
	private void setupAdapter() {
		treeListView = (ListView) this.findViewById(R.id.tree_ListView01);

		adapter = new StaffOrgTreeAdapter(OrgStaffTreeView.this,
				R.layout.outline, visibleNodes);

		treeListView.setAdapter(adapter);
	}

	/**
	 * Insert children node under clicked node.
	 */
	private void insertChildren() {

		// Every matching child is added at clickedPosition + 1, so each one pushes the previous
		// ones down and children appear in reverse server order: A, B, C display as C, B, A.
		visibleNodes.get(clickedPosition).setExpanded(true);
		int insertLevel = visibleNodes.get(clickedPosition).getLevel() + 1;

		for (StaffOrgTreeBean node : childNodes) {
			if (node.getParent().equals(
					visibleNodes.get(clickedPosition).getId())) {

				node.setLevel(insertLevel);
				node.setExpanded(false);
				visibleNodes.add(clickedPosition + 1, node);
			}
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * LoginCheckCallback decides from the response and status whether onSuccess runs.
	 */
	private void submitCallRecord(String uri, JSONObject obj, AjaxStatus status) {
		ResultHandler resultHandler = new ResultHandler(this) {

			@Override
			protected void onSuccess(JSONObject result) throws Exception {
				try {
					Log.e("OrgStaffTreeView", result.toString());

					// Mode "0" is a full reload, so the old rows are dropped before the new ones
					// are added.
					if (OrgStaffTreeView.this.queryMode.equals("0")) {
						OrgStaffTreeView.this.visibleNodes.clear();
					}

					OrgStaffTreeView.this.childNodes.clear();

					// A missing Listdata key throws and is only logged below; an empty array skips
					// all redrawing.
					JSONArray resultArray = result.getJSONArray("Listdata");
					// 若查询出来的数据不为 0 ，则进行显示，否则什么都不显示
					if (resultArray.length() > 0) {

						JSONObject item = null;
						String id = null;

						String parent = null;
						String name = null;
						boolean mhasParent = false;
						boolean mhasChild = false;
						boolean expanded = false;

						int level = 1;
						String partyType = null;// 区分部门和人员
						String isMs = null;

						for (int i = 0; i < resultArray.length(); i++) {
							item = resultArray.getJSONObject(i);

							id = item.getString("id");
							name = item.getString("name");

							mhasParent = item.getBoolean("mhasParent");
							mhasChild = item.getBoolean("mhasChild");
							parent = item.getString("parent");
							level = item.getInt("level");
							expanded = item.getBoolean("expanded");
							partyType = item.getString("partyType");
							OrgStaffTreeView.this.allowed = item.optString("allowed");
							// isMs defaults to "0" when absent.
							isMs = item.optString("isMs", "0");

							StaffOrgTreeBean staffOrgTreeBean = new StaffOrgTreeBean(
									id, name, mhasParent, mhasChild, parent,
									level, expanded, partyType,
									OrgStaffTreeView.this.allowed, isMs);

							// Root items (parent "0") and every item in mode "0" go straight into
							// the visible list; other items in mode "1" wait in childNodes. For
							// example, in mode "1" an item with parent "12" is held for insertion.
							if (!parent.equals("0")
									&& !OrgStaffTreeView.this.queryMode
											.equals("0")) {
								OrgStaffTreeView.this.childNodes
										.add(staffOrgTreeBean);
							} else {
								OrgStaffTreeView.this.visibleNodes
										.add(staffOrgTreeBean);

							}
						}

						if (OrgStaffTreeView.this.queryMode.equals("1")) {
							OrgStaffTreeView.this.setupAdapter();
							OrgStaffTreeView.this.insertChildren();
						}

						/*
						 * 对于当前可见节点，不在已显示节点当中，则重新加入显示列表
						 */
						for (StaffOrgTreeBean node : OrgStaffTreeView.this.childNodes) {
							// Adds children not yet shown whose parent is the row at
							// currentPosition, placing them after that row at childLevel and
							// marked expanded; after insertChildren, children of the clicked row
							// are already contained and are skipped.
							if (!OrgStaffTreeView.this.visibleNodes
									.contains(node)
									&& node.getParent()
											.equals(OrgStaffTreeView.this.visibleNodes
													.get(OrgStaffTreeView.this.currentPosition)
													.getId())) {
								node.setLevel(OrgStaffTreeView.this.childLevel);
								node.setExpanded(true);
								OrgStaffTreeView.this.visibleNodes.add(
										OrgStaffTreeView.this.currentPosition + 1,
										node);

							}
						}
						OrgStaffTreeView.this.adapter.notifyDataSetChanged();
						// Restores the scroll so the clicked row sits itemTopDistance pixels from
						// the top.
						OrgStaffTreeView.this.treeListView.setSelectionFromTop(
								OrgStaffTreeView.this.clickedPosition,
								OrgStaffTreeView.this.itemTopDistance);

					}
				} catch (Exception e) {
					// Parse failures are only logged; the list keeps whatever state it reached.
					Log.e("OrgStaffTreeView",
							"::List--> 解析json出错" + e.getMessage());
				}

			}
		};
		new LoginCheckCallback(this).handleResponse(uri, obj, status,
				resultHandler);

	}

	/**
	 * Array adapter over the shared visibleNodes list, so items and visibleNodes refer to the same
	 * rows.
	 */
	private class StaffOrgTreeAdapter extends ArrayAdapter {
		private LayoutInflater inflater;
		private List<StaffOrgTreeBean> items;

		/**
		 * Icons are decoded once per adapter instance and reused for every row.
		 */
		private Bitmap foldIcon;
		private Bitmap openIcon;
		private Bitmap peopleIcon;

		class ViewHolder {
			TextView textView;
			ImageView icon;

		}

		@SuppressWarnings("deprecation")
		public StaffOrgTreeAdapter(Context context, int resource,
				List nodeList) {
			super(context, resource, nodeList);
			inflater = LayoutInflater.from(context);
			this.items = nodeList;

			this.foldIcon = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.fold_ico_03);
			this.openIcon = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.open_ico_03);
			this.peopleIcon = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.icon_people);
		}

		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the position itself, not the node.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// A fresh row is inflated on every call; convertView is never reused and the tag is
			// not read back.
			convertView = inflater.inflate(R.layout.outline, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(io.dcloud.R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(holder);
			OrgStaffTreeView.this.currentPosition = position;

			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Collapsing removes the rows after this one with a deeper level, stopping at
					// the first row at the same or a shallower level. With the node at level 1,
					// following levels 2, 3, 2, 1 remove the first three.
					if (visibleNodes.get(position).isExpanded()) {

						visibleNodes.get(position).setExpanded(false);

						StaffOrgTreeBean rmNode = visibleNodes.get(position);

						ArrayList<StaffOrgTreeBean> rmList = new ArrayList<StaffOrgTreeBean>();

						for (int i = position + 1; i < visibleNodes.size(); i++) {

							if (rmNode.getLevel() < visibleNodes.get(i)
									.getLevel()) {
								rmList.add(visibleNodes.get(i));
							} else {
								break;
							}
						}
						visibleNodes.removeAll(rmList);
						adapter.notifyDataSetChanged();
					} else {
						visibleNodes.get(position).setExpanded(true);
						parentLevel = visibleNodes.get(position).getLevel();
						childLevel = parentLevel + 1;

						// Expanding a root-level node switches to mode "0", so the response
						// replaces the whole visible list with that org's nodes.
						if ("0".equals(visibleNodes.get(position).getParent())) {
							queryMode = "0";
						}

						// Uses the top of the icon's parent view, which is the row position within
						// the list.
						itemTopDistance = ((View) v.getParent()).getTop();
						Log.i("itemToTopDistance", itemTopDistance + "  ");

						expandNode(visibleNodes.get(position).getId(), position);
					}
				}

			});
			holder.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String partyType = visibleNodes.get(position)
							.getPartyType();
					Bundle b = new Bundle();
					b.putString("partyType", partyType);
					b.putString("partyName", visibleNodes.get(position)
							.getName());
					b.putString("partyId", visibleNodes.get(position).getId());
					// Long.parseLong throws NumberFormatException if the id is not numeric.
					b.putLong("id", Long.parseLong(visibleNodes.get(position).getId()));
					b.putString("name", visibleNodes.get(position).getName());
					b.putString("isMs", visibleNodes.get(position).getIsMs());
					if (staffBean != null)
						b.putSerializable("staffbean", staffBean);
					// For a staff row, partyOrgId is the parent department id; for others it is
					// the node's own id, and orgId copies it.
					if ("STA".equals(partyType)) {
						// 选员工时，取父部门Id
						b.putString("partyOrgId", visibleNodes.get(position)
								.getParent());
					} else {
						b.putString("partyOrgId", visibleNodes.get(position)
								.getId());
					}
					b.putString("orgId", b.getString("partyOrgId"));
					Intent mIntent = new Intent();
					mIntent.putExtras(b);
					// In auth mode, rows the server marked with allowed "0" only show a prompt and
					// return nothing.
					if (isAuth
							&& "0".equals(visibleNodes.get(position)
									.getAllowed())) {
						DialogFactory factory = new DialogFactory();
						factory.createConfirmDialog(
								OrgStaffTreeView.this,
								"提示",
								"没有配置转派到["
										+ visibleNodes.get(position).getName()
										+ "]的权限", "确定").show();
						return;
					}
					// A type mismatch is rejected only when staff were requested; otherwise the
					// clicked row is returned, so a request for ORG still accepts a STA row.
					if (OrgStaffTreeView.this.partyType != null
							&& !partyType.equals(OrgStaffTreeView.this.partyType)) {
						if ("STA".equals(OrgStaffTreeView.this.partyType)) {
							// 选择员工时
							DialogFactory factory = new DialogFactory();
							factory.createConfirmDialog(OrgStaffTreeView.this,
									"提示", "只能选择人员", "确定").show();
						} else {
							OrgStaffTreeView.this.setResult(RESULT_OK, mIntent);
							Log.e("OrgStaffTreeView",
									"选择："
											+ visibleNodes.get(position)
													.getName());
							finish();
						}
					} else if ("10S".equals(orderClass)
							&& visibleNodes.get(position).getName()
									.contains("管理员")) {
						// 添加员工，员工属性为施工人员时
						DialogFactory factory = new DialogFactory();
						factory.createConfirmDialog(OrgStaffTreeView.this,
								"提示", "施工人员不能选择管理员，请重新选择", "确定").show();

					} else if ("1SA".equals(orderClass)
							&& visibleNodes.get(position).getName()
									.contains("管理员")) {
						// 受理，维护人员不能是管理员
						DialogFactory factory = new DialogFactory();
						factory.createConfirmDialog(OrgStaffTreeView.this,
								"提示", "维护人员不能选择管理员，请重新选择", "确定").show();
					} else {
						OrgStaffTreeView.this.setResult(RESULT_OK, mIntent);
						Log.e("OrgStaffTreeView",
								"选择：" + visibleNodes.get(position).getName());
						finish();
					}
				}
			});

			// Indents by tree depth: level 1 gives (1 + 1) * 25 = 50 pixels of left padding.
			int padding = (items.get(position).getLevel() + 1) * 25;
			holder.icon.setPadding(padding, holder.icon.getPaddingTop(), 0,
					holder.icon.getPaddingBottom());
			holder.textView.setText(items.get(position).getName());
			holder.textView.setTextSize(14);

			// Rows matching none of the three cases keep the layout's default icon. Staff leaves
			// lose the icon click listener, so tapping them never expands.
			if (items.get(position).isMhasChild()
					&& "ORG".equals(items.get(position).getPartyType())
					&& !items.get(position).isExpanded())// 有子节点，部门，没展开
			{
				holder.icon.setImageBitmap(foldIcon);
			} else if (items.get(position).isMhasChild()
					&& "ORG".equals(items.get(position).getPartyType())
					&& items.get(position).isExpanded())// 有子节点，部门，展开
			{
				holder.icon.setImageBitmap(openIcon);
			} else if (!items.get(position).isMhasChild()
					&& "STA".equals(items.get(position).getPartyType()))// 没有子节点，员工
			{
				holder.icon.setImageBitmap(peopleIcon);
				holder.icon.setOnClickListener(null);
			}
			return convertView;

		}
	}

	/**
	 * The message always comes from R.string.loading_and_wait; cancelling the dialog just
	 * dismisses it.
	 */
	private Dialog createLoadingDialog(int resId) {
		DialogFactory dialogFactory = new DialogFactory();
		Dialog dialog = dialogFactory.createWaitDialog(this,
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
