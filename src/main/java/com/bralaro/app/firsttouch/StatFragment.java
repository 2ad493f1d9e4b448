/*
 * Shows two bar charts of a player's soccer stats in WebViews backed by local HTML chart pages.
 * onCreateView reads the stored party, derives an age from the year of birth and, when a party id
 * is stored, loads efficiency rates and skill properties from the local database before starting
 * the first chart. Each chart is drawn by loading an asset page, then, in onPageFinished, calling
 * the page's plot function with data that the helper methods turn into JSON or JavaScript
 * literals. The age-group chart only starts after the first page finishes. Progress callbacks from
 * both pages update the static first progress bar through setValue.
 */
package com.bralaro.app.firsttouch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bralaro.bean.soccer.DataValueBean;
import com.bralaro.bean.soccer.PartyBean;
import com.bralaro.bean.soccer.SkillPropertyBean;
import com.bralaro.bean.soccer.StatBean;
import com.bralaro.rest.soccer.RestServiceClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the stats screen; the fields below are filled in onCreateView and read later by
 * WebView callbacks, so they must outlive that method.
 */
public class StatFragment extends BaseActivityFragment {
	
	Button menu_cancel;
	RelativeLayout main;
	/**
	 * Static so that the static setValue can reach it; it holds the bar of the most recently
	 * created fragment.
	 */
	private static ProgressBar progress;
	private static ProgressBar progress2;
	private View viewPage;
	private static final int DIALOG_FAILED = 1;
	private static final String USER_AGENT = "Android App %s";
	/**
	 * Category labels as a JavaScript array literal, for example
	 * ['Accuracy','Boundary','Focus','Velocity']; webviewMPG overwrites it with skill names.
	 */
	private String yxis;
	private WebView webView;
	private WebView webView2;
	/**
	 * Series values and label beans for the age-group chart, rebuilt by each webviewMPG call.
	 */
	List<DataValueBean> dataAgeGroup;
	List<DataValueBean> data2AgeGroup;
	ProgressBar pb_icon;
	/**
	 * Chart caption passed to plot; set to "Efficiency Rate (%)" for the first chart and reset to
	 * empty for the age-group chart.
	 */
	private String duration;
	private StatBean statBean;
	/**
	 * Four efficiency values with colors, and their four labels, for the first chart.
	 */
	List<DataValueBean> dataEfficient;
	List<DataValueBean> dataEfficient2;
	private RelativeLayout rl_listview;
	private RelativeLayout rl_listview2;
	private BralaroPreferences bralaroPreferences;
	private List<SkillPropertyBean> listSkillProperty;
	private RestServiceClient restClient = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		viewPage = inflater.inflate(R.layout.stats, container, false);

		// When getAppVersion returns an empty version, the agent is "Android App ".
		final String userAgent = String.format(USER_AGENT, getAppVersion(getActivity()));
		this.restClient = new RestServiceClient(userAgent);

		bralaroPreferences = new BralaroPreferences(getActivity());

		// Date.getYear counts from 1900, so adding 1900 yields the calendar year.
		Date d = new Date();
        int iyear = d.getYear() + 1900;

        // The party is looked up by the stored email, and getYob is called on the result without a
        // null check, so a party record must exist.
        PartyBean party = BralaroDatabase.instance(getActivity()).getParty(
        		"" + bralaroPreferences.getEmail());
        
        int yob = party.getYob();
        // A plain difference of years, ignoring month and day; it selects the age group passed to
        // getEffRate.
        int AgeGroup = iyear - yob;

		// Without a stored party id no chart is built; only the progress bar is hidden and the
		// empty layout is returned.
		if (bralaroPreferences != null
				&& bralaroPreferences.getPartyId() != null
				&& bralaroPreferences.getPartyId().length() > 0) {

			statBean = 		BralaroDatabase.instance(getActivity()).getEffRate(
					bralaroPreferences.getPartyId(), AgeGroup);

			rl_listview = (RelativeLayout) viewPage.findViewById(R.id.rl_listview);
			rl_listview2 = (RelativeLayout) viewPage.findViewById(R.id.rl_listview2);

			// The first chart's bar starts visible, and the second bar stays hidden until the
			// first page finishes.
			progress = (ProgressBar) viewPage.findViewById(R.id.progressBar);
			progress.setMax(100);
			progress.setVisibility(View.VISIBLE);
			
			progress2 = (ProgressBar) viewPage.findViewById(R.id.progressBar2);
			progress2.setMax(100);
			progress2.setVisibility(View.GONE);
			
			// Both web views stay hidden until their page has loaded and been plotted.
			webView = (WebView) viewPage.findViewById(R.id.webview);
			webView.setVisibility(View.GONE);
			
			webView2 = (WebView) viewPage.findViewById(R.id.webview2);
			webView2.setVisibility(View.GONE);
			
			// Must be loaded before webviewLoadIdle, since its page-finished callback leads to
			// webviewMPG, which reads this list.
			listSkillProperty = BralaroDatabase.instance(getActivity()).getSkillProperty();
			
			
			// Starts the chain: the efficiency chart first, then the age-group chart from its
			// onPageFinished.
			webviewLoadIdle(viewPage);

		}else{
			
			
			progress = (ProgressBar) viewPage.findViewById(R.id.progressBar);
			progress.setVisibility(View.GONE);
			
		}
		return viewPage;
	}

		/**
		 * Builds the age-group chart from listSkillProperty, with one category per skill and, per
		 * skill, max, min, average and party points. It then loads chart_bar_agegroup.html into
		 * webView2 and plots once the page finishes.
		 */
		@SuppressLint("JavascriptInterface")
		private void webviewMPG(View viewPage) {

			// Fifteen colors, so with colors[i] the skill list may hold at most 15 entries.
			String[] colors = {"#1e467d","#9bb25a","#ff9b1e","#5c98d3","#4d7907","#1e467d","#9bb25a","#ff9b1e","#5c98d3","#4d7907","#1e467d","#9bb25a","#ff9b1e","#5c98d3","#4d7907"};
			dataAgeGroup = new ArrayList<DataValueBean>();
			data2AgeGroup = new ArrayList<DataValueBean>();
			
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			
			for(int i = 0; i < listSkillProperty.size(); i++){
				
				// Reset on every pass, so the caption sent to plot is empty; with the padding
				// added in onPageFinished it becomes '  ' (two spaces).
				duration = "";
				sb.append("'");
				sb.append(listSkillProperty.get(i).getName());
				sb.append("'");

				// A comma goes only between names, so two skills A and B give ['A','B'].
				if(i<listSkillProperty.size() - 1){
					
					sb.append(",");
				}
				double imax = listSkillProperty.get(i).getMaxpoints();
				double imin = listSkillProperty.get(i).getMinpoints();
				double iAvg = listSkillProperty.get(i).getAvgpoints();
				double iparty = listSkillProperty.get(i).getPartypoints();
				// The points are stored as strings, so 12.0 becomes "12.0".
				dataAgeGroup.add(new DataValueBean(""+imax, ""+imin, ""+iAvg, ""+iparty, listSkillProperty.get(i).getName(), colors[i]));
				data2AgeGroup.add(new DataValueBean("", "" + listSkillProperty.get(i).getName(), ""));
			}
			
			sb.append("]");
			yxis = sb.toString();
	
			webView2.getSettings().setJavaScriptEnabled(true);
			webView2.getSettings().setBuiltInZoomControls(true);
			webView2.setInitialScale(100);
			// Exposes the fragment itself to page script under the name Statfragment.
			webView2.addJavascriptInterface(this, "Statfragment");
			webView2.loadUrl("file:///android_asset/chart_bar_agegroup.html");
			
			webView2.addJavascriptInterface(new JavaScriptInterface(getActivity()), "jsInterface"); 
			// This chrome client is replaced by CustomWebChromeClient below; both forward progress
			// to setValue.
			webView2.setWebChromeClient(new MyWebViewClient());
			
			webView2.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {

					// One series per statistic, picked by the index passed to getDataMPG: 1 max, 2
					// min, 3 avg, 4 party points.
					String speed1 = getDataMPG(dataAgeGroup, "#1e467d",1);
					String speed2 = getDataMPG(dataAgeGroup, "#9bb25a",2);
					String speed3 = getDataMPG(dataAgeGroup, "#ff9b1e",3);
					String speed4 = getDataMPG(dataAgeGroup, "#df5b1e",4);
					String jsonCategories = getData2Speed(data2AgeGroup);
					
					// With series A to D and labels L, the call reads javascript:plot(A,B,C,D,L,'
					// '); a series that failed to build appears as the literal null.
					String sendData = "javascript:plot(" + speed1 + "," + speed2 + "," + speed3 + "," + speed4 +  "," + jsonCategories  + ",' " + duration+ " " + "')";
					
					webView2.loadUrl(sendData);
					// The layout and web view are made visible only after plot has been sent.
					rl_listview2.setVisibility(View.VISIBLE);
				
					progress2.setVisibility(View.GONE);
					webView2.setVisibility(View.VISIBLE);
					progress2.setProgress(100);
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Shows the second bar and resets it to zero at every page start of webView2.
					progress2.setVisibility(View.VISIBLE);
					progress2.setProgress(0);
					super.onPageStarted(view, url, favicon);
				}
			});
			webView2.setWebChromeClient(new CustomWebChromeClient());
		
		}

		/**
		 * Builds one series as a JavaScript object literal with unquoted keys and single quotes,
		 * so it is not strict JSON, e.g. {color:'#1e467d',name:'Max',data: [v1,v2]}.
		 */
		public String getDataMPG(List<DataValueBean> contacts, String color, int speed) {
			String json = null;
			
			String name = "";
			// speed picks both the series name and the getter that supplies the values. A speed
			// outside 1 to 4 leaves the name empty and appends no values, only separators, so two
			// beans give data: [,].
			if(speed ==1){
				name = "Max";
			}else if(speed ==2){
				name = "Min";
			}else if(speed ==3){
				name = "Avg";
			}else if(speed ==4){
				name = "PartyPoint";
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("color:");
			sb.append("'");
			sb.append(color);
			sb.append("'");
			sb.append(",");
			sb.append("name:");
			sb.append("'");
			sb.append(name);
			sb.append("'");
			sb.append(",");
			sb.append("data:");
			sb.append(" [");
			
			int i = 0;
			try {
				for (DataValueBean contact : contacts) {
					if(speed ==1){
						sb.append(contact.getSpeed1());
					}else if(speed ==2){
						sb.append(contact.getSpeed2());

					}else if(speed ==3){
						sb.append(contact.getSpeed3());
					}else if(speed ==4){
						sb.append(contact.getSpeed4());
					}
					
					i++;
					// The counter puts a comma after every value but the last.
					if (i < contacts.size()) {
						sb.append(",");
					}
				}
				sb.append("]");
				sb.append("}");

				json = sb.toString();
				Log.i("StatFragment", json);
				System.out.println("json : ------> " + json);
			} catch (Exception e) {
				// On any exception the trace is printed and null is returned, which the caller
				// concatenates as null.
				e.printStackTrace();
			}
			return json;
		}

		/**
		 * Collects each bean's value into a JSON array of strings, used as the age-group
		 * categories; skills A and B yield ["A","B"].
		 */
		public String getData2Speed(List<DataValueBean> contacts) {
			String json = null;

			try {
				JSONArray array = new JSONArray();
				for (DataValueBean contact : contacts) {
					array.put(contact.getValue());
				}
				json = array.toString();
				Log.i("StatFragment", json);
				System.out.println("json : ------> " + json);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return json;
		}
		
		/**
		 * Builds the efficiency chart from statBean's four rates and loads chart_bar.html into
		 * webView; the four categories are fixed in code, not read from the database.
		 */
		@SuppressLint("JavascriptInterface")
		private void webviewLoadIdle(View viewPage) {

			String[] colors = {"#1e467d","#9bb25a","#ff9b1e","#5c98d3","#4d7907","#1e467d","#9bb25a","#ff9b1e","#5c98d3","#4d7907","#1e467d","#9bb25a","#ff9b1e","#5c98d3","#4d7907"};
			dataEfficient = new ArrayList<DataValueBean>();
			dataEfficient2 = new ArrayList<DataValueBean>();
			
			StringBuilder sb = new StringBuilder();
			sb.append("[");

				// Caption shown by the chart page; webviewMPG later clears this same field.
				duration = "Efficiency Rate (%)";
				sb.append("'");
				sb.append("Accuracy");
				sb.append("'");
				sb.append(",");
				sb.append("'");
				sb.append("Boundary");
				sb.append("'");
				sb.append(",");
				sb.append("'");
				sb.append("Focus");
				sb.append("'");
				sb.append(",");
				sb.append("'");
				sb.append("Velocity");
				sb.append("'");

				// colors[0] to colors[3] give each bar its own color; the rates come from statBean
				// and must parse as numbers in getData.
				dataEfficient.add(new DataValueBean("", statBean.getAccuracy(), colors[0]));
				dataEfficient.add(new DataValueBean("", statBean.getBoundary(), colors[1]));
				dataEfficient.add(new DataValueBean("", statBean.getFocus(), colors[2]));
				dataEfficient.add(new DataValueBean("", statBean.getVelocity(), colors[3]));

				// Label beans whose value is the category name; getData2 turns each into an object
				// such as {"y":"Accuracy","color":""}.
				dataEfficient2.add(new DataValueBean("", "Accuracy", ""));
				dataEfficient2.add(new DataValueBean("", "Boundary", ""));
				dataEfficient2.add(new DataValueBean("", "Focus", ""));
				dataEfficient2.add(new DataValueBean("", "Velocity", ""));
			sb.append("]");
			yxis = sb.toString();
	
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setInitialScale(100);
			webView.addJavascriptInterface(this, "Statfragment");
			webView.loadUrl("file:///android_asset/chart_bar.html");
			
			webView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "jsInterface"); 
			webView.setWebChromeClient(new MyWebViewClient());

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {

					String jsonData = getData(dataEfficient);
					String jsonData2 = getData2(dataEfficient2);
					// The call is plot(values, yxis, 'Efficiency Rate (%)', labels); yxis is read
					// here, before webviewMPG below overwrites it.
					String sendData = "javascript:plot(" + jsonData + "," + yxis + ",'" + duration + "'" + "," +  jsonData2 + ")";
					
					webView.loadUrl(sendData);
					rl_listview.setVisibility(View.VISIBLE);
					webView.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
					progress.setProgress(100);
                    // The second bar is shown here, before webviewMPG starts loading its page.
                    progress2.setVisibility(View.VISIBLE);
                    
					// the age group chart is loaded once the efficiency chart is shown
					webviewMPG(viewPage);
				}
				
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					progress.setVisibility(View.VISIBLE);
					progress.setProgress(0);
					super.onPageStarted(view, url, favicon);
				}
			});
			
			webView.setWebChromeClient(new CustomWebChromeClient());
		
		}

		/**
		 * Like getData, but keeps y as the raw string, so it also accepts non-numeric values such
		 * as label names.
		 */
		public String getData2(List<DataValueBean> contacts) {
			String json = null;

			try {
				JSONArray array = new JSONArray();
				for (DataValueBean contact : contacts) {
					JSONObject object = new JSONObject();
					object.put("y", contact.getValue());
					object.put("color", contact.getColor());
					array.put(object);
				}
				json = array.toString();
				Log.i("StatFragment", json);
				System.out.println("json : ------> " + json);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			
			return json;
		}
	
		/**
		 * y is parsed to a double so the chart receives numbers; a non-numeric value throws
		 * NumberFormatException, which the JSONException handler does not catch, so it propagates
		 * into onPageFinished.
		 */
		public String getData(List<DataValueBean> contacts) {
			String json = null;

			try {
				JSONArray array = new JSONArray();
				for (DataValueBean contact : contacts) {
					JSONObject object = new JSONObject();
					object.put("y",Double.parseDouble(contact.getValue()));
					object.put("color", contact.getColor());
					array.put(object);
				}
				json = array.toString();
				Log.i("StatFragment", json);
				System.out.println("json : ------> " + json);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			
			return json;
		}

	    /**
	     * Chrome client that forwards page load progress to setValue; both web views use it,
	     * directly and through CustomWebChromeClient.
	     */
	    private class MyWebViewClient extends WebChromeClient {

               @Override
               public void onProgressChanged(WebView view, int newProgress) {

               setValue(newProgress);
               super.onProgressChanged(view, newProgress);
               }
    }
		//progress bar    
		public static void setValue(int progress) {
				// Updates the first chart's bar, whichever web view reports the progress.
				StatFragment.progress.setProgress(progress);
       }	
		
		//get VersionName
		protected String getAppVersion(Context context)
	    {
	        // Stays empty if the package lookup fails; otherwise it holds the package's
	        // versionName.
	        String appVersion = "";
	        try
	        {
	            final PackageManager pm = context.getPackageManager();
	            final PackageInfo pi = pm.getPackageInfo(
	                    context.getPackageName(), 0);

	            appVersion = pi.versionName;
	        } catch (final PackageManager.NameNotFoundException e)
	        {
	            e.printStackTrace();
	        }

	        return appVersion;
	    }
		
		/**
		 * Routes page console output to Logcat with a level and a tag; the tag starts empty.
		 */
		public class CustomWebChromeClient extends MyWebViewClient {

	        @Override
	        public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
	            final StringBuffer message = new StringBuffer(
	                    consoleMessage.message());
	            String tag = "";
	            ConsoleMessage.MessageLevel lvl = consoleMessage.messageLevel();
	            if (lvl == ConsoleMessage.MessageLevel.ERROR)
	            {
	                // Error messages may carry a level prefix whose ")#" must start at index 1 to
	                // 7: for (DEBUG)#hello, i is 6, realLevel is DEBUG and the message becomes
	                // hello.
	                final int i = message.indexOf(")#");
	                if (i > 0 && i < 8)
	                {
	                    final String realLevel = message.substring(1, i);
	                    message.replace(0, i + 2, "");
	                    if ("DEBUG".equals(realLevel))
	                    {
	                        lvl = ConsoleMessage.MessageLevel.DEBUG;
	                    } else
	                        if ("VERBOSE".equals(realLevel))
	                        {
	                            lvl = ConsoleMessage.MessageLevel.TIP;
	                        } else
	                        {
	                            // Any other prefix, such as (INFO)#, keeps the ERROR level and
	                            // becomes the tag " (INFO)".
	                            tag = tag + " (" + realLevel + ")";
	                        }
	                }
	                else
	                {
	                    // Errors without a prefix get their source and line number in front, as
	                    // source(12)  –>  text.
	                    final String source = consoleMessage.sourceId();
	                    message.insert(0, source + "(" + consoleMessage.lineNumber() + ")  \u2013>  ");
	                }

	            }

	            switch (lvl)
	            {
	                case DEBUG:
	                    Log.d(tag, message.toString());
	                    break;
	                case ERROR:
	                    Log.e(tag, message.toString());
	                    break;
	                case LOG:
	                    Log.i(tag, message.toString());
	                    break;
	                case TIP:
	                    Log.v(tag, message.toString());
	                    break;
	                case WARNING:
	                    Log.w(tag, message.toString());
	                    break;
	                // Levels with no case above are logged at ASSERT priority.
	                default:
	                    Log.println(Log.ASSERT, tag, message.toString());
	                    break;
	            }
	            // Returning true marks the message as handled by the app.
	            return true;
	        }
	    }

	    /**
	     * Bridge object registered as jsInterface on both web views; page script calls its methods
	     * with plain arguments.
	     */
	    public class JavaScriptInterface {

	        Context mContext;

	        /** Instantiate the interface and set the context */
	        JavaScriptInterface(Context c)
	        {
	            mContext = c;
	        }

	        // Show a toast from the web page
	        @SuppressWarnings("unused")
	        public String showToast(String toast)
	        {
	            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();

	            // Returns the shown text to the calling script.
	            return toast;

	        }

	        @SuppressWarnings("unused")
	        public int makeItDoubleByJava(int val)
	        {
	            // Plain int arithmetic, so values above Integer.MAX_VALUE / 2 wrap around;
	            // 1073741824 gives -2147483648.
	            return val * 2;
	        }

	        public void trace(String s)
	        {
	            // Writes page traces to standard output rather than to the Android log.
	            System.out.println(s);
	        }

	    }
}
