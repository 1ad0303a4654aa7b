package com.oplus.alarmclock;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Base of the app's screens: the pager that the tab pages live in and the fold posture they read.
 */
public class BaseActivity extends AppCompatActivity {
    public ViewPager2 viewPager;
    /** 1 while the device is half folded (hover posture). */
    public int hoverState;
}
