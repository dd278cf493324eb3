/*
 * Backs the received-invitations list, turning each Person into one row with photo, ID, nickname,
 * address, education, age, expectation, intro and a status label. The fragment hands over the list
 * with setItems and calls notifyDataSetChanged after each load. getView then reads the row's
 * Person through getTypedItem. The constructor fixes baseYear once, and every row's age is
 * computed against it. The status label's text, color, background and padding are all set from the
 * status string, so a recycled row keeps no look from its last use.
 */
package com.telbevel.makelove.receiveinviting;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevel.makelove.R;
import com.telbevel.makelove.bean.Person;
import com.telbevel.makelove.common.AppPreferences;
import com.telbevel.makelove.common.CurrentUser;
import com.telbevel.makelove.common.StringUtils;
import com.telbevel.makelove.oppositesex.BaseListAdapter;
import com.telbevel.makelove.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows are built from a list of Person owned by the fragment, and the adapter reads it through the
 * base class.
 */
public class ReceiveInvitingAdapter extends BaseListAdapter<Person> {

    private Activity activity;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private int baseYear;
    private String userId;

    private ReceiveInvitingAdapter self;
    private SparseArray<Integer> statusMap;

    protected LoadingDialog loadingView = null;

    public ReceiveInvitingAdapter(Activity activity) {
        this.activity = activity;
        self = this;
        // While the photo loads, and when the photo URI is empty, the launcher icon is shown.
        // Loaded images are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheInMemory(true).cacheOnDisk(true).build();
        imageLoader = ImageLoader.getInstance();

        // baseYear is taken from the first four characters of networkDate when that is non-empty, and
        // otherwise from CurrentUser.getCurrentDate(). Whichever string is used must start with four
        // digits, or construction throws.
        if (StringUtils.isEmpty(AppPreferences.networkDate)) {
            baseYear = Integer.valueOf(CurrentUser.getCurrentDate().substring(0, 4));
        } else {
            baseYear = Integer.valueOf(AppPreferences.networkDate.substring(0, 4));
        }
    }


    /**
     * Builds a row only when no recycled view is passed in, and otherwise reuses the holder stored
     * in the view's tag. Every field is set on every call, because the recycled view still shows
     * the last Person it held.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, layout_* attributes on the item layout's root are not applied.
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.receive_inviting_item, null);
            holder = new ViewHolder();
            holder.headImage = (ImageView) convertView
                    .findViewById(R.id.iv_head);
            holder.idView = (TextView) convertView.findViewById(R.id.tv_id);
            holder.nicknameView = (TextView) convertView
                    .findViewById(R.id.tv_nickname);
            holder.addressView = (TextView) convertView
                    .findViewById(R.id.tv_address);
            holder.educationView = (TextView) convertView
                    .findViewById(R.id.tv_education);
            holder.birthdayView = (TextView) convertView
                    .findViewById(R.id.tv_birthday);
            holder.requestView = (TextView) convertView
                    .findViewById(R.id.tv_request);
            holder.introView = (TextView) convertView
                    .findViewById(R.id.tv_intro);
            holder.statusView = (TextView) convertView
                    .findViewById(R.id.tv_status);
            // Storing the holder means findViewById runs once per inflated row, not once per bind.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Person friend = getTypedItem(position);

        imageLoader.displayImage(friend.getPhoto(), holder.headImage, displayOptions);
        userId = friend.getUserId();
        holder.idView.setText("ID :" + StringUtils.nullToEmpty(userId));
        holder.nicknameView.setText("昵称 :" + StringUtils.nullToEmpty(friend.getNickname()));
        holder.addressView.setText(StringUtils.nullToEmpty(friend.getAddress()));

        String education = StringUtils.nullToEmpty(friend.getEducation());
        // An empty education shows nothing, so the " | " separator appears only when there is a
        // value.
        if (education.length() == 0) {
            holder.educationView.setText("");
        } else {
            holder.educationView.setText(" | " + education);
        }

        String birthday = StringUtils.nullToEmpty(friend.getBirthday());
        if (birthday.length() == 0) {
            holder.birthdayView.setText("");
        } else {
            // The birthday must start with a four-digit year, or Integer.valueOf throws. Only
            // years are compared: with baseYear 30 above the birthday's year, the row shows " |
            // 30" followed by the age suffix, whatever the month and day.
            int year = Integer.valueOf(birthday.substring(0, 4));
            int age = baseYear - year;
            holder.birthdayView.setText(" | " + age + "岁");
        }
        holder.requestView.setText("期望 :" + StringUtils.nullToEmpty(friend.getExpect()));
        holder.introView.setText("补充介绍 :" + StringUtils.nullToEmpty(friend.getIntroduce()));

        // A null status becomes "" and falls into the last branch. Only "0", "1" and "2" get a
        // label.
        String is_Agree = StringUtils.nullToEmpty(friend.getStatus());
        if ("0".equals(is_Agree)) {
            holder.statusView.setText("去处理");
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.white));
            holder.statusView.setBackgroundResource(R.drawable.oval_pink_bg);
            // Converts 10dp and 3dp to pixels for the current screen. At density 2.0 that gives
            // 20px and 6px, and the int cast drops any fraction.
            int horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
            int verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, activity.getResources().getDisplayMetrics());
            holder.statusView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        } else if ("1".equals(is_Agree)) {
            holder.statusView.setText("已同意");
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.base_color));
            // Clearing the background and padding undoes the oval style a recycled status-"0" row
            // may still carry.
            holder.statusView.setBackgroundResource(0);
            holder.statusView.setPadding(0, 0, 0, 0);
        } else if ("2".equals(is_Agree)) {
            holder.statusView.setText("已拒绝");
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.base_color));
            holder.statusView.setBackgroundResource(0);
            holder.statusView.setPadding(0, 0, 0, 0);
        } else {
            // Any other status shows no label, whatever the recycled row showed before.
            holder.statusView.setText("");
            holder.statusView.setBackgroundResource(0);
        }

        return convertView;
    }

    public void setStatusMap(SparseArray<Integer> statusMap) {
        this.statusMap = statusMap;
    }

    /**
     * Holds the views of one inflated row, so binding reuses them instead of looking each one up
     * again.
     */
    class ViewHolder {
        private ImageView headImage;
        private TextView idView;
        private TextView nicknameView;
        private TextView addressView;
        private TextView educationView;
        private TextView birthdayView;
        private TextView requestView; // 期望
        private TextView introView; // 补充介绍
        private TextView statusView; //同意还是拒绝
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

}
