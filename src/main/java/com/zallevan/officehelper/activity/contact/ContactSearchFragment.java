/*
 * Shows contact search results in a list whose first header is a search bar. The bar's callbacks
 * either run searchAndShow, which asks the shared ContactDataUpdate instance for matches and puts
 * them in mDatas, or empty mDatas when the search stops or is cleared. The adapter wraps mDatas,
 * so each change is followed by notifyDataSetChanged. Subclasses change the behaviour through
 * initAdapter and itemClick, and a touch scroll drops focus and hides the keyboard.
 */
package com.zallevan.officehelper.activity.contact;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.ContactSearchAdapter;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ContactSearchFragment extends Fragment {
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place and never
     * replaced, so the adapter keeps seeing it.
     */
    private List<Contacts> mDatas = new ArrayList<Contacts>();
    private ListView listView;
    private BaseAdapter adapter;
    private View rootView;
    private ContactDataUpdate mContactDataUpdate;
    private View.OnClickListener stopSearch;

    private SearchBar.SearchBarCallBack searchBarCallBack = new SearchBar.SearchBarCallBack() {

        @Override
        public void stopSearch() {
            mDatas.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void search(String key) {
            searchAndShow(key);
        }

        @Override
        public void clearResult() {
            mDatas.clear();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched before initListView, since the search callbacks wired there use it.
        mContactDataUpdate = ContactDataUpdate.getInstance();
        rootView = inflater.inflate(R.layout.fragment_contact_search_list, null);
        initListView(inflater);
        rootView.setOnClickListener(stopSearch);
        return rootView;
    }

    private void addSearchHeader(LayoutInflater inflater) {
        listView.addHeaderView(new SearchBar().create(getActivity(), listView, searchBarCallBack));
    }

    /**
     * A null result leaves the previous results on screen, while an empty list clears them.
     */
    private void searchAndShow(String key) {
        List<Contacts> searchDates = mContactDataUpdate.searchContacts(key);
        if (searchDates != null) {
            mDatas.clear();
            mDatas.addAll(searchDates);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The search bar header is added before setAdapter and headerCount is read afterwards, so it
     * counts that header; with one header, position 0 is ignored and position 1 maps to mDatas
     * index 0.
     */
    private void initListView(LayoutInflater inflater) {
        listView = (ListView) rootView.findViewById(R.id.contact_record_lv);
        addSearchHeader(inflater);
        adapter = initAdapter(mDatas);
        listView.setAdapter(adapter);
        final int headerCount = listView.getHeaderViewsCount();
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position < headerCount) {
                    return;
                }
                itemClick(mDatas.get(position - headerCount));
            }
        });
        listView.setOnScrollListener(new MyScrollListener());
    }

    /**
     * Hook for subclasses to supply a selecting adapter; it receives mDatas itself, so search
     * updates reach it.
     */
    protected ContactSearchAdapter initAdapter(List<Contacts> data) {
        return new ContactSearchAdapter(getActivity(), data);
    }

    /**
     * Ignores a null contact; otherwise opens the detail screen with the contact's id under
     * userId.
     */
    protected void itemClick(Contacts contacts) {
        if (contacts != null) {
            Intent intent = new Intent(getActivity(), ContactDetialActivity.class);
            intent.putExtra("userId", contacts.getId());
            startActivity(intent);
        }
    }

    /**
     * The null checks let reset run before onCreateView has built the adapter.
     */
    public void reset() {
        if (mDatas != null) {
            mDatas.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected class MyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only a touch scroll clears the focused view, but the keyboard is hidden on every
            // scroll state change, including idle and fling.
            if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                View view1 = getActivity().getCurrentFocus();
                if (view1 != null) {
                    view1.clearFocus();
                }

            }
            Util.hideKeyboard(null, getActivity());
        }

    }
}
