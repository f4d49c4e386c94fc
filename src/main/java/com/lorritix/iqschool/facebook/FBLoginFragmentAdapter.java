/*
 * Supplies the login pager's pages from tabs registered with addTab, building each page by
 * instantiating the tab's fragment class with its argument bundle. As the pager creates each page
 * fragment, the adapter records it by position, so the activity can reach page 1 through
 * getLoginFragment. The page count starts at CONTENT's length and becomes the number of tabs once
 * addTab runs.
 */
package com.lorritix.iqschool.facebook;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.lorritix.iqschool.R;
import com.lorritix.iqschool.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter that creates the login fragments from registered tabs and
 * keeps track of the created fragments.
 */
public class FBLoginFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	public static final String[] CONTENT = new String[] { "view2", "viewLogin", };
	public static final int[] ICONS = new int[] { R.drawable.icon_login2, R.drawable.icon_login3 };
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	/**
	 * Filled only from instantiateItem, so it holds entries just for positions the pager has
	 * created; every page must be an FBLoginFragment for the cast there to hold.
	 */
	private final SparseArray<FBLoginFragment> mLoginFragment = new SparseArray<FBLoginFragment>();
	private Context mContext;
	private ViewPager mViewPager;
	/**
	 * Starts at 2 from CONTENT, so getCount is nonzero before any tab is added, while getItem and
	 * getPageTitle still need a tab at that position.
	 */
	private int mCount = CONTENT.length;

	static final class TabInfo {
		private final String tag;
		private final Class<?> mClass;
		private final Bundle args;

		TabInfo(String tagName, Class<?> fragmentClass, Bundle fragmentArgs) {
			tag = tagName;
			mClass = fragmentClass;
			args = fragmentArgs;
		}
	}

	public FBLoginFragmentAdapter(FragmentActivity activity, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		mViewPager = pager;
		mContext = activity;
		// Because the adapter attaches here, the pager may query getCount before any addTab call.
		mViewPager.setAdapter(this);
	}

	public FBLoginFragment getLoginFragment() {
		// Position 1 is fixed, so this is the login page only when exactly two tabs are
		// registered.
		return mLoginFragment.get(1);
	}

	public FBLoginFragment getCurrentFragment() {
		return mLoginFragment.get(mViewPager.getCurrentItem());
	}

	public void addTab(String tag, Class<?> fragmentClass, Bundle args) {
		TabInfo info = new TabInfo(tag, fragmentClass, args);
		mTabs.add(info);
		mCount = mTabs.size();
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// Fragment.instantiate needs a public no-argument constructor on the class; args become
		// the new fragment's arguments.
		return Fragment.instantiate(mContext, info.mClass.getName(), info.args);
	}

	/** Keeps each page's fragment by its position, also one the fragment manager restored. */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object fragment = super.instantiateItem(container, position);
		mLoginFragment.put(position, (FBLoginFragment) fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		TabInfo info = mTabs.get(position);
		return info.tag;
	}

	@Override
	public int getIconResId(int index) {
		// The modulo wraps the index, so index 3 gives ICONS[1].
		return ICONS[index % ICONS.length];
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored, and an accepted count may exceed the number of
		// registered tabs.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

}
