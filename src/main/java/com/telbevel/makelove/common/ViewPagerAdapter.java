/*
 * PagerAdapter over a fixed list of ready-made page views, used with a ViewPager. instantiateItem
 * returns the page view itself as the key object, which is why isViewFromObject compares by
 * identity. When a page is added, its button gets a click listener, or on page index 3 an image
 * does, and a click sends message 1 to the supplied Handler.
 */
package com.telbevel.makelove.common;

import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.telbevel.makelove.R;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> pages;
    private Handler handler;
    public ViewPagerAdapter(List<View> pages, Handler handler) {
        super();
        this.pages = pages;
        this.handler = handler;
    }

    /**
     * Removes the view at that position from the pager, undoing what instantiateItem added.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(pages.get(position));
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        // A null page list reports no pages.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(pages.get(position), 0);
        // Page 3 uses the image with id img_pager_four as its trigger and every other page uses
        // its bt_main button; both send the same empty message.
        if (position != 3) {
            Button mainPage = (Button) container
                    .findViewById(R.id.bt_main);

            mainPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(1);
                }
            });
        }else {
            ImageView mainPage = (ImageView) container
                    .findViewById(R.id.img_pager_four);

            mainPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(1);
                }
            });
        }
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state across saves.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
