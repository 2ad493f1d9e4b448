/*
 * Shows the training screen: a header pager of skills above a gallery pager of drill images for
 * the selected skill. onCreateView reads the training drills from BralaroDatabase and builds both
 * pagers. The page listeners call titleSectionDrill or titleSectionSkill, which refresh the
 * description, name, stage and executed-minutes labels. Those methods share the fields SkillID,
 * drillIDPK and drillName, which the start button saves to BralaroPreferences and zoomImage passes
 * to ViewerActivity. titleSectionSkill reloads lstDrill and replaces the gallery adapter, so it
 * needs posSkill, urlFolder, drillArray and lstSkill already set by onCreateView.
 */
package com.bralaro.app.firsttouch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

import java.io.File;
import java.util.List;

public class TrainingFragment extends BaseActivityFragment
{
	/**
	 * Format for the REST client's user agent; the %s is filled with the versionName from
	 * getAppVersion.
	 */
	private static final String USER_AGENT = "Android App %s";
	private static final int DIALOG_FAILED = 1;
	private RestServiceClient restClient = null;
	/**
	 * Index of the header (skill) pager's current page, refreshed from viewPagerHeader in the
	 * title methods.
	 */
	private int posx=0;
	/**
	 * Index of the gallery (drill) pager's current page; used to pick the current drill out of
	 * lstDrill.
	 */
	private int posy=0;
	/**
	 * Skill id whose drills fill the gallery; stays 1 unless a training drill exists or a header
	 * page is selected.
	 */
	private int posSkill=1;
	private int drillID=1;
	/**
	 * Drill id of the current gallery page, taken from lstDrill and then from the description
	 * lookup; saved to preferences and sent to the viewer.
	 */
	private int drillIDPK=1;
	private int sizeDrill=0;
	/**
	 * Skill id of the drill whose description was last shown.
	 */
	private int SkillID=0;
	private List<SkillBean> lstSkill;
	private List<DrillBean> lstDrill;
	/**
	 * Every training-type drill; used only to build the comma-separated skill id filter and the
	 * starting skill.
	 */
	private List<DrillBean> drillArray;
	private TextView tv_full_screen;
	private TextView tv_description;
	private TextView tv_name_drill;
	private TextView tv_ttitle;
	private View view;
    private ViewPager viewPagerHeader;
	private ViewPager viewPager;
	RelativeLayout main;
	Button menu_cancel;
	ProgressBar pb_icon;
	/**
	 * App-specific external files directory, the base for downloaded drill images; set only when
	 * the first skill has drills, and reused by titleSectionSkill.
	 */
	private File urlFolder;
	private String ids;
	private BralaroPreferences bralaroPreferences;
	
	/**
	 * Builds the screen from the database, or returns the training_empty layout when the starting
	 * skill has no drills; in that case the labels found above belong to the discarded layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.training, container, false);
		
		tv_ttitle			= (TextView) view.findViewById(R.id.tv_body1);
		tv_description		= (TextView) view.findViewById(R.id.tv_description);
		tv_full_screen		= (TextView) view.findViewById(R.id.tv_full_screen);
		tv_name_drill		= (TextView) view.findViewById(R.id.tv_name_drill);
		bralaroPreferences = new BralaroPreferences(getActivity());
		
		// Joins the skill ids of all training drills without a trailing comma, e.g. drills with
		// skill ids 3, 5, 5 give "3,5,5"; duplicates are kept.
		StringBuffer strBuf = new StringBuffer();
		int i=0;
		
		drillArray = BralaroDatabase.instance(getActivity()).getArrayDrillType(Common.drillType_Training);

		for(i=0;i<drillArray.size();i++)
		{
			if(i+1==drillArray.size())
				strBuf.append(drillArray.get(i).getSkillid());
			else strBuf.append(drillArray.get(i).getSkillid()+",");
		}
		
		// The first training drill's skill is the starting skill.
		if(drillArray.size()>0)
			posSkill = drillArray.get(0).getSkillid();
		
		
		lstDrill = BralaroDatabase.instance(getActivity()).getArrayDrill(""+posSkill,Common.drillType_Training);

		if (lstDrill != null && lstDrill.size()>0) 
		{
			urlFolder = getActivity().getExternalFilesDir(null);

			// Parallel arrays indexed by drill position: a drill with a bundled drawable gets its
			// resource id in images, any other gets a file path in fileFolder2. A drill with no
			// property rows leaves 0 and null.
			int[] images = new int[lstDrill.size()];
			String[] fileFolder2 = new String[lstDrill.size()];

			Resources res = getResources();

			for (i=0;i<(lstDrill.size());i++)
			{
				List<DrillPropertyBean> drillPropertyBean = BralaroDatabase.instance(getActivity()).getDrillProperty(""+lstDrill.get(i).getDrillid(),Common.drillType_Training);

				if (drillPropertyBean != null && drillPropertyBean.size()>0)
				{
					String nameImgFile = drillPropertyBean.get(0).getImageuri();

					int j = i+1;
					String mDrawableName = nameImgFile+"_small";
					// Looks up a drawable named after the image with "_small" appended, e.g. image
					// "x" looks for "x_small"; getIdentifier returns 0 when none exists.
					int resID = res.getIdentifier(mDrawableName , "drawable", getActivity().getPackageName());

					// Fall back to the downloaded image file when no bundled drawable exists
					if(resID==0)
						fileFolder2[i] = urlFolder+"/"+nameImgFile;
					else images[i] = resID;
				}
			}
			
			sizeDrill = lstDrill.size();
		
			ids = strBuf.toString();
			// Skills for the header pager; the order of this list decides which skill each header
			// position selects in titleSectionSkill.
			lstSkill = BralaroDatabase.instance(getActivity()).getSkillFilter(ids);
			
			
			Button bt_stats		= (Button)view.findViewById(R.id.bt_stats);
			bt_stats.setOnClickListener(new View.OnClickListener() 
			{
			    @Override public void onClick(View v) 
			    {				    	
				    ((HomeActivity)getActivity()).setMenuFragment(2,true);
			    }
			});	
			
			Button bt_startAssesment		= (Button)view.findViewById(R.id.bt_startAssesment);
			bt_startAssesment.setOnClickListener(new View.OnClickListener() 
			{
			    @Override public void onClick(View v) 
			    {		
			    	// Stores the drill state from the last title method call so the fragment
			    	// opened as menu 11 can read it from preferences.
			    	bralaroPreferences.setCurrentSkillID(SkillID);
			    	bralaroPreferences.setCurrentDrillID(drillIDPK);
			    	viewPager.setTag(SkillID);
			    	bralaroPreferences.setDrillName(drillName);
			    	
				    ((HomeActivity)getActivity()).setMenuFragment(11,true);
			    }
			});	

			// The client identifies itself with the app's versionName; if the package lookup fails
			// the version part is empty.
			String userAgent = String.format(USER_AGENT, getAppVersion(getActivity()));
			restClient = new RestServiceClient(userAgent);

			// The gallery must exist before titleSectionDrill(0), which reads its current item.
			// viewPagerHeader is still null here, so posx keeps its old value during that call.
			viewPager = (ViewPager) view.findViewById(R.id.viewpager);
			viewPager.setOnPageChangeListener(new PageListener());
			viewPager.setAdapter(new GalleryPagerAdapter(getActivity(), images, fileFolder2));
			viewPager.setCurrentItem(0);
			
			titleSectionDrill(0);
			
			// Returning false leaves the touch event unconsumed, so the pager still handles its
			// own swipes.
			viewPager.setOnTouchListener(new View.OnTouchListener() 
		    {
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					return false;
				}
		    });
			
			// The header pager starts on the first skill of lstSkill.
			viewPagerHeader = (ViewPager) view.findViewById(R.id.viewpagerHeaders);
			viewPagerHeader.setOnPageChangeListener(new PageListenerHeader());
			viewPagerHeader.setAdapter(new TextPagerAdapter(getActivity(), lstSkill));
			viewPagerHeader.setCurrentItem(0);
			viewPagerHeader.setOnTouchListener(new View.OnTouchListener() 
		    {
				@Override
				public boolean onTouch(View v, MotionEvent event) 
				{
					return false;
				}
		    });
			
			List<DrillValueBean> lstDrillValue;
			
			// With no tag on the pager, the minutes come from the drill at posy; otherwise they
			// come from the drill id stored in preferences.
			if(viewPager!=null && viewPager.getTag() == null)
				lstDrillValue = BralaroDatabase.instance(getActivity()).getDrillValue(lstDrill.get(posy).getDrillid(),Common.drillType_Training);
			else 
				lstDrillValue = BralaroDatabase.instance(getActivity()).getDrillValue(bralaroPreferences.getCurrentDrillID(),Common.drillType_Training);

			// Elapsed values are summed, divided by 60 and truncated, e.g. 45 and 100 sum to 145,
			// which gives 2.
			double minDrill = 0;

			for(i=0;i<lstDrillValue.size();i++)
				minDrill = minDrill + lstDrillValue.get(i).getElapsed();

			int iMinDrill = (int) (minDrill/60);

			tv_ttitle		.setText("Executed "+iMinDrill+" "+getString(R.string.label_minutes));
			
			// The video label is drawn underlined.
			TextView tv_video		= (TextView) view.findViewById(R.id.tv_video);
			tv_video.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		}
		else
		{
			view = inflater.inflate(R.layout.training_empty, container, false);
		}
		
		return view;
	}

	/**
	 * Returns the installed package's versionName, or an empty string when the package lookup
	 * throws NameNotFoundException.
	 */
	protected String getAppVersion(Context context) {
		String appVersion = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Refreshes the drill labels for the new gallery page. It adds the pager to HomeActivity's
	 * menu ignored views on every page but the first, and removes it on the first.
	 */
	private class PageListener extends ViewPager.SimpleOnPageChangeListener
	{
		public void onPageSelected(int position) 
		{
			titleSectionDrill(position);

			if(position==0)
				((HomeActivity)getActivity()).menu.removeIgnoredView(viewPager);
			else ((HomeActivity)getActivity()).menu.addIgnoredView(viewPager);
		}
	}

	/**
	 * Switches skill when the header page changes and, like PageListener, keeps the header pager
	 * in the menu's ignored views except on the first page.
	 */
	private class PageListenerHeader extends ViewPager.SimpleOnPageChangeListener
	{
		public void onPageSelected(int position) 
		{
			titleSectionSkill(position);

			if(position==0)
				((HomeActivity)getActivity()).menu.removeIgnoredView(viewPagerHeader);
			else ((HomeActivity)getActivity()).menu.addIgnoredView(viewPagerHeader);
		}
	}
	
	/**
	 * Name of the drill last described, saved to preferences by the start button.
	 */
	private String drillName="";
	
	/**
	 * posDrill is used as the drill id only when lstDrill is null or empty; otherwise the drill at
	 * the gallery's current item replaces it. If the description lookup returns null, the labels
	 * and the SkillID and drillName fields stay as they were.
	 */
	protected void titleSectionDrill(int posDrill) 
	{
		drillID = posDrill;

		if(viewPagerHeader!=null)
			posx = viewPagerHeader.getCurrentItem();

		if(viewPager!=null)
			posy = viewPager.getCurrentItem();

		if(posy>=0 && lstDrill!=null && lstDrill.size()>0)
		{
			// drillIDPK is set before the lookup so the start button still has a drill id even if
			// no description is found.
			drillIDPK = lstDrill.get(posy).getDrillid();
			drillID = drillIDPK;
		}

		DrillBean drillBean = BralaroDatabase.instance(getActivity()).getDrillDescription(posSkill+"", drillID+"",Common.drillType_Training);

		if (drillBean!=null) 
		{
			tv_description.setText(Html.fromHtml(drillBean.getDescription()));
			tv_name_drill.setText(drillBean.getName());
			tv_full_screen.setText(drillBean.getStage());
			// The description row supplies the final skill and drill ids, overriding the value
			// just taken from lstDrill.
			SkillID = drillBean.getSkillid();
			drillIDPK=drillBean.getDrillid();
			drillName = drillBean.getName();
			
			List<DrillValueBean> lstDrillValue = BralaroDatabase.instance(getActivity()).getDrillValue(drillIDPK,Common.drillType_Training);

			double minDrill = 0;

			for(int i=0;i<lstDrillValue.size();i++)
				minDrill  = minDrill + lstDrillValue.get(i).getElapsed();

			int iMinDrill = (int) (minDrill/60);
			
			tv_ttitle		.setText("Executed "+iMinDrill+" "+getString(R.string.label_minutes));
		}
	}
		
	/**
	 * Moves to the skill at the selected header position. It resets the gallery to its first page,
	 * then reloads that skill's drills and rebuilds the image arrays as onCreateView does. Last it
	 * refreshes the labels and installs a new gallery adapter.
	 */
	protected void titleSectionSkill(int posIni) 
	{
		posx=viewPagerHeader.getCurrentItem();
		posy = viewPager.getCurrentItem();
		posSkill = drillArray.get(posIni+1-1).getSkillid();
		// The skill id comes from lstSkill, the list the header adapter shows, so header position
		// i maps to lstSkill entry i.
		posSkill = lstSkill.get(posIni).getSkillid();
		viewPager.setCurrentItem(0);

		lstDrill = BralaroDatabase.instance(getActivity()).getArrayDrill(""+posSkill,Common.drillType_Training);
		// sizeDrill tracks the new skill's drill count.
		sizeDrill = lstDrill.size();

		int[] images = new int[lstDrill.size()];
		String[] fileFolder2 = new String[lstDrill.size()];

		Resources res = getResources();

		for (int i=0;i<(lstDrill.size());i++)
		{
			List<DrillPropertyBean> drillPropertyBean = BralaroDatabase.instance(getActivity()).getDrillProperty(""+lstDrill.get(i).getDrillid(),Common.drillType_Training);

			if (drillPropertyBean != null && drillPropertyBean.size()>0)
			{
				String nameImgFile = drillPropertyBean.get(0).getImageuri();

				int j = i+1;
				String mDrawableName = nameImgFile+"_small";
				int resID = res.getIdentifier(mDrawableName , "drawable", getActivity().getPackageName());

				if(resID==0)
					fileFolder2[i] = urlFolder+"/"+nameImgFile;
				else images[i] = resID;
			}
		}
		
		// posy holds the gallery index read before the reset to page 0.
		if(posy>=0 && lstDrill!=null && lstDrill.size()>0)
			drillIDPK = lstDrill.get(posy).getDrillid();

		DrillBean drillBean = BralaroDatabase.instance(getActivity()).getDrillDescription(""+posSkill, ""+drillIDPK,Common.drillType_Training);

		if (drillBean!=null) 
		{
			// The description is trimmed before HTML parsing here.
			tv_description.setText(Html.fromHtml(drillBean.getDescription().trim()));
			tv_name_drill.setText(drillBean.getName());
			tv_full_screen.setText(drillBean.getStage());
			SkillID = drillBean.getSkillid();
			drillIDPK=drillBean.getDrillid();
			
			List<DrillValueBean> lstDrillValue = BralaroDatabase.instance(getActivity()).getDrillValue(drillIDPK,Common.drillType_Training);

			double minDrill = 0;

			for(int i=0;i<lstDrillValue.size();i++)
				minDrill  = minDrill + lstDrillValue.get(i).getElapsed();

			int iMinDrill = (int) (minDrill/60);
			
			tv_ttitle.setText("Executed "+iMinDrill+" "+getString(R.string.label_minutes));
			drillName = drillBean.getName();
		}

		// The gallery gets a fresh listener and an adapter built from the new arrays so it shows
		// the new skill's drills; the labels above were already updated.
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new PageListener());
		viewPager.setAdapter(new GalleryPagerAdapter(getActivity(), images, fileFolder2));
	}
	
	/**
	 * Text-only header adapter: each page is a white, centred TextView holding the skill name
	 * framed by arrow characters.
	 */
	public class TextPagerAdapter_ extends PagerAdapter 
	{
		private Activity activity;
		private List<SkillBean> lstSkill;

		public TextPagerAdapter_(Activity activity, List<SkillBean> lstSkill) 
		{
			this.activity = activity;
			this.lstSkill = lstSkill;
		}

		@Override
		public int getCount() 
		{
			return lstSkill.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) 
		{
			TextView textView = new TextView(activity);

			// With 3 skills, page 0 shows "Name   >   ", page 1 has both marks and page 2 shows "
			// <   Name".
			if(position+1==lstSkill.size())
				textView.setText("   <   "+lstSkill.get(position).getName());
			else if(position==0)
				textView.setText(lstSkill.get(position).getName()+"   >   ");
			else textView.setText("   <   "+lstSkill.get(position).getName()+"   >   ");
			
			// A single skill shows only its name, overriding the last-page text set above.
			if(lstSkill.size()==1)
				textView.setText(lstSkill.get(position).getName());
			
			textView.setTextSize(24);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);

			//Add the view
			((ViewPager) collection).addView(textView, 0);

			//Return it as object
			return textView;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((TextView) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((TextView)object);
		}

		@Override
		public void finishUpdate(View arg0) {}

		/**
		 * One-based title, e.g. position 0 gives "Imagen #1".
		 */
		@Override
		public CharSequence getPageTitle(int position) 
		{
			return "Imagen #" + (position + 1);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {           
		}

		/**
		 * The adapter saves no state of its own, and restoreState ignores what it is given.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override                                                 
		public void startUpdate(View arg0) {
		}
		
	}
	
	/**
	 * Opens ViewerActivity for the drill now described, passing its text, skill id, drill id and
	 * the training drill type.
	 */
	private void zoomImage()
	 {
			Bundle bundle = new Bundle();
			bundle.putString("textDrill", tv_description.getText().toString());
			bundle.putInt("skill_id", SkillID);
			bundle.putInt("drill_id", drillIDPK);
			bundle.putInt("type", Common.drillType_Training);

			Intent first = new Intent(getActivity(), ViewerActivity.class);
			first.putExtras(bundle);
			startActivity(first);
	 }
	
	/**
	 * Header adapter whose pages are inflated rows showing the skill name with arrow images. Arrow
	 * clicks change viewPagerHeader's page, which fires PageListenerHeader and switches the skill.
	 */
	public class TextPagerAdapter extends PagerAdapter 
	{
		private LayoutInflater mInflater;
		private Activity activity;
		private List<SkillBean> lstSkill;

		public TextPagerAdapter(Activity activity, List<SkillBean> lstSkill) 
		{
			this.activity = activity;
			this.lstSkill = lstSkill;
		}

		@Override
		public int getCount() 
		{
			return lstSkill.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) 
		{
			mInflater = LayoutInflater.from(getActivity());
			View layout = mInflater.inflate(R.layout.li_row_header_viewpager, null);

			TextView label_skill	= (TextView) layout.findViewById(R.id.label_skill);
			label_skill.setText(lstSkill.get(position).getName());
		
			ImageView iv_arrow_left		= (ImageView) layout.findViewById(R.id.iv_arrow_left);
			iv_arrow_left.setOnClickListener(new View.OnClickListener() 
			{
			    @Override public void onClick(View v) 
			    {							    	
			    	// The left arrow does nothing on the first page.
			    	if(viewPagerHeader.getCurrentItem()>0)
			    		viewPagerHeader.setCurrentItem(viewPagerHeader.getCurrentItem()-1);	
			    }
			});	

			ImageView iv_arrow_right		= (ImageView) layout.findViewById(R.id.iv_arrow_right);
			iv_arrow_right.setOnClickListener(new View.OnClickListener() 
			{
			    @Override public void onClick(View v) 
			    {		
			    	if(viewPagerHeader.getCurrentItem()<TextPagerAdapter.this.getCount())
			    		viewPagerHeader.setCurrentItem(viewPagerHeader.getCurrentItem()+1);	
			    }
			});	
			
			//Add the view
			((ViewPager) collection).addView(layout, 0);

			// The last page hides the right arrow and the first hides the left. With one skill,
			// the last-page branch matches first, so the left arrow stays visible.
			if(position+1==getCount())
			{
				iv_arrow_right.setVisibility(View.INVISIBLE);
				iv_arrow_left.setVisibility(View.VISIBLE);
			}
			else if(position==0)
			{
				iv_arrow_right.setVisibility(View.VISIBLE);
				iv_arrow_left.setVisibility(View.INVISIBLE);
			}
			else
			{
				iv_arrow_right.setVisibility(View.VISIBLE);
				iv_arrow_left.setVisibility(View.VISIBLE);
			}
			return layout;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View)view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View)object);
		}

		@Override
		public void finishUpdate(View arg0) {}

		@Override
		public CharSequence getPageTitle(int position) 
		{
			return "Imagen #" + (position + 1);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {           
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
	 * Gallery adapter: the page count is the length of drawableIDs, and folderImage must be at
	 * least as long, since both are indexed by position.
	 */
	public class GalleryPagerAdapter extends PagerAdapter 
	{
		private LayoutInflater mInflater;
		private Activity activity;
		private int[] drawableIDs;
		private String[] folderImage;

		public GalleryPagerAdapter(Activity activity, int[] drawablesIDs, String[] folderImage) 
		{
			this.activity = activity;
			this.drawableIDs = drawablesIDs;
			this.folderImage = folderImage;
		}

		@Override
		public int getCount() {
			return drawableIDs.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) 
		{
			mInflater = LayoutInflater.from(getActivity());
			View layout = mInflater.inflate(R.layout.li_row_viewpager, null);

			ImageView imageView = (ImageView) layout.findViewById(R.id.iv_1);
			ImageView imageView_zoom = (ImageView) layout.findViewById(R.id.iv_2);
			
			// The zoom icon opens the viewer for the drill whose details are currently shown.
			imageView_zoom.setOnClickListener(new View.OnClickListener() 
			{
			    @Override public void onClick(View v) 
			    {			
			    	zoomImage();
			    }
			});	
			
			ImageView iv_arrow_left		= (ImageView) layout.findViewById(R.id.iv_arrow_left);
			iv_arrow_left.setOnClickListener(new View.OnClickListener() 
			{
			    @Override public void onClick(View v) 
			    {	
			    	// The left arrow does nothing on the first page.
			    	if(viewPager.getCurrentItem()>0)
			    		viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
			    }
			});	
			
			ImageView iv_arrow_right		= (ImageView) layout.findViewById(R.id.iv_arrow_right);
			iv_arrow_right.setOnClickListener(new View.OnClickListener() 
			{
			    @Override public void onClick(View v) 
			    {		
			    	if(viewPager.getCurrentItem()<GalleryPagerAdapter.this.getCount())
			    		viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
			    }
			});	
			
			// A 0 resource id means no bundled drawable, so the image is decoded from the file
			// path at the same index.
			if(drawableIDs[position]==0)
			{
				Bitmap bitmap = BitmapFactory.decodeFile(folderImage[position]);
				imageView.setImageBitmap(bitmap);
				
				//Add the view
				((ViewPager) collection).addView(layout, 0);
			}
			else
			{
				//Add the background resource
				imageView.setBackgroundResource(drawableIDs[position]);
				
				//Add the view
				((ViewPager) collection).addView(layout, 0);
				
			}

			// One page is checked first so it hides both arrows; otherwise the last-page branch
			// would leave the left arrow visible.
			if(getCount()==1)
			{
				iv_arrow_right.setVisibility(View.INVISIBLE);
				iv_arrow_left.setVisibility(View.INVISIBLE);
			}
			else if(position+1==getCount())
			{
				iv_arrow_right.setVisibility(View.INVISIBLE);
				iv_arrow_left.setVisibility(View.VISIBLE);
			}
			else if(position==0)
			{
				iv_arrow_right.setVisibility(View.VISIBLE);
				iv_arrow_left.setVisibility(View.INVISIBLE);
			}
			else
			{
				iv_arrow_right.setVisibility(View.VISIBLE);
				iv_arrow_left.setVisibility(View.VISIBLE);
			}
			

			return layout;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View)object);
		}

		@Override
		public void finishUpdate(View arg0) {}

		@Override
		public CharSequence getPageTitle(int position) 
		{
			return "Imagen #" + (position + 1);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) 
		{           
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override                                                 
		public void startUpdate(View arg0) {
		}
		
	}	
}
