/*
 * Shows a swipeable introduction of three pages in a ViewPager backed by OnBoardingAdapter, with a
 * row of dot images showing the current page. onCreate fills the item list, builds and attaches
 * the adapter, then builds one dot per adapter page, so the list must be filled before the adapter
 * and the adapter set before the dots. On each page change the activity, acting as its own
 * listener, highlights the matching dot and shows "Continue" on the page at index 2 and "Skip"
 * elsewhere. The skip button opens Login.
 */
package com.beltador.fitnesscentral.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.adapters.OnBoardingAdapter;
import com.beltador.fitnesscentral.models.OnBoardItem;

import java.util.ArrayList;

public class OnBoarding extends AppCompatActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager onBoardPager;
    private OnBoardingAdapter adapter;
    /**
     * Filled by setOnBoardItems before the adapter is built from it; each item holds a drawable, a
     * title and a body text.
     */
    private ArrayList<OnBoardItem> onBoardItems = new ArrayList<>();
    private LinearLayout pager_indicator;
    /**
     * Holds one dot per adapter page, indexed by page position, so onPageSelected can use the
     * position directly.
     */
    private ImageView[] dots;
    private int dotsCount;
    private Context context;
    private RelativeLayout skip_btn;
    private TextView action_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        context = this;

        onBoardPager = findViewById(R.id.onBoard_pager);
        pager_indicator = findViewById(R.id.viewPagerCountDots);
        skip_btn = findViewById(R.id.skip_btn);
        action_text = findViewById(R.id.action_text);

        setOnBoardItems();

        adapter = new OnBoardingAdapter(context, onBoardItems);
        onBoardPager.setAdapter(adapter);
        // Registers this activity, so onPageSelected drives the dot and label updates.
        onBoardPager.setOnPageChangeListener(OnBoarding.this);
        onBoardPager.setCurrentItem(0);

        // Must follow setAdapter, because the dot count is read from the adapter.
        setUiPageViewController();

        clickEvents();
    }

    private void clickEvents() {

        skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is started without finish(), so this screen stays in the back stack
                // beneath it.
                startActivity(new Intent(context, Login.class));
            }
        });
    }

    private void setOnBoardItems() {

        onBoardItems.add(new OnBoardItem(R.drawable.bicycle, "Classes", "Get a list of classes available at the gym, on the go.\nJoin or leave any class at the tap of a button."));
        onBoardItems.add(new OnBoardItem(R.drawable.membership, "Membership", "Take control of your fitness central membership.\nKeep track of your current plans or pause a plan to continue when you're ready."));
        onBoardItems.add(new OnBoardItem(R.drawable.check_in, "Check-ins", "Track your progress at the gym, with a detailed and organized check in history."));
    }

    private void setUiPageViewController() {

        // With the three items above this gives 3 dots.
        dotsCount = adapter.getCount();
        dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, giving 10 px on each side of every dot.
            params.setMargins(10, 0, 10, 0);
            pager_indicator.addView(dots[i], params);
        }

        // Marks the first dot to match setCurrentItem(0); the length check keeps an empty pager
        // from indexing past the array.
        if (dots.length > 0) dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every dot is reset before the selected one is set, so exactly one dot is highlighted.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }
        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

        // Index 2 is the last page only while there are three items; with a fourth page,
        // "Continue" would show on the third.
        if (position == 2) {
            action_text.setText("Continue");
        } else {
            action_text.setText("Skip");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

    }
}
