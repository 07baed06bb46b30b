/*
 * Lists the users given as a JSON array in the "json" extra, leaving out the logged-in user, and
 * filters them as the user types in the search box. service() reads each entry's userId and
 * userName. setData wraps each pair in a UserRoom with an image URL from ContactDataUpdate and
 * appends it to listData, the list given to SelectUserAdapter. The "isForward" extra is read into
 * a field when the activity is created.
 */
package com.zallevan.officehelper.activity.message;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.SelectUserAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.UserRoom;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Select User Activity
 */
public class MessageSelectUserActivity extends BaseActivityWithPattern {
    private ListView listView;
    private EditText searchEdit;
    private SelectUserAdapter selectUserAdapter;
    private ImageView returnImage;
    private List<UserRoom> listData;
    private AsyncImageLoader imageLoader = null;
    private ContactDataUpdate contactDataUpdate;
    private boolean isForward = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_user_room);
        // If reading the extra fails, the error is printed and isForward stays false.
        try {
            isForward = this.getIntent().getBooleanExtra("isForward", false);// whether to message forwarding
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initViews must run before service(), because setData appends to listData and notifies
        // the adapter that initViews creates.
        initToolBar();
        initViews();
        service();
    }

    /**
     * init toolbar .
     */
    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        ToolBar.hideRightButton();
        toolBar.setToolbarCentreText(getString(R.string.message_user_room_title));
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        listData = new ArrayList<UserRoom>();

        searchEdit = (EditText) findViewById(R.id.search_et);
        listView = (ListView) findViewById(R.id.message_user_room_list_view);
        selectUserAdapter = new SelectUserAdapter(this, listData);
        listView.setAdapter(selectUserAdapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that StringUtil.isNotBlank rejects, such as spaces only, is sent as an
                // empty query rather than as typed.
                if (StringUtil.isNotBlank(s.toString())) {
                    selectUserAdapter.getFilter().filter(s.toString());
                } else {
                    selectUserAdapter.getFilter().filter("");
                }
            }
        });
    }

  
    /**
     * set customer information
     */
    private void service() {
        // 获得选中的项
        String json = getIntent().getStringExtra("json");
        // The logged-in id from preferences is compared with each entry's userId to leave that
        // user out of the list.
        String loginUserId = mSharedPreferences.getString("userid", "");
        // A JSONException, for example a missing userId or userName, stops parsing at that entry;
        // users already added stay in the list.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (!loginUserId.equals(obj.getString("userId"))) { // 去除自己
                    setData(obj.getString("userId"), obj.getString("userName"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setData(String userId, String userName) {
        // Each user triggers its own adapter refresh, so the list grows row by row while the array
        // is parsed.
        contactDataUpdate = ContactDataUpdate.getInstance();
        UserRoom bean = new UserRoom();
        bean.setUserId(userId);
        bean.setUserName(userName);
        String url = contactDataUpdate.getUserImageUrl(userId);
        bean.setImageUrl(url);
        listData.add(bean);
        selectUserAdapter.notifyDataSetChanged();
    }

}
