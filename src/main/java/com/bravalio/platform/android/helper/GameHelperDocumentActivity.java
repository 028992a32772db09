/*
 * Shows a help tree fetched from the platform server. onCreate builds the screen in code and
 * starts GetDocumentInfoTask, whose parsed result becomes the root mainMenu. loadDocumentObject
 * shows one node: the root and leaf documents go into a container as a DocumentObjectFragment,
 * while a submenu switches to a pager with one page per sibling and a tab strip showing up to
 * three sibling titles around the current one. onPageSelected and onTabChanged share
 * currentPosition and channelTitle, so a swipe or a tab tap moves the other. Back climbs to the
 * parent menu until the root or the requested start node, then finishes.
 */
package com.bravalio.platform.android.helper;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class GameHelperDocumentActivity extends FragmentActivity implements OnPageChangeListener, OnTabChangeListener {

	/**
	 * Fixed view ids let the body be placed BELOW the title bar and let fragment transactions and
	 * the tab host find the container by id.
	 */
	private static final int TITLELAYOUT_ID = 32786;
	/**
	 * Tag of the single fragment placed in the container, so the next load can find and remove it
	 * before replacing.
	 */
	private static final String FRAGMENT_TAG = "gamehelpertag";
	/**
	 * Id of mainMenuLayout; the tab host is set up with it as its content id, and the root and
	 * document fragments are placed into it.
	 */
	private static final int FRAGMENT_PARENT_LAYOUT_ID = 32784;
	private static final int VIEWPAGER_ID = 32785;

	/**
	 * Root of the parsed tree; null until GetDocumentInfoTask succeeds, which is why onResume
	 * skips loading while it is null.
	 */
	private Menu mainMenu = null;
	/**
	 * Node now on screen; set at the end of loadDocumentObject and read by back navigation and
	 * onResume.
	 */
	private DocumentObject currentDocumentObject = null;
	private TextView titleText = null;
	private FragmentTabHost tabHost = null;
	private ViewPager viewPager = null;
	private LinearLayout mainMenuLayout = null;

	/**
	 * The three TextViews inside the tab indicators, reused for every window of sibling titles;
	 * index i is tab slot i.
	 */
	private ArrayList<TextView> cachedIndicatorViews = null;
	private ArrayList<TabSpec> tabHostTabSpecs = null;
	private ArrayList<DocumentObjectFragment> fragments = null;
	private MyFragmentPageAdapter adapter = null;
	/**
	 * Titles of the current submenu's siblings in sibling order, so an index here is also a pager
	 * page index and a currentPosition value.
	 */
	private ArrayList<String> channelTitle = null;
	/**
	 * Index of the shown sibling within channelTitle; -1 until a submenu is loaded.
	 */
	private int currentPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		RelativeLayout baseLayout = new RelativeLayout(this);
		ViewGroup.LayoutParams baseLayoutParams = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		baseLayout.setLayoutParams(baseLayoutParams);

		LinearLayout titleLayout = new LinearLayout(this);
		// Every isTablet choice in this class picks the larger size on tablets, e.g. a title bar
		// 85 dp high instead of 45 dp.
		LayoutParams titleLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 85.0f) : XinydUtils.dip2px(this, 45.0f));
		titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleLayout.setId(TITLELAYOUT_ID);
		titleLayout.setLayoutParams(titleLayoutParams);
		titleLayout.setBackgroundResource(this.getResources().getIdentifier("document_title_background", "drawable", Constant.resPackageName));
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);

		ImageView backImage = new ImageView(this);
		LayoutParams backImageLayoutParams = new LayoutParams(
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 75.0f) : XinydUtils.dip2px(this, 35.0f), 
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 75.0f) : XinydUtils.dip2px(this, 35.0f)); 
		backImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backImageLayoutParams.setMargins(XinydUtils.dip2px(this, 5), XinydUtils.dip2px(this, 5), 0, 0);
		backImage.setLayoutParams(backImageLayoutParams);
		backImage.setBackgroundColor(Color.TRANSPARENT);
		backImage.setImageResource(this.getResources().getIdentifier("document_back", "drawable", Constant.resPackageName));
		backImage.setScaleType(ScaleType.FIT_XY);
		backImage.setFocusable(false);

		// Transparent button with the same size and margins as backImage, added after it to
		// baseLayout so it lies on top and takes the taps while the image supplies the look.
		Button backButton = new Button(this);
		LayoutParams backButtonLayoutParams = new LayoutParams(
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 75.0f) : XinydUtils.dip2px(this, 35.0f), 
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 75.0f) : XinydUtils.dip2px(this, 35.0f)); 
		backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backButtonLayoutParams.setMargins(XinydUtils.dip2px(this, 5), XinydUtils.dip2px(this, 5), 0, 0);
		backButton.setLayoutParams(backButtonLayoutParams);
		backButton.setBackgroundColor(Color.TRANSPARENT);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes up one level only while the shown node is not the root, has a parent, and
				// is not the node the activity was asked to open. Before the list loads,
				// currentDocumentObject and mainMenu are both null, so the first test fails and
				// the press finishes without dereferencing.
				if (currentDocumentObject != mainMenu&& currentDocumentObject.getParentMenu() != null
						&& currentDocumentObject != Constant.targetDocumentObject) {
					loadDocumentObject(currentDocumentObject.getParentMenu());				
				} else {
					GameHelperDocumentActivity.this.setResult(Activity.RESULT_OK);
					// Both start-request fields in Constant are cleared before finishing, so a
					// later opening of this activity starts from the root unless they are set
					// again.
					Constant.helperTargetTiele = "";
					Constant.targetDocumentObject = null;
					finish();
				}
			}
		});

		titleText = new TextView(this);
		titleText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.isTablet(this) ? XinydUtils.sp2px(this, 26.0f) : XinydUtils.sp2px(this, 16.0f));
		titleText.setTextColor(Color.WHITE);
		titleText.setBackgroundResource(this.getResources().getIdentifier("document_title_text_background", "drawable", Constant.resPackageName));
		titleText.setGravity(Gravity.CENTER);

		titleLayout.addView(titleText);

		LinearLayout bodyLayout = new LinearLayout(this);
		LayoutParams bodyLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Relies on the id set on titleLayout above; the rule anchors to that id to keep the body
		// under the title bar.
		bodyLayoutParams.addRule(RelativeLayout.BELOW, TITLELAYOUT_ID);
		bodyLayout.setLayoutParams(bodyLayoutParams);
		bodyLayout.setBackgroundResource(this.getResources().getIdentifier("document_background", "drawable", Constant.resPackageName));
		bodyLayout.setPadding(XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 25f) : XinydUtils.dip2px(this, 15), 0,
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 25f) : XinydUtils.dip2px(this, 15), XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 25f) : XinydUtils.dip2px(this, 15));
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		mainMenuLayout = new LinearLayout(this);
		mainMenuLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainMenuLayout.setId(FRAGMENT_PARENT_LAYOUT_ID);

		viewPager = new ViewPager(this);
		viewPager.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The adapter reads the fragments field at call time, so the empty list set next gives a
		// pager with no pages until initViewPager fills it.
		adapter = new MyFragmentPageAdapter(this.getSupportFragmentManager());
		fragments = new ArrayList<DocumentObjectFragment>();
		adapter.notifyDataSetChanged();
		viewPager.setAdapter(adapter);
		viewPager.setId(VIEWPAGER_ID);
		viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);

		tabHost = new FragmentTabHost(this);
		// The width is three indicator widths: 3 x 110 = 330 dp on phones, and 3 x 183 = 549,
		// about 550 dp, on tablets.
		LinearLayout.LayoutParams tabHostLayoutParams = new LinearLayout.LayoutParams( 
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 550.0f) : XinydUtils.dip2px(this, 330.0f), 
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 60.0f) : XinydUtils.dip2px(this, 45.0f));
		tabHost.setLayoutParams(tabHostLayoutParams);
		tabHost.setup(this, this.getSupportFragmentManager(), FRAGMENT_PARENT_LAYOUT_ID);
		tabHost.setBackgroundColor(Color.TRANSPARENT);
		// Hidden until a submenu is loaded.
		tabHost.setVisibility(View.GONE);

		cachedIndicatorViews = new ArrayList<TextView>();
		TextView tv1 = new TextView(this);
		ViewGroup.LayoutParams tv1LayoutParams = new ViewGroup.LayoutParams(
						XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 183.0f) : XinydUtils.dip2px(this, 110.0f), 
						XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 60.0f) : XinydUtils.dip2px(this, 45.0f));
		tv1.setLayoutParams(tv1LayoutParams);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.isTablet(this) ? XinydUtils.sp2px(this, 22.0f) : XinydUtils.sp2px(this, 16.0f));
		tv1.setBackgroundColor(Color.TRANSPARENT);
		tv1.setGravity(Gravity.CENTER);

		TextView tv2 = new TextView(this);
		ViewGroup.LayoutParams tv2LayoutParams = new ViewGroup.LayoutParams(
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 183.0f) : XinydUtils.dip2px(this, 110.0f), 
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 60.0f) : XinydUtils.dip2px(this, 45.0f));
		tv2.setLayoutParams(tv2LayoutParams);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.isTablet(this) ? XinydUtils.sp2px(this, 22.0f) : XinydUtils.sp2px(this, 16.0f));
		tv2.setBackgroundColor(Color.TRANSPARENT);
		tv2.setGravity(Gravity.CENTER);

		TextView tv3 = new TextView(this);
		ViewGroup.LayoutParams tv3LayoutParams = new ViewGroup.LayoutParams(
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 183.0f) : XinydUtils.dip2px(this, 110.0f), 
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 60.0f) : XinydUtils.dip2px(this, 45.0f));
		tv3.setLayoutParams(tv3LayoutParams);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, XinydUtils.isTablet(this) ? XinydUtils.sp2px(this, 22.0f) : XinydUtils.sp2px(this, 16.0f));
		tv3.setBackgroundColor(Color.TRANSPARENT);
		tv3.setGravity(Gravity.CENTER);

		cachedIndicatorViews.add(tv1);
		cachedIndicatorViews.add(tv2);
		cachedIndicatorViews.add(tv3);

		// Each TextView gets its own RelativeLayout as a tab indicator, so text and underline can
		// change later through cachedIndicatorViews without rebuilding the tabs.
		RelativeLayout tabHostIndicator1 = new RelativeLayout(this);
		tabHostIndicator1.setLayoutParams(new ViewGroup.LayoutParams(XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 183.0f) : XinydUtils.dip2px(this, 110.0f), 
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 60.0f) : XinydUtils.dip2px(this, 45.0f)));
		tabHostIndicator1.setBackgroundColor(Color.TRANSPARENT);
		tabHostIndicator1.addView(tv1);
		RelativeLayout tabHostIndicator2 = new RelativeLayout(this);
		tabHostIndicator2.setLayoutParams(new ViewGroup.LayoutParams(XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 183.0f) : XinydUtils.dip2px(this, 110.0f), 
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 60.0f) : XinydUtils.dip2px(this, 45.0f)));
		tabHostIndicator2.setBackgroundColor(Color.TRANSPARENT);
		tabHostIndicator2.addView(tv2);
		RelativeLayout tabHostIndicator3 = new RelativeLayout(this);
		tabHostIndicator3.setLayoutParams(new ViewGroup.LayoutParams(XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 183.0f) : XinydUtils.dip2px(this, 110.0f), 
				XinydUtils.isTablet(this) ? XinydUtils.dip2px(this, 60.0f) : XinydUtils.dip2px(this, 45.0f)));
		tabHostIndicator3.setBackgroundColor(Color.TRANSPARENT);
		tabHostIndicator3.addView(tv3);

		tabHostTabSpecs = new ArrayList<TabSpec>();
		tabHostTabSpecs.add(tabHost.newTabSpec("tag1").setIndicator(tabHostIndicator1));
		tabHostTabSpecs.add(tabHost.newTabSpec("tag2").setIndicator(tabHostIndicator2));
		tabHostTabSpecs.add(tabHost.newTabSpec("tag3").setIndicator(tabHostIndicator3));

		// Exactly three slots exist whatever the sibling count; the window logic never selects a
		// slot past index 2.
		tabHost.addTab(tabHostTabSpecs.get(0), DocumentObjectFragment.class, null);
		tabHost.addTab(tabHostTabSpecs.get(1), DocumentObjectFragment.class, null);
		tabHost.addTab(tabHostTabSpecs.get(2), DocumentObjectFragment.class, null);
		tabHost.setOnTabChangedListener(this);
		viewPager.addOnPageChangeListener(this);

		bodyLayout.addView(mainMenuLayout);
		bodyLayout.addView(tabHost);
		bodyLayout.addView(viewPager);

		baseLayout.addView(titleLayout);
		baseLayout.addView(bodyLayout);
		baseLayout.addView(backImage);
		baseLayout.addView(backButton);

		setContentView(baseLayout);
		//get document list
		GetDocumentInfoTask task = new GetDocumentInfoTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		task.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
		task.execute();
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Left empty, so nothing is written to the bundle; a recreated activity rebuilds its views in
	 * onCreate and fetches the list again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	
	}

	/**
	 * Fired when a swipe settles on a page; the page index is the sibling index, so the tab window
	 * and title follow it.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		refreshTabHost(position);
		titleText.setText(channelTitle.get(position));
	}

	@Override
	public void onTabChanged(String tabId) {
		int position = tabHost.getCurrentTab();
		int lastPosition = currentPosition;
		
		if(currentPosition == 0) {//如果是第一个
			if(position == 1) currentPosition = currentPosition + 1;
			else if(position == 2) currentPosition = currentPosition + 2;
		} else if(currentPosition == channelTitle.size() - 1) {//如果是最后一个
			currentPosition = Math.max(currentPosition - 2, 0) + position;
		} else if(currentPosition > 0 && currentPosition < channelTitle.size() - 1) {//如果是中间的项
			if(position == 0) currentPosition = currentPosition - 1;
			else if(position == 2) currentPosition = currentPosition + 1;
		}
		// A slot past the last sibling holds no entry (it keeps earlier text); tapping it keeps
		// the current one.
		if(currentPosition >= channelTitle.size()) currentPosition = lastPosition;
		refreshTabHost(currentPosition);
		titleText.setText(channelTitle.get(currentPosition));
		// When the page changes, moving the pager also fires onPageSelected, which repeats the
		// refresh for the same position.
		viewPager.setCurrentItem(currentPosition);
	}

	@Override
	protected void onResume() {
		// The first resume comes before the fetch ends, when both fields are null, so nothing
		// loads until onPostExecute; later resumes redisplay the last node.
		if(currentDocumentObject != null) {
			loadDocumentObject(currentDocumentObject);
		} else {
			if(mainMenu != null) loadDocumentObject(mainMenu);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		viewPager.removeOnPageChangeListener(this);
		super.onDestroy();
	}
	
	/**
	 * The root test must come before the Menu test: the root is also a Menu, but it is shown as
	 * one fragment, not as one page among siblings.
	 */
	public void loadDocumentObject(DocumentObject object) {
		XinydUtils.logE("load object:" + object.getTitle());
		String title = "";
		// A menu shows its title, a document shows its type, and any other node leaves the bar
		// blank.
		if(object instanceof Menu) {
			title = object.getTitle();
		} else if(object instanceof Document) {
			title = ((Document)object).getType();
		}
		titleText.setText(title);
		if(object == mainMenu) {
			tabHost.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			mainMenuLayout.setVisibility(View.VISIBLE);
			XinydUtils.logE("main menu transaction1");
			try {
				// Any fragment under the tag is removed before replace; commitAllowingStateLoss
				// lets this run even after state is saved, as when the fetch ends while the
				// activity is stopped, at the cost of the change not being restored.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				Fragment fragmentToRemove = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
				if(fragmentToRemove != null) {
					ft.remove(fragmentToRemove);
				}
				ft.replace(FRAGMENT_PARENT_LAYOUT_ID, new DocumentObjectFragment(mainMenu), FRAGMENT_TAG).commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		} else if(object instanceof Menu) {
			tabHost.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			mainMenuLayout.setVisibility(View.GONE);
			// channelTitle is rebuilt before the tabs and pager change, since onTabChanged and
			// onPageSelected index into it.
			initChannelTitle(object);
			try {
				ArrayList<DocumentObject> siblings = object.getParentMenu().getSubObjects(); 
				int size = siblings.size();
				XinydUtils.logE("sibling size:" + size);
				int objectSiblingsNo = object.getSiblingsNo();
				XinydUtils.logE("objectSiblingsNo: " + objectSiblingsNo);
				currentPosition = objectSiblingsNo;
				// Picks up to three siblings and the selected slot. With 5 siblings: index 0 shows
				// 0, 1, 2 with slot 0; index 4 shows 2, 3, 4 with slot 2; index 2 shows 1, 2, 3
				// with slot 1. A single sibling takes the first branch, so the last-item branch
				// only sees size 2 or more.
				if(objectSiblingsNo == 0) {//如果是第一个
					if(size > 2) setTabHostTabs(new DocumentObject[] {siblings.get(0), siblings.get(1), siblings.get(2), }, 0);
					else if(size > 1) setTabHostTabs(new DocumentObject[] {siblings.get(0), siblings.get(1) }, 0);
					else setTabHostTabs(new DocumentObject[] {siblings.get(0)}, 0);
				} else if(objectSiblingsNo == size - 1) {//如果是最后一个
					if(size > 2) setTabHostTabs(new DocumentObject[] {siblings.get(objectSiblingsNo - 2), siblings.get(objectSiblingsNo - 1), siblings.get(objectSiblingsNo), }, 2); 
					else setTabHostTabs(new DocumentObject[] {siblings.get(objectSiblingsNo - 1), siblings.get(objectSiblingsNo) }, 1);
				} else {//如果是中间的项
					setTabHostTabs(new DocumentObject[] {siblings.get(objectSiblingsNo - 1), siblings.get(objectSiblingsNo), siblings.get(objectSiblingsNo + 1) }, 1);
				}
				// Builds one page per sibling and opens the page of this node.
				initViewPager(object, objectSiblingsNo);
			} catch (Exception e) {
				e.printStackTrace();
			}		
			tabHost.refreshDrawableState();
		} else if(object instanceof Document) {
			tabHost.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			mainMenuLayout.setVisibility(View.VISIBLE);
		try {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment fragmentToRemove = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
			if(fragmentToRemove != null) {
				ft.remove(fragmentToRemove);
			}
			// A leaf document replaces the container content the same way the root does.
			ft.replace(FRAGMENT_PARENT_LAYOUT_ID, new DocumentObjectFragment(object), FRAGMENT_TAG).commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		currentDocumentObject = object;
	}

	/**
	 * Fills the list anew from the siblings of each submenu loaded.
	 */
	private void initChannelTitle(DocumentObject object) {
		channelTitle = new ArrayList<String>();
		ArrayList<DocumentObject> siblings = object.getParentMenu().getSubObjects();
		// Title order matches the page order that initViewPager builds from the same siblings
		// list.
		for(int i = 0; i < siblings.size(); i++) {
			channelTitle.add(siblings.get(i).getTitle());
		}
	}

	/**
	 * Replaces the page list with a new fragment for each sibling; setting the adapter again makes
	 * the pager drop its old pages and build them anew before position selects this node's page.
	 */
	private void initViewPager(DocumentObject object, int position) {
		ArrayList<DocumentObject> siblings = object.getParentMenu().getSubObjects();
		fragments = new ArrayList<DocumentObjectFragment>();
		for(int i = 0; i < siblings.size(); i++) {
			fragments.add(new DocumentObjectFragment(siblings.get(i)));
			adapter.notifyDataSetChanged();
		}
		viewPager.setAdapter(adapter);	
		viewPager.setCurrentItem(position);
	}

	/**
	 * Same window rule as loadDocumentObject, applied to titles: with 4 titles, position 3 shows
	 * 1, 2, 3 with slot 2, and position 1 shows 0, 1, 2 with slot 1.
	 */
	private void refreshTabHost(int position) {
		int size = channelTitle.size();
		if(position == 0) {//如果是第一个
			if(size > 2) refreshTabHostTextView(new String[] {channelTitle.get(0), channelTitle.get(1), channelTitle.get(2),}, 0);
			else if(size > 1) refreshTabHostTextView(new String[] {channelTitle.get(0), channelTitle.get(1) }, 0);
			else refreshTabHostTextView(new String[] {channelTitle.get(0)}, 0);
		} else if(position == size - 1) {//如果是最后一个
			if(size > 2) refreshTabHostTextView(new String[] {channelTitle.get(position - 2), channelTitle.get(position - 1), channelTitle.get(position), }, 2); 
			else refreshTabHostTextView(new String[] {channelTitle.get(position - 1), channelTitle.get(position) }, 1);
		} else {//如果是中间的项
			refreshTabHostTextView(new String[] {channelTitle.get(position - 1), channelTitle.get(position), channelTitle.get(position + 1) }, 1);
		}
	}

	/**
	 * Rewrites only the first titles.length indicators. The selected slot gets black text and an 8
	 * dp underline, the others gray and 3 dp; setting the current tab last makes the host match
	 * the highlighted slot.
	 */
	private void refreshTabHostTextView(String[] titles, int tabSelectedPosition) {
		for(int i = 0; i < titles.length; i++) {
			TextView tv = cachedIndicatorViews.get(i);
			tv.setTextColor(i == tabSelectedPosition ? Color.BLACK : Color.GRAY);
			tv.setText(titles[i]);
			tv.setBackgroundDrawable(i == tabSelectedPosition ? new LineDrawable(XinydUtils.dip2px(this, 8)) : new LineDrawable(XinydUtils.dip2px(this, 3)));
		}
		tabHost.setCurrentTab(tabSelectedPosition);
	}

	/**
	 * Same styling as refreshTabHostTextView, but titles come from the nodes; used when a submenu
	 * is first loaded, before channelTitle drives later updates.
	 */
	private void setTabHostTabs(DocumentObject[] objects, int selectedPosition) {
		XinydUtils.logE("setTabHostTabs,selected position:" + selectedPosition);
		for(DocumentObject o: objects) {
			XinydUtils.logE("object title:" + o.getTitle());
		}
		for(int i = 0; i < objects.length; i++) {
			TextView tv = cachedIndicatorViews.get(i);
			tv.setTextColor(i == selectedPosition ? Color.BLACK : Color.GRAY);
			tv.setText(objects[i].getTitle());
			tv.setBackgroundDrawable(i == selectedPosition ? new LineDrawable(XinydUtils.dip2px(this, 8)) : new LineDrawable(XinydUtils.dip2px(this, 3)));
		}

		tabHost.setCurrentTab(selectedPosition);//刷新一下点击时的背景
	}

	/**
	 * Fetches and parses the help list in the background, then on the main thread shows the start
	 * node or closes the activity.
	 */
	private class GetDocumentInfoTask extends AsyncTask<Void, Void, Boolean> {

		public GetDocumentInfoTask() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			HashMap<String, String> map = new HashMap<String, String>();
			Boolean success = false;
			try {
				// Sends an empty parameter map; any exception from the request or the JSON parsing
				// is caught below and counts as failure.
				String res = XinydUtils.makeRequest(Constant.platformURL, map, XinydMid.mid("get_list_of_help_system"));
				JSONObject json = new JSONObject(res);
				// A missing error_code reads as -1, so only an explicit 0 counts as success.
				int errorCode = json.optInt("error_code", -1);
				if(errorCode != 0) {
					success = false;
				} else {
					decodeListJson(json);
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Success also needs mainMenu to be set, otherwise the activity closes with
			// RESULT_CANCELED. A non-null Constant.targetDocumentObject opens the activity at that
			// node instead of the root.
			if(result && mainMenu != null) {	
				loadDocumentObject(Constant.targetDocumentObject == null ? mainMenu : Constant.targetDocumentObject);
			} else {
				GameHelperDocumentActivity.this.setResult(Activity.RESULT_CANCELED);
				GameHelperDocumentActivity.this.finish();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Reads help_system_list as text and parses it again, so a nested object and a string holding
	 * JSON both work; a missing or malformed value throws, and doInBackground reports that as
	 * failure.
	 */
	private void decodeListJson(JSONObject json) throws NullPointerException, JSONException {
		if (json != null) {
			String helpSystemListString = json.optString("help_system_list", "");
			JSONObject helpSystemList = new JSONObject(helpSystemListString);
			// Assigned on the background thread before onPostExecute reads it on the main thread.
			mainMenu = new Menu(helpSystemList, null, 0);
		}
	}

	/**
	 * Serves the prebuilt fragments from the outer fragments field, so replacing that list and
	 * then calling notifyDataSetChanged or setAdapter changes the pages.
	 */
	public class MyFragmentPageAdapter extends FragmentPagerAdapter {

		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			XinydUtils.logE("adapter get fragment object title:" + fragments.get(position).object.getTitle());
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * The pager finds a page it made before by this id: naming each page by its fragment, not
		 * its position, keeps the pages of an earlier submenu from standing in for the new ones.
		 */
		@Override
		public long getItemId(int position) {
			return fragments.get(position).hashCode();
		}

	}

	/**
	 * Underline drawn under each tab indicator in a fixed green; the stroke width given here marks
	 * the selected slot.
	 */
	public class LineDrawable extends Drawable {

		private Paint mPaint;

		public LineDrawable(int lineWidth) {
			mPaint = new Paint();
			mPaint.setStyle(Style.STROKE);
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.rgb(19, 138, 22));
			mPaint.setStrokeWidth(lineWidth);
		}

		@Override
		public void draw(Canvas canvas) {
			// Draws from x 0 to the indicator width (110 dp, or 183 dp on tablets) at y equal to
			// the indicator height (45 dp, or 60 dp), the bottom edge, without using the
			// drawable's bounds.
			canvas.drawLine(
					0,
					XinydUtils.isTablet(GameHelperDocumentActivity.this) ? XinydUtils.dip2px(GameHelperDocumentActivity.this, 60.0f) : XinydUtils.dip2px(GameHelperDocumentActivity.this, 45.0f), 				
					XinydUtils.isTablet(GameHelperDocumentActivity.this) ? XinydUtils.dip2px(GameHelperDocumentActivity.this, 183.0f) : XinydUtils.dip2px(GameHelperDocumentActivity.this, 110.0f),
					XinydUtils.isTablet(GameHelperDocumentActivity.this) ? XinydUtils.dip2px(GameHelperDocumentActivity.this, 60.0f) : XinydUtils.dip2px(GameHelperDocumentActivity.this, 45.0f), 
					mPaint);
		}

		/**
		 * Alpha and color filters are ignored; the paint stays as set in the constructor.
		 */
		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			return PixelFormat.UNKNOWN;
		}
	}

	/**
	 * Accessors for objects created in onCreate; they return null before it runs.
	 */
	public MyFragmentPageAdapter getAdapter() {
		return adapter;
	}

	public TextView getTitleText() {
		return titleText;
	}
	
}
