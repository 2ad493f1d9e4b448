/*
 * Shows two bar charts of a party's statistics, each drawn by a bundled HTML page in its own
 * WebView. onCreateView reads the party, its efficiency rates and the skill properties from
 * BralaroDatabase, then calls webviewLoadIdle to load the efficiency chart. When that page
 * finishes, its client sends the data through a javascript: plot call and only then calls
 * webviewMPG to load the age group chart, which plots the same way. The getData helpers turn
 * DataValueBean lists into the JSON or object-literal strings the plot calls take. Page progress
 * reaches the static progress bar through setValue, and page console output goes to Logcat.
 */
package com.bralaro.app.firsttouch;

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

public class SubscriptionFragment extends BaseActivityFragment {

	RelativeLayout main;
	/**
	 * Category labels as a JavaScript array literal, e.g.
	 * ['Accuracy','Boundary','Focus','Velocity']; each chart method rebuilds it, but only the
	 * efficiency chart's plot call reads it.
	 */
	private String yxis;
	/**
	 * Chart title passed as a string argument to plot; webviewMPG clears it in its loop, so the
	 * age group chart receives ' '.
	 */
	private String duration;
	private static final int DIALOG_FAILED = 1;
	private static final String USER_AGENT = "Android App %s";
	private RestServiceClient restClient = null;
	private WebView webView, webView2;
	/**
	 * Static so that setValue can reach the bar from the chrome client; these fields point at the
	 * bars of the most recently created view.
	 */
	private static ProgressBar progress , progress2;
	ProgressBar pb_icon;
	private BralaroPreferences bralaroPreferences;
	Button menu_cancel;
	private StatBean statBean;
	private List<SkillPropertyBean> listSkillProperty;
	private RelativeLayout rl_listview, rl_listview2;
	List<DataValueBean> dataEfficient,data2AgeGroup;
	List<DataValueBean> dataAgeGroup, dataEfficient2;

	private View viewPage;

	public SubscriptionFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewPage = inflater.inflate(R.layout.stats, container, false);

		// With versionName X this gives the user agent "Android App X".
		String userAgent = String.format(USER_AGENT, getAppVersion(getActivity()));
		restClient = new RestServiceClient(userAgent);
		bralaroPreferences = new BralaroPreferences(getActivity());
		Date now = new Date();
		// Date.getYear counts from 1900, so adding 1900 gives the calendar year; a year of birth
		// ten years earlier gives an age of 10.
		int iyear = now.getYear() + 1900;
		PartyBean partyBean = BralaroDatabase.instance(getActivity()).getParty("" + bralaroPreferences.getEmail());
		int age = iyear - partyBean.getYob();

		// Charts are set up only when a non-empty party id is stored; otherwise the else branch
		// just hides the spinner and both WebViews stay unloaded.
		if (bralaroPreferences != null && bralaroPreferences.getPartyId() != null && bralaroPreferences.getPartyId().length() > 0) {
			statBean = BralaroDatabase.instance(getActivity()).getEffRate(bralaroPreferences.getPartyId(), age);
			rl_listview = (RelativeLayout) viewPage.findViewById(R.id.rl_listview);
			rl_listview2 = (RelativeLayout) viewPage.findViewById(R.id.rl_listview2);
			progress = (ProgressBar) viewPage.findViewById(R.id.progressBar);
			progress.setMax(100);
			progress.setVisibility(View.VISIBLE);
			progress2 = (ProgressBar) viewPage.findViewById(R.id.progressBar2);
			progress2.setMax(100);
			progress2.setVisibility(View.GONE);
			webView = (WebView) viewPage.findViewById(R.id.webview);
			webView.setVisibility(View.GONE);
			webView2 = (WebView) viewPage.findViewById(R.id.webview2);
			webView2.setVisibility(View.GONE);
			// Loaded here because webviewMPG iterates it later, when the first chart's page
			// finishes.
			listSkillProperty = BralaroDatabase.instance(getActivity()).getSkillProperty();
			// efficiency chart first; the age group chart follows once it has loaded
			webviewLoadIdle(viewPage);
	
		}else{

			progress = (ProgressBar) viewPage.findViewById(R.id.progressBar);
			progress.setVisibility(View.GONE);

		}

		return viewPage;
	}

 
	private void webviewMPG(View view) {

		// Fifteen colours, indexed by skill position, so the list must hold at most fifteen skill
		// properties or colors[i] throws.
		String[] colors = { "#1e467d", "#9bb25a", "#ff9b1e", "#5c98d3",	"#4d7907", "#1e467d", "#9bb25a", "#ff9b1e", "#5c98d3", "#4d7907", "#1e467d", "#9bb25a", "#ff9b1e", "#5c98d3","#4d7907" };
		dataAgeGroup = new ArrayList<DataValueBean>();
		data2AgeGroup = new ArrayList<DataValueBean>();
		
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		// Each pass adds the quoted skill name to yxis and one entry to both lists, so the two
		// lists stay the same length and in skill order.
		for (int i = 0; i < listSkillProperty.size(); i++) {

			duration = "";
			sb.append("'");
			sb.append(listSkillProperty.get(i).getName());
			sb.append("'");

			if (i < listSkillProperty.size()) {
				sb.append(",");
			}

			double imax = listSkillProperty.get(i).getMaxpoints();
			double imin = listSkillProperty.get(i).getMinpoints();
			double iAvg = listSkillProperty.get(i).getAvgpoints();
			double iparty = listSkillProperty.get(i).getPartypoints();

			// Points are turned into strings here, e.g. 12.0 becomes "12.0", and appended unquoted
			// to the series literal by getDataMPG.
			dataAgeGroup.add(new DataValueBean("" + imax , "" + imin , "" + iAvg , "" + iparty , listSkillProperty.get(i).getName() ,  colors[i]));
			data2AgeGroup.add(new DataValueBean("" , "" + listSkillProperty.get(i).getName() ,  ""));
		}
		sb.append("]");
		yxis = sb.toString();

		webView2.getSettings().setJavaScriptEnabled(true);
		webView2.getSettings().setBuiltInZoomControls(true);
		webView2.setInitialScale(95);

		// The page can call this fragment as "Statfragment" and the inner JavaScriptInterface as
		// "jsInterface".
		webView2.addJavascriptInterface(SubscriptionFragment.this, "Statfragment");
		webView2.loadUrl("file:///android_asset/chart_bar_agegroup.html");
		webView2.addJavascriptInterface(new JavaScriptInterface(getActivity()), "jsInterface");
		webView2.setWebChromeClient(new MyWebViewClient());

		webView2.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Builds four series from one list, one per point kind, each with its own colour;
				// getDataMPG picks the field from the number passed.
				String ativ1 = getDataMPG(dataAgeGroup, "#1e467d", 1);
				String ativ2 = getDataMPG(dataAgeGroup, "#9bb25a", 2);
				String ativ3 = getDataMPG(dataAgeGroup, "#ff9b1e", 3);
				String ativ4 = getDataMPG(dataAgeGroup, "#df5b1e", 4);
				String jsonData2 = getData2Speed(data2AgeGroup);
				
				// Produces plot(maxSeries,minSeries,avgSeries,partySeries,labels,' ') where labels
				// is a JSON array of skill names.
				String sendData = "javascript:plot(" + ativ1 + "," + ativ2 + ","+ ativ3 + "," + ativ4 + "," +  jsonData2 + ",' "+ duration+" ')";

				webView2.loadUrl(sendData);
				// Shown only after the plot call is queued, so the chart never appears empty
				// behind its spinner.
				rl_listview2.setVisibility(View.VISIBLE);
				progress2.setVisibility(View.GONE);
				webView2.setVisibility(View.VISIBLE);
				progress2.setProgress(100);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress2.setVisibility(View.VISIBLE);
				progress2.setProgress(0);
				super.onPageStarted(view, url, favicon);

			}

		});

		// A WebView keeps one chrome client, so this replaces the one set above. Console messages
		// go to CustomWebChromeClient, which as a MyWebViewClient still forwards the progress.
		webView2.setWebChromeClient(new CustomWebChromeClient());

	}

	/**
	 * Builds a JavaScript object literal, not strict JSON: two "Max" values 10.0 and 12.0 give
	 * {color:'#1e467d',name:'Max',data: [10.0,12.0]}. A speed outside 1 to 4 leaves the name empty
	 * and the data list without values.
	 */
	public String getDataMPG(List<DataValueBean> contacts, String color, int speed) {

		String json = null;
		String name = "";

		if (speed == 1) {
			name = "Max";
		} else if (speed == 2) {
			name = "Min";
		} else if (speed == 3) {
			name = "Avg";
		} else if (speed == 4) {
			name = "PartyPoint";
		}

		StringBuilder sb = new StringBuilder();

		sb.append("{color:'");
		sb.append(color);
		sb.append("',name:'");
		sb.append(name);
		sb.append("',data: [");

		int i = 0;

		try {
			for (DataValueBean contact : contacts) {

				if (speed == 1) {
					sb.append(contact.getSpeed1());
				} else if (speed == 2) {
					sb.append(contact.getSpeed2());
				} else if (speed == 3) {
					sb.append(contact.getSpeed3());
				} else if (speed == 4) {
					sb.append(contact.getSpeed4());
				}
				i++;
				// The counter puts a comma between values but not after the last one.
				if (i < contacts.size()) {
					sb.append(",");
				}
			}
			sb.append("]}");

			json = sb.toString();

			Log.i("StatFragment", json);
			System.out.println("json : ------> " + json);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * Returns a JSON array of the values alone, e.g. ["Accuracy","Velocity"], used as axis labels
	 * by the age group chart.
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
		} catch (Exception e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * Builds the efficiency chart from statBean, which must not be null, and starts the age group
	 * chart once this page has finished.
	 */
	private void webviewLoadIdle(View view) {

		String[] colors = { "#1e467d", "#9bb25a", "#ff9b1e", "#5c98d3",	"#4d7907", "#1e467d", "#9bb25a", "#ff9b1e", "#5c98d3", "#4d7907", "#1e467d", "#9bb25a", "#ff9b1e", "#5c98d3","#4d7907" };
		dataEfficient = new ArrayList<DataValueBean>();
		dataEfficient2 = new ArrayList<DataValueBean>();
		
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		// Title of the efficiency chart; webviewMPG overwrites it later.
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

		// One bar per rate, in the same order as the four labels in yxis and dataEfficient2.
		dataEfficient.add(new DataValueBean("" ,statBean.getAccuracy(), colors[0]));
		dataEfficient.add(new DataValueBean("" ,statBean.getBoundary(), colors[1]));
		dataEfficient.add(new DataValueBean("" ,statBean.getFocus(), colors[2]));
		dataEfficient.add(new DataValueBean("" ,statBean.getVelocity(), colors[3]));
		
		dataEfficient2.add(new DataValueBean("" , "Accuracy" ,  ""));
		dataEfficient2.add(new DataValueBean("" , "Boundary" ,  ""));
		dataEfficient2.add(new DataValueBean("" , "Focus" ,  ""));
		dataEfficient2.add(new DataValueBean("" , "Velocity" ,  ""));
		
		sb.append("]");
		yxis = sb.toString();

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setInitialScale(95);

		webView.addJavascriptInterface(SubscriptionFragment.this, "Statfragment");
		webView.loadUrl("file:///android_asset/chart_bar.html");
		webView.addJavascriptInterface(new JavaScriptInterface(getActivity()), "jsInterface");
		webView.setWebChromeClient(new MyWebViewClient());

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				
				
				String jsonData = getData(dataEfficient);
				String jsonData2 = getData2(dataEfficient2);
				// Yields
				// plot([{"y":..,"color":"#1e467d"},..],['Accuracy','Boundary','Focus','Velocity'],'Efficiency
				// Rate (%)',[{"y":"Accuracy","color":""},..]).
				String sendData = "javascript:plot(" + jsonData + "," + yxis + ",'" + duration +"',"+ jsonData2 + ")";

				// A javascript: URL runs the call inside the page that just finished, where plot
				// is defined.
				webView.loadUrl(sendData);				
				rl_listview.setVisibility(View.VISIBLE);		
				webView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				progress.setProgress(100);
				
				// Starting the second chart here keeps the two loads in sequence, since webviewMPG
				// replaces yxis, duration and the MPG lists.
				progress2.setVisibility(View.VISIBLE);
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
	 * Keeps each value as a string, so "y" holds the label text rather than a number.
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
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * Each value is parsed as a double; a value that is not numeric throws NumberFormatException,
	 * which the JSONException catch does not stop.
	 */
	public String getData(List<DataValueBean> contacts) {

		String json = null;
		try {
			JSONArray array = new JSONArray();

			for (DataValueBean contact : contacts) {

				JSONObject object = new JSONObject();
				object.put("y", Double.parseDouble(contact.getValue()));
				object.put("color", contact.getColor());
				array.put(object);

			}
			json = array.toString();

			Log.i("StatFragment", json);
			System.out.println("json : ------> " + json);
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return json;

	}

	/**
	 * Updates the bar in the static field, so progress from either WebView moves the first chart's
	 * bar.
	 */
	public static void setValue(int progress) {
		SubscriptionFragment.progress.setProgress(progress);
	}

	/**
	 * Returns an empty string when the package info is not found.
	 */
	protected String getAppVersion(Context context) {
		String appVersion = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Methods the chart pages can call under the name "jsInterface": a toast that echoes its text
	 * back, an integer doubler and a line printed to standard output.
	 */
	public class JavaScriptInterface {

		Context mContext;

		JavaScriptInterface(Context c) {
			mContext = c;
		}

		public String showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
			return toast;
		}

		public int makeItDoubleByJava(int val) {
			return (val * 2);
		}

		public void trace(String s) {
			System.out.println(s);
		}

	}

	/**
	 * Despite the name this is a chrome client; it forwards each page load percentage, 0 to 100,
	 * to setValue.
	 */
	private class MyWebViewClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			SubscriptionFragment.setValue(newProgress);
			super.onProgressChanged(view, newProgress);

		}

	}

	/**
	 * Inherits the progress forwarding and routes each console message to Logcat at the level the
	 * message asks for.
	 */
	public class CustomWebChromeClient extends MyWebViewClient {
		@Override
		public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
			String logTag = "";
			StringBuffer outString = new StringBuffer(consoleMessage.message());

			ConsoleMessage.MessageLevel msgLevel = consoleMessage.messageLevel();
			if (msgLevel == ConsoleMessage.MessageLevel.ERROR) {
				// A message such as "(DEBUG)#hello" has ")#" at 6, so the level is "DEBUG", the
				// first eight characters are removed and "hello" is logged at debug.
				int targetTagPos = outString.indexOf(")#");
				// if we find ")#", it means s="... ...(LEVEL)#...". LEVEL can be
				// DEBUG
				if (0 < targetTagPos && targetTagPos < 8) {
					final String ErrorLevel = outString.substring(1, targetTagPos);
					// if a valid level tag were found, interpret it and remove
					// it from the out-string
					outString.replace(0, targetTagPos + 2, "");

					if ("DEBUG".equals(ErrorLevel)) {
						msgLevel = ConsoleMessage.MessageLevel.DEBUG;
					} else if ("VERBOSE".equals(ErrorLevel)) {
						msgLevel = ConsoleMessage.MessageLevel.TIP;
					} else {
						// Unknown levels keep ERROR but are named in the tag, e.g. " (INFO)".
						logTag += " (" + ErrorLevel + ")";
					}
				} else {
					// no level-label to tag was found so let's mention it in
					// our out-string
					final String srcLocusId = consoleMessage.sourceId();
					// Without a level prefix the message is tagged with its source and line
					// number.
					outString.insert(0, srcLocusId + "(" + consoleMessage.lineNumber() + ")  –>  ");
				}
			}
			// now apply the memorized msgLevel
			switch (msgLevel) {
			case TIP:
				Log.v(logTag, outString.toString());
				break;
			case DEBUG:
				Log.d(logTag, outString.toString());
				break;
			case ERROR:
				Log.e(logTag, outString.toString());
				break;
			case LOG:
				Log.i(logTag, outString.toString());
				break;
			case WARNING:
				Log.w(logTag, outString.toString());
				break;
			default:
				Log.println(Log.ASSERT, logTag, outString.toString());
				break;
			}
			// Returning true marks the message as handled by this client.
			return true;

		}
	}

}
