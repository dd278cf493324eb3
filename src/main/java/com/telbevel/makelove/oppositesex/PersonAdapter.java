/*
 * Binds each Person to a row that shows the avatar, id, nickname, address, education, age,
 * expectation and introduction, plus a send button. The button or its sent label is chosen from
 * the sendStates map, which is keyed by numeric user id and handed in through setSendStates.
 * Tapping send posts an OppositeUserRequest from the current user to that person; on success the
 * map records true and the row switches to the sent label. Age is the current year minus the first
 * four characters of the birthday, and the current year is read once when the adapter is built.
 */
package com.telbevel.makelove.oppositesex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevel.makelove.R;
import com.telbevel.makelove.bean.Person;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.common.CurrentUser;
import com.telbevel.makelove.common.StringUtils;
import com.telbevel.makelove.net.BaseErrorHandler;
import com.telbevel.makelove.network.api.OppositeUserRequest;
import com.telbevel.makelove.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PersonAdapter extends BaseListAdapter<Person> {

    private Activity activity;
    /**
     * Overwritten by every getView call, so it holds the id of the row bound last. The send click
     * uses the person's own id instead of this field.
     */
    private String userId;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private int currentYear;
    /**
     * Replaced on every showLoading call, so the callbacks dismiss whichever dialog was created
     * last.
     */
    protected LoadingDialog loadingDialog = null;
    private SparseArray<Boolean> sendStates;

    public PersonAdapter(Activity activity) {
        this.activity = activity;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true)
                .cacheOnDisk(true).build();
        imageLoader = ImageLoader.getInstance();
        // 年份取自日期字符串的前四位
        if (StringUtils.isEmpty(AppPreferences.networkDate)) {
            currentYear = Integer.valueOf(CurrentUser.getCurrentDate()
                    .substring(0, 4));
        } else
            currentYear = Integer.valueOf(AppPreferences.networkDate
                    .substring(0, 4));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: a new row is inflated only when none is offered, and a reused row
        // returns its cached views through its tag.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.opposite_sex_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.iv_head);
            holder.idText = (TextView) view.findViewById(R.id.tv_id);
            holder.nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
            holder.addressText = (TextView) view.findViewById(R.id.tv_address);
            holder.educationText = (TextView) view.findViewById(R.id.tv_education);
            holder.birthdayText = (TextView) view.findViewById(R.id.tv_birthday);
            holder.requestText = (TextView) view.findViewById(R.id.tv_request);
            holder.introText = (TextView) view.findViewById(R.id.tv_intro);
            holder.sendButton = (Button) view.findViewById(R.id.btn_send);
            holder.sentText = (TextView) view.findViewById(R.id.tv_sended);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Person person = getTypedItem(position);
        imageLoader.displayImage(person.getPhoto(), holder.avatar, imageOptions);
        userId = person.getUserId();
        holder.idText.setText("ID :" + StringUtils.nullToEmpty(userId));
        holder.nicknameText.setText("昵称 :" + StringUtils.nullToEmpty(person.getNickname()));
        holder.addressText.setText(StringUtils.nullToEmpty(person.getAddress()));
        String education = StringUtils.nullToEmpty(person.getEducation());
        // The separator is added only when there is an education value, so an empty value leaves
        // the field blank.
        if (education.length() == 0) {
            holder.educationText.setText("");
        } else
            holder.educationText.setText(" | " + education);
        String birthday = StringUtils.nullToEmpty(person.getBirthday());
        if (birthday.length() == 0) {
            holder.birthdayText.setText("");
        } else {
            // Only the year counts, not the month or day, so the age shown can be one higher than
            // the real age before the birthday. For example, a birth year 30 below currentYear
            // always shows 30岁.
            int birthYear = Integer.valueOf(birthday.substring(0, 4));
            holder.birthdayText.setText(" | " + (currentYear - birthYear) + "岁");
        }
        holder.requestText.setText("期望对方 :" + StringUtils.nullToEmpty(person.getExpect()));
        holder.introText.setText("补充介绍 :" + StringUtils.nullToEmpty(person.getIntroduce()));
        // Both views are set on every bind, because a recycled row may still show another person's
        // state. If no map was set, the views keep whatever state they already had.
        if (sendStates != null) {
            if (sendStates.get(Integer.valueOf(userId)).booleanValue()) {
                holder.sendButton.setVisibility(View.GONE);
                holder.sentText.setVisibility(View.VISIBLE);
            } else {
                holder.sendButton.setVisibility(View.VISIBLE);
                holder.sentText.setVisibility(View.GONE);
            }
        }
        // A final copy is needed so the click listener below can use this row's views.
        final ViewHolder finalHolder = holder;
        // The tag tells a reply whether the row still shows this person.
        holder.sendButton.setTag(person.getUserId());
        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest(person.getUserId(), finalHolder.sendButton, finalHolder.sentText);
            }
        });
        return view;
    }

    /**
     * Sends a request to the given user. On success it marks the user as sent, so the row stays in
     * the sent state when it is rebound after scrolling, and hides the button if the row still
     * shows that user.
     */
    private void sendRequest(final String userId, final View sendButton, final TextView sentText) {
        // The dialog shown here is dismissed in both the success and the error callback.
        showLoading(activity);
        loadingDialog.show();
        OppositeUserRequest request = new OppositeUserRequest(activity);
        request.setUserAndOpposite(AppPreferences.getInstance().getUserId(), userId);
        request.sendRequest(new BaseErrorHandler<String, Object>(activity) {
            @Override
            public void onSuccess(String result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(activity, "发送成功", Toast.LENGTH_LONG).show();
                if (userId.equals(sendButton.getTag())) {
                    sendButton.setVisibility(View.GONE);
                    sentText.setVisibility(View.VISIBLE);
                }
                // This is recorded whether or not the row still shows this person, so a row bound
                // later for the same id shows the sent label.
                sendStates.put(Integer.valueOf(userId), true);
            }

            @Override
            public void onError(String code, String message, Object data) {
                // The base handler deals with the error, and the row and map stay unchanged, so
                // the button can be tapped again.
                super.onError(code, message, data);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Holds the lookups for one inflated row so that recycled rows skip findViewById.
     */
    class ViewHolder {

        private ImageView avatar;
        private TextView idText;
        private TextView nicknameText;
        private TextView addressText;
        private TextView educationText;
        private TextView birthdayText;
        private TextView requestText;
        private TextView introText;
        private Button sendButton;
        private TextView sentText;
    }

    /**
     * The map is kept by reference, so the fragment's clears and this adapter's marks act on the
     * same data.
     */
    public void setSendStates(SparseArray<Boolean> sendStates) {
        this.sendStates = sendStates;
    }

    /**
     * Builds a new dialog on each call with the loading text taken from the activity's resources.
     * The dismiss listener does nothing.
     */
    protected void showLoading(Context context) {
        loadingDialog = LoadingDialog.createDialog(context, activity
                .getResources().getString(R.string.loading));
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }
}
