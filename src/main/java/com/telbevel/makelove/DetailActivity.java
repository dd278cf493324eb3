/*
 * Profile screen for the user whose id arrives as the "tarId" extra. The "from" extra picks which
 * actions appear: "yuanfen" offers a phone-number request, "yaoqingwo" offers accept and refuse
 * while the invitation status is "0", and "woyaoqing" offers neither. The profile is fetched once
 * with UserDetailRequest and copied into the text views. The actions send OppositeUserRequest or
 * ReplyPhoneViewRequest, each behind a loading dialog that both the success and the error callback
 * dismiss. Accepting goes through AcceptRefuseDialog first, and a successful reply of either kind
 * closes the screen.
 */
package com.telbevel.makelove;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telbevel.makelove.bean.PersonDetailBean;
import com.telbevel.makelove.common.AppFlags;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.dialog.AcceptRefuseDialog;
import com.telbevel.makelove.net.BaseErrorHandler;
import com.telbevel.makelove.network.api.OppositeUserRequest;
import com.telbevel.makelove.network.api.ReplyPhoneViewRequest;
import com.telbevel.makelove.network.api.UserDetailRequest;
import com.telbevel.makelove.view.SpaceImageDetailActivity;

public class DetailActivity extends BaseActivity implements AcceptRefuseDialog.OnAgreeListener {

    private ImageButton backButton;

    private SimpleDraweeView headImage;

    private TextView tvName;

    private TextView tvId;

    private TextView tvPhone;

    private TextView tvBirthday;

    private TextView tvSex;

    private TextView tvEdu;

    private TextView tvHeight;

    private TextView tvProvince;

    private TextView tvJob;

    private TextView tvIncome;

    private TextView tvMarriage;

    private TextView tvLive;

    private TextView tvQq;

    private TextView tvHobby;

    private TextView tvCharacter;

    private TextView tvIntro;

    private TextView tvExpect;

    private LinearLayout buttonLayout;

    private Button acceptButton;

    private Button refuseButton;

    private Button applyPhoneButton;

    private DetailActivity self;

    /**
     * Used both for loading and for every request sent from this screen, and it is assigned only
     * in onCreate.
     */
    private String targetId;

    /**
     * Read only when from is "yaoqingwo". Any value other than "0", null included, hides the
     * accept and refuse buttons.
     */
    private String status;

    /**
     * yuanfen,yaoqingwo,woyaoqing
     */
    private String from;

    /**
     * Taken from the "hasSendRequestPhone" extra, defaulting to false. When true, the request
     * button is hidden from the start.
     */
    private boolean hasSendRequestPhone;

    /**
     * Stays null until the detail request succeeds with a non-null bean. The head-image click
     * checks it before adding the photo URL.
     */
    private PersonDetailBean personDetail;

    private AcceptRefuseDialog acceptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        self = this;
        targetId = getIntent().getStringExtra("tarId");
        status = getIntent().getStringExtra("status");
        from = getIntent().getStringExtra("from");
        hasSendRequestPhone = getIntent().getBooleanExtra("hasSendRequestPhone",false);

        // bindViews must run first, because the next two calls use the view fields. acceptDialog is
        // created later, but it is only used on a click.
        bindViews();
        updateButtonsByFrom();
        setListeners();
        loadDetail();

        acceptDialog = new AcceptRefuseDialog();
        acceptDialog.setOnAgreeListener(this);
    }

    private void updateButtonsByFrom() {
        // With no "from" extra, a toast appears and every button keeps its layout visibility. Any
        // string other than the three known ones changes nothing and shows no toast.
        if (from == null) {
            Toast.makeText(this, "DetailActivity mFrom cannot be null", Toast.LENGTH_SHORT).show();
        } else if ("yuanfen".equals(from)) {
            buttonLayout.setVisibility(View.GONE);
            applyPhoneButton.setVisibility(View.VISIBLE);

            // The button is first made visible and then hidden again when the request was already
            // sent.
            if(hasSendRequestPhone){
                applyPhoneButton.setVisibility(View.GONE);
            }
        } else if ("yaoqingwo".equals(from)) {
            applyPhoneButton.setVisibility(View.GONE);
            // The "1", "2" and fallback branches all hide the layout, so only "0" shows it.
            if ("0".equals(status)) {
                buttonLayout.setVisibility(View.VISIBLE);
            } else if ("1".equals(status)) {
                buttonLayout.setVisibility(View.GONE);
            } else if ("2".equals(status)) {
                buttonLayout.setVisibility(View.GONE);
            } else {
                buttonLayout.setVisibility(View.GONE);
            }
        } else if ("woyaoqing".equals(from)) {
            buttonLayout.setVisibility(View.GONE);
            applyPhoneButton.setVisibility(View.GONE);
        }

    }

    private void bindViews() {
        headImage = (SimpleDraweeView) findViewById(R.id.iv_head);

        backButton = (ImageButton) findViewById(R.id.back);

        tvName = (TextView) findViewById(R.id.tv_name);

        tvId = (TextView) findViewById(R.id.tv_id);

        tvPhone = (TextView) findViewById(R.id.tv_phone);

        tvBirthday = (TextView) findViewById(R.id.tv_birthday);

        tvSex = (TextView) findViewById(R.id.tv_sex);

        tvEdu = (TextView) findViewById(R.id.tv_edu);

        tvHeight = (TextView) findViewById(R.id.tv_height);

        tvProvince = (TextView) findViewById(R.id.tv_province);

        tvJob = (TextView) findViewById(R.id.tv_job);

        tvIncome = (TextView) findViewById(R.id.tv_income);

        tvMarriage = (TextView) findViewById(R.id.tv_marriage);

        tvLive = (TextView) findViewById(R.id.tv_live);

        tvQq = (TextView) findViewById(R.id.tv_qq);

        tvHobby = (TextView) findViewById(R.id.tv_hobby);

        tvCharacter = (TextView) findViewById(R.id.tv_character);

        tvIntro = (TextView) findViewById(R.id.tv_intro);

        tvExpect = (TextView) findViewById(R.id.tv_expect);

        buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);

        acceptButton = (Button) findViewById(R.id.btn_accept);

        refuseButton = (Button) findViewById(R.id.btn_refuse);

        applyPhoneButton = (Button)findViewById(R.id.btn_apply_phone);
    }

    private void setListeners() {
        applyPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "sended" tag is set only after a successful request, so from then on taps do
                // nothing on this screen instance.
                if(applyPhoneButton.getTag()==null||!applyPhoneButton.getTag().equals("sended")){
                    requestPhone(targetId);
                }
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept only opens the confirmation dialog; the reply is sent later from onAgree.
                acceptDialog.show(self);
            }
        });
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusal skips any dialog and sends "false" straight away.
                respondInvitation(targetId, "false");
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's screen position and size are passed to the image viewer.
                Intent intent = new Intent(self, SpaceImageDetailActivity.class);

                int[] screenLocation = new int[2];
                v.getLocationOnScreen(screenLocation);
                intent.putExtra("locationX", screenLocation[0]);
                intent.putExtra("locationY", screenLocation[1]);
                intent.putExtra("width", v.getWidth());
                intent.putExtra("height", v.getHeight());
                // If the profile has not loaded yet, the viewer is opened without a "url" extra.
                if (personDetail != null) {
                    intent.putExtra("url", personDetail.getPhoto());
                }

                startActivity(intent);
                // Zero animation ids turn off the default transition.
                overridePendingTransition(0, 0);
            }
        });
    }

    private void loadDetail() {
        // showLoading builds the dialog and stores it in loadingDialog. It is shown here and
        // dismissed by whichever callback runs.
        showLoading(self);
        loadingDialog.show();
        UserDetailRequest userDetailRequest = new UserDetailRequest(self);
        // Both the stored user id and the target id are sent.
        userDetailRequest.setUserAndTarget(AppPreferences.getInstance().getUserId(), targetId);
        BaseErrorHandler<PersonDetailBean,Object> baseErrorHandler = new BaseErrorHandler<PersonDetailBean,Object>(self){

            @Override
            public void onSuccess(PersonDetailBean bean) {
                // The dialog is dismissed before the null check, so it closes even when no bean
                // came back; a null bean leaves the views as laid out.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if(bean!=null){
                    personDetail =  bean;
                    // fillDetail runs only here, once per successful load. Values are appended as
                    // they are, so a null field in a labelled line shows as the text "null" after
                    // its label.
                    fillDetail();
                }
            }

            @Override
            public void onError(String errorInfo, String result, Object response) {
                super.onError(errorInfo, result, response);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        };
        userDetailRequest.sendRequest(baseErrorHandler);
    }

    private void fillDetail() {
        if (personDetail != null) {
            // A missing photo leaves the head image as laid out.
            if(personDetail.getPhoto()!=null) {
                headImage.setImageURI(Uri.parse(personDetail.getPhoto()));
            }
            tvName.setText(personDetail.getNickname());
            // The ID line shows the id from the intent, not a field of the bean.
            tvId.setText("ID:" + targetId);
            tvBirthday.setText("生日：" + personDetail.getBirth());
            tvSex.setText("性别：" + personDetail.getSex());
            tvEdu.setText("学历：" + personDetail.getXueli());
            tvHeight.setText("身高：" + personDetail.getHeight());
            tvProvince.setText("备选省份：" + personDetail.getBeixuan());
            tvJob.setText("职业：" + personDetail.getJob());
            tvIncome.setText("收入：" + personDetail.getShouru());
            tvMarriage.setText("婚姻状况：" + personDetail.getHunyin());
            tvLive.setText("现居住地：" + personDetail.getAddress());

            // 2,同意公开
            if ("2".equals(personDetail.getIfagree())) {
                tvPhone.setText("电话：" + personDetail.getPhone());
            } else {
                // Any other ifagree value hides the phone row, and fillDetail has no path that
                // shows it again.
                tvPhone.setVisibility(View.GONE);
            }

            tvHobby.setText(personDetail.getHobby());
            tvCharacter.setText(personDetail.getCharactor());
            tvIntro.setText(personDetail.getIntroduce());
            tvExpect.setText(personDetail.getExpect());
        }
    }

    /**
     * On success the button is relabelled and tagged "sended", so its click handler stops sending,
     * and the process-wide AppFlags.requestSent is set to true. On error nothing changes beyond
     * the base handler's own handling and the dismissed dialog.
     */
    private void requestPhone(String targetUserId) {
        showLoading(self);
        loadingDialog.show();
        OppositeUserRequest request = new OppositeUserRequest(self);
        request.setUserAndOpposite(AppPreferences.getInstance().getUserId(), targetUserId);
        BaseErrorHandler<String,Object> baseErrorHandler = new BaseErrorHandler<String,Object>(self){

            @Override
            public void onSuccess(String str) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                Toast.makeText(self, ("发送成功"), Toast.LENGTH_SHORT).show();
                applyPhoneButton.setText("已求电话");
                applyPhoneButton.setTag("sended");
                AppFlags.requestSent = true;

            }

            @Override
            public void onError(String errorInfo, String result, Object response) {
                super.onError(errorInfo, result, response);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        };
        request.sendRequest(baseErrorHandler);
    }

    /**
     * reply : true or false
     */
    private void respondInvitation(String targetUserId, final String reply) {
        showLoading(self);
        loadingDialog.show();
        ReplyPhoneViewRequest request = new ReplyPhoneViewRequest(self);
        request.setReplyParams(AppPreferences.getInstance().getUserId(), targetUserId, reply);
        BaseErrorHandler<String,Object> baseErrorHandler = new BaseErrorHandler<String,Object>(self){

            @Override
            public void onSuccess(String s) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if ("true".equals(reply)) {
                    Toast.makeText(self, "已同意", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(self, "已拒绝", Toast.LENGTH_SHORT).show();
                }
                self.finish();
            }

            @Override
            public void onError(String errorInfo, String result, Object response) {
                super.onError(errorInfo, result, response);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        };
        request.sendRequest(baseErrorHandler);
    }

    @Override
    public void onAgree() {
        respondInvitation(targetId, "true");
    }
}
