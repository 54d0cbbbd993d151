/*
 * Sets a fixed height on a ListView or GridView equal to the measured height of its rows, so all
 * rows show at once instead of in a scrolled window. Each method builds item views through the
 * adapter, measures them without constraints and writes the sum into the view's current layout
 * params. A view with no adapter is left unchanged.
 */
package com.welvitor.app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewHeightUtils {

    /**解决ListView中，由于android:layout_height=wrap_content而显示不全的问题
     * @param listView 
     */
    public static void setListViewHeight(ListView listView)
    {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null )
        {
            int totalHeight = 0;

            // Every item view is created and measured, so cost grows with the adapter's size;
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            for (int i = 0, len = listAdapter.getCount(); i < len; i++)
            {
                // listAdapter.getCount()返回数据项的数目view
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0 );
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds one divider between each pair of rows: 3 rows of 40px with 2px dividers give
            // 120 + 2 × 2 = 124.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**解决GridView中，由于android:layout_height=wrap_content而显示不全的问题
     * @param gridView
     */
    public static void setGridViewHeight(GridView gridView)
    {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter != null )
        {
            int totalHeight = 0;
            // This assumes three columns. For example, 7 items give (7 + 2) / 3 = 3 rows.
            int rows = (listAdapter.getCount() + 2) / 3;
            // Measures items 0 to rows-1, one per row, and takes each as that row's height.
            for (int i = 0; i < rows; i++)
            {
                View listItem = listAdapter.getView(i, null, gridView);
                // 计算子项View 的宽高
                listItem.measure(0, 0 );

                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // No vertical spacing between rows is added, unlike the divider term in
            // setListViewHeight.
            params.height = totalHeight ;
            gridView.setLayoutParams(params);
        }
    }

}
