/*
 * Popup that lists saved accounts and reports the chosen row. A row click makes that user current
 * through the adapter, then dismisses. dismiss always passes selectedPosition to the listener, so
 * closing the popup without a click reports the previous selection, or 0 if none was made. Rows
 * only appear after setAdapter is called.
 */
package com.draverex.sdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.draverex.sdk.R;

public class AccountPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private final Context context;

    private ListView listView;

    private UserListAdapter adapter;

    private int selectedPosition;

    private UserListAdapter.OnAccountSelectedListener listener;

    public AccountPopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.ns_layout_user_list, null);
        setContentView(view);
        setFocusable(true);
        // The ListView starts empty until setAdapter supplies rows.
        listView = view.findViewById(R.id.account_list_view);
        listView.setOnItemClickListener(this);
    }

    private void selectAccount(int index) {
        selectedPosition = index;
        // With no adapter yet, only the position is recorded and no user is made current.
        if (adapter != null) {
            adapter.selectUser(index);
        }
    }

    public void setOnSelectedListener(UserListAdapter.OnAccountSelectedListener listener) {
        this.listener = listener;
    }

    public void setAdapter(UserListAdapter userListAdapter) {
        adapter = userListAdapter;
        listView.setAdapter(adapter);
    }

    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onSelected(selectedPosition);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection is applied before dismiss so the listener receives the new position rather
        // than the old one.
        selectAccount(position);
        dismiss();
    }
}
