/*
 * Searches the collected items of the hosting MessageCollectActivity in memory. The full list is
 * fetched in onCreateView, and each typed key filters it through matchCollect before the matches
 * go to MessageCollectAdapter. A SearchBar header drives search, stop and clear; stop, clear and
 * reset set the adapter's collects to null. Taps on result rows are passed back to the activity's
 * clickCollects. getActivity() is cast to MessageCollectActivity both for the data and for click
 * handling, so the fragment must be hosted by that activity.
 */
package com.zallevan.officehelper.activity.message;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.MessageCollectAdapter;
import com.zallevan.officehelper.protocol.send.Collect;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表展示界面
 *
 */
@SuppressLint("NewApi")
public class MesaageCollectSearchFragment extends Fragment {

    private View rootView;
    // 消息列表
    private ListView listView;
    // List适配器
    private MessageCollectAdapter adapter;

    private View.OnClickListener stopSearch;

    private List<Collect> allCollects = new ArrayList<Collect>();
    public static boolean isUpdate = false;

    SharedPreferences mSharedPreferences;

    /**
     * 服务器地址
     */
    private String url = "";

    // 搜索框监听接口
    private SearchBar.SearchBarCallBack searchBarCallBack = new SearchBar.SearchBarCallBack() {

        @Override
        public void stopSearch() {
            adapter.setCollects(null);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void search(String key) {
            searchAndShow(key);
        }

        @Override
        public void clearResult() {
            adapter.setCollects(null);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(

                R.layout.fragment_contact_search_list, null);

        mSharedPreferences = getActivity().getSharedPreferences("smartofficepreferences",
                getActivity().MODE_PRIVATE);

        // The server URL is read before initListView because initAdapter passes it to the adapter
        // constructor. Reversing the order would give the adapter the field's initial value
        // instead.
        url = mSharedPreferences.getString("serverURL", "");
        initListView(inflater);

        rootView.setOnClickListener(stopSearch);

        // Searches filter whatever list this call returns. If it returns null, every search
        // produces an empty result list.
        allCollects = ((MessageCollectActivity) getActivity())
                .getAllCollects();

        return rootView;

    }

    private void initListView(LayoutInflater inflater) {

        listView = (ListView) rootView.findViewById(R.id.contact_record_lv);
        addSearchHeader(inflater);
        adapter = initAdapter();
        listView.setAdapter(adapter);
        // This is read once, after addHeaderView, so the click handler's offset counts the
        // search-bar header.
        final int headerCount = listView.getHeaderViewsCount();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Rows are taken from the adapter's current collects, offset by the header count.
                // For example, position 1 with one header is getCollects().get(0).
                if (position < headerCount) {
                    return;
                }
                ((MessageCollectActivity) getActivity()).clickCollects(adapter
                        .getCollects().get(position - headerCount));

            }
        });
    }

    /**
     * 为listview 添加搜索框
     *
     * @param inflater
     */
    private void addSearchHeader(LayoutInflater inflater) {
        listView.addHeaderView(new SearchBar().create(getActivity(),
                searchBarCallBack));
    }

    /**
     * 创建收藏列表adapter
     *
     * @return 收藏列表adapter
     */
    protected MessageCollectAdapter initAdapter() {

        return new MessageCollectAdapter(
                getActivity(), url);
    }


    private void searchAndShow(String key) {
        // 根据输入的关键字查询所有
        List<Collect> results = new ArrayList<Collect>();
        // A null source list still yields an empty, non-null result list, so the adapter always
        // receives a list after a search.
        if (allCollects != null) {
            for (Collect co : allCollects) {
                if (matchCollect(co, key)) {
                    results.add(co);
                }
            }
        }
        adapter.setCollects(results);
        adapter.notifyDataSetChanged();
    }

    /**
     * 判断收藏内容是否包含关键字
     *
     * @param collect
     * @param key
     * @return 是否匹配
     */
    private boolean matchCollect(Collect collect, String key) {

        // Null items and blank keys never match, so a blank search shows no rows.
        if (collect != null && !StringUtil.isBlank(key)) {

            // Content type 0 matches when the key is a substring of content or contentExt2, and
            // type 2 only of content. Every other type never matches. Null fields become blank
            // first, so contains is never called on null.
            switch (collect.getContentType()) {
                case 0:

                    if (StringUtil.null2blank(collect.getContent()).contains(key) || StringUtil.null2blank(collect.getContentExt2()).contains(key)) {
                        return true;
                    }

                    break;

                case 2:

                    if (StringUtil.null2blank(collect.getContent()).contains(key)) {
                        return true;
                    }

                    break;

                default:
                    break;
            }

        }

        return false;
    }

    /**
     * 还原搜索之前状态
     */
    public void reset() {

        // Both adapter checks let reset be called before onCreateView has created the adapter.
        if (adapter != null) {
            adapter.setCollects(null);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
