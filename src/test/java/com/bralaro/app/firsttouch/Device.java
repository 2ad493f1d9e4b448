/*
 * Stands in for the Android host around Robolectric. launch() starts the stub server, clears the
 * app's static state, registers the alarm sound and opens the launcher activity. After that, every
 * settle drives the app. Each settle round idles the main looper, destroys stopped services, runs
 * started services, fires due alarms, opens started activities or answers purchase intents, and
 * tears down finishing activities. Finishing activities hand their result back to the caller, and
 * the new top is resumed. The Device keeps its own list of activity controllers, the resumed set,
 * one service controller per class and an alarm clock in simulated milliseconds. Helpers drive the
 * login, profile and guide screens, read texts, take screenshots and wipe everything as a
 * reinstall would.
 */
package com.bralaro.app.firsttouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bralaro.android.billing.util.IabHelper;
import com.bralaro.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host part that Robolectric leaves to us: it starts the app as the OS would (the manifest's
 * MAIN/LAUNCHER activity), runs the services the app starts, fires its due alarms, idles the main
 * looper, opens the activities the app starts and answers the store's purchase screen (the billing
 * stand-in decides the purchase). The stub server stands in for the app's backend.
 */
public final class Device
{
	/**
	 * Static, so one stub server serves every Device and every test in this JVM; it is started
	 * only on the first call to server().
	 */
	private static StubServer server;
	/**
	 * One controller per service class, as Android runs at most one instance of a service.
	 */
	private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
	/**
	 * Next due time of each alarm on the simulated clock; Long.MAX_VALUE marks a one-shot alarm
	 * that has already fired.
	 */
	private final Map<PendingIntent, Long> alarmsDue = new HashMap<>();
	/**
	 * Last ScheduledAlarm object seen for each PendingIntent; a different object for the same
	 * intent means the app set that alarm again.
	 */
	private final Map<PendingIntent, ShadowAlarmManager.ScheduledAlarm> alarmsSet = new HashMap<>();
	/**
	 * Every activity opened, in opening order, including finished and destroyed ones; current()
	 * scans it from the end.
	 */
	private final List<ActivityController<?>> activities = new ArrayList<>();
	/**
	 * Simulated milliseconds that only passTime advances; alarms are judged against this value,
	 * never against real time.
	 */
	private long clock = 0;
	/**
	 * Controllers that are currently resumed; stop() checks it, so pause and stop are never sent
	 * twice to one activity.
	 */
	private final java.util.Set<ActivityController<?>> resumed = new java.util.HashSet<>();
	/** Activities started for a result: the caller that waits for it. */
	private final Map<ActivityController<?>, ActivityController<?>> callers = new HashMap<>();

	/**
	 * Search by identity; returns null for an activity this Device did not open.
	 */
	private ActivityController<?> controllerOf(Activity activity)
	{
		for (ActivityController<?> controller : activities) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		return null;
	}

	private void stop(ActivityController<?> controller)
	{
		// remove returns false for an activity that is not resumed, so an already stopped activity
		// is left alone.
		if (resumed.remove(controller)) {
			controller.pause().stop();
		}
	}

	/** Starts the stub server once and points the REST client's setting at it. */
	public static StubServer server() throws java.io.IOException
	{
		// Started once and then reused, since the field is static.
		if (server == null) {
			server = StubServer.start(0);
		}
		// Set on every call, not just the first, so any call puts the REST base back on the stub
		// after a test has pointed it elsewhere.
		System.setProperty("firsttouch.rest.base", server.baseUrl());
		return server;
	}

	public Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity of the manifest and lets the app settle. */
	public Activity launch() throws Exception
	{
		// Order matters: the base URL has to be set before the app's first request, the old
		// database handle has to be closed before an activity opens a new one, and the alarm sound
		// has to be registered before a MediaPlayer is created for it.
		server();
		newProcess();
		alarmSound();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		// The resolved class name is set explicitly because open() loads the activity class from
		// the intent's component.
		ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(app(), info.activityInfo.name);
		open(intent);
		settle();
		return current();
	}

	/** The activity on top: the last one opened that is not finishing. */
	public Activity current()
	{
		// Example: with [A, B] where B is finishing, A is returned; null when every activity has
		// finished or none was opened.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}

	private void open(Intent intent) throws Exception
	{
		// A request code of -1 means no caller waits for a result.
		open(intent, -1);
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) throws Exception
	{
		// Only explicit intents with a component in this app arrive here; step() filters the
		// others.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The old top is paused and stopped first, so only one activity is in the resumed set at
		// any time.
		Activity top = current();
		if (top != null) {
			stop(controllerOf(top));
		}
		// setup() takes the new activity through create, start, resume and visible in one go.
		ActivityController<?> controller = Robolectric.buildActivity(cls, intent).setup();
		activities.add(controller);
		resumed.add(controller);
		// A caller is recorded only for a real request code and only when there was an activity on
		// top to receive the result.
		if (top != null && requestCode >= 0) {
			callers.put(controller, controllerOf(top));
		}
	}

	/** Runs everything pending, for about the given time, while the app's threads finish. */
	public void settle(long millis) throws Exception
	{
		// Real time, because the app's own threads run in parallel; step() runs every 20 ms, and a
		// last step after the deadline catches work that ended late, so settle(300) runs about 15
		// steps.
		long end = System.nanoTime() + millis * 1000000L;
		do {
			step();
			Thread.sleep(20);
		} while (System.nanoTime() < end);
		step();
	}

	public void settle() throws Exception
	{
		// 1.5 s of real time is the default pause after an action that calls the server.
		settle(1500);
	}

	/** Moves the alarms' clock on, so that repeating alarms due within that time fire. */
	public void passTime(long millis) throws Exception
	{
		// Only alarms read this clock. passTime(1800000) moves it 30 minutes, and the following
		// settle fires whatever has become due.
		clock += millis;
		settle();
	}

	private void step() throws Exception
	{
		Application app = app();
		// At most 20 rounds per step, and a round that finds nothing to do ends the step early; a
		// longer chain goes on at the next step.
		for (int round = 0; round < 20; round++) {
			// Idling first runs the tasks the app has posted, which may start services or
			// activities.
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = stopServices();
			Intent started;
			// Started services run synchronously here, so their onStartCommand has finished before
			// alarms and activities are handled.
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				runService(started);
				busy = true;
			}
			busy |= fireAlarms();
			Intent activity;
			while ((activity = shadowOf(app).getNextStartedActivity()) != null) {
				// Robolectric logs each start in a second list, with its request code, in the same order.
				ShadowActivity.IntentForResult forResult = activities.isEmpty() ? null
						: shadowOf(activities.get(0).get()).getNextStartedActivityForResult();
				// -1 when Robolectric logged no start for a result.
				int requestCode = forResult == null ? -1 : forResult.requestCode;
				// Activities of this app are opened and purchase intents are answered; any other
				// intent is dropped, but the round still counts as busy.
				if (activity.getComponent() != null
						&& app.getPackageName().equals(activity.getComponent().getPackageName())) {
					open(activity, requestCode);
				} else if (IabHelper.ACTION_PURCHASE.equals(activity.getAction())) {
					answerStore(activity);
				}
				busy = true;
			}
			// A finishing activity that has not yet been destroyed is stopped and destroyed, and
			// its result code and intent go to the recorded caller unless the caller is finishing
			// too.
			for (ActivityController<?> controller : activities) {
				Activity a = controller.get();
				if (a.isFinishing() && !a.isDestroyed()) {
					stop(controller);
					controller.destroy();
					ActivityController<?> caller = callers.remove(controller);
					if (caller != null && !caller.get().isFinishing()) {
						shadowOf(caller.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					}
					busy = true;
				}
			}
			// When the top activity finished, the one below is restarted and resumed, as if the
			// user had come back to it.
			Activity top = current();
			if (top != null && !resumed.contains(controllerOf(top))) {
				controllerOf(top).restart().resume();
				resumed.add(controllerOf(top));
			}
			if (!busy) {
				return;
			}
		}
	}

	private void runService(Intent intent) throws Exception
	{
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		ServiceController<?> controller = services.get(cls);
		if (controller == null) {
			// The service is created once; later starts reuse the same instance, as on a device.
			controller = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
			services.put(cls, controller);
		}
		// Each start delivers the intent to onStartCommand with flags 0 and start id 1.
		controller.withIntent(intent).startCommand(0, 1);
		// A service that called stopSelf is destroyed at once and forgotten, so the next start
		// creates a fresh instance.
		if (shadowOf(controller.get()).isStoppedBySelf()) {
			controller.destroy();
			services.remove(cls);
		}
		// Keeps getRunningServices in step with the services map after every start.
		reportServices();
	}

	/** The service instance the app runs, or null when it is not running. */
	public <T extends Service> T service(Class<T> cls)
	{
		ServiceController<?> controller = services.get(cls);
		// Null once the service has stopped itself or been stopped by the app.
		return controller == null ? null : cls.cast(controller.get());
	}

	private boolean fireAlarms() throws Exception
	{
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		boolean fired = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Alarms without a PendingIntent are skipped and never fire here.
			if (alarm.operation == null) {
				continue;
			}
			// Null for an alarm that has never been seen before.
			Long due = alarmsDue.get(alarm.operation);
			// An alarm set anew (as a restarted service's Job.start does) is due at once.
			if (alarmsSet.put(alarm.operation, alarm) != alarm || due == null) {
				// The scheduled trigger time is ignored: a new alarm is due at the current
				// simulated time.
				due = clock;
			}
			if (due <= clock) {
				// The PendingIntent is sent right away; any service or activity it starts runs in
				// the same step's next round.
				alarm.operation.send();
				// Missed repeats are delivered once, as AlarmManager does; the schedule keeps its phase.
				while (alarm.interval > 0 && due <= clock) {
					// Example: interval 900000 and due 900000, with the clock at 1800000, sends
					// once and moves due to 1800000 and then to 2700000.
					due += alarm.interval;
				}
				// A one-shot alarm that has fired is parked at Long.MAX_VALUE until the app sets
				// it again.
				alarmsDue.put(alarm.operation, alarm.interval > 0 ? due : Long.MAX_VALUE);
				fired = true;
			}
		}
		return fired;
	}

	/** The texts the screen shows, one a line. */
	public static String texts(View view)
	{
		// Walks the tree depth-first, so the texts come in layout order; EditTexts and Buttons are
		// TextViews and are included.
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out)
	{
		// An invisible or gone view hides its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so empty fields add no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Saves what the window shows as a PNG; needs @GraphicsMode(NATIVE) (the legacy canvas draws no text). */
	public static void screenshot(Activity activity, File file) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		// A window that has not been laid out yet falls back to 480 by 800.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		// Measuring and laying out at exactly that size before drawing makes the bitmap match the
		// view's bounds.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The code the stub server "sent" to the address, read from its log. */
	public static String code(String email) throws Exception
	{
		// Scans the whole log, so with several codes sent to one address the last one wins; null
		// when none was sent.
		String mark = "code for " + email + ": ";
		String code = null;
		for (String line : server().log()) {
			if (line.startsWith(mark)) {
				code = line.substring(mark.length()).trim();
			}
		}
		return code;
	}

	/** Types the e-mail on the login screen, Accept, then the code into the code dialog. */
	public void logIn(String email, String code) throws Exception
	{
		// Expects the login screen on top; after Accept and a settle, the code dialog is taken as
		// the latest dialog shown.
		Activity login = current();
		((EditText) login.findViewById(R.id.et_email)).setText(email);
		login.findViewById(R.id.bt_accept).performClick();
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_code)).setText(code == null ? code(email) : code);
		// A null code means the one read from the stub server's log.
		dialog.findViewById(R.id.bt_next).performClick();
		settle();
	}

	/** A new user from the launcher: e-mail, code, profile, user guide closed; ends on the dashboard. */
	public Activity signUp(String email) throws Exception
	{
		// Uses the age field (12 unless a test changes it) and always registers as male.
		launch();
		logIn(email, null);
		saveProfile("Alex", "Morgan", age, true);
		settle(3000);
		return closeGuide();
	}

	/**
	 * On the profile screen: types the names, picks a date of birth age years back (none when
	 * age is 0), checks Male when asked, then Save; settle() lets an accepted profile go on.
	 */
	public void saveProfile(String first, String last, int age, boolean male) throws Exception
	{
		Activity home = current();
		((EditText) home.findViewById(R.id.et_first_name)).setText(first);
		((EditText) home.findViewById(R.id.et_last_name)).setText(last);
		// Month 4 is May, since DatePicker months count from 0; the year is the current year minus
		// age.
		if (age > 0) {
			home.findViewById(R.id.et_dateof_birth).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateDate(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - age, 4, 20);
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling runs the picker's listener so the chosen date reaches the field before Save.
			shadowOf(Looper.getMainLooper()).idle();
		}
		((RadioButton) home.findViewById(R.id.radioMale)).setChecked(male);
		home.findViewById(R.id.bt_save).performClick();
		// Only the looper is idled; callers have to settle for the server call that Save makes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** On the user guide: Next up to the last page, then Close; returns the screen it opens. */
	public Activity closeGuide() throws Exception
	{
		Activity guide = current();
		View next;
		// Presses Next until the button is gone or hidden; the guide screen found before the loop
		// is used throughout.
		while ((next = guide.findViewById(R.id.bt_next)) != null && next.getVisibility() == View.VISIBLE) {
			next.performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		guide.findViewById(R.id.bt_close).performClick();
		// Three seconds lets the screen opened by Close finish its startup calls.
		settle(3000);
		return current();
	}

	/** The age (years, born on 20 May) that signUp registers. */
	public int age = 12;

	/** The store's purchase screen closes: its result goes back to the activity that started it. */
	private void answerStore(Intent purchase)
	{
		// RESULT_OK with an empty data intent goes to the activity on top; Robolectric matches the
		// purchase intent to the request code used when that activity started it.
		shadowOf(current()).receiveResult(purchase, Activity.RESULT_OK, new Intent());
	}

	/** Destroys the services the app stopped with stopService; true if there were any. */
	private boolean stopServices()
	{
		boolean stopped = false;
		Intent intent;
		// Drains the stop queue; an intent for a class that is not running, or that cannot be
		// loaded (null key), finds no controller and is ignored.
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			ServiceController<?> controller = services.remove(classOf(intent));
			if (controller != null) {
				controller.destroy();
				stopped = true;
			}
		}
		reportServices();
		return stopped;
	}

	private static Class<?> classOf(Intent intent)
	{
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** ActivityManager.getRunningServices lists the services running here, as on a device. */
	private void reportServices()
	{
		// Builds a fresh list from the services map each time, so stopped services vanish from it.
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (Class<?> cls : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app(), cls);
			running.add(info);
		}
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	/** Lets MediaPlayer.create play the app's alarm sound (Robolectric needs its media info). */
	private void alarmSound()
	{
		// Registers a 2000 ms clip with no preparation delay under the resource URI of
		// drill_alarm, so creating a player for it works.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.drill_alarm),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** A new process for a (re)launch: the app's open database handle is closed and its singleton goes. */
	private static void newProcess() throws Exception
	{
		// The singleton is reached by reflection on its static field "instance".
		java.lang.reflect.Field db = BralaroDatabase.class.getDeclaredField("instance");
		db.setAccessible(true);
		// Closing before clearing releases the old handle, so the next BralaroDatabase.instance
		// opens a new one.
		if (db.get(null) != null)
			((BralaroDatabase) db.get(null)).close();
		db.set(null, null);
	}

	/** A fresh install: the app's screens and services end, its alarms go, its preferences and database are wiped. */
	public void reinstall() throws Exception
	{
		// Only activities that are not yet destroyed are torn down; afterwards the list and the
		// caller links start empty.
		for (ActivityController<?> controller : activities) {
			if (!controller.get().isDestroyed()) {
				stop(controller);
				controller.destroy();
			}
		}
		activities.clear();
		callers.clear();
		for (ServiceController<?> controller : services.values()) {
			controller.destroy();
		}
		services.clear();
		reportServices();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// Cancels each alarm with a PendingIntent and forgets all due times, so alarms set after
		// the reinstall count as new.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (alarm.operation != null) {
				alarms.cancel(alarm.operation);
			}
		}
		alarmsDue.clear();
		alarmsSet.clear();
		// The empty loop drains both start queues; because of the short-circuit, services are
		// drained first, then activities.
		while (shadowOf(app()).getNextStartedService() != null || shadowOf(app()).getNextStartedActivity() != null) {
		}
		// The database handle is closed before the files are deleted.
		newProcess();
		for (String name : app().databaseList()) {
			app().deleteDatabase(name);
		}
		for (String file : new File(app().getApplicationInfo().dataDir, "shared_prefs").list()) {
			// Each preferences file is cleared by its name minus ".xml", so the app finds them
			// empty instead of missing.
			app().getSharedPreferences(file.replaceFirst("\\.xml$", ""), Context.MODE_PRIVATE).edit().clear().commit();
		}
	}

	/** Sends a request to the stub server as another client would; returns the answer's body. */
	public static String request(String method, String path, String json) throws Exception
	{
		// Goes straight to the stub server and bypasses the app's REST client and its headers.
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(server().baseUrl() + path).openConnection();
		conn.setRequestMethod(method);
		if (json != null) {
			conn.setDoOutput(true);
			conn.getOutputStream().write(json.getBytes("UTF-8"));
		}
		// For an error status, getInputStream throws an IOException, which reaches the caller.
		try (java.io.InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Settles until done holds (the app's threads may be slow on a cold start), for at most 20 s. */
	public void settleUntil(java.util.function.BooleanSupplier done) throws Exception
	{
		// 20 s of real time, checked after each 200 ms settle; on timeout it returns quietly, so
		// the caller must assert its condition itself.
		long end = System.nanoTime() + 20000000000L;
		do {
			settle(200);
		} while (!done.getAsBoolean() && System.nanoTime() < end);
	}

	{
		// Runs for every new Device, after the field initializers above, before any test step.
		freshProcess();
	}

	/**
	 * A new Device is a new process: Robolectric keeps one class loader for all tests, so the app's
	 * static fields (the database singleton, the services' listeners) are cleared here.
	 */
	private static void freshProcess()
	{
		try {
			// Only target/classes is walked, so under the usual Maven layout test classes such as
			// Device, held in target/test-classes, keep their statics, including the stub server.
			for (String root : new String[] { "com/bralaro", "com/tools" }) {
				java.nio.file.Path dir = java.nio.file.Paths.get("target/classes");
				try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(dir.resolve(root))) {
					for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
						String name = dir.relativize(file).toString();
						if (name.endsWith(".class")) {
							// Loaded by name without running its static initializer.
							Class<?> cls = Class.forName(name.replace(".class", "").replace('/', '.'), false, Device.class.getClassLoader());
							for (java.lang.reflect.Field f : cls.getDeclaredFields()) {
								int mod = f.getModifiers();
								// Final statics such as constants are left alone; every other
								// static field is reset.
								if (java.lang.reflect.Modifier.isStatic(mod) && !java.lang.reflect.Modifier.isFinal(mod)) {
									f.setAccessible(true);
									// Element 0 of a new one-slot array of the field's type is
									// that type's default, so references become null, numbers 0
									// and booleans false.
									f.set(null, java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(f.getType(), 1), 0));
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure aborts construction of the Device and fails the test before it starts.
			throw new IllegalStateException(e);
		}
	}
}
