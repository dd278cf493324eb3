/*
 * Shows the invitations the current user received, as a pull-to-refresh, load-more list backed by
 * ReceiveInvitingAdapter. The view is built and the first page requested only on the first
 * onCreateView. Later calls return the same view. Refresh and load-more both go through loadData,
 * and loadMode tells the shared callback whether to replace or append rows. The persons list and
 * statusMap are the same instances the adapter holds, so the callback changes them in place and
 * then notifies the adapter.
 */
package com.telbevel.makelove.receiveinviting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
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
import com.telbevel.makelove.network.api.ReceiveInvitingRequest;
import com.telbevel.makelove.view.AutoListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReceiveInvitingFrag extends BaseFragemt implements AutoListView.OnLoadListener, AutoListView.OnRefreshListener {

    private AutoListView listView;
    private ViewGroup rootView;
    private Activity activity;
    private ReceiveInvitingFrag self;

    private ReceiveInvitingAdapter adapter;
    private ArrayList<Person> persons;
    private int loadMode = 0; //0：刷新，1：加载更多

    /**
     * The 1-based page the next request asks for. A refresh resets it to 1, and it moves forward
     * only after a non-empty page.
     */
    private int page = 1;
    private int resultCount = 0; //当前返回结果数量

    private boolean firstLoad = true;
    /**
     * Maps the numeric user id to status 0, 1 or 2. The adapter gets the same instance through
     * setStatusMap, so clearing and filling it here is seen there.
     */
    private SparseArray<Integer> statusMap = new SparseArray<Integer>();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        self = this;

        // rootView outlives the view callbacks, so setup and the first load run only once per
        // fragment instance.
        if (rootView == null) {

            activity = getActivity();
            rootView = (ViewGroup) inflater.inflate(R.layout.frag_opposite_sex, null);
            rootView.findViewById(R.id.back).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.title)).setText("邀请我");
            listView = (AutoListView) rootView.findViewById(R.id.listView);
            listView.setOnRefreshListener(self);
            listView.setOnLoadListener(self);

            persons = new ArrayList<Person>();
            adapter = new ReceiveInvitingAdapter(activity);
            adapter.setItems(persons);
            adapter.setStatusMap(statusMap);
            listView.setAdapter(adapter);
            // Starts the list with a result size of 0 before the first request answers.
            listView.setResultSize(0);
            reload();
            setupItemClick();
        }
        // A View can have only one parent, so the cached view is detached from its old container
        // before it is returned for reuse.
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
                // The check treats list position 0 as a non-data row, so data row i is at position
                // i+1. The size check keeps position - 1 inside the list.
                if (persons != null&&persons.size()>=position&&position>=1) {
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("from", "yaoqingwo");
                    intent.putExtra("tarId", persons.get(position - 1).getUserId());
                    // Passes the status string as it is, so DetailActivity knows the invitation's
                    // state.
                    intent.putExtra("status", persons.get(position - 1).getStatus());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The same reset as onRefresh, used for the first load when the view is created.
     */
    private void reload() {
        this.page = 1;
        this.loadMode = 0;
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
        // Keeps the current page, which the last non-empty result has already moved forward.
        this.loadMode = 1;
        loadData();
    }

    /**
     * 加载数据，即执行网络请求
     */
    private void loadData() {

        ReceiveInvitingRequest request = new ReceiveInvitingRequest(
                activity);
        // Asks for the current user's invitations, 10 per page, with the page number sent as a
        // string.
        request.setPageParams(AppPreferences.getInstance().getUserId(), "10", page + "");
        request.sendRequest(new BaseErrorHandler<ArrayList<Person>, Object>(
                activity) {
            @Override
            public void onSuccess(ArrayList<Person> persons) {
                // A refresh drops the old rows and statuses before adding the new page. A
                // load-more first ends the footer state and then appends.
                switch (loadMode) {
                    case 0:
                        listView.refreshComplete();
                        // The callback's parameter hides the field, so the qualified name is
                        // needed to reach the fragment's own list.
                        if (ReceiveInvitingFrag.this.persons != null) {
                            ReceiveInvitingFrag.this.persons.clear();
                            statusMap.clear();
                        } else {
                            return;
                        }
                        break;
                    case 1:
                        listView.onLoadComplete();
                        break;
                    default:
                        listView.refreshComplete();
                        if (ReceiveInvitingFrag.this.persons != null) {
                            ReceiveInvitingFrag.this.persons.clear();
                            statusMap.clear();
                        } else {
                            return;
                        }
                        break;
                }

                // A null result leaves page and result size as they were, but the adapter is still
                // notified.
                if (persons != null) {
                    ReceiveInvitingFrag.this.persons.addAll(persons);
                    for (int i = 0; i < persons.size(); i++) {
                        Person person = (Person) persons.get(i);
                        if ("0".equals(person.getStatus())) {
                            // User ids must be decimal integers, or Integer.valueOf throws here.
                            // Statuses other than "0", "1" and "2" get no entry.
                            statusMap.put(Integer.valueOf(persons.get(i).getUserId()), 0);
                        } else if ("1".equals(person.getStatus())) {
                            statusMap.put(Integer.valueOf(persons.get(i).getUserId()), 1);
                        } else if ("2".equals(person.getStatus())) {
                            statusMap.put(Integer.valueOf(persons.get(i).getUserId()), 2);
                        }
                    }
                    resultCount = persons.size();
                    // After a refresh returns 10 rows, page becomes 2. A later load-more that
                    // returns 0 rows leaves it at 2, so the next load-more asks for page 2 again.
                    if (resultCount > 0) {
                        page++;
                    }
                    listView.setResultSize(persons.size());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorCode, String errorString, Object object) {
                // With code "0", errorString must be JSON holding message, status and beans. Any
                // exception while reading it ends this branch with no message shown.
                if ("0".equals(errorCode)) {
                    try {
                        JSONObject jsonObject = new JSONObject(errorString);
                        String message = jsonObject.getString("message");
                        // The value is unused, but a missing status key makes getString throw, so
                        // the checks below are skipped.
                        jsonObject.getString("status");
                        String beans = jsonObject.getString("beans");
                        Gson gson = new Gson();
                        UserIdAndCompleteBean bean = gson.fromJson(beans, UserIdAndCompleteBean.class);
                        // The two checks are independent: if both flags are "false", both toasts
                        // show and both navigations start.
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
                    // Any other code goes to the base handler.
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
