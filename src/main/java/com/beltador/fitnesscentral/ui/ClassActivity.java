package com.beltador.fitnesscentral.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.beltador.fitnesscentral.R;
import com.beltador.fitnesscentral.fragmnets.ReservedClassFragment;
import com.beltador.fitnesscentral.fragmnets.TodayClassFragment;

/**
 * Today's classes (page 0) and the member's reserved classes (page 1), opening at the page given
 * by the "position" extra.
 */
public class ClassActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = findViewById(R.id.class_pager);
        TabLayout tabLayout = findViewById(R.id.class_tabs);

        viewPager.setAdapter(new ClassPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The legacy constructor resumes both pages together: today's list is filled only through the
     * broadcast that the reserved page sends after its fetch, so its receiver must be registered
     * while the reserved page is in front too.
     */
    private static class ClassPagerAdapter extends FragmentPagerAdapter {

        ClassPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new TodayClassFragment() : new ReservedClassFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Today" : "Reserved";
        }
    }
}
