/*
 * Feeds the onboarding pager one page per OnBoardItem, each showing that item's image, title and
 * message. instantiateItem inflates a page, attaches it and returns the page view itself as the
 * key. isViewFromObject matches that key by identity, and destroyItem removes the page.
 */
package com.beltador.fitnesscentral.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.models.OnBoardItem;

import java.util.ArrayList;

public class OnBoardingAdapter extends PagerAdapter {

    private ArrayList<OnBoardItem> onBoardItems;
    private Context context;

    public OnBoardingAdapter(Context context, ArrayList<OnBoardItem> onBoardItems) {
        this.context = context;
        this.onBoardItems = onBoardItems;
    }

    @Override
    public int getCount() {
        return onBoardItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container by hand below.
        View itemView = LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);
        ImageView image = itemView.findViewById(R.id.onBoard_img);
        TextView title = itemView.findViewById(R.id.onBoard_title);
        TextView msg = itemView.findViewById(R.id.onBoard_msg);

        image.setImageResource(onBoardItems.get(position).getImage());
        title.setText(onBoardItems.get(position).getTitle());
        msg.setText(onBoardItems.get(position).getMsg());

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the root view of pager_item to be a LinearLayout, or removing a page
        // throws ClassCastException.
        container.removeView((LinearLayout) object);
    }
}
