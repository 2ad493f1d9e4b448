/*
 * Shows assessment drills in two linked pagers: the header pager pages through skills, and the
 * lower pager shows one image per drill of the current skill. onCreateView loads the skills and
 * drills from BralaroDatabase, builds both adapters and fills the drill texts. A header page
 * change calls titleSectionSkill, which reloads lstDrill and swaps the image adapter; a drill page
 * change calls titleSectionDrill. Both methods update the shared fields posSkill, lstDrill,
 * drillIDPK, SkillID and drillName, plus the description, name, stage and "Executed n of 20"
 * labels. The start button copies those fields into BralaroPreferences before switching
 * HomeActivity to menu entry 10.
 */
package com.bralaro.app.firsttouch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaro.bean.soccer.DrillBean;
import com.bralaro.bean.soccer.DrillPropertyBean;
import com.bralaro.bean.soccer.DrillValueBean;
import com.bralaro.bean.soccer.SkillBean;
import com.bralaro.rest.soccer.RestServiceClient;
import com.tools.Boast;

import java.io.File;
import java.util.List;

public class DrillFragment extends BaseActivityFragment {

	/**
	 * Root view from onCreateView; titleSectionSkill looks up the drill pager through it again, so
	 * it must be inflated before any header page change.
	 */
	private View view;
	private TextView tv_ttitle, tv_description,tv_full_screen, tv_name_drill;
	private RestServiceClient restClient = null;
	private static final int DIALOG_FAILED = 1;
	/**
	 * The %s receives the versionName from getAppVersion, and the result is passed to
	 * RestServiceClient as its user agent.
	 */
	private static final String USER_AGENT = "Android App %s";
	private ViewPager viewPager,viewPagerHeader;
	/**
	 * Drills of the skill in posSkill, in drill pager order; posy indexes into it, and it is
	 * replaced on each header page change.
	 */
	private List<DrillBean> lstDrill;
	/**
	 * Assessment drills, used only to build the comma-separated skill id list in ids.
	 */
	private List<DrillBean> drillArray;
	/**
	 * Last read current items of the header pager (posx) and the drill pager (posy).
	 */
	private int posx=0,posy=0;
	/**
	 * posSkill is the skill whose drills are loaded; drillID is the id passed to the description
	 * lookup; drillIDPK, SkillID and drillName hold the drill last described and are what the
	 * start button and zoomImage pass on.
	 */
	private int posSkill=1,drillID=1,drillIDPK=1,sizeDrill=0,SkillID=0;
	private List<SkillBean> lstSkill;
	private BralaroPreferences bralaroPreferences;
	private String drillName="",ids;
	/**
	 * App external files directory, where drill images without a bundled drawable are read from.
	 */
	private File urlFolder;
	private Boast boast;
	Button menu_cancel;
	ProgressBar pb_icon;
	private TextView label_player1,label_player2,label_player3,label_player4;
	 RelativeLayout main;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container receives the returned view
		// itself.
		view = inflater.inflate(R.layout.drill, container, false);
		tv_ttitle = (TextView) view.findViewById(R.id.tv_body1);
		tv_description = (TextView) view.findViewById(R.id.tv_description);
		tv_full_screen = (TextView) view.findViewById(R.id.tv_full_screen);
		tv_name_drill = (TextView) view.findViewById(R.id.tv_name_drill);
		bralaroPreferences = new BralaroPreferences(getActivity());
		urlFolder = getActivity().getExternalFilesDir(null);
		
		
		label_player1 = (TextView) view.findViewById(R.id.label_player1);
		label_player2 = (TextView) view.findViewById(R.id.label_player2);
		label_player3 = (TextView) view.findViewById(R.id.label_player3);
		label_player4 = (TextView) view.findViewById(R.id.label_player4);

		
		// Each player label stores its own fixed uuid and party id string resources through
		// runDummyTesting.
		label_player1.setOnClickListener(player1_click);
		label_player2.setOnClickListener(player2_click);
		label_player3.setOnClickListener(player3_click);
		label_player4.setOnClickListener(player4_click);
		
		// comma-separated skill ids of the assessment drills
		StringBuffer strBuf = new StringBuffer();
		drillArray = BralaroDatabase.instance(getActivity())
				.getArrayDrillType(Common.drillType_Assesment);
		// Joins skill ids with commas and no trailing comma, e.g. skill ids 3, 5, 5 give "3,5,5".
		for (int i = 0; i < drillArray.size(); i++) {
			if (i + 1 == drillArray.size()) {
				strBuf.append(drillArray.get(i).getSkillid());
			} else {
				strBuf.append(drillArray.get(i).getSkillid() + ",");
			}
		}
		// posSkill falls back to the first assessment drill's skill and is overridden below by the
		// first filtered skill when there is one.
		if (drillArray.size() > 0) {
			posSkill = drillArray.get(0).getSkillid();
		}
		ids = strBuf.toString();
		// The order of this list fixes the header page positions, and titleSectionSkill indexes it
		// by page.
		lstSkill = BralaroDatabase.instance(getActivity()).getSkillFilter(ids);
		if (lstSkill != null) {
			if (lstSkill.size() > 0) {
				posSkill = lstSkill.get(0).getSkillid();// assigning the first
														// skill
			}
		}

		// Default drill id 1 is kept when no drills exist for the skill; it only feeds the initial
		// executed count.
		int _drillID = 1;
		lstDrill = BralaroDatabase.instance(getActivity()).getArrayDrill(posSkill + "",Common.drillType_Assesment);
		if (lstDrill != null) {
			if (lstDrill.size() > 0)
				_drillID = lstDrill.get(0).getDrillid();// assigning the first
														// drill

		}

		// Parallel arrays indexed by drill position: images holds a drawable resource id, and
		// fileFolder2 holds a file path used when that id is 0. A drill with no property row keeps
		// id 0 and a null path.
		int[] images = new int[lstDrill.size()];
		String[] fileFolder2 = new String[lstDrill.size()];

		Resources res = getResources();
		String mDrawableName;
		int resID;
		List<DrillPropertyBean> drillPropertyBean;
		String nameImgFile;
		
		for (int i = 0; i < lstDrill.size(); i++) {
			drillPropertyBean = BralaroDatabase.instance(getActivity())
					.getDrillProperty(lstDrill.get(i).getDrillid() + "",Common.drillType_Assesment);
			if (drillPropertyBean != null) {
				if (drillPropertyBean.size() > 0) {
					nameImgFile = drillPropertyBean.get(0).getImageuri();
					int next = i + 1;

					// Looks for a bundled drawable named imageuri plus "_small", e.g. "pass" gives
					// "pass_small". getIdentifier returns 0 when there is none, and then the file
					// urlFolder/pass is used under the plain name.
					mDrawableName = nameImgFile + "_small";
					resID = res.getIdentifier(mDrawableName, "drawable",
							getActivity().getPackageName());

					if (resID == 0) {
						fileFolder2[i] = urlFolder + "/" + nameImgFile;
					} else {
						images[i] = resID;
					}
				}
			}
		}
		sizeDrill = lstDrill.size();
		ids = strBuf.toString();
		lstSkill = BralaroDatabase.instance(getActivity()).getSkillFilter(ids);
		

		// Switches HomeActivity to menu entry 1.
		Button bt_stats = (Button)view.findViewById(R.id.bt_stats);
		bt_stats.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				((HomeActivity) getActivity()).setMenuFragment(1, true);
			}
		});
	
		Button bt_startAssesment = (Button)view.findViewById(R.id.bt_startAssesment);
		// Persists the currently described skill, drill and name so the screen at menu entry 10
		// can read them, and tags the drill pager with the skill id.
		bt_startAssesment.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				   bralaroPreferences.setCurrentSkillID(SkillID);
				   bralaroPreferences.setCurrentDrillID(drillIDPK);
				   viewPager.setTag(SkillID);
				   bralaroPreferences.setDrillName(drillName);
				   ((HomeActivity) getActivity()).setMenuFragment(10, true);
			}
		});
		
		String userAgent = String.format(USER_AGENT,getAppVersion(getActivity()));
		restClient = new RestServiceClient(userAgent);
		
		// The drill pager and its adapter must exist before titleSectionDrill(0), which reads
		// viewPager.getCurrentItem(). viewPagerHeader is still unassigned at that point, so posx
		// is not updated.
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new PageListener());
		viewPager.setAdapter(new GalleryPagerAdapter(getActivity(), images,fileFolder2));
		viewPager.setCurrentItem(0);
		
		// Fills the description, name, stage and count labels from the drill at pager position 0.
		titleSectionDrill(0);

		// Returning false leaves the touch event unconsumed, so the pager still handles swipes.
		viewPager.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		

		// The header pager shows lstSkill through TextPagerAdapter2, and its page changes drive
		// titleSectionSkill.
		viewPagerHeader = (ViewPager) view.findViewById(R.id.viewpagerHeaders);
		viewPagerHeader.setOnPageChangeListener(new PageListenerHeader());
		viewPagerHeader.setAdapter(new TextPagerAdapter2(getActivity(), lstSkill));
		viewPagerHeader.setCurrentItem(0);

		viewPagerHeader.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		
		// With no tag on the drill pager, the count uses the first drill of the first skill;
		// otherwise it uses the drill id saved in preferences.
		List<DrillValueBean> lstDrillValue;
		if(viewPager!=null){
			if(viewPager.getTag()==null){
				 lstDrillValue = BralaroDatabase.instance(getActivity()).getDrillValue(_drillID, Common.drillType_Assesment);
			}else{
				 lstDrillValue = BralaroDatabase.instance(getActivity()).getDrillValue(bralaroPreferences.getCurrentDrillID(), Common.drillType_Assesment);
			}
		}
		else{
			 lstDrillValue = BralaroDatabase.instance(getActivity()).getDrillValue(bralaroPreferences.getCurrentDrillID(), Common.drillType_Assesment);
		}
		int sizedrillvalue = lstDrillValue.size();
		
		// Shows how many value records exist for the drill against a fixed 20, e.g. 7 records give
		// "Executed 7 of 20". The same text is rebuilt in both titleSection methods.
		tv_ttitle.setText("Executed "+ sizedrillvalue +" of 20");
		tv_full_screen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		TextView tv_video = (TextView) view.findViewById(R.id.tv_video);
		tv_video.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		return view;
	}

	/**
	 * Opens ViewerActivity with the current description text, SkillID, drillIDPK and the
	 * assessment type, i.e. the values set by the last titleSection call; it is reached from the
	 * zoom icon on each gallery page.
	 */
	private void zoomImage(){
		Bundle bundle = new Bundle();
		bundle.putString("textDrill", tv_description.getText().toString());
		bundle.putInt("skill_id", SkillID);
		bundle.putInt("drill_id", drillIDPK);	
		bundle.putInt("type", Common.drillType_Assesment);	
		Intent intent = new Intent(getActivity(), ViewerActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	

	
	/**
	 * Returns the package versionName, or "" when the package lookup throws NameNotFoundException.
	 */
	protected String getAppVersion(Context context) {
		String version = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * The drill id normally comes from lstDrill at the drill pager's current item, e.g. pager at 2
	 * with drill ids [11,12,14] gives 14. posDrill is used only when lstDrill is null or empty,
	 * and an id of 0 becomes 1.
	 */
	protected void titleSectionDrill(int posDrill) {
		drillID = posDrill;
		if(viewPagerHeader!=null)
			posx = viewPagerHeader.getCurrentItem();
		
		if(viewPager!=null)
			posy = viewPager.getCurrentItem();
	      	
		if (posy >= 0&& lstDrill!=null) {
			if(lstDrill.size()>0){
				drillIDPK = lstDrill.get(posy).getDrillid();
				drillID = drillIDPK;
			}
		}
		
		if(drillID==0)
			drillID = 1;

		 
		// Looks up the drill by skill and drill id; a null result leaves the previous texts and
		// ids unchanged.
		DrillBean drillBean = BralaroDatabase.instance(getActivity()).getDrillDescription(posSkill + "",drillID+ "",Common.drillType_Assesment);
		if(drillBean!=null){
			// The description is stored as HTML and is trimmed before parsing.
			tv_description.setText(Html.fromHtml(drillBean.getDescription().trim()));
			tv_name_drill.setText(drillBean.getName());
			tv_full_screen.setText(drillBean.getStage());
			SkillID = drillBean.getSkillid();
			drillIDPK = drillBean.getDrillid();
			drillName = drillBean.getName();
			
			
			 // Counts the recorded values for the drill id returned by the lookup, not for the
			 // requested one.
			 List<DrillValueBean> lstDrillValue = BralaroDatabase.instance(getActivity()).getDrillValue(drillIDPK, Common.drillType_Assesment);
			 int sizedrillvalue = lstDrillValue.size();
			
			 tv_ttitle.setText("Executed "+ sizedrillvalue +" of 20");
		}
		
	}

	/**
	 * posIni indexes lstSkill and so must be a valid header position. The method reloads the
	 * drills for that skill, rebuilds the image arrays and describes a drill before installing a
	 * new gallery adapter.
	 */
	protected void titleSectionSkill(int posIni) {

		posx = viewPagerHeader.getCurrentItem();
		// posy is read before the drill pager is reset below, so the drill looked up later uses
		// the position held at that moment.
		posy = viewPager.getCurrentItem();

		posSkill = lstSkill.get(posIni).getSkillid();

		// If the drill pager was away from page 0, this fires PageListener and so
		// titleSectionDrill while lstDrill still holds the previous skill's drills; the texts it
		// sets are overwritten below when the new lookup succeeds.
		viewPager.setCurrentItem(0);
		lstDrill = BralaroDatabase.instance(getActivity()).getArrayDrill(posSkill + "",Common.drillType_Assesment);
		sizeDrill = lstDrill.size();
		int[] images = new int[lstDrill.size()];
		String[] fileFolder2 = new String[lstDrill.size()];

		Resources res = getResources();
		String mDrawableName;
		int resID;

		List<DrillPropertyBean> drillPropertyBean;
		String nameImgFile;

		// Same drawable-or-file resolution as in onCreateView, applied to the new skill's drills.
		for (int i = 0; i < lstDrill.size(); i++) {
			drillPropertyBean = BralaroDatabase.instance(getActivity())
					.getDrillProperty(lstDrill.get(i).getDrillid() + "",Common.drillType_Assesment);
			if (drillPropertyBean != null) {
				if (drillPropertyBean.size() > 0) {
					nameImgFile = drillPropertyBean.get(0).getImageuri();
					int next = i + 1;

					mDrawableName = nameImgFile + "_small";
					resID = res.getIdentifier(mDrawableName, "drawable",
							getActivity().getPackageName());

					if (resID == 0) {
						fileFolder2[i] = urlFolder + "/" + nameImgFile;
					} else {
						images[i] = resID;
					}
				}
			}
		}

		if (posy >= 0 && lstDrill!=null) {
			if(lstDrill.size()>0){
				drillIDPK = lstDrill.get(posy).getDrillid();
			}
		}
		DrillBean drillBean = BralaroDatabase.instance(getActivity())
				.getDrillDescription(posSkill + "",drillIDPK + "",Common.drillType_Assesment);
		if(drillBean!=null){
			tv_description.setText(Html.fromHtml(drillBean.getDescription().trim()));
			tv_name_drill.setText(drillBean.getName());
			tv_full_screen.setText(drillBean.getStage());
			SkillID = drillBean.getSkillid();
			drillIDPK = drillBean.getDrillid();
			 List<DrillValueBean> lstDrillValue = BralaroDatabase.instance(getActivity()).getDrillValue(drillIDPK, Common.drillType_Assesment);
			 int sizedrillvalue = lstDrillValue.size();
			
			 tv_ttitle.setText("Executed "+ sizedrillvalue +" of 20");
			drillName = drillBean.getName();
		}
		// Re-fetches the pager from the root view, re-registers the listener and replaces the
		// adapter, so the pages are rebuilt from the new arrays.
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new PageListener());
		viewPager.setAdapter(new GalleryPagerAdapter(getActivity(), images,fileFolder2));
	}

	/**
	 * On each drill page selection, refreshes the drill texts, removes the pager from
	 * HomeActivity's menu ignored views on page 0 and adds it on any other page.
	 */
	private class PageListener extends SimpleOnPageChangeListener {
		public void onPageSelected(int position) {
			titleSectionDrill(position);

			if (position == 0) {
				((HomeActivity) getActivity()).menu
						.removeIgnoredView(viewPager);

			} else {
				((HomeActivity) getActivity()).menu.addIgnoredView(viewPager);
			}
		}
	}

	/**
	 * Same as PageListener for the header pager, but it reloads the whole skill through
	 * titleSectionSkill.
	 */
	private class PageListenerHeader extends SimpleOnPageChangeListener {
		public void onPageSelected(int position) {
			titleSectionSkill(position);

			if (position == 0) {
				((HomeActivity) getActivity()).menu
						.removeIgnoredView(viewPagerHeader);
			} else {
				((HomeActivity) getActivity()).menu
						.addIgnoredView(viewPagerHeader);
			}
		}
	}

	/**
	 * Page count is drawableIDs.length, so both arrays must have the same length as lstDrill.
	 */
	public class GalleryPagerAdapter extends PagerAdapter {
		private Activity activity;
		private int[] drawableIDs;
		private String[] folderImage;
		private LayoutInflater mInflater;

		public GalleryPagerAdapter(Activity activity, int[] drawableIDs,
				String[] folderImage) {
			this.activity = activity;
			this.drawableIDs = drawableIDs;
			this.folderImage = folderImage;
		}

		@Override
		public int getCount() {
			return drawableIDs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the inflated row layout itself.
			return view == (View) object;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			mInflater = LayoutInflater.from(getActivity());
			View layout = mInflater.inflate(R.layout.li_row_viewpager, null);
			ImageView imageView = (ImageView) layout.findViewById(R.id.iv_1);
			ImageView imageView_zoom = (ImageView) layout.findViewById(R.id.iv_2);
			// The zoom icon opens the viewer for the currently described drill, not necessarily
			// the drill shown on this page.
			imageView_zoom.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					zoomImage();
				}
			});

			ImageView iv_arrow_left = (ImageView) layout.findViewById(R.id.iv_arrow_left);
			iv_arrow_left.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(viewPager.getCurrentItem()>0)
						viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
				}
			});
				
			ImageView iv_arrow_right = (ImageView) layout.findViewById(R.id.iv_arrow_right);
			iv_arrow_right.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// ViewPager clamps an index past the end to the last page, so this stays on
					// the last page there.
					if(viewPager.getCurrentItem()<GalleryPagerAdapter.this.getCount())
						viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
				}
			});
		
			// An id of 0 means no bundled drawable, so the bitmap is decoded from the stored file
			// path; decodeFile returns null when it cannot read the file, which leaves the image
			// empty. A found drawable is set as the background instead.
			if (drawableIDs[position] == 0) {
				Bitmap bitmap = BitmapFactory.decodeFile(folderImage[position]);
				imageView.setImageBitmap(bitmap);
				((ViewPager) container).addView(layout, 0);

			} else {
				imageView.setBackgroundResource(drawableIDs[position]);
				((ViewPager) container).addView(layout, 0);
			}

				// Arrow visibility by position: one page hides both arrows, the last page hides
				// right, the first hides left, and middle pages show both. With 3 pages, 0 shows
				// right only, 1 shows both and 2 shows left only.
				if(this.getCount()==1){
					iv_arrow_right.setVisibility(View.INVISIBLE);
					iv_arrow_left.setVisibility(View.INVISIBLE);
				}else{
					if(position+1==this.getCount()){
						iv_arrow_right.setVisibility(View.INVISIBLE);
						iv_arrow_left.setVisibility(View.VISIBLE);
					}else{
						if(position==0){
							iv_arrow_right.setVisibility(View.VISIBLE);
							iv_arrow_left.setVisibility(View.INVISIBLE);
						}else{
							iv_arrow_right.setVisibility(View.VISIBLE);
							iv_arrow_left.setVisibility(View.VISIBLE);
						}
					}
				}
		
			return layout;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * 1-based label, e.g. position 0 gives "Imagen #1".
		 */
		public CharSequence getPageTitle(int position) {
			return "Imagen #" + (position + 1);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores what it receives.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * Header pages built as plain white 24-size centred TextViews, with "<" and ">" markers added
	 * around the skill name.
	 */
	public class TextPagerAdapter_ extends PagerAdapter {
		private Activity activity;
		private List<SkillBean> lstSkill;

		public TextPagerAdapter_(Activity activity, List<SkillBean> lstSkill) {
			this.activity = activity;
			this.lstSkill = lstSkill;
		}

		@Override
		public int getCount() {
			return lstSkill.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (TextView) object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			TextView textView = new TextView(activity);
			
			// The last-page check runs first, so a single skill at position 0 gets only the "<"
			// marker.
			if(position+1==lstSkill.size()){
				 textView.setText("   <   "+ lstSkill.get(position).getName());
			}else{
				if(position==0){
					 textView.setText( lstSkill.get(position).getName()+"   >   ");
				}else{
					textView.setText("   <   "+ lstSkill.get(position).getName()+"   >   ");
				}
			}
			
			textView.setTextSize(24);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			((ViewPager) container).addView(textView, 0);

			return textView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((TextView) object);
		}

		public CharSequence getPageTitle(int position) {
			return "Imagen #" + (position + 1);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * Header adapter that inflates a row with the skill name and two arrows that step
	 * viewPagerHeader back or forward.
	 */
	public class TextPagerAdapter2 extends PagerAdapter {
		private Activity activity;
		private List<SkillBean> lstSkill;
		private LayoutInflater mInflater;

		public TextPagerAdapter2(Activity activity, List<SkillBean> lstSkill) {
			this.activity = activity;
			this.lstSkill = lstSkill;
		}

		@Override
		public int getCount() {
			return lstSkill.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			mInflater = LayoutInflater.from(getActivity());
			View layout = mInflater.inflate(R.layout.li_row_header_viewpager, null);
			TextView label_skill = (TextView) layout.findViewById(R.id.label_skill);
			label_skill.setText(lstSkill.get(position).getName());
			
			ImageView iv_arrow_left = (ImageView) layout.findViewById(R.id.iv_arrow_left);
			iv_arrow_left.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(viewPagerHeader.getCurrentItem()>0)
					viewPagerHeader.setCurrentItem(viewPagerHeader.getCurrentItem()-1);
				}
			});
				
			ImageView iv_arrow_right = (ImageView) layout.findViewById(R.id.iv_arrow_right);
			iv_arrow_right.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// As in the gallery, ViewPager clamps an index past the end, so the header
					// stays on its last skill.
					if(viewPagerHeader.getCurrentItem()<TextPagerAdapter2.this.getCount())
					viewPagerHeader.setCurrentItem(viewPagerHeader.getCurrentItem()+1);
				}
			});
			
			
			((ViewPager) container).addView(layout, 0);
			// Same arrow rules as the gallery, but with no single-page case: one skill matches the
			// last-page branch and keeps the left arrow visible.
			if(position+1==this.getCount()){
				iv_arrow_right.setVisibility(View.INVISIBLE);
				iv_arrow_left.setVisibility(View.VISIBLE);
			}else{
				if(position==0){
					iv_arrow_right.setVisibility(View.VISIBLE);
					iv_arrow_left.setVisibility(View.INVISIBLE);
				}else{
					iv_arrow_right.setVisibility(View.VISIBLE);
					iv_arrow_left.setVisibility(View.VISIBLE);
				}
			}
				
			
			
			return layout;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		public CharSequence getPageTitle(int position) {
			return "Imagen #" + (position + 1);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}
	
	   /**
	    * Saves the given party id and uuid through the "2" preference setters, sets partyIDActive
	    * to 1 and shows a Boast message naming the party id with duration argument 3500.
	    */
	   private void runDummyTesting(String uuid,String partyID) {
		   bralaroPreferences.setPartyID2(partyID);
		   bralaroPreferences.setUuid2(uuid);
		   bralaroPreferences.setPartyIDActive(1);
		   boast = Boast.makeText(getActivity(), "PartyID "+partyID+" was selected.", 3500);
		   boast.show();
	    }
	   
		/**
		 * Each player listener passes its own pair of uuid and party id string resources; the
		 * labels are wired to these listeners in onCreateView.
		 */
		OnClickListener player1_click = new OnClickListener() {
			public void onClick(View v) {
				runDummyTesting(getString(R.string.uuid_player1),getString(R.string.partyid_player1));
			}
		};
		
		OnClickListener player2_click = new OnClickListener() {
			public void onClick(View v) {
				runDummyTesting(getString(R.string.uuid_player2),getString(R.string.partyid_player2));
			}
		};
		
		OnClickListener player3_click = new OnClickListener() {
			public void onClick(View v) {
				runDummyTesting(getString(R.string.uuid_player3),getString(R.string.partyid_player3));
			}
		};
		
		OnClickListener player4_click = new OnClickListener() {
			public void onClick(View v) {
				runDummyTesting(getString(R.string.uuid_player4),getString(R.string.partyid_player4));
			}
		};

}
