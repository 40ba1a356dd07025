/*
 * Sits between SwipeMenuListView and the caller's adapter. Every count, id, type, enabled flag and
 * observer call goes straight through. getView wraps each row the inner adapter returns inside a
 * SwipeMenuLayout with its own menu. Recycled rows hand their inner content view back to the inner
 * adapter, so the inner adapter's own view recycling keeps working.
 */
package com.talrevex.dandy.shengxiandistribution.swipeListView;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * 包装 SwipeMenuListView 的数据适配器：每一行放进带菜单的 SwipeMenuLayout，其余一律交给原适配器，
 * 所以原适配器的 notifyDataSetChanged 直接通知到列表。
 */
class SwipeMenuAdapter implements WrapperListAdapter {

    private final SwipeMenuListView listView;
    private final ListAdapter adapter;

    SwipeMenuAdapter(SwipeMenuListView listView, ListAdapter adapter) {
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a SwipeMenuLayout can have come from this adapter; anything else is treated as
        // having no old view.
        SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        // The inner adapter receives its own old row view, never the wrapper, so view-holder code
        // in it still sees the type it made.
        View content = adapter.getView(position, layout == null ? null : layout.getContentView(), parent);
        // A new wrapper is needed when the inner adapter returned a different view than the one
        // already wrapped, because a view can belong to only one parent.
        if (layout == null || layout.getContentView() != content) {
            // 菜单在取行视图时才创建，所以 setMenuCreator 在 setAdapter 之后调用也有效
            SwipeMenu menu = new SwipeMenu();
            if (listView.getMenuCreator() != null) {
                listView.getMenuCreator().create(menu);
            }
            layout = new SwipeMenuLayout(listView, content, menu);
        }
        // A recycled row may have been left open for another position, so it is shut before reuse.
        layout.close();
        // Updated on every bind so that a menu click reports the row's current position, not the
        // one it was first built for.
        layout.setPosition(position);
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        // Passing the view type through lets ListView give back only wrappers whose content has
        // the type the inner adapter expects.
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
