/*
 * Backs the sent-invitations list, turning each Person into one row with photo, ID, nickname,
 * address, education, age and intro. The status text is shown in one of two views. The fragment
 * hands over the list and notifies on change, and getView binds each row from the Person at that
 * position. Ages are computed against baseYear, which is fixed once when the adapter is built.
 */
package com.telbevel.makelove.send;

import android.app.Activity;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SendInvitingAdapter extends BaseListAdapter<Person> {

    private Activity activity;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    private int baseYear;

    public SendInvitingAdapter(Activity activity) {
        this.activity = activity;
        // The launcher icon shows while the photo loads and when its URI is empty. Images are
        // cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheInMemory(true).cacheOnDisk(true).build();
        imageLoader = ImageLoader.getInstance();

        // baseYear is taken from the first four characters of networkDate when that is non-empty, and
        // otherwise from CurrentUser.getCurrentDate(). The string must start with four digits.
        if (StringUtils.isEmpty(AppPreferences.networkDate)) {
            baseYear = Integer.valueOf(CurrentUser.getCurrentDate().substring(0, 4));
        } else {
            baseYear = Integer.valueOf(AppPreferences.networkDate.substring(0, 4));
        }
    }

    /**
     * Reuses the recycled row's holder from its tag, and inflates and looks up the views only when
     * no view is passed in. Every field is rewritten on each bind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
							R.layout.send_inviting_item, null);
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
            holder.notHandleView = (TextView) convertView
											.findViewById(R.id.tv_not_handle);
            holder.agreeView = (TextView) convertView
								.findViewById(R.id.tv_agree);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Person friend = getTypedItem(position);

				imageLoader.displayImage(friend.getPhoto(), holder.headImage, displayOptions);

				holder.idView.setText("ID :" + StringUtils.nullToEmpty(friend.getUserId()));
				holder.nicknameView.setText("昵称 :" + StringUtils.nullToEmpty(friend.getNickname()));
				holder.addressView.setText(StringUtils.nullToEmpty(friend.getAddress()));

				String education = StringUtils.nullToEmpty(friend.getEducation());
				// An empty education leaves the view blank, so no separator appears.
				if (education.length() == 0) {
            holder.educationView.setText("");
        } else {
            holder.educationView.setText(" | " + education);
        }

        String birthday = StringUtils.nullToEmpty(friend.getBirthday());
        if (birthday.length() == 0) {
            holder.birthdayView.setText("");
        } else {
            // The birthday must begin with four digits, or Integer.valueOf throws. The age is
            // baseYear minus that year, so month and day play no part.
            int year = Integer.valueOf(birthday.substring(0, 4));
            int age = baseYear - year;
            holder.birthdayView.setText(" | " + age + "岁");
        }
        holder.requestView.setText("期望 :" + StringUtils.nullToEmpty(friend.getExpect()));
        holder.introView.setText("补充介绍 :" + StringUtils.nullToEmpty(friend.getIntroduce()));

        // The status string is shown as received, with null turned into "".
        holder.agreeView.setText(StringUtils.nullToEmpty(friend.getStatus()));
        // Status text containing 处理 hides the status view and shows the not-handled view instead.
        // Both visibilities are set in each branch, so a recycled row is left in neither state.
        if (StringUtils.nullToEmpty(friend.getStatus()).contains("处理")) {
            holder.agreeView.setVisibility(View.GONE);
            holder.notHandleView.setVisibility(View.VISIBLE);
        } else {
            holder.agreeView.setVisibility(View.VISIBLE);
            holder.notHandleView.setVisibility(View.GONE);
        }

				return convertView;
		}

		/**
		 * Holds one row's views so each bind skips findViewById.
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
				private TextView notHandleView; //未处理
				private TextView agreeView; //同意还是拒绝
		}

}
