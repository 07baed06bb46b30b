/*
 * Hosts two follow lists, one of users the current user follows and one of users following them,
 * in a single container; a radio group switches between them by showing one fragment and hiding
 * the other rather than replacing it. The toolbar's right button opens a contact picker, whose
 * result is joined into an id string and sent to the follow endpoint. On success, refreshData
 * fetches both lists in one request and updateFragments pushes each list to its fragment. The
 * fragments call back into refreshData when created and on pull-to-refresh, and into
 * popupUnfollowDialog on long press. A successful unfollow removes the row by position from the
 * my-follow fragment without refetching.
 */
package com.zallevan.officehelper.activity.follow;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.GetFoucsResult;
import com.zallevan.officehelper.protocol.send.SendFocus;
import com.zallevan.officehelper.protocol.send.Unfollow;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.List;

/*
* 关注 activity
* */
public class FollowActivity extends BaseActivityWithPattern implements RadioGroup.OnCheckedChangeListener {
    public static final String LOG_TAG = "follow.follow";

    // 参数key
    public static final String ARG_INT_FOLLOW_TYPE = "follow_type";

    // 添加关注
    public static final int REQUEST_CODE_SELECT_CONTACTS = 10;

    // Fragment
    private static final String TAG_MY_FOLLOW_FRAG = "active.save.my.follow";
    /**
     * Fragments are looked up by these tags before a new one is created, so an instance already in
     * the manager is reused instead of being added twice.
     */
    private static final String TAG_FOLLOW_ME_FRAG = "active.save.follow.me";
    /**
     * Stored in each fragment's arguments under ARG_INT_FOLLOW_TYPE; the fragment offers unfollow
     * on long press only when its type equals MY_FOLLOW.
     */
    public static final int MY_FOLLOW = 1;
    public static final int FOLLOW_ME = 2;
    private FragmentManager manager;
    /**
     * Set by showMyFollowFragment, which onCreate calls, so it is normally non-null once the
     * activity is running.
     */
    private FollowListFragment myFollowFragment;
    /**
     * Stays null until the follow-me fragment exists, either found by tag or created by
     * showFollowMeFragment; updateFragments skips it while null.
     */
    private FollowListFragment followMeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        manager = getFragmentManager();

        RadioGroup typeGroup = (RadioGroup) findViewById(R.id.calendar_rg);
        typeGroup.setOnCheckedChangeListener(this);

        Util.print("restoreinstancestate", "onCreate");

        initToolBar();

        // remove all fragments in container
        ((RelativeLayout) findViewById(R.id.fragment_container)).removeAllViews();
        // Opens on the my-follow tab; getMyFollowFragment finds an existing fragment by tag, so
        // after recreation it is shown again rather than duplicated.
        showMyFollowFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Util.print("restoreinstancestate", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Util.print("restoreinstancestate", "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        // The back button in the toolbar simply closes this screen.
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolBar.setToolbarCentreText(getString(R.string.activity_title_follow));
        toolBar.showRightButton();
        toolBar.setimage(ToolBar.right_btn, R.drawable.ico_newpeople);
        ToolBar.right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加关注
                Intent intent = new Intent();
                intent.setClass(FollowActivity.this, ContactSelectTabActivity.class);
                // The picked contacts come back through onActivityResult under this request code.
                startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACTS);
            }
        });
    }

    /*显示我的关注Fragment*/
    private void showMyFollowFragment() {
        // A single transaction adds the fragment if needed, shows it and hides the other one, so
        // both changes are committed together.
        FragmentTransaction transaction = manager.beginTransaction();
        myFollowFragment = getMyFollowFragment();
        if (!myFollowFragment.isAdded()) {
            transaction.add(R.id.fragment_container, myFollowFragment, TAG_MY_FOLLOW_FRAG);
        }
        transaction.show(myFollowFragment);

        // The field is refreshed from the manager by tag, so the follow-me fragment is also hidden
        // after recreation, when it exists but the field has not been set yet.
        followMeFragment = (FollowListFragment) manager.findFragmentByTag(TAG_FOLLOW_ME_FRAG);
        if (followMeFragment != null) {
            transaction.hide(followMeFragment);
        }
        transaction.commit();
    }

    /*显示关注我的Fragment*/
    private void showFollowMeFragment() {
        FragmentTransaction transaction = manager.beginTransaction();
        followMeFragment = getFollowMeFragment();
        if (!followMeFragment.isAdded()) {
            transaction.add(R.id.fragment_container, followMeFragment, TAG_FOLLOW_ME_FRAG);
        }
        transaction.show(followMeFragment);

        // The field is used directly here because onCreate always runs showMyFollowFragment first,
        // which sets it.
        if (myFollowFragment != null) {
            transaction.hide(myFollowFragment);
        }
        transaction.commit();
    }

    /*获取我的关注Fragment*/
    private FollowListFragment getMyFollowFragment() {
        // A new fragment is created only when none carries the tag; its arguments record the list
        // type it shows.
        FollowListFragment fragment = (FollowListFragment) manager
                .findFragmentByTag(TAG_MY_FOLLOW_FRAG);
        if (fragment == null) {
            fragment = new FollowListFragment();
            Bundle data = new Bundle();
            data.putInt(ARG_INT_FOLLOW_TYPE, MY_FOLLOW);
            fragment.setArguments(data);
        }
        return fragment;
    }

    /*获取关注我的Fragment*/
    private FollowListFragment getFollowMeFragment() {
        FollowListFragment fragment = (FollowListFragment) manager
                .findFragmentByTag(TAG_FOLLOW_ME_FRAG);
        if (fragment == null) {
            fragment = new FollowListFragment();
            Bundle data = new Bundle();
            data.putInt(ARG_INT_FOLLOW_TYPE, FOLLOW_ME);
            fragment.setArguments(data);
        }
        return fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // active_rb selects the my-follow list and lesson_rb selects the follow-me list; any other
        // id is ignored.
        switch (checkedId) {
            case R.id.active_rb:
                showMyFollowFragment();
                break;
            case R.id.lesson_rb:
                showFollowMeFragment();
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker, where data may be absent, never
        // reaches getSerializableExtra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 选择成员返回
                case REQUEST_CODE_SELECT_CONTACTS:
                    // 获取数据
                    List<Contacts> selects = (List<Contacts>) data
                            .getSerializableExtra("selectContactsList");
                    // The list may be null or contain nulls; getIds handles both and returns null
                    // when no id results.
                    sendFucosUsers(selects);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*发送关注请求*/
    private void sendFucosUsers(List<Contacts> selects) {
        SendFocus sendFocus = new SendFocus();
        String ids = getIds(selects);
        // A blank or null id string sends no request, for example when nothing was picked.
        if (!StringUtil.isBlank(ids)) {
            sendFocus.setUserId(ids);
            // On success the callback reloads both lists, so the new follows appear without a
            // manual refresh.
            sendRequest(PrefName.getServerUrl() + "/helper/workhome/focususer", sendFocus, "GET", ProtocolType.BASE, sendFoucsResult);
        }
    }

    /*发送关注请求返回结果回调*/
    private RequestResult sendFoucsResult = new RequestResult() {
        @Override
        public void onSuccess(Object o) {
            refreshData();
        }

        @Override
        public void onFailure(CharSequence failure) {
            Util.sendToast(failure);
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            Util.sendToast(R.string.get_message_failed);
        }
    };

    /*获取用户后台编号string*/
    private String getIds(List<Contacts> selects) {
        // Each non-null contact appends ";" and its id, and the leading separator is then dropped.
        // For ids "a" and "b" the buffer is ";a;b" and the result is "a;b". If no contact is
        // added, or one contact has an empty id and the buffer is just ";" (length 1), the result
        // stays null.
        String result = null;
        if (selects != null) {
            StringBuffer sb = new StringBuffer();
            for (Contacts contacts : selects) {
                if (contacts != null) {
                    sb.append(";").append(contacts.getId());
                }
            }
            if (sb.length() > 1) {
                result = sb.substring(1);
            }
        }
        return result;
    }

    /*刷新数据*/
    public void refreshData() {
        // A single GET with no body returns both the follow-me and my-follow id lists; the
        // response is parsed as a FOLLOWSRESULT type.
        sendRequest(PrefName.getServerUrl() + "/helper/workhome/getMyFocus", null,
                "GET", ProtocolType.FOLLOWSRESULT, getFoucsResult);
    }

    /*所发请求返回刷新界面回调*/
    private RequestResult getFoucsResult = new RequestResult() {

        @Override
        public void onSuccess(Object obj) {
            GetFoucsResult result = (GetFoucsResult) obj;
            // The argument order matters: getFocusMe feeds the follow-me fragment and getMyFocus
            // feeds the my-follow fragment.
            updateFragments(result.getData().getFocusMe(), result.getData().getMyFocus());
        }

        @Override
        public void onFailure(CharSequence failure) {
            // Null lists make each fragment end its refresh indicator while keeping its current
            // rows.
            updateFragments(null, null);
            Util.sendToast(failure);
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            updateFragments(null, null);
            Util.sendToast(R.string.get_message_failed);
        }
    };

    /**
     * update fragments
     *
     * @param focusMe
     * @param myFocus
     */
    protected void updateFragments(List<String> focusMe, List<String> myFocus) {
        // Either fragment may not exist yet; only fragments already created receive data, and a
        // later one loads its own data when its view is built.
        if (followMeFragment != null) {
            followMeFragment.updateList(focusMe);
        }
        if (myFollowFragment != null) {
            myFollowFragment.updateList(myFocus);
        }

    }

    /*长按关注弹出取消关注对话框（我的关注）*/
    protected void popupUnfollowDialog(List<Contacts> follows, final int position) {
        // The position has already had the list's header count subtracted by the fragment, so it
        // indexes straight into follows.
        if (follows != null) {
            final Contacts follow = follows.get(position);
            if (follow != null) {
                new AlertDialog.Builder(this).setItems(
                        new String[]{getString(R.string.cancel_follow)},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the dialog's only item, "cancel follow".
                                switch (which) {
                                    case 0:
                                        sendUnfollowRequest(follow.getId(), position);
                                        break;
                                    default:
                                        break;
                                }

                            }
                        }).show();
            }
        }
    }

    /**
     * send unfollow request
     *
     * @param id       follow id
     * @param position
     */
    protected void sendUnfollowRequest(final String id, final int position) {
        // The progress bar is hidden in each of the three callbacks, so every outcome clears it.
        showProgBar(getString(R.string.send_unfollow_progress));
        Unfollow unfollow = new Unfollow();
        unfollow.setUserId(id);
        // The request is a POST through HttpProtocolService directly; the response is read as a
        // BASE protocol type.
        HttpProtocolService.sendProtocol(PrefName.getServerUrl()
                        + "/helper/workhome/cancelfocususer", unfollow, "POST",
                ProtocolType.BASE, new RequestResult() {

                    @Override
                    public void onSuccess(Object obj) {
                        Util.sendToast(R.string.cancel_follow_success);
                        if (myFollowFragment != null) {
                            // The row is removed locally using the position captured when the
                            // dialog opened, and no reload request is sent.
                            myFollowFragment.removeByUnfollow(position);
                        }
                        hideProgBar();
                    }

                    @Override
                    public void onFailure(CharSequence failure) {
                        Util.sendToast(failure);
                        hideProgBar();
                    }

                    @Override
                    public void OnErrorResult(CharSequence error) {
                        Util.sendToast(R.string.connect_server_error);
                        hideProgBar();
                    }
                });
    }
}
