/*
 * Walks the child rows of a dynamic form layout, checks required fields and collects each field's
 * value into one JSONObject for submission. Each LinearLayout row is dispatched by its own view
 * id. The row's inner widget usually carries a DynamicBean tag: its code names the JSON key, and
 * an allowBlank of N stops the build when the value is empty. After the form fields, the code adds
 * config beans, then session user and job data, then the last catalog entry's submit parameters,
 * then the caller's init parameters, so later puts overwrite earlier keys. A null return always
 * follows a dialog and means nothing should be submitted.
 */
package com.welvitor.app.ui.workform.revision.dynamicform.submit;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvitor.common.util.StringUtil;
import com.welvitor.app.bean.base.MyAdapterMatertialItem;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.bean.workform.revision.DynamicBean;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app.util.AlertDialogHelper;

import io.dcloud.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态表单提交类
 */
public class DynamicFormSubmitter {
    /**
     * Returns the assembled JSON, or null when a required field is empty or an exception escapes.
     * Validation stops at the first failing row in layout order, so only that field gets the
     * prompt and focus, and values gathered from earlier rows are discarded. attachList,
     * configBeans, catalogs and initParams may each be null; each null one is simply skipped.
     */
    public JSONObject buildSubmitJson(LinearLayout layout, Context context, List<MyAdapterMatertialItem> attachList,
                                      List<DynamicBean> configBeans, JSONArray catalogs, Session session, String initParams) {
        // One counter is shared by the row loop and by the later config, catalog and parameter
        // loops; each loop resets it to zero.
        int i;
        JSONObject resultJSON = new JSONObject();
        // Both default to empty, so with no catalogs the URL suffix is empty and the
        // submit-parameter step is skipped.
        String buttonUrl = "";
        String submitParam = "";

        try {
            //1. 组装动态表单参数
            Log.e("DynamicDeal", "count=" + layout.getChildCount());
            // Only direct children are examined, and a child must itself be a LinearLayout to be
            // read; any other view is skipped without adding a key.
            for (i = 0; i < layout.getChildCount(); i++) {
                final View child = layout.getChildAt(i);
                Log.e("DynamicDeal", "============第" + i + "========");

                if (child instanceof LinearLayout) {//LinearLayout，不是最外层的LinearLayout
                    final LinearLayout ll = (LinearLayout) child;

                    // The row's own id selects how it is read. The checkbox, time and text cases
                    // compare against ids from io.dcloud.R, while the rest use
                    // com.welvitor.app_hn.R, so a row matches only if its id comes from the same
                    // resource class as its case.
                    switch (ll.getId()) {
                        case R.id.checkbox://复选框
                            // For checkboxes the DynamicBean sits on this inner container, while
                            // each box's own tag holds its submit value.
                            LinearLayout checkbox_layout = (LinearLayout) ll.findViewById(com.welvitor.app_hn.R.id.checkbox_item);
                            Log.e("DynamicDeal", "checkbxo_count=" + checkbox_layout.getChildCount());
                            int count = 0;
                            StringBuffer checkedValues = new StringBuffer();

                            // Tag values of checked boxes are joined with commas in child order,
                            // e.g. tags A, B, C with A and C checked give A,C. count only records
                            // whether the first value has been written, so no leading comma
                            // appears.
                            for (int j = 0; j < checkbox_layout.getChildCount(); j++) {
                                View item = checkbox_layout.getChildAt(j);

                                if (item instanceof CheckBox) {
                                    CheckBox chb = (CheckBox) item;

                                    if (chb.isChecked()) {
                                        String value = (String) chb.getTag();
                                        if (count == 0) {
                                            checkedValues.append("" + value);
                                            count += 1;
                                        } else {
                                            checkedValues.append("," + value);
                                        }
                                    }
                                }

                            }

                            DynamicBean bean = (DynamicBean) checkbox_layout.getTag();
                            // The required check runs after collecting. An all-unchecked group
                            // with allowBlank N aborts the whole build; with any other allowBlank
                            // an empty string is submitted.
                            if ("N".equals(bean.getAllowBlank())) {
                                if (StringUtil.isBlank(checkedValues.toString())) {
                                    DialogFactory confirmFactory = new DialogFactory();
                                    confirmFactory.createConfirmDialog(context, "提示", bean.getTitle() + "请至少勾选一个", "确定").show();
                                    return null;
                                }
                            }

                            Log.e("DynamicDeal", "checkbox:" + bean.getCode() + " checkbxo_value=" + checkedValues.toString());
                            resultJSON.put(bean.getCode(), checkedValues.toString());
                            break;
                        case com.welvitor.app_hn.R.id.selStaff://选择人员
                            // The visible name and three hidden TextViews holding party id, org id
                            // and type are read from this row; the bean comes from the name
                            // field's tag.
                            EditText select_staff = (EditText) child.findViewById(com.welvitor.app_hn.R.id.staff_name);
                            TextView party_id = (TextView) child.findViewById(com.welvitor.app_hn.R.id.party_id_tv);
                            TextView party_org_id = (TextView) child.findViewById(com.welvitor.app_hn.R.id.party_org_id_tv);
                            TextView party_type = (TextView) child.findViewById(com.welvitor.app_hn.R.id.party_type_tv);
                            final DynamicBean bean_select_staff = (DynamicBean) select_staff.getTag();
                            Log.e("DynamicDeal", "textarea:" + bean_select_staff.getCode() + " value=" + select_staff.getText());

                            // Emptiness is judged only on the visible name, not on the hidden id
                            // fields.
                            if ("N".equals(bean_select_staff.getAllowBlank())) {
                                if (StringUtil.isBlank(select_staff.getText())) {
                                    DialogFactory confirmFactory = new DialogFactory();
                                    confirmFactory.createConfirmDialog(context, "提示", "请选择人员或组织", "确定").show();
                                    select_staff.requestFocus();
                                    return null;
                                }
                            }

                            // Values go out twice. The fixed party keys are shared by every staff
                            // row, so a later staff row overwrites them. The second set is keyed
                            // by the bean code, e.g. code handler gives handler, handlerstaffId,
                            // handlerorgId and handlertype.
                            resultJSON.put("partyName", select_staff.getText());
                            resultJSON.put("partyId", party_id.getText());
                            resultJSON.put("partyOrgId", party_org_id.getText());
                            resultJSON.put("partyType", party_type.getText());
                            resultJSON.put(bean_select_staff.getCode(), select_staff.getText());
                            resultJSON.put(bean_select_staff.getCode() + "staffId", party_id.getText());
                            resultJSON.put(bean_select_staff.getCode() + "orgId", party_org_id.getText());
                            resultJSON.put(bean_select_staff.getCode() + "type", party_type.getText());
                            Log.d("选择人员", resultJSON.toString());
                            break;
                        case com.welvitor.app_hn.R.id.treeControls://树形原因类
                            // Reads a display name and a hidden id; here the bean only drives the
                            // required check and the log line.
                            EditText reason_name_et = (EditText) child.findViewById(com.welvitor.app_hn.R.id.reason_name);
                            TextView reason_id_tv = (TextView) child.findViewById(com.welvitor.app_hn.R.id.reason_id_tv);
                            final DynamicBean reason_name_bean = (DynamicBean) reason_name_et.getTag();
                            Log.e("DynamicDeal", "textarea:" + reason_name_bean.getCode() + " value=" + reason_name_et.getText());

                            if ("N".equals(reason_name_bean.getAllowBlank())) {
                                if (StringUtil.isBlank(reason_name_et.getText())) {
                                    DialogFactory confirmFactory = new DialogFactory();
                                    confirmFactory.createConfirmDialog(context, "提示", "请选择人员或组织", "确定").show();
                                    reason_name_et.requestFocus();
                                    return null;
                                }
                            }

                            // Unlike most cases, the output keys are fixed, reasonName and
                            // reasonId, rather than the bean code, so with two such rows only the
                            // last one's values remain.
                            resultJSON.put("reasonName", reason_name_et.getText());
                            resultJSON.put("reasonId", reason_id_tv.getText());
                            Log.d("树形原因类", resultJSON.toString());

                            break;
                        case com.welvitor.app_hn.R.id.radio://单选
                            RadioGroup radiogroup = (RadioGroup) child.findViewById(com.welvitor.app_hn.R.id.radio_group);
                            // getCheckedRadioButtonId gives -1 when no button in the group is
                            // checked.
                            int group_id = radiogroup.getCheckedRadioButtonId();

                            final DynamicBean bean_radio = (DynamicBean) radiogroup.getTag();
                            List<Map<String, String>> valueList = bean_radio.getValueList();

                            // With a null or empty valueList the row contributes no key at all,
                            // and the required check is skipped too.
                            if (valueList != null && valueList.size() > 0) {
                                if ("N".equals(bean_radio.getAllowBlank())) {
                                    if (group_id == -1) {
                                        DialogFactory confirmFactory = new DialogFactory();
                                        confirmFactory.createConfirmDialog(context, "提示", bean_radio.getTitle() + " 必须选择一项！", "确定").show();
                                        return null;
                                    }
                                }

                                // The checked button's view id is used directly as the index into
                                // valueList, so buttons must carry ids 0, 1, 2 and so on in list
                                // order; checked id 1 submits the value entry of valueList.get(1).
                                if (group_id != -1) {
                                    Map<String, String> radiomap = valueList.get(group_id);
                                    Log.e("DynamicDeal", "radio:" + bean_radio.getCode() + "radiotext=" + radiomap.get("name") + " value=" + radiomap.get("value"));
                                    resultJSON.put(bean_radio.getCode(), radiomap.get("value"));
                                } else {
                                    // An unchecked optional group is still submitted, as an empty
                                    // string.
                                    resultJSON.put(bean_radio.getCode(), "");
                                }
                            }
                            break;
                        case com.welvitor.app_hn.R.id.select_multi://多选
                            // The chosen values are kept in the EditText's tag, not in its text;
                            // the text only shows them and is never submitted.
                            TextView select_multi_name_tv = (TextView) child.findViewById(com.welvitor.app_hn.R.id.selectmulti_name);
                            EditText select_multi_et = (EditText) child.findViewById(com.welvitor.app_hn.R.id.selectmulti_value);
                            final DynamicBean bean_select_multi = (DynamicBean) select_multi_name_tv.getTag();
                            String select_multi_value = "";

                            // A null tag means nothing was chosen; any other tag is turned into a
                            // string by concatenation.
                            if (select_multi_et.getTag() != null) {
                                select_multi_value = select_multi_et.getTag() + "";
                            }

                            //必选非空判断
                            if ("N".equals(bean_select_multi.getAllowBlank())) {
                                if (StringUtil.isBlank(select_multi_value)) {
                                    DialogFactory confirmFactory = new DialogFactory();
                                    confirmFactory.createConfirmDialog(context, "提示", bean_select_multi.getTitle() + "请至少勾选一个", "确定").show();
                                    return null;
                                }
                            }

                            Log.e("DynamicDeal", "select_multi:" + bean_select_multi.getCode() + " value=" + select_multi_value.toString());
                            resultJSON.put(bean_select_multi.getCode(), select_multi_value);

                            break;
                        case com.welvitor.app_hn.R.id.select_single://下拉框
                            Spinner spinner = (Spinner) child.findViewById(com.welvitor.app_hn.R.id.selectsingle_sp);
                            final DynamicBean bean_select_single = (DynamicBean) spinner.getTag();
                            List<Map<String, String>> valueList_select_single = bean_select_single.getValueList();
                            // The spinner position indexes valueList directly, so the adapter must
                            // list entries in the same order as the bean's valueList. This case
                            // makes no required check.
                            int pos = spinner.getSelectedItemPosition();

                            if (valueList_select_single != null && valueList_select_single.size() > 0) {
                                Map<String, String> spinnermap = valueList_select_single.get(pos);
                                Log.e("DynamicDeal", "select_single:" + bean_select_single.getCode() + "select_single=" + spinnermap.get("name") + " value=" + spinnermap.get("value"));
                                // Both name and value go out, e.g. code level yields levelText
                                // with the name and level with the value.
                                resultJSON.put(bean_select_single.getCode() + "Text", spinnermap.get("name"));
                                resultJSON.put(bean_select_single.getCode(), spinnermap.get("value"));
                            }
                            break;
                        case com.welvitor.app_hn.R.id.file://附件
                            TextView file_tv = (TextView) child.findViewById(com.welvitor.app_hn.R.id.file_name);
                            final DynamicBean bean_file = (DynamicBean) file_tv.getTag();
                            StringBuffer attachIds = new StringBuffer("");

                            // Every item in attachList is included, whatever this row shows, and
                            // ids are joined with commas, e.g. ids 11 and 12 give 11,12. A null or
                            // empty list gives an empty string, and several file rows would all
                            // receive the same list.
                            if (attachList != null) {
                                for (int j1 = 0; j1 < attachList.size(); j1++) {
                                    final MyAdapterMatertialItem item = attachList.get(j1);

                                    if (attachIds.length() > 0) {
                                        attachIds.append("," + item.getId());
                                    } else {
                                        attachIds.append("" + item.getId());
                                    }

                                }
                            }

                            resultJSON.put(bean_file.getCode(), attachIds.toString());
                            break;

                        case com.welvitor.app_hn.R.id.label:
                            // The label text is submitted as shown, with no required check.
                            TextView label_tv = (TextView) child.findViewById(com.welvitor.app_hn.R.id.label_value);
                            final DynamicBean bean_label = (DynamicBean) label_tv.getTag();
                            Log.e("DynamicDeal", "label:" + bean_label.getCode());
                            resultJSON.put(bean_label.getCode(), label_tv.getText());

                            break;
                        case com.welvitor.app_hn.R.id.textarea:
                            EditText editText = (EditText) child.findViewById(com.welvitor.app_hn.R.id.textarea_value);
                            final DynamicBean bean_textarea = (DynamicBean) editText.getTag();
                            Log.e("DynamicDeal", "textarea:" + bean_textarea.getCode() + " value=" + editText.getText());

                            //非空判断
                            if ("N".equals(bean_textarea.getAllowBlank())) {
                                if (StringUtil.isBlank(editText.getText())) {
                                    DialogFactory confirmFactory = new DialogFactory();
                                    confirmFactory.createConfirmDialog(context, "提示", bean_textarea.getTitle() + "不能为空", "确定").show();
                                    editText.requestFocus();
                                    return null;
                                }
                            }

                            resultJSON.put(bean_textarea.getCode(), editText.getText());
                            Log.d("意见", resultJSON.toString());
                            break;
                        case com.welvitor.app_hn.R.id.datetime://日期时间
                            // The datetime, time and date rows all read the same inner view id,
                            // date_value, and differ only in which row id matched and in the log
                            // prefix.
                            EditText datetimeText = (EditText) child.findViewById(com.welvitor.app_hn.R.id.date_value);
                            final DynamicBean bean_datetime = (DynamicBean) datetimeText.getTag();

                            if ("N".equals(bean_datetime.getAllowBlank())) {
                                if (StringUtil.isBlank(datetimeText.getText())) {
                                    DialogFactory confirmFactory = new DialogFactory();
                                    confirmFactory.createConfirmDialog(context, "提示", bean_datetime.getTitle() + "不能为空", "确定").show();
                                    datetimeText.requestFocus();
                                    return null;
                                }
                            }

                            Log.e("DynamicDeal", "datetime:" + bean_datetime.getCode() + " text=" + datetimeText.getText());
                            resultJSON.put(bean_datetime.getCode(), datetimeText.getText());
                            break;
                        case com.welvitor.app_hn.R.id.union_select_single://联动下拉框
                            Spinner first_spinner = (Spinner) child.findViewById(com.welvitor.app_hn.R.id.selectsingle_sp1);
                            Spinner second_spinner = (Spinner) child.findViewById(com.welvitor.app_hn.R.id.selectsingle_sp2);
                            final DynamicBean bean_union_select_single = (DynamicBean) first_spinner.getTag();
                            List<Map<String, String>> first_list = bean_union_select_single.getValueList();
                            int first_pos = first_spinner.getSelectedItemPosition();
                            String[] codes = null;

                            // The bean code holds both output keys separated by a pipe, e.g.
                            // province|city puts the first spinner's value under province and the
                            // second's under city. The pipe is escaped because split takes a
                            // regular expression.
                            if (bean_union_select_single.getCode().contains("|")) {
                                codes = bean_union_select_single.getCode().split("\\|");
                            }

                            // Without a first list the first key is not written, but the second
                            // lookup below still runs with first_pos.
                            if (first_list != null && first_list.size() > 0) {
                                Map<String, String> spinnermap = first_list.get(first_pos);
                                Log.e("DynamicDeal", "union_select_single_1:" + codes[0] + "  name=" + spinnermap.get("name") + " value=" + spinnermap.get("value"));
                                resultJSON.put(codes[0], spinnermap.get("value"));
                            }

                            int second_pos = second_spinner.getSelectedItemPosition();
                            // The second spinner's choices depend on the first. The first map of
                            // getValueListArray is keyed by the first spinner's position as a
                            // string. For example, if position 2 is chosen in the first spinner,
                            // the second list is secondListsByFirstPos.get("2").
                            List lists = bean_union_select_single.getValueListArray();
                            Log.e("getValueListArray!!!!!! ", bean_union_select_single.getValueListArray().size() + "");
                            // Only the first element of getValueListArray is used, cast unchecked
                            // to a map from position text to the dependent list.
                            Map<String, List<Map<String, String>>> secondListsByFirstPos = (Map<String, List<Map<String, String>>>) lists.get(0);
                            List<Map<String, String>> second_list = secondListsByFirstPos.get(first_pos + "");

                            // A first choice with no dependent entries writes no second key.
                            if (second_list != null && second_list.size() > 0) {
                                Map<String, String> map = second_list.get(second_pos);
                                Log.e("DynamicDeal", "union_select_single_2:" + codes[1] + "name=" + map.get("name") + " value=" + map.get("value"));
                                resultJSON.put(codes[1], map.get("value"));
                            }

                            break;
                        case R.id.time://时间
                            EditText time_value_et = (EditText) child.findViewById(com.welvitor.app_hn.R.id.date_value);
                            final DynamicBean bean_time_value = (DynamicBean) time_value_et.getTag();

                            // Same rule as the date rows: allowBlank N with empty text shows the
                            // prompt, focuses the field and aborts.
                            if ("N".equals(bean_time_value.getAllowBlank())) {
                                if (StringUtil.isBlank(time_value_et.getText())) {
                                    DialogFactory confirmFactory = new DialogFactory();
                                    confirmFactory.createConfirmDialog(context, "提示", bean_time_value.getTitle() + "不能为空", "确定").show();
                                    time_value_et.requestFocus();
                                    return null;
                                }
                            }

                            Log.e("DynamicDeal", "time:" + bean_time_value.getCode() + " text=" + time_value_et.getText());
                            resultJSON.put(bean_time_value.getCode(), time_value_et.getText());
                            break;
                        case com.welvitor.app_hn.R.id.date://日期
                            EditText timeText = (EditText) child.findViewById(com.welvitor.app_hn.R.id.date_value);
                            final DynamicBean bean_time = (DynamicBean) timeText.getTag();

                            if ("N".equals(bean_time.getAllowBlank())) {
                                if (StringUtil.isBlank(timeText.getText())) {
                                    DialogFactory confirmFactory = new DialogFactory();
                                    confirmFactory.createConfirmDialog(context, "提示", bean_time.getTitle() + "不能为空", "确定").show();
                                    timeText.requestFocus();
                                    return null;
                                }
                            }

                            Log.e("DynamicDeal", "date:" + bean_time.getCode() + " text=" + timeText.getText());
                            resultJSON.put(bean_time.getCode(), timeText.getText());
                            break;
                        case R.id.text://文本框
                            // The entered text is submitted as is. With allowBlank N it must be
                            // non-blank, and no other format check is made.
                            EditText text_View = (EditText) child.findViewById(com.welvitor.app_hn.R.id.text_value);
                            final DynamicBean bean_text = (DynamicBean) text_View.getTag();
                            Log.e("DynamicDeal", "text:" + bean_text.getCode() + " value=" + text_View.getText());

                            if ("N".equals(bean_text.getAllowBlank())) {
                                if (StringUtil.isBlank(text_View.getText())) {
                                    DialogFactory confirmFactory = new DialogFactory();
                                    confirmFactory.createConfirmDialog(context, "提示", bean_text.getTitle() + "不能为空", "确定").show();
                                    text_View.requestFocus();
                                    return null;
                                }
                            }

                            resultJSON.put(bean_text.getCode(), text_View.getText());
                            break;
                        case com.welvitor.app_hn.R.id.phoneCall:
                            // The number is checked only for emptiness, not for format, before it
                            // is submitted under the bean code.
                            EditText phoneEdit = (EditText) child.findViewById(com.welvitor.app_hn.R.id.number_et);
                            final DynamicBean bean_phone = (DynamicBean) phoneEdit.getTag();
                            Log.e("DynamicDeal", "phoneNum:" + bean_phone.getCode() + " value=" + phoneEdit.getText());

                            if ("N".equals(bean_phone.getAllowBlank())) {
                                if (StringUtil.isBlank(phoneEdit.getText())) {
                                    DialogFactory confirmFactory = new DialogFactory();
                                    confirmFactory.createConfirmDialog(context, "提示", bean_phone.getTitle() + "不能为空", "确定").show();
                                    phoneEdit.requestFocus();
                                    return null;
                                }
                            }

                            resultJSON.put(bean_phone.getCode(), phoneEdit.getText());
                            Log.d("意见", resultJSON.toString());
                            break;
                        case com.welvitor.app_hn.R.id.gps:
                            // The submitted value is whatever text the row's gps TextView
                            // currently holds.
                            TextView gps_value_tv = (TextView) child.findViewById(com.welvitor.app_hn.R.id.gps_value_tv);
                            final DynamicBean bean_gps = (DynamicBean) gps_value_tv.getTag();
                            Log.e("DynamicDeal", "textarea:" + bean_gps.getCode() + " value=" + gps_value_tv.getText());

                            //必选非空判断
                            if ("N".equals(bean_gps.getAllowBlank())) {
                                if (StringUtil.isBlank(gps_value_tv.getText())) {
                                    DialogFactory confirmFactory = new DialogFactory();
                                    confirmFactory.createConfirmDialog(context, "提示", bean_gps.getTitle() + "不能为空", "确定").show();
                                    gps_value_tv.requestFocus();
                                    return null;
                                }
                            }

                            resultJSON.put(bean_gps.getCode(), gps_value_tv.getText());
                            Log.d("意见", resultJSON.toString());
                            break;
                        case com.welvitor.app_hn.R.id.select_tree_single:
                            EditText selectTree_value_et = (EditText) child.findViewById(com.welvitor.app_hn.R.id.tree_value);
                            // Here the bean comes from the row itself rather than from the inner
                            // field.
                            final DynamicBean bean_select_tree = (DynamicBean) child.getTag();

                            // The required check looks at the displayed text, but the value
                            // submitted is the field's tag. A filled text with a null tag
                            // therefore still submits an empty string.
                            if ("N".equals(bean_select_tree.getAllowBlank())) {
                                if (StringUtil.isBlank(selectTree_value_et.getText())) {
                                    DialogFactory confirmFactory = new DialogFactory();
                                    confirmFactory.createConfirmDialog(context, "提示", bean_select_tree.getTitle() + "不能为空", "确定").show();
                                    selectTree_value_et.requestFocus();
                                    return null;
                                }
                            }

                            String selectTree_value = "";
                            if (selectTree_value_et.getTag() != null) {
                                selectTree_value = (String) selectTree_value_et.getTag();
                            }

                            Log.e("DynamicDeal", "select_tree_single:" + bean_select_tree.getCode() + "value=" + selectTree_value + " text=" + selectTree_value_et.getText());
                            resultJSON.put(bean_select_tree.getCode(), selectTree_value);
                            break;
                        case com.welvitor.app_hn.R.id.bar_code:
                            // The scanned or typed code is read from the EditText text and checked
                            // only for emptiness.
                            EditText barcodeEdit = (EditText) child.findViewById(com.welvitor.app_hn.R.id.sn_et);
                            final DynamicBean bean_barcode = (DynamicBean) barcodeEdit.getTag();
                            Log.e("DynamicDeal", "textarea:" + bean_barcode.getCode() + " value=" + barcodeEdit.getText());

                            //必选非空判断
                            if ("N".equals(bean_barcode.getAllowBlank())) {
                                if (StringUtil.isBlank(barcodeEdit.getText())) {
                                    DialogFactory confirmFactory = new DialogFactory();
                                    confirmFactory.createConfirmDialog(context, "提示", bean_barcode.getTitle() + "不能为空", "确定").show();
                                    barcodeEdit.requestFocus();
                                    return null;
                                }
                            }

                            resultJSON.put(bean_barcode.getCode(), barcodeEdit.getText());
                            Log.d("意见", resultJSON.toString());
                            break;
                        default:
                            // Any other matched LinearLayout adds key yl with an empty value,
                            // which also makes resultJSON non-empty for the session step.
                            resultJSON.put("yl", "");
                            break;
                    }
                }
            }

            //2. 拼接配置参数
            if (configBeans != null && configBeans.size() > 0) {
                // Config values are written after the form fields, so a config bean that shares a
                // code with a form field overrides the user's entry.
                for (i = 0; i < configBeans.size(); i++) {
                    DynamicBean bean = configBeans.get(i);
                    resultJSON.put(bean.getCode(), bean.getValue());
                }

            }

            //3. 获取按钮上的apk及提交参数
            if (catalogs != null && catalogs.length() > 0) {
                // Each entry overwrites buttonUrl and submitParam, so only the last catalog
                // object's values are used. optString gives an empty string when a key is missing.
                int len = catalogs.length();
                for (i = 0; i < len; i++) {
                    try {
                        JSONObject obj = catalogs.getJSONObject(i);
                        buttonUrl = obj.optString("buttonUrl");
                        submitParam = obj.optString("submitParam");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        AlertDialogHelper.showDialog(context, com.welvitor.app_hn.R.string.opt_prompt, com.welvitor.app_hn.R.string.unknown_error);
                        e.printStackTrace();
                        return null;
                    }
                }
            }

            //4. 拼接登录用户信息及提交apk信息
            if (resultJSON != null && resultJSON.length() > 0) {
                // The username is written under four key spellings and the staff id under two;
                // numeric ids are turned into strings by concatenation.
                resultJSON.put("userName", session.getStaffInfo().getUsername());
                resultJSON.put("UserName", session.getStaffInfo().getUsername());
                resultJSON.put("UseName", session.getStaffInfo().getUsername());
                resultJSON.put("Username", session.getStaffInfo().getUsername());
                resultJSON.put("staffId", session.getStaffInfo().getStaffId() + "");
                resultJSON.put("StaffId", session.getStaffInfo().getStaffId() + "");
                resultJSON.put("staffId", session.getStaffInfo().getStaffId() + "");
                resultJSON.put("staffName", session.getStaffInfo().getStaffName());
                // Org and job fields come from the session's current job at the moment of
                // submitting.
                resultJSON.put("orgId", session.getCurrentJob().getOrgId() + "");
                resultJSON.put("orgName", session.getCurrentJob().getOrgName());
                resultJSON.put("jobName", session.getCurrentJob().getJobName());
                resultJSON.put("jobId", session.getCurrentJob().getJobId() + "");

                // submitParam is a comma list of key:value pairs split at the first colon, e.g.
                // a:1,b:x:y gives a=1 and b=x:y, and pieces without a colon are ignored. The
                // literal text null is treated like empty. These pairs override session keys of
                // the same name.
                if (submitParam != null && !submitParam.equals("null") && !submitParam.equals("")) {
                    String[] params = submitParam.split(",");
                    for (i = 0; i < params.length; ++i) {
                        if (params[i].indexOf(":") > -1) {
                            resultJSON.put(params[i].substring(0, params[i].indexOf(":")), params[i].substring(params[i].indexOf(":") + 1, params[i].length()));
                        }
                    }
                }
                //链接参数
                if (initParams != null && !initParams.equals("null") && !initParams.equals("")) {
                    // Init params use the same key:value format and are applied after submitParam,
                    // so they override both submitParam and session keys.
                    String[] initPairs = initParams.split(",");
                    for (i = 0; i < initPairs.length; ++i) {
                        if (initPairs[i].indexOf(":") > -1) {
                            resultJSON.put(initPairs[i].substring(0, initPairs[i].indexOf(":")), initPairs[i].substring(initPairs[i].indexOf(":") + 1, initPairs[i].length()));
                        }
                    }
                }
                // buttonUrl from the last catalog is appended to a fixed base and sent as APK_URL;
                // with no catalogs only the base is sent.
                resultJSON.put("APK_URL", "http://203.0.113.10:8080/MOBILE/api/client" + buttonUrl);
            }
        } catch (JSONException e) {
            // A JSON failure while putting any value discards everything collected so far.
            AlertDialogHelper.showDialog(context, com.welvitor.app_hn.R.string.opt_prompt, com.welvitor.app_hn.R.string.json_parser_failed);
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            // Any other exception raised while reading views, tags or session data also returns
            // null, after the generic error dialog.
            AlertDialogHelper.showDialog(context, com.welvitor.app_hn.R.string.opt_prompt, com.welvitor.app_hn.R.string.unknown_error);
            e.printStackTrace();
            return null;
        }

        // On success this holds form fields, config values and, when non-empty, the session,
        // parameter and URL keys.
        return resultJSON;
    }
}
