/*
 * Lists contact entries, showing a cached copy from DataStore first and fetching from the server
 * only when that cache is missing or empty. A successful fetch overwrites the cache and the
 * adapter's items. A failed fetch hides the list and shows a no-network panel, whose reload button
 * repeats the fetch. The key "ArrayList<ContactModel>" ties this screen's reads and writes to the
 * same cached entry.
 */
package com.telbevel.makelove.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevel.makelove.AppApplication;
import com.telbevel.makelove.R;
import com.telbevel.makelove.bean.ContactModel;
import com.telbevel.makelove.contact.ContactAdapter;
import com.telbevel.makelove.net.BaseErrorHandler;
import com.telbevel.makelove.network.api.ContactListRequest;
import com.telbevel.makelove.util.DataStore;

import java.util.ArrayList;

public class ContactActivity extends Activity {
    private ContactActivity activity;
    private String title;
    private ListView listView;
    private ContactAdapter contactAdapter;
    /**
     * Not null after onCreate; an empty list means nothing usable was cached.
     */
    private ArrayList<ContactModel.BeansBean> contacts;
    private RelativeLayout noNetLayout;
    private Button reloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        activity = this;
        title = "联系我们";
        contactAdapter = new ContactAdapter(this);
        // 获取数据
        contacts = (ArrayList<ContactModel.BeansBean>) DataStore.getInstance(AppApplication.getInstance()).getObject("ArrayList<ContactModel>");
        if (contacts == null || contacts.size() == 0) {
            // Turning null into an empty list lets the adapter call and the size check below treat
            // both cases alike.
            contacts = new ArrayList<ContactModel.BeansBean>();
        }
        contactAdapter.setItems(contacts);
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.ll_title);
        TextView titleBarText = (TextView) titleBar.findViewById(R.id.title);
        titleBarText.setText(title);
        Button rightButton = (Button) titleBar.findViewById(R.id.btn_nav_right);
        rightButton.setVisibility(View.GONE);
        ImageButton imageButton = (ImageButton) titleBar.findViewById(R.id.back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        });
        // 初始化
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net);
        reloadButton = (Button) findViewById(R.id.btnReLoad);
        listView = (ListView) findViewById(R.id.lv_content);
        listView.setAdapter(contactAdapter);
        // 事件
        bindReloadButton();
        // A non-empty cache skips the request entirely when the screen opens.
        if (contacts.size() == 0) {
            loadContacts();
        }
    }

    private void bindReloadButton() {
        reloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadContacts();
            }
        });
    }

    private void loadContacts() {
        ContactListRequest request = new ContactListRequest(activity);
        request.emptyParams();
        request.sendRequest(new BaseErrorHandler<ArrayList<ContactModel.BeansBean>, Object>(activity) {
            @Override
            public void onSuccess(ArrayList<ContactModel.BeansBean> beans) {
                // A null list is ignored, leaving the current views and cache untouched.
                if (beans != null) {
                    noNetLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Saved before the adapter update, so the next visit opens from this list
                    // without a request.
                    DataStore.getInstance(AppApplication.getInstance()).put("ArrayList<ContactModel>", beans);
                    contactAdapter.setItems(beans);
                    contactAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String codeString, String errorJson, Object errorBean) {
                // Any error, even after cached items were shown, swaps the list for the retry
                // panel.
                listView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
