/*
 * Shows the "Excel" drill catalogue as two linked pagers: a header pager with one page per skill,
 * and an image pager with one page per drill of the selected skill. onCreateView first decides
 * access from the stored install date and the subscription flag, then loads drills, skills and
 * images from BralaroDatabase. titleSectionDrill and titleSectionSkill refresh the text panel and
 * the shared selection fields (posSkill, SkillID, drillIDPK, drillName), driven by the pagers'
 * page listeners. The assessment button and zoomImage read those same fields, so they always act
 * on the drill shown most recently.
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

import com.bralaro.android.billing.util.SaveSubs;
import com.bralaro.bean.soccer.DrillBean;
import com.bralaro.bean.soccer.DrillPropertyBean;
import com.bralaro.bean.soccer.DrillValueBean;
import com.bralaro.bean.soccer.SkillBean;
import com.bralaro.rest.soccer.RestServiceClient;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shared selection state lives in the fields below; both pager listeners write it and the button
 * handlers and zoomImage read it, so nothing is passed between these steps as arguments.
 */
public class ExcelFragment extends BaseActivityFragment{
	private ViewPager viewPager;
    RelativeLayout main;
    Button menu_cancel;
    private ViewPager viewPagerHeader;
    private RestServiceClient restClient = null;
	
	/**
	 * posx and posy hold the header and drill pager positions read at the start of each
	 * titleSection call; posy is used as an index into lstDrill.
	 */
	private int posx = 0;
	private int posy = 0;
	/**
	 * Skill id whose drills are loaded into lstDrill; it starts at 1 and is replaced by the first
	 * Excel drill's skill id, or by the chosen header page's skill.
	 */
	private int posSkill = 1;
	private int drillID = 1;
	/**
	 * Primary key of the drill on screen, taken from the description bean; it is saved to
	 * preferences and sent to ViewerActivity.
	 */
	private int drillIDPK = 1;
	private int sizeDrill = 0;
	private int SkillID = 0;
	private String drillName= "";
	private TextView tv_ttitle;
	private TextView tv_description;
	private TextView tv_full_screen;
	private TextView tv_name_drill;
	private List<SkillBean> lstSkill;
	private List<DrillBean> lstDrill;
	/**
	 * Every drill of the Excel type, used only to collect the skill ids that the header pager
	 * lists.
	 */
	private List<DrillBean> drillArray;
	/**
	 * Comma-separated skill ids passed to getSkillFilter, e.g. drills with skill ids 3, 5 and 5
	 * give "3,5,5".
	 */
	private String ids;
	/**
	 * External files directory set in onCreateView; titleSectionSkill also uses it to build image
	 * paths, so it needs onCreateView to have run first.
	 */
	private File urlFolder;
	ProgressBar pb_icon;
	private View view;
	/**
	 * Result of the trial and subscription check; when false, the empty layout is shown and the
	 * drill views are never built.
	 */
	private boolean activate;
	private boolean  removeAdsBilling;
	private static final int DIALOG_FAILED = 1;
	private static final String USER_AGENT = "Android App %s";
	private BralaroPreferences bralaroPreferences;
	private SaveSubs saveSubs;
	/**
	 * Returns either the training layout with both pagers wired up, or the excel_empty layout when
	 * access is denied or the first skill has no drills.
	 */
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.training, container, false);
		tv_ttitle = (TextView) view.findViewById(R.id.tv_body1);
		tv_description = (TextView) view.findViewById(R.id.tv_description);
		tv_full_screen = (TextView) view.findViewById(R.id.tv_full_screen);
		tv_name_drill = (TextView) view.findViewById(R.id.tv_name_drill);
		bralaroPreferences = new BralaroPreferences(this.getActivity());
		StringBuffer strBuf = new StringBuffer();
		saveSubs = new SaveSubs(ExcelFragment.this.getActivity());
		
		// Free for the first 30 days after install, afterwards an active subscription is required
		String createDon = bralaroPreferences.getCreadonFirstInstall();
		// The stored date is read by fixed offsets: year from 0-3, month from 5-6 and day from
		// 8-9, so "2019-04-12"-style text is expected; shorter text throws from substring and
		// non-digits throw from parseInt.
		if(createDon !=null && createDon.length()>0){
			String sYear = createDon.substring(0, 4);
			String sMonth = createDon.substring(5, 7);
			String sDays = createDon.substring(8, 10);
			int iyear = Integer.parseInt(sYear);
			int imonth = Integer.parseInt(sMonth);
			int iday = Integer.parseInt(sDays);
			Calendar c = Calendar.getInstance();
			c.set(iyear, imonth-1, iday);
			Date dateCreateDon = c.getTime();
			Date currentDate = new Date();
			// Day count between now and the install date; beyond 30 the subscription flag decides,
			// and a missing or empty date grants access.
			int days = Common.diferenciaEnDias2(currentDate, dateCreateDon);
			Calendar c2 = Calendar.getInstance();
			c2.setTime(dateCreateDon);                    // Configuramos la fecha que se recibe
			c2.add(Calendar.DAY_OF_MONTH, 1);  
			if(days > 30){
				removeAdsBilling = loadData();
				if(removeAdsBilling){
					activate = true;
				}else{
					activate = false;
				}
			}else{
				activate = true;
			}
		}else{
			activate = true;
		}
		
		// Everything up to the matching else needs getActivity() to be non-null, as it runs inside
		// onCreateView.
		if(activate){
		drillArray = BralaroDatabase.instance( getActivity()).getArrayDrillType(Common.drillType_Excel);

		// The last element is appended without a trailing comma, so the list never ends with ",".
		for(int i=0; drillArray.size() >i;i++){
			if(i+1 == drillArray.size()){
				strBuf.append(drillArray.get(i).getSkillid()); 
			}else{
				strBuf.append(drillArray.get(i).getSkillid()+","); 
			}
		}
		// With no Excel drills posSkill keeps its previous value (1 at first), and the following
		// query runs for that skill.
		if(drillArray.size() >0 ){
			posSkill = drillArray.get(0).getSkillid();
		}
		
		lstDrill = BralaroDatabase.instance(getActivity()).getArrayDrill(""+posSkill, Common.drillType_Excel);
		if(lstDrill !=null && lstDrill.size()>0){
		urlFolder = getActivity().getExternalFilesDir(null);
		
		// images and fileFolder are parallel arrays indexed by drill position; each slot gets
		// either a drawable id or a file path, and a drill with no property row keeps 0 and null.
		int[] images = new int[lstDrill.size()];
		String[] fileFolder = new String[lstDrill.size()];
		 Resources res = getResources();
		 int resID;
		 List<DrillPropertyBean> drillPropertyBean;
		 String nameImgFile;
		 String mDrawableName;
		for(int i=0;lstDrill!=null && lstDrill.size()>i;i++){
			 drillPropertyBean = BralaroDatabase.instance(getActivity()).getDrillProperty(lstDrill.get(i).getDrillid()+"", Common.drillType_Excel);
			 
			 if(drillPropertyBean !=null && drillPropertyBean.size()>0){
				 nameImgFile = drillPropertyBean.get(0).getImageuri();
				
				 // Prefer a bundled drawable, otherwise load the image from external storage
				 mDrawableName = nameImgFile+"_small"; 
				 // getIdentifier returns 0 when no drawable has that name, e.g. image "pass01"
				 // looks for drawable "pass01_small" and otherwise falls back to
				 // "<externalFilesDir>/pass01".
				 resID = res.getIdentifier(mDrawableName , "drawable", getActivity().getPackageName()); 
				 if(resID ==0){
					 fileFolder[i] = urlFolder+"/"+nameImgFile;
				 }else{
					 images[i] = resID;
				 }
			 }
		}
		
		sizeDrill = lstDrill.size();
		
		ids   = strBuf.toString();
	
		// The header pager lists only skills that have Excel drills.
		lstSkill = BralaroDatabase.instance(getActivity()).getSkillFilter(ids);
		
		Button bt_stats = (Button) view.findViewById(R.id.bt_stats);
		bt_stats.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).setMenuFragment(2, true);
			}
		});
		
		// The start-assessment handler saves the current skill, drill and name to preferences
		// before switching the menu, so the next screen can read them; it also tags viewPager with
		// the skill id.
		Button bt_startAssesment = (Button) view.findViewById(R.id.bt_startAssesment);
		bt_startAssesment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bralaroPreferences.setCurrentSkillID(SkillID);
				bralaroPreferences.setCurrentDrillID(drillIDPK);
				viewPager.setTag(SkillID);
				bralaroPreferences.setDrillName(drillName);
				((HomeActivity) getActivity()).setMenuFragment(12, true);
			}
		});
		
		// The REST client gets a user agent of "Android App " followed by the version name, or an
		// empty suffix if the lookup fails.
		String userAgent = String.format(USER_AGENT, getAppVersion(getActivity()));
        restClient = new RestServiceClient(userAgent);
        
        
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new PageListener());
		// The adapter is set before titleSectionDrill(0) so that getCurrentItem returns a valid
		// page when posy is read.
		viewPager.setAdapter(new GalleryPagerAdapter(getActivity(), images, fileFolder));
		viewPager.setCurrentItem(0);
		titleSectionDrill(0);
		
		// Returning false consumes no touch events, so the pager still handles swipes itself.
		viewPager.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			} 
		});
		
		viewPagerHeader = (ViewPager) view.findViewById(R.id.viewpagerHeaders);
		viewPagerHeader.setOnPageChangeListener(new PageListenerHeader());
		viewPagerHeader.setAdapter(new TextPagerAdapter(getActivity(), lstSkill));
		viewPagerHeader.setCurrentItem(0);

		viewPagerHeader.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			} 
		});
		
		//Time Executed
		List<DrillValueBean> lstDrillValue;
		// While the pager has no tag, the minutes come from the drill at posy; once a tag is set,
		// the drill id saved in preferences is used instead.
		if(viewPager !=null && viewPager.getTag()==null){
			lstDrillValue = BralaroDatabase.instance( getActivity()).getDrillValue(lstDrill.get(posy).getDrillid(), Common.drillType_Excel);
		}else{
			lstDrillValue = BralaroDatabase.instance( getActivity()).getDrillValue(bralaroPreferences.getCurrentDrillID(), Common.drillType_Excel);
		}
		double minDrill =0;
		
		// Elapsed values are summed, divided by 60 and truncated, e.g. 90 + 45 = 135, 135 / 60 =
		// 2.25, shown as "Executed 2".
		for(int i=0; i<lstDrillValue.size();i++){
			minDrill += lstDrillValue.get(i).getElapsed();
		}
		minDrill = minDrill/60;
		
		int iMinDrill = (int)minDrill;
		 tv_ttitle.setText("Executed "+iMinDrill+" "+getString(R.string.label_minutes)); 
		 
		 final TextView tv_video = (TextView) view.findViewById(R.id.tv_video);
		 tv_video.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		 
		}else{
			// The first skill has no drills: only the empty layout is shown and the menu is left
			// unchanged.
			view = inflater.inflate(R.layout.excel_empty, container, false);
		}
	}else{
		// Without access, the empty layout is returned and HomeActivity is also switched to menu
		// entry 8.
		view = inflater.inflate(R.layout.excel_empty, container, false);
		getParent().setMenuFragment(8, true);
	}
		return view;
	}
    
	 /**
	  * Reads the installed version name; if the package cannot be found, the stack trace is
	  * printed and "" is returned.
	  */
	 protected String getAppVersion(Context context) {
	        String appVersion = "";
	        try {
	            PackageManager manager = context.getPackageManager();
	            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	            appVersion = info.versionName;
	        }
	        catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        return appVersion;
	    }
	/**
	 * The posDrill argument is only a fallback drill id; whenever lstDrill is non-empty, the drill
	 * at the pager's current item replaces it.
	 */
	protected void titleSectionDrill(int posDrill) {
		drillID = posDrill;
		
		if(viewPagerHeader !=null)
			posx = viewPagerHeader.getCurrentItem();
		if(viewPager !=null)
			posy = viewPager.getCurrentItem();
		
		// posy comes from viewPager.getCurrentItem(), so it indexes the list the adapter was built
		// from.
		if(posy >=0 &&  lstDrill!=null &&lstDrill.size() > 0){
			drillIDPK = lstDrill.get(posy).getDrillid();
			drillID = drillIDPK;
		}
 
		// The lookup uses both posSkill and drillID; if it finds no bean, the text views and the
		// selection fields keep their previous values.
		DrillBean drillBean = BralaroDatabase.instance(getActivity()).getDrillDescription(""+posSkill , ""+drillID, Common.drillType_Excel);
		if(drillBean !=null){
			tv_name_drill.setText(drillBean.getName()); 
			tv_full_screen.setText(drillBean.getStage()); 
			tv_description.setText(Html.fromHtml(drillBean.getDescription())); 
			SkillID = drillBean.getSkillid();
			drillIDPK =drillBean.getDrillid(); 
			drillName = drillBean.getName();
			List<DrillValueBean> lstDrillValue = BralaroDatabase.instance( getActivity()).getDrillValue(drillIDPK, Common.drillType_Excel);
			
			double minDrill =0;
			
			for(int i=0; i<lstDrillValue.size();i++){
				minDrill += lstDrillValue.get(i).getElapsed();
			}
			minDrill = minDrill/60;
			
			 int iMinDrill = (int)minDrill;
			 tv_ttitle.setText("Executed "+iMinDrill+" "+getString(R.string.label_minutes)); 
		}
	}
	
	/**
	 * posIni is the index into lstSkill of the selected header page; the method reloads that
	 * skill's drills, rebuilds the image arrays and installs a new gallery adapter.
	 */
	protected void titleSectionSkill(int posIni) {
		posx = viewPagerHeader.getCurrentItem();
		// posy is read before the drill pager is reset to page 0, so the drill chosen below is at
		// the old page index of the newly loaded list.
		posy = viewPager.getCurrentItem();
		posSkill = lstSkill.get(posIni).getSkillid();
		viewPager.setCurrentItem(0);
		// sizeDrill and the two image arrays are rebuilt from this new list in the same way as in
		// onCreateView.
		lstDrill = BralaroDatabase.instance(getActivity()).getArrayDrill(""+posSkill, Common.drillType_Excel);
		sizeDrill = lstDrill.size();
		int[] images = new int[lstDrill.size()];
		String[] fileFolder = new String[lstDrill.size()];
		
		 Resources res = getResources();
		 int resID;
		 List<DrillPropertyBean> drillPropertyBean;
		 String nameImgFile;
		 String mDrawableName;
		for(int i=0;lstDrill!=null && lstDrill.size()>i;i++){
			 drillPropertyBean = BralaroDatabase.instance(getActivity()).getDrillProperty(lstDrill.get(i).getDrillid()+"", Common.drillType_Excel);
			 
			 
			 if(drillPropertyBean !=null && drillPropertyBean.size()>0){
				 nameImgFile = drillPropertyBean.get(0).getImageuri();
			 
				 mDrawableName = nameImgFile+"_small"; 
				 resID = res.getIdentifier(mDrawableName , "drawable", getActivity().getPackageName()); 
				 if(resID ==0){
					 fileFolder[i] = urlFolder+"/"+nameImgFile;
				 }else{
					 images[i] = resID;
				 }
			 }
		}	
		
		// If lstDrill is empty, drillIDPK keeps the previous drill's id for the lookup below.
		if(posy >=0 &&  lstDrill!=null && lstDrill.size() > 0)
			drillIDPK = lstDrill.get(posy).getDrillid();

		
		DrillBean drillBean = BralaroDatabase.instance(getActivity()).getDrillDescription(""+posSkill , ""+drillIDPK, Common.drillType_Excel);
		if(drillBean !=null){
			// Unlike titleSectionDrill, the description is trimmed before the HTML is parsed.
			tv_description.setText(Html.fromHtml(drillBean.getDescription().trim())); 
			tv_name_drill.setText(drillBean.getName()); 
			tv_full_screen.setText(drillBean.getStage()); 
			SkillID = drillBean.getSkillid();
			drillIDPK =drillBean.getDrillid(); 
			
			
			//Time Executed
			List<DrillValueBean> lstDrillValue = BralaroDatabase.instance( getActivity()).getDrillValue(drillIDPK, Common.drillType_Excel);
			
			double minDrill =0;
			
			for(int i=0; i<lstDrillValue.size();i++){
				minDrill += lstDrillValue.get(i).getElapsed();
			}
			minDrill = minDrill/60;
			
			 int iMinDrill = (int)minDrill;
			 tv_ttitle.setText("Executed "+iMinDrill+" "+getString(R.string.label_minutes)); 
		
			 drillName = drillBean.getName();
		}
				 
		// A new listener and adapter replace the old ones on the same pager view, so the drill
		// pages show the new skill's images.
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new PageListener());
		viewPager.setAdapter(new GalleryPagerAdapter(getActivity(), images, fileFolder));
	}

	/**
	 * Header pager adapter: each page shows one skill name, with arrows that move viewPagerHeader
	 * by one page.
	 */
	public class TextPagerAdapter extends PagerAdapter {
    	  
		private Activity activity;
		private List<SkillBean> lstSkill;
	    private LayoutInflater mInflater;
	    private TextView label_skill;
		public TextPagerAdapter(Activity activity, List<SkillBean> lstSkill) {
			this.activity = activity;
			this.lstSkill = lstSkill;
		 }
	  
		public int getCount() {
			return lstSkill.size();
		}
	  
	    /**
	     * The view is added at index 0 of the pager and is also returned as the key object, which
	     * isViewFromObject compares by identity.
	     */
	    public Object instantiateItem(View collection, final int position) {
	    	mInflater = LayoutInflater.from(ExcelFragment.this.getActivity());
	        View layout = mInflater.inflate(R.layout.li_row_header_viewpager, null);
	        label_skill = (TextView) layout.findViewById(R.id.label_skill);
	        
	        label_skill.setText(lstSkill.get(position).getName());
		    
	        ImageView iv_arrow_left  =(ImageView) layout.findViewById(R.id.iv_arrow_left);
	        iv_arrow_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(viewPagerHeader.getCurrentItem() >0){
						viewPagerHeader.setCurrentItem(viewPagerHeader.getCurrentItem()-1);
					}
				}
			});
	    
	        ImageView iv_arrow_right  =(ImageView) layout.findViewById(R.id.iv_arrow_right);
	        iv_arrow_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bound compares the current item with the page count, not with the last
					// index.
					if(viewPagerHeader.getCurrentItem() < getCount()){
						viewPagerHeader.setCurrentItem(viewPagerHeader.getCurrentItem()+1);
					}
				}
			});
	        
	        ((ViewPager) collection).addView(layout, 0);
	        // The last page hides the right arrow and the first page hides the left one; a single
	        // page falls into the first branch, so its right arrow is the one hidden.
	        if((position+1)==getCount()){
	        	iv_arrow_right.setVisibility(View.INVISIBLE);
	        	iv_arrow_left.setVisibility(View.VISIBLE);
	        }else if(position==0){
				   iv_arrow_right.setVisibility(View.VISIBLE);
		        	iv_arrow_left.setVisibility(View.INVISIBLE);
		        }else{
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
		  return view == ((View) object);
		}
	  
		@Override
		public void finishUpdate(View arg0) {}
	  
		@Override
		public CharSequence getPageTitle(int position) {
			return "Imagen #" + (position+1);
		}
	  
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}
	  
		@Override
		public Parcelable saveState() {
			return null;
		}
	  
		@Override
		public void startUpdate(View arg0) {}
	 }
	/**
	 * Text-only header adapter: each page is a plain TextView with "<" and ">" markers around the
	 * skill name.
	 */
	public class TextPagerAdapter_ extends PagerAdapter {
    	  
		private Activity activity;
		private List<SkillBean> lstSkill;
	    
		public TextPagerAdapter_(Activity activity, List<SkillBean> lstSkill) {
			this.activity = activity;
			this.lstSkill = lstSkill;
		 }
	  
		public int getCount() {
			return lstSkill.size();
		}
	  
	    public Object instantiateItem(View collection, int position) {
	        
	        TextView textView = new TextView(this.activity);
	        
	        // Markers point only toward existing neighbours: the last page shows "<", the first
	        // shows ">", and pages in between show both.
	        if((position+1)==lstSkill.size()){
	        	  textView.setText("   <   "+lstSkill.get(position).getName());
	        }else if(position==0){
	        	 textView.setText(lstSkill.get(position).getName()+"   >   ");
	        }else{
	        	  textView.setText("   <   "+lstSkill.get(position).getName()+"   >   ");
	        } 
	       
	        // A list of one skill overrides the text above, so the name is shown with no markers.
	        if(lstSkill.size()==1){
	        	textView.setText(lstSkill.get(position).getName());
	        } 
	        
	        
	        textView.setTextSize(24);
	        textView.setTextColor(Color.WHITE);
	        textView.setGravity(Gravity.CENTER);
	        ((ViewPager) collection).addView(textView, 0);
	        return textView;
	    }
	  
	    
	    
		@Override
		public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((TextView) view);
		}
	  
		@Override
		public boolean isViewFromObject(View view, Object object) {
		  return view == ((TextView) object);
		}
	  
		@Override
		public void finishUpdate(View arg0) {}
	  
		@Override
		public CharSequence getPageTitle(int position) {
			return "Imagen #" + (position+1);
		}
	  
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}
	  
		@Override
		public Parcelable saveState() {
			return null;
		}
	  
		@Override
		public void startUpdate(View arg0) {}
	 }
	/**
	 * When a drill page is selected, the text panel and selection fields are refreshed for that
	 * drill.
	 */
	private class PageListener extends ViewPager.SimpleOnPageChangeListener {   
		@Override
    	public void onPageSelected(int position) {
			
			ExcelFragment.this.titleSectionDrill(position); 
			// Only on page 0 is the pager left out of the HomeActivity menu's ignored views; on
			// any other page it is added to them.
			if(position==0){
				((HomeActivity) getActivity()).menu.removeIgnoredView(viewPager);
			}else{
				((HomeActivity) getActivity()).menu.addIgnoredView(viewPager);
			}
		}
	}
	
	/**
	 * When a header page is selected, the drills, images and text for the chosen skill are
	 * reloaded.
	 */
	private class PageListenerHeader extends ViewPager.SimpleOnPageChangeListener {   
		@Override
    	public void onPageSelected(int position) {
			ExcelFragment.this.titleSectionSkill(position);
			if(position==0){
				((HomeActivity) getActivity()).menu.removeIgnoredView(viewPagerHeader);
			}else{
				((HomeActivity) getActivity()).menu.addIgnoredView(viewPagerHeader);
			}
		}
	}
	
	  /**
	   * Drill image adapter: the page count follows drawableIDs, and each position takes its image
	   * either from a drawable or from the matching folderImage path.
	   */
	  public class GalleryPagerAdapter extends PagerAdapter {
		    private Activity activity;
			private int[] drawableIDs;
			private String[] folderImage;
		    private LayoutInflater mInflater;
		    /**
		     * imageView and imageView_zoom are reassigned on every instantiateItem call, so they
		     * refer to the most recently created page.
		     */
		    private ImageView imageView;
		    private ImageView imageView_zoom;
			public GalleryPagerAdapter(Activity activity, int[] drawableIDs, String[] folderImage) {
				this.activity = activity;
				this.drawableIDs = drawableIDs;
				this.folderImage = folderImage;
			 }
		  
			public int getCount() {
			  return drawableIDs.length;
			}
		  
		    /**
		     * The zoom icon opens ViewerActivity for the drill held in the fragment fields, which
		     * is not necessarily the page that was just built.
		     */
		    public Object instantiateItem(View collection, int position) {
				mInflater = LayoutInflater.from(ExcelFragment.this.getActivity());
		        View layout = mInflater.inflate(R.layout.li_row_viewpager, null);
		        imageView = (ImageView) layout.findViewById(R.id.iv_1);
		        imageView_zoom = (ImageView) layout.findViewById(R.id.iv_2);
		        
		        imageView_zoom.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						zoomImage();
					}
		        });
		        
		        
		        final ImageView iv_arrow_left  =(ImageView) layout.findViewById(R.id.iv_arrow_left);
		        iv_arrow_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(viewPager.getCurrentItem() >0){
							viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
						
						}
					}
				});
		    
		        ImageView iv_arrow_right  =(ImageView) layout.findViewById(R.id.iv_arrow_right);
		        iv_arrow_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(viewPager.getCurrentItem() < getCount()){
							viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
						
							
						}
					}
				});
		        
		        // No bundled drawable: decode the image file from external storage
		        if(drawableIDs[position] ==0)
		        {
		        	// BitmapFactory.decodeFile returns null when the file cannot be decoded, and
		        	// in that case the ImageView gets no bitmap.
		        	Bitmap bitmap = BitmapFactory.decodeFile(folderImage[position]);
		            imageView.setImageBitmap(bitmap);
		        	((ViewPager) collection).addView(layout, 0);
		        }else{
			        imageView.setBackgroundResource(drawableIDs[position]);
			        ((ViewPager) collection).addView(layout, 0);
		        } 
		      
		         
		        // The one-page case is checked first, so a single drill shows neither arrow.
		        if(getCount()==1){
		        	iv_arrow_right.setVisibility(View.INVISIBLE);
		        	iv_arrow_left.setVisibility(View.INVISIBLE);
		        }else if((position+1)==getCount()){
		        	iv_arrow_right.setVisibility(View.INVISIBLE);
		        	iv_arrow_left.setVisibility(View.VISIBLE);
		        }else if(position==0){
					   iv_arrow_right.setVisibility(View.VISIBLE);
			        	iv_arrow_left.setVisibility(View.INVISIBLE);
			        }else{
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
			  return view == ((View) object);
			}
		  
			@Override
			public void finishUpdate(View arg0) {}
		  
			@Override
			public CharSequence getPageTitle(int position) {
				return "Imagen #" + (position+1);
			}
		  
			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {}
		  
			@Override
			public Parcelable saveState() {
				return null;
			}
		  
			@Override
			public void startUpdate(View arg0) {}
		 }

	/**
	 * Reads the subscription flag from SaveSubs, caches it in removeAdsBilling and returns it.
	 */
	boolean loadData() {
		removeAdsBilling = saveSubs.getSubscriptionActive();
		return removeAdsBilling;
	}
	
	
	/**
	 * Passes the displayed description text and the current skill id, drill id and drill type to
	 * ViewerActivity as extras.
	 */
	private void zoomImage() {
        Bundle bundle = new Bundle();
        bundle.putString("textDrill", tv_description.getText().toString());
        bundle.putInt("skill_id", SkillID);
        bundle.putInt("drill_id", drillIDPK);
        bundle.putInt("type",Common.drillType_Excel);
        
        Intent first = new Intent(getActivity(), ViewerActivity.class);
        first.putExtras(bundle);
        startActivity(first);
	}	
	
}
