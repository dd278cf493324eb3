/*
 * List adapter that draws one row per ContactModel.BeansBean, showing its name and value in two
 * text views. Rows are inflated once and reused through the ViewHolder stored as the row's tag, so
 * only the texts change when a view is recycled.
 */
package com.telbevel.makelove.contact;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevel.makelove.R;
import com.telbevel.makelove.bean.ContactModel;
import com.telbevel.makelove.oppositesex.BaseListAdapter;

public class ContactAdapter extends BaseListAdapter<ContactModel.BeansBean> {

    private Activity activity;

    public ContactAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // On a new row the layout is inflated and its two text views are cached in the tag; on a
        // recycled row the cached holder is read back, which skips findViewById calls.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_contact, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The item comes from getTypedItem in the base adapter; both texts are overwritten each
        // time so a recycled row never keeps stale values.
        ContactModel.BeansBean bean = getTypedItem(position);
        viewHolder.nameView.setText(bean.getName());
        viewHolder.valueView.setText(bean.getValue());
        return convertView;
    }


    /**
     * Caches the two text views of one row so binding needs no lookups.
     */
    class ViewHolder {
        private TextView nameView;
        private TextView valueView;
    }

}
