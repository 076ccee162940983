package com.evvavik.ekamenoclient.ui.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.ui.templates.AnalyticsActionBarActivity;

/**
 * First run tutorial: slides to swipe through, the last one with the role buttons. Choosing a
 * role there (TutorialSlideFragment) marks the first run done and goes on.
 */
public class IntroActivity extends AnalyticsActionBarActivity {

    private static final int[] SLIDES = {R.layout.tutorial_fragment_welcome, R.layout.tutorial_fragment_roles, R.layout.tutorial_fragment_final};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        ViewPager pager = (ViewPager) findViewById(R.id.intro_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return TutorialSlideFragment.newInstance(SLIDES[position]);
            }

            @Override
            public int getCount() {
                return SLIDES.length;
            }
        });
    }
}
