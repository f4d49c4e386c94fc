/*
 * Shows a two-page swipeable intro whose last page carries the Facebook login view, and reports
 * the session state when the user backs out. onCreate builds one FBLoginFragment per entry in
 * image through FBLoginFragmentAdapter, and only the last one gets viewLogin true. The adapter's
 * page-1 fragment then receives activity results and the Next button's clicks. Next is hidden
 * whenever the active Session is open or page 1 is showing. On back, the activity either starts
 * MainMenu or returns an FBlogin result, depending on the FromActivity extra.
 */
package com.lorritix.iqschool.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.lorritix.iqschool.MainMenu;
import com.lorritix.iqschool.R;
import com.lorritix.iqschool.Utils;
import com.lorritix.iqschool.viewpagerindicator.CirclePageIndicator;
import com.lorritix.iqschool.viewpagerindicator.PageIndicator;
import com.lorritix.lib.AESHelper;

public class FBLoginActivity extends FragmentActivity {

	private ViewPager mPager;
	private PageIndicator mIndicator;
	private FBLoginFragmentAdapter mAdapter;
	private RelativeLayout layoutPager, layoutBody;
	private Button btnNext, btnLogin, btnSkip;
	private Session session;
	private UiLifecycleHelper uiHelper;
	/**
	 * Drawables for the pages in order; the array length sets the page count, and the last entry
	 * becomes the login page.
	 */
	public final int[] image = { R.drawable.icon_login2, R.drawable.newuser };
	private boolean isLogin = false;
	private String FromActivity = "";
	/**
	 * The last page index seen by onPageSelected; it starts at 0 to match the pager's first page,
	 * so selecting the page already shown does nothing.
	 */
	private int argTalkPart = 0;
	private int screenWidth, screenHeight;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to the page-1 fragment so it sees the outcome of the Facebook
		// login flow; getLoginFragment has a value only once the pager has instantiated page 1.
		FBLoginFragment fragment = mAdapter.getLoginFragment();
		fragment.onActivityResult(requestCode, resultCode, data);
		session = Session.getActiveSession();
		if (session.isOpened()) {
			btnNext.setVisibility(View.GONE);
			// An opened session points the indicator at initial position 1, the login page.
			mIndicator.setViewPager(mPager, 1);
		} else {
			btnNext.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		session = Session.getActiveSession();
		if (session.isOpened()) {
			btnNext.setVisibility(View.GONE);
		} else {
			btnNext.setVisibility(View.VISIBLE);
			// Page 1 keeps Next hidden even without a session, which matches what onPageSelected
			// does.
			if (mPager.getCurrentItem() == 1) {
				btnNext.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		FBLoginFragment fragment = mAdapter.getLoginFragment();
		fragment.onDestroy();
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The session callback comes from a fresh FBLoginFragment that is never added to the
		// pager.
		uiHelper = new UiLifecycleHelper(this, new FBLoginFragment().callback);
		uiHelper.onCreate(savedInstanceState);
		session = Session.getActiveSession();
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fblogin_ues);
		setTitle(getString(R.string.fblogin_title));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen size is read before initFindView, which sizes and places views as fractions
		// of it.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Bundle bundle = this.getIntent().getExtras();
		// getExtras is used without a null check, so the starting Intent must carry the FBlogin
		// and FromActivity extras.
		isLogin = bundle.getBoolean("FBlogin");
		FromActivity = bundle.getString("FromActivity");
		initFindView();
		// The adapter's constructor already attaches it to mPager; it is attached again after all
		// tabs are added.
		mAdapter = new FBLoginFragmentAdapter(this, mPager);
		// Only the last page shows the login view
		for (int i = 0; i < image.length; i++) {
			// With two images, i=0 gives an intro page with viewLogin false and i=1 gives the
			// login page with viewLogin true.
			if (i < (image.length - 1)) {
				Bundle bundleFragment = new Bundle();
				bundleFragment.putInt("useImage", image[i]);
				bundleFragment.putBoolean("viewLogin", false);
				bundleFragment.putString("FromActivity", FromActivity);
				mAdapter.addTab("Facebook", FBLoginFragment.class, bundleFragment);
			} else {
				Bundle bundleFragment = new Bundle();
				bundleFragment.putInt("useImage", image[i]);
				bundleFragment.putBoolean("viewLogin", true);
				bundleFragment.putString("FromActivity", FromActivity);
				mAdapter.addTab("Facebook", FBLoginFragment.class, bundleFragment);
			}
		}
		mPager.setAdapter(mAdapter);
		btnNext.setOnClickListener(onClickListener);
		// Started with FBlogin true, the indicator opens on page 1; otherwise it opens on page 0.
		if (isLogin) {
			mIndicator.setViewPager(mPager, 1);
		} else {
			mIndicator.setViewPager(mPager);
		}

		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Example: swiping from page 0 to 1 hides Next, and swiping back to 0 shows it
				// only if no session is open.
				if (position != argTalkPart) {
					argTalkPart = position;
					if (position == 1) {
						showBtnNext(false);
					} else if (!session.isOpened()) {
						showBtnNext(true);
					}
				}
			}

		});
	}

	public void showBtnNext(boolean isShow) {
		if (isShow) {
			btnNext.setVisibility(View.VISIBLE);
		} else {
			btnNext.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnNext:
				FBLoginFragment fragment = mAdapter.getLoginFragment();
				// Next simulates a tap on the login page fragment's login_button and then sets
				// that fragment's bool_loginbutton flag.
				fragment.login_button.performClick();
				fragment.bool_loginbutton = true;
				break;
			}
		}
	};

	private void initFindView() {
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		layoutBody = (RelativeLayout) findViewById(R.id.layoutBody);
		btnNext = (Button) findViewById(R.id.btnNext);
		// Next is 30% of the screen width by 7% of its height; x at 0.345 of the width puts it
		// close to centre, since (1 − 0.3) / 2 = 0.35, and y is at 80% of the height.
		Utils.setViewParam(btnNext, (float) (screenWidth * 0.3), (float) (screenHeight * 0.07));
		Utils.setViewXY(btnNext, (float) (screenWidth * 0.345), (float) (screenHeight * 0.8));
		Utils.setViewXY((View) mIndicator, (screenWidth * 0), (float) (screenHeight * 0.9));
		session = Session.getActiveSession();
		if (session.isOpened()) {
			btnNext.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key; any other key is passed to super.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = new Bundle();
			Intent it = new Intent();
			if (session.isOpened()) {
				// With an open session and a stored UserMail, the mail goes into the bundle
				// encrypted as FBUserMail; otherwise UserMail is set to "NoEmail".
				if (!Utils.getStringSet(this, "UserMail", "").equals("")) {
					bundle.putString("FBUserMail", AESHelper.encrypt(Utils.getStringSet(this, "UserMail", ""), "AES_KEY_PLACEHOLDER"));
				} else {
					Utils.setStringSet(this, "UserMail", "NoEmail");
				}
			} else {
				Utils.setStringSet(this, "UserMail", "NoEmail");
			}
			// Coming from FirstUseActivity, MainMenu is started and no result is set; any other
			// caller gets RESULT_OK with FBlogin holding whether the session is open.
			if (FromActivity.equals("FirstUseActivity")) {
				Intent intent = new Intent(this, MainMenu.class);
				startActivity(intent);
			} else {
				bundle.putBoolean("FBlogin", session.isOpened());
				it.putExtras(bundle);
				setResult(RESULT_OK, it);
			}
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
