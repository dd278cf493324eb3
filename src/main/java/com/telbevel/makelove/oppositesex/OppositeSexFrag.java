/*
 * Shows a paged list of people with a banner image above it, and opens a detail screen or a web
 * page when they are tapped. The layout is built once and kept across view recreations; it wires
 * an AutoListView to a PersonAdapter that shares the persons list and the sendStates map with this
 * fragment. Pages of ten are fetched with PersonPagedWithCompleteRequest, and refreshMode decides
 * whether a reply replaces the rows (reset) or appends to them (load more). pageIndex moves
 * forward only after a non-empty page. onResume reloads from the first page whenever
 * AppFlags.requestSent is set.
 */
package com.telbevel.makelove.oppositesex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevel.makelove.BaseFragemt;
import com.telbevel.makelove.DetailActivity;
import com.telbevel.makelove.R;
import com.telbevel.makelove.bean.Banner;
import com.telbevel.makelove.bean.Person;
import com.telbevel.makelove.bean.UserIdAndCompleteBean;
import com.telbevel.makelove.common.AppFlags;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.net.BaseErrorHandler;
import com.telbevel.makelove.network.api.BannerRequest;
import com.telbevel.makelove.network.api.PersonPagedWithCompleteRequest;
import com.telbevel.makelove.setting.WebActivity;
import com.telbevel.makelove.view.AutoListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

//异性
public class OppositeSexFrag extends BaseFragemt implements AutoListView.OnLoadListener, AutoListView.OnRefreshListener {
    private ViewGroup rootView;
    private Activity activity;
    private AutoListView listView;
    private ArrayList<Person> persons;//存取数据
    private PersonAdapter adapter;
    private OppositeSexFrag fragment;
    //刷新的模式
    private int refreshMode = 0;//0  重置，1加载更多

    /**
     * Next page to request, starting at 1. It is reset by reload and onRefresh and incremented
     * only after a non-empty reply, so an empty load-more requests the same page again next time.
     */
    private int pageIndex = 1;
    private int resultCount = 0;
    private boolean isFirstLoad = true;

    /**
     * Maps each listed person's numeric user id to whether a request was already sent. The adapter
     * holds this same instance, so marks made there are seen here. Each reset reply clears it.
     */
    private SparseArray<Boolean> sendStates = new SparseArray<>();
    private ImageView bannerView;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    private String bannerUrl;
    private String bannerTitle;

    @Override
    public void onResume() {
        super.onResume();
        if (AppFlags.requestSent) {
            // Reload first and then clear the flag, so later resumes do not reload again until the
            // flag is set once more.
            reload();
            AppFlags.requestSent = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;
        // The image options and loader are rebuilt on every call, even when the kept rootView is
        // reused.
        imageOptions=new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        imageLoader=ImageLoader.getInstance();
        // The view tree, list, adapter and listeners are created only on the first call; later
        // calls return the same rootView with its rows and state intact.
        if (rootView == null) {
            activity = getActivity();
            rootView = (ViewGroup) inflater.inflate(R.layout.frag_opposite_sex, null);
            ImageButton back=(ImageButton)rootView.findViewById(R.id.back);
            back.setVisibility(View.GONE);
            TextView title=(TextView)rootView.findViewById(R.id.title);
            title.setText("异性");
            listView = (AutoListView) rootView.findViewById(R.id.listView);
            listView.setOnRefreshListener(fragment);
            listView.setOnLoadListener(fragment);
            persons = new ArrayList<>();
            adapter = new PersonAdapter(activity);
            adapter.setItems(persons);
            listView.setAdapter(adapter);
            adapter.setSendStates(sendStates);
            listView.setResultSize(0);
            reload();
            bannerView=(ImageView)rootView.findViewById(R.id.iv_msg);
            bannerView.setVisibility(View.VISIBLE);
            setItemClickListener();
            loadBanner();
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Until a banner reply has set bannerUrl, tapping the banner does nothing.
                   if(!TextUtils.isEmpty(bannerUrl)){
                       Intent intent=new Intent(activity, WebActivity.class);
                       intent.putExtra("title", bannerTitle);
                       intent.putExtra("url", bannerUrl);
                       startActivity(intent);
                   }
                }
            });

        }
        // A reused rootView may still be attached to the container of an earlier view. Detaching
        // it avoids Android's IllegalStateException for a child that already has a parent when the
        // framework adds it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    //加载banner
    private void loadBanner(){
        BannerRequest request=new BannerRequest(activity);
        request.setUserId(AppPreferences.getInstance().getUserId());
        request.sendRequest(new BaseErrorHandler<Banner,Object>(activity) {
            @Override
            public void onSuccess(Banner result) {
                if(result!=null){
                    if("1".equals(result.getIfshow())){
                        imageLoader.displayImage(result.getImgurl(), bannerView, imageOptions);
                        bannerUrl=result.getWeburl();
                        bannerTitle=result.getTitle();
                    }
                    else bannerView.setVisibility(View.GONE);

                }
            }

            @Override
            public void onError(String code, String message, Object data) {
                bannerView.setVisibility(View.GONE);
            }
        });


    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are counted from 1, so position 0 is ignored and position p opens
                // persons.get(p - 1). For example, tapping position 3 opens the third person, at
                // index 2.
                if (persons != null && persons.size() >= position) {
                    //从1开始
                    if (position >= 1) {
                        String currentUserId = persons.get(position-1).getUserId();
                        // The user id must be a numeric string, because it is parsed to the int
                        // key used in sendStates.
                        int userIdInt = Integer.valueOf(currentUserId);
                        boolean state = sendStates.get(userIdInt);
                        Intent intent = new Intent(activity, DetailActivity.class);
                        // Tells the detail screen whether a request was already sent to this
                        // person from this list.
                        intent.putExtra("hasSendRequestPhone", state);
                        intent.putExtra("from", "yuanfen");
                        intent.putExtra("tarId", persons.get(position - 1).getUserId());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Performs the same steps as onRefresh: it restarts at page 1 in reset mode.
     */
    private void reload() {
        pageIndex = 1;
        refreshMode = 0;
        requestList();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        refreshMode = 0;
        requestList();
    }

    @Override
    public void onLoad() {
        // pageIndex is left as it is, because it already points past the last non-empty page.
        refreshMode = 1;
        requestList();
    }

    /**
     * The loading dialog is shown before the request and dismissed in both callbacks. The user id,
     * a page size of "10" and pageIndex are sent as strings.
     */
    private void requestList() {
        showLoading(activity);
        loadingDialog.show();
        PersonPagedWithCompleteRequest request = new PersonPagedWithCompleteRequest(activity);
        request.setPageParams(AppPreferences.getInstance().getUserId(), "10", pageIndex + "");
        System.out.println("异性请求参数：" + request.toJsonString());
        request.sendRequest(new BaseErrorHandler<ArrayList<Person>, UserIdAndCompleteBean>(activity) {

            @Override
            public void onSuccess(ArrayList<Person> result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // In reset mode, persons and sendStates are emptied before the new rows are added,
                // so a refresh replaces the list; append mode keeps the old rows. If persons is
                // null, the method returns without adding rows or notifying the adapter.
                switch (refreshMode) {
                    case 0:
                        listView.refreshComplete();
                        if (persons != null) {
                            persons.clear();
                            sendStates.clear();
                        } else return;
                        break;
                    case 1:
                        listView.onLoadComplete();
                        break;
                    default:
                        listView.refreshComplete();
                        if (persons != null) {
                            persons.clear();
                            sendStates.clear();
                        } else return;
                        break;
                }
                if (result != null) {
                    persons.addAll(result);
                    for (int j = 0; j < result.size(); j++) {
                        // Each newly received person starts as not sent. In append mode, a user id
                        // that was already listed is reset to false.
                        sendStates.put(Integer.valueOf(result.get(j).getUserId()), false);
                    }
                    resultCount = result.size();
                    // For example, a refresh that gets 10 rows sets pageIndex to 2; a following
                    // load more that gets 0 rows leaves it at 2.
                    if (resultCount > 0) {
                        pageIndex++;
                    }
                    listView.setResultSize(result.size());
                }
                // This runs even when result is null, so after a reset the cleared list is drawn
                // as empty.
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onError(String code, String message, UserIdAndCompleteBean data) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Code "0" means the account has a problem: no user id sends the user to login,
                // and an incomplete profile shows the message and opens profile completion. Any
                // exception here, such as from null data, is swallowed.
                if ("0".equals(code)) {
                    try {
                        if ("false".equals(data.getHasUserId())) {
                            AppPreferences.getInstance().clearUserId();
                            navigateToLogin(activity);
                        }
                        if ("false".equals(data.getHasComplete())) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            navigateToOrganizing(activity);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Any other code falls through to the base handler's default handling, and the
                    // dialog is dismissed again afterwards.
                    super.onError(code, message, data);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                // Ends the list's refresh or load-more state on failure as well, matching the mode
                // the request was sent in.
                switch (refreshMode) {
                    case 0:
                        listView.refreshComplete();
                        break;
                    case 1:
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
