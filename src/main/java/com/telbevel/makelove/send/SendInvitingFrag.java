/*
 * Shows the invitations the current user sent, as a pull-to-refresh, load-more list backed by
 * SendInvitingAdapter. On the first onCreateView the fragment builds the view, wires the list
 * callbacks and requests page 1. Later calls reuse that view. Refresh and load-more share
 * loadData, and loadMode decides in the callback whether the page replaces the list or is
 * appended. The adapter holds the same persons list, so changes made in the callback show after
 * notifyDataSetChanged.
 */
package com.telbevel.makelove.send;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telbevel.makelove.BaseFragemt;
import com.telbevel.makelove.DetailActivity;
import com.telbevel.makelove.R;
import com.telbevel.makelove.bean.Person;
import com.telbevel.makelove.bean.UserIdAndCompleteBean;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.net.BaseErrorHandler;
import com.telbevel.makelove.network.api.SendInvitingRequest;
import com.telbevel.makelove.view.AutoListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SendInvitingFrag extends BaseFragemt implements AutoListView.OnLoadListener, AutoListView.OnRefreshListener {

    private AutoListView listView;
    private ViewGroup rootView;
    private Activity activity;

    private SendInvitingAdapter adapter;
    private ArrayList<Person> persons;
    private int loadMode = 0; //0：刷新，1：加载更多

    private int page = 1;
    private int resultCount = 0; //当前返回结果数量

    private boolean firstLoad = true;
    private SendInvitingFrag self;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        self = this;
        // Setup and the first request run only while rootView is null, once per fragment instance.
        if (rootView == null) {

            activity = getActivity();
            rootView = (ViewGroup) inflater.inflate(R.layout.frag_opposite_sex, null);
            rootView.findViewById(R.id.back).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.title)).setText("我邀请");
            listView = (AutoListView) rootView.findViewById(R.id.listView);
            listView.setOnRefreshListener(self);
            listView.setOnLoadListener(self);

            persons = new ArrayList<Person>();
            adapter = new SendInvitingAdapter(activity);
            adapter.setItems(persons);
            listView.setAdapter(adapter);
            listView.setResultSize(0);
            reload();
            setupItemClick();
        }
        // Removes the cached view from its previous parent, since a View can be attached to only
        // one.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (null != p) {
            p.removeView(rootView);
        }
        return rootView;
    }

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Position 0 is not treated as data, so position maps to persons.get(position -
                // 1). The size check keeps that index in range.
                if (persons != null && persons.size() >= position && position >= 1) {
                    Intent intent = new Intent(activity, DetailActivity.class);
                    // Unlike the received list, no status extra is sent.
                    intent.putExtra("from", "woyaoqing");
                    intent.putExtra("tarId", persons.get(position - 1).getUserId());
                    startActivity(intent);
                }
            }
        });
    }

    private void reload() {
        this.page = 1;
        this.loadMode = 0;
        // Same reset as onRefresh, for the first load.
        loadData();
    }

    @Override
    public void onRefresh() {
        this.page = 1;
        this.loadMode = 0;
        loadData();
    }

    @Override
    public void onLoad() {
        // The page is left as is, since it already points past the last non-empty page.
        this.loadMode = 1;
        loadData();
    }

    /**
     * 加载数据，即执行网络请求
     */
    private void loadData() {
        SendInvitingRequest request = new SendInvitingRequest(
                activity);
        // Sends the user id, a page size of "10" and the page number as strings.
        request.setPageParams(AppPreferences.getInstance().getUserId(), "10", page + "");
        request.sendRequest(new BaseErrorHandler<ArrayList<Person>, Object>(
                activity) {
            @Override
            public void onSuccess(ArrayList<Person> persons) {

                switch (loadMode) {
                    case 0:
                        listView.refreshComplete();
                        // The parameter persons hides the field, hence the qualified name. A
                        // refresh clears the old rows before the new page is added.
                        if (SendInvitingFrag.this.persons != null) {
                            SendInvitingFrag.this.persons.clear();
                        } else {
                            return;
                        }
                        break;
                    case 1:
                        listView.onLoadComplete();
                        break;
                    default:
                        listView.refreshComplete();
                        if (SendInvitingFrag.this.persons != null) {
                            SendInvitingFrag.this.persons.clear();
                        } else {
                            return;
                        }
                        break;
                }

                // A null result changes neither page nor result size, though the adapter is still
                // notified.
                if (persons != null) {
                    SendInvitingFrag.this.persons.addAll(persons);
                    resultCount = persons.size();
                    // page advances only on a non-empty page. With 10 rows, page 1 becomes 2, and
                    // an empty load-more leaves page at 2 for the next try.
                    if (resultCount > 0) {
                        page++;
                    }
                    listView.setResultSize(persons.size());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String errorString, Object object) {
                // For code "0", errorString is read as JSON with message, status and beans. Any
                // exception while reading it ends this branch silently.
                if ("0".equals(errorCode)) {
                    try {
                        JSONObject jsonObject = new JSONObject(errorString);
                        String message = jsonObject.getString("message");
                        // The value is discarded, but a missing status key still throws and skips
                        // the checks below.
                        jsonObject.getString("status");
                        String beans = jsonObject.getString("beans");
                        Gson gson = new Gson();
                        UserIdAndCompleteBean bean = gson.fromJson(beans, UserIdAndCompleteBean.class);
                        // Each flag is checked on its own, so both redirects can start from one
                        // error.
                        if ("false".equals(bean.getHasUserId())) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            navigateToLogin(activity);
                        }

                        if ("false".equals(bean.getHasComplete())) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            navigateToOrganizing(activity);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Other codes go to the base handler.
                    super.onError(errorCode, errorString, object);
                }
                // Either way the loading state that is active ends.
                switch (loadMode) {
                    case 0:
                        // 下拉刷新中，通知刷新完成
                        listView.refreshComplete();
                        break;
                    case 1:
                        // 上拉加载更多中，通知加载完成
                        listView.onLoadComplete();
                        break;
                    default:
                        listView.refreshComplete();
                        break;
                }
            }
        });
    }
}
