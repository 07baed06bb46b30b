/*
 * Filters the message rows of the hosting MessageListActivity, each a string map, by a typed
 * keyword and shows the matches through MessageListAdapter under a SearchBar header. isMatch
 * checks the content, the other party's name, and, for group or subscription rows, the group name
 * or the subscription title. Tapping a row routes it by its type field to the subscription list, a
 * service-account chat, a one-to-one chat, a group chat or the system message screen. For some
 * group rows, updateGroupInfo fetches the group from the server, and the result callback stores it
 * before opening the chat. isUpdate carries the choice between updating and saving across that
 * asynchronous request.
 */
package com.zallevan.officehelper.activity.message;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.PublicAccountListActivity;
import com.zallevan.officehelper.activity.PublicAccountMessageActivity;
import com.zallevan.officehelper.adapter.MessageListAdapter;
import com.zallevan.officehelper.constants.AppSession;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.protocol.result.GroupResult;
import com.zallevan.officehelper.protocol.send.RequestGroup;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表展示界面
 *
 */
@SuppressLint("NewApi")
public class MesaageSearchFragment extends Fragment {

    private View rootView;
    // 消息列表
    private ListView listView;
    // List适配器
    private MessageListAdapter adapter;

    private View.OnClickListener stopSearch;

    /**
     * The click handler indexes into this list of current matches, so it must match what the
     * adapter displays.
     */
    private List<Map<String, String>> datas = new ArrayList<Map<String, String>>();

    /**
     * Tells result.onSuccess whether to update an existing local group or save a new one. It is
     * set true on the local-group join path and cleared when the group is not stored locally.
     */
    private boolean isUpdate = false;// 是否更新自己是群的一分子的标志

    /**
     * Cached in onCreateView. isMatch uses it to read a string resource, and the request callback
     * uses it to build its Intent.
     */
    private Context context;

    private MessageDataUpdate dataUpdate;

    private GroupDataUpdate groupDataUpdate;

    SharedPreferences mSharedPreferences;

    /**
     * itemClick compares senders against this stored user id to find the other party of a
     * one-to-one chat; isMatch uses PrefName.getCurrUserId instead.
     */
    private String loginUserId = "";

    // 搜索框监听接口
    private SearchBar.SearchBarCallBack searchBarCallBack = new SearchBar.SearchBarCallBack() {

        @Override
        public void stopSearch() {
            datas.clear();
            adapter.setMessageData(datas);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void search(String key) {
            searchAndShow(key);
        }

        @Override
        public void clearResult() {
            datas.clear();
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(

                R.layout.fragment_contact_search_list, null);

        mSharedPreferences = getActivity().getSharedPreferences("smartofficepreferences", getActivity().MODE_PRIVATE);
        loginUserId = mSharedPreferences.getString("userid", "");
        context = getActivity();
        initListView(inflater);

        rootView.setOnClickListener(stopSearch);

        return rootView;

    }

    private void initListView(LayoutInflater inflater) {

        listView = (ListView) rootView.findViewById(R.id.contact_record_lv);
        dataUpdate = new MessageDataUpdate(getActivity());
        groupDataUpdate = new GroupDataUpdate(getActivity());
        addSearchHeader(inflater);
        adapter = initAdapter();
        adapter.setCurrentUserIdString(PrefName.getCurrUserId());
        listView.setAdapter(adapter);
        // This is read after the header is added, so with one header, position 1 maps to
        // datas.get(0).
        final int headerCount = listView.getHeaderViewsCount();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                if (position < headerCount) {
                    return;
                }
                itemClick(datas.get(position - headerCount));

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
     * item条目点击事件
     *
     * @param map
     */
    protected void itemClick(Map<String, String> map) {

        // Every row must carry a type value, because each branch below calls equals on it.
        String messageTypeString = map.get("type");
        String meesageId = map.get("id");
        // The unread count is zeroed in the shared row map and redrawn straight away, so the badge
        // clears before the target screen opens.
        map.put("notreadcount", "0");
        Intent intent = new Intent();
        adapter.notifyDataSetChanged();
        String sendIdString;
        String name;
        Bundle bundle;
        // Type codes 81, 82, 10 and 61 each have a branch; any other value opens
        // MessageSystemActivity.
        if (messageTypeString.equals("81")) {// 订阅号

            intent.setClass(getActivity(), PublicAccountListActivity.class);
            startActivity(intent);

        } else if (messageTypeString.equals("82")) {// 服务号

            // The tapped message is marked read by its id, and the row's groupId is passed to
            // setPubServiceMessage before the account screen opens.
            dataUpdate.setMessageRead(meesageId);
            dataUpdate.setPubServiceMessage(map.get("groupId"));
            String ext = map.get("ext");
            bundle = new Bundle();
            PublicAccount account = new PublicAccount();
            // The account is built from the sender id, the sender name and the image field of ext.
            // If ext is blank or not valid JSON, the bundle goes out without an account entry.
            if (StringUtil.isNotBlank(ext)) {
                try {
                    JSONObject jsonObject = new JSONObject(ext);
                    account.setAccount(map.get("senderId"));
                    account.setName(map.get("senderName"));
                    account.setIcon(jsonObject.getString("image"));
                    bundle.putSerializable("account", account);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            intent.putExtras(bundle);
            intent.setClass(getActivity(), PublicAccountMessageActivity.class);
            startActivity(intent);

        } else if (messageTypeString.equals("10")) {// Person

                sendIdString = map.get("senderId");
                name = "";

                // When the current user sent the message, the partner is the recipients value and
                // the name stays empty. Otherwise the sender is the partner and their name is
                // passed. Example: senderId equal to loginUserId with recipients u2 gives userId
                // u2 and an empty name.
                if (sendIdString.equals(loginUserId)) {

                    sendIdString = map.get("recipients");
                } else {

                    name = map.get("senderName");
                }

                bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("userId", sendIdString);
                bundle.putBoolean("isRoom", false);
                bundle.putBoolean("isDelete", false);
                intent.putExtras(bundle);
                intent.setClass(getActivity(), MessageActivity.class);
                startActivity(intent);

        } else if (messageTypeString.equals("61")) {// Group

            String groupIdString = map.get("groupId");
            String messageContent = StringUtil.null2blank(map.get("content"));
            String messageSendId = map.get("senderId");
            String state = map.get("state");
            String extValue = map.get("ext");

            // The local lookup chooses the path, and messages in the group are marked read first,
            // whichever branch follows.
            Group groupBase = groupDataUpdate.getGroupById(groupIdString);

            dataUpdate.setMsgReadByGroup(groupIdString);

            if (groupBase != null) {

                // 进入群聊并更新自己是群的一分子的信息
                if (StringUtil.isNotBlank(messageContent)
                        && messageContent.contains("加入了群聊")
                        && messageSendId.equals("group_system") && state.equals("0")
                        && !messageContent.contains("你邀请")) {

                    // 自己群内再被加入群
                    isUpdate = true;
                    // This branch runs for a known group when the content contains the
                    // joined-group-chat phrase, the sender is group_system, the state is 0 and the
                    // content lacks the you-invited phrase. isUpdate is true here, so the callback
                    // updates the stored group instead of saving a new one.
                    updateGroupInfo(groupIdString);

                } else {

                    // Any other message for a known group opens the group chat directly, with an
                    // empty name and no server request.
                    bundle = new Bundle();
                    bundle.putBoolean("isRoom", true);
                    bundle.putString("name", "");
                    bundle.putString("userId", groupIdString);
                    bundle.putBoolean("isDelete", false);
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), MessageActivity.class);
                    startActivity(intent);
                }

            } else {// 本地数据找不到该群的信息
                // The group is not stored locally, so a fetched group will be saved as new. Join
                // and leave system messages both trigger a fetch. A dissolve message opens the
                // chat in delete mode without contacting the server. Any other content does
                // nothing on tap.
                isUpdate = false;
                // 服务器数据获取数据
                if (messageContent.contains("加入了群聊")
                        && messageSendId.equals("group_system")) {

                    updateGroupInfo(groupIdString);

                } else if (messageContent.contains("退出了群聊")
                        && messageSendId.equals("group_system")) {

                    updateGroupInfo(groupIdString);

                } else if (messageContent.contains("解散了群")
                        && messageSendId.equals("group_system")) {
                    bundle = new Bundle();
                    bundle.putBoolean("isRoom", true);
                    // The name is the text after the first colon, so X:Team A gives Team A. With
                    // no colon, indexOf returns -1 and the whole content is used.
                    String name2 = messageContent
                            .substring(messageContent.indexOf(":") + 1);
                    bundle.putString("name", name2);
                    bundle.putString("userId", groupIdString);
                    bundle.putBoolean("isDelete", true);
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), MessageActivity.class);
                    startActivity(intent);
                }
            }
        } else {

            intent.setClass(getActivity(), MessageSystemActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 创建消息列表adapter
     *
     * @return 消息列表adapter
     */
    protected MessageListAdapter initAdapter() {

        return new MessageListAdapter(getActivity());
    }


    private void searchAndShow(String key) {
        // 根据输入的关键字查询所有
        List<Map<String, String>> allDatas = ((MessageListActivity) getActivity()).getMessageData();
        // 根据输入的关键字查询所有本地消息
        datas.clear();

        // datas is cleared first and then refilled with the activity's own map objects, so edits
        // made in itemClick, such as the unread count, also reach the activity's list.
        if (allDatas != null) {
            for (Map<String, String> map : allDatas) {
                if (isMatch(map, key)) {
                    datas.add(map);
                }
            }
        }

        adapter.setMessageData(datas);
        adapter.notifyDataSetChanged();
    }

    /**
     * 判断消息是否匹配关键字
     *
     * @param map
     * @param key
     * @return 是否匹配
     */
    private boolean isMatch(Map<String, String> map, String key) {
        // Null rows and blank keys never match.
        if (map == null || StringUtil.isBlank(key)) {
            return false;
        }
        // 1. 搜索消息内容
        String content = StringUtil.null2blank(map.get("content"));
        if (content.contains(key)) {
            return true;
        }
        // 2. 搜索消息接收人
        String senderName = StringUtil.null2blank(map.get("senderName"));
        // For messages the current user sent, the recipient's contact name replaces senderName, so
        // the search matches the other party rather than oneself.
        if (PrefName.getCurrUserId().equals(map.get("senderId"))) {
            senderName = ContactDataUpdate.getInstance().getNameById(
                    map.get("recipients"));
        }
        if (StringUtil.null2blank(senderName).contains(key)) {
            return true;
        }

        // 3. 搜索群名称
        int messageTyp = 0;
        String msgType = map.get("type");
        // A blank or missing type leaves messageTyp at 0, which no case below handles, so such
        // rows match only on content or name.
        if (StringUtil.isNotBlank(msgType)) {
            messageTyp = Integer.parseInt(msgType);
        }

        switch (messageTyp) {
            case 61: {
                // The group id comes from the ext JSON, not the row's groupId key, and the name is
                // read from the locally stored group. If ext lacks groupId, the JSONException is
                // caught and the row does not match.
                if (StringUtil.isNotBlank(map.get("ext"))) {
                    try {
                        JSONObject jsonObject = new JSONObject(map.get("ext"));
                        String groupId = jsonObject.getString("groupId");
                        Group group = groupDataUpdate.getGroupById(groupId);
                        if (group != null
                                && StringUtil.null2blank(group.getName())
                                .contains(key)) {
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            }
            case 81: {
                // Subscription rows match when the localized subscription title contains the key,
                // whatever the row's own content.
                String pubName = context
                        .getString(R.string.public_acount_subscription_title);
                if (pubName.contains(key)) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * 还原搜索之前状态
     */
    public void reset() {

        // searchAndShow hands this same list to the adapter, so clearing it and notifying empties
        // the display.
        if (datas != null) {
            datas.clear();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 请求结果回调
    RequestResult result = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.GROUPUPDATE;
        }

        @Override
        public void onSuccess(Object response) {
            super.onSuccess(response);
            final GroupResult groupResult = (GroupResult) response;
            // The group is converted through GroupData.getGroup, which stores the member list as a
            // JSON string.
            Group groupBase = GroupData.getGroup(groupResult.getGroup());

            // isUpdate was set by itemClick just before the request was sent, which is how this
            // callback knows whether the group already exists locally.
            if (isUpdate) {
                groupDataUpdate.udateGroup(groupBase);
            } else {
                groupDataUpdate.saveGroup(groupBase);
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("isRoom", true);
            bundle.putString("name", groupBase.getName());
            bundle.putString("userId", groupBase.getId());
            bundle.putBoolean("isDelete", false);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(context, MessageActivity.class);
            // The chat opens with the fetched group's name and id, unlike the local path, which
            // passes an empty name.
            startActivity(intent);

        }

        @Override
        public void onFailure(CharSequence failure) {
            // Failures and errors are only passed to the base class, so no chat is opened and no
            // group is stored.
            super.onFailure(failure);
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            super.OnErrorResult(error);
        }
    };

    public void updateGroupInfo(String groupId) {
        RequestGroup requestGroup = new RequestGroup();
        // When no token is stored, notokens is not used; the literal notoken is sent instead.
        String token = mSharedPreferences.getString("currenttoken", "notoken");
        String langString;

        // Any default locale whose language is zh, in any region, sends zh_CN; every other
        // language sends en.
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            langString = "zh_CN";
        } else {
            langString = "en";
        }

        requestGroup.setToken(token);
        requestGroup.setLang(langString);
        requestGroup.setGroupId(groupId);

        // The request is sent to the stored server URL plus the group-update endpoint. The reply
        // is delivered to result, tagged GROUPUPDATE.
        HttpProtocolService.sendProtocol(
                mSharedPreferences.getString("serverURL", "https://server.example")
                        + AppSession.USER_ROOM_UPDATE_GROUPNAME, requestGroup,
                "file", ProtocolType.GROUPUPDATE, result);

    }

}
