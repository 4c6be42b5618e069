/*
 * Drives the member tool screens under Robolectric against the stub backend that setUp starts
 * before each test. Each test checks titles, form validation, the rows the app posts or deletes,
 * paged lists and stored settings. Small helpers open an activity through its lifecycle, read
 * TextViews, and click dialog buttons and then drain the main looper. Server answers arrive off
 * the main thread, so the helpers poll with TestBackend.waitUntil rather than assert at once. The
 * list helpers unwrap the header adapter to count data rows and dispatch synthetic touch events
 * for pull-to-refresh and end-of-list paging. Tests that repoint ConfigEntity.server restore it in
 * a finally block, so later code still reaches the stub.
 */
package org.norvivio.bbp.sun_god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.norvivio.bbp.sun_god.TestBackend.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.norvivio.bbp.sun_god.activity.comment.CommentListActivity;
import org.norvivio.bbp.sun_god.activity.metting.MettingActivity;
import org.norvivio.bbp.sun_god.activity.metting.MettingAddActivity;
import org.norvivio.bbp.sun_god.activity.metting.MettingListActivity;
import org.norvivio.bbp.sun_god.activity.more.MySettingsActivity;
import org.norvivio.bbp.sun_god.cache.FileCache;
import org.norvivio.bbp.sun_god.ui.PullRefNableListView;
import org.norvivio.bbp.sun_god.userinfo.dao.IUserDao;
import org.norvivio.bbp.sun_god.userinfo.dao.UserDao;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.service.UserService;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;

import com.sun.net.httpserver.HttpServer;

import stubserver.Data;
import stubserver.StubServer;

/** The member tools: meetings (menu, form, list), my comments and my settings. */
@RunWith(RobolectricTestRunner.class)
public class MeetingCommentSettingsTest {

	/**
	 * The running stub for the current test; its tables ("meetings", "comments") are read directly
	 * to see what the app posted or deleted.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		// Started before every test, so each screen opened below has a backend answering its
		// requests.
		server = TestBackend.start();
	}

	private static <T extends Activity> T open(Class<T> c) {
		// setup() runs create, start, postCreate, resume and visible, so views exist and
		// resume-time loading has begun before the test touches them.
		return Robolectric.buildActivity(c).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view also finds the window's top bar, which is where the title
		// view lives.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String title(Activity a) {
		return text(a, R.id.topModelName);
	}

	private static void set(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static String alert() {
		// Reads the most recent AlertDialog; if none has been shown yet, getLatestAlertDialog
		// gives null and this throws.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void submit(MettingAddActivity add, String alert) {
		add.findViewById(R.id.btnAddMettingSubmit).performClick();
		// A null alert skips the check, for submits whose outcome comes later as a toast or
		// dialog.
		if (alert != null) assertEquals(alert, alert());
	}

	/** Dialog buttons answer through the main looper. */
	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// The dialog's button listener runs only after the main looper is idled, so effects are
		// checked after this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListAdapter rows(PullRefNableListView list) {
		// The list's adapter is a HeaderViewListAdapter; the wrapped adapter counts data rows
		// only, without the header and the footer.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static void waitForRows(PullRefNableListView list, int n) {
		// Waits for the count to equal n exactly, so it also covers a page being appended (12 to
		// 15) or rows being replaced.
		waitUntil(n + " rows", () -> rows(list).getCount() == n);
	}

	/** The finger moves the list to its end (a list longer than the screen). */
	private static void scrollToTheEnd(PullRefNableListView list) {
		// Fails unless the last row is off screen, so the selection below is a real scroll that
		// reaches the end of the list.
		assertTrue(list.getLastVisiblePosition() < list.getCount() - 1);
		list.setSelection(list.getCount() - 1);
	}

	/** A finger drags the list (at its top) down. */
	private static void pullDown(PullRefNableListView list) {
		long t = SystemClock.uptimeMillis();
		// All events share down time and event time t; the finger goes down at y 10 and moves in
		// 30-pixel steps from 40 to 1000 (33 moves).
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 1000; y += 30)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1000, 0));
	}

	/**
	 * Runs the main looper one message at a time until the list shows n rows; after each message the
	 * list must know its adapter's count (a scroll or touch between two messages lays rows out by it).
	 */
	private static void stepUntilRows(PullRefNableListView list, int n) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Gives up after 30 seconds; the 5 ms sleep between checks lets the request threads
		// progress.
		for (long end = System.currentTimeMillis() + 30000; rows(list).getCount() != n; Thread.sleep(5)) {
			assertTrue("timed out waiting for " + n + " rows", System.currentTimeMillis() < end);
			// runOneTask is only called when a message is queued, so each pass handles at most one
			// message.
			if (!looper.isIdle()) looper.runOneTask();
			// Both counts include the header and footer, because getAdapter() returns the wrapper;
			// the list's own count follows the adapter only once it has been notified of a change.
			assertEquals("rows the list was told of", list.getAdapter().getCount(), list.getCount());
		}
	}

	/** The list at its top, laid out (the finger can pull it down from there). */
	private static void toTheTop(PullRefNableListView list) {
		list.setSelection(0);
		// Measuring and laying out at the current bounds makes the list's children reflect the new
		// selection at once, since no frame is drawn before the following touch events.
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	private static void select(Spinner s, String item) {
		// Every matching item gets selected, so the last match wins; with no match the selection
		// stays as it was.
		for (int i = 0; i < s.getCount(); i++)
			if (item.equals(s.getItemAtPosition(i))) s.setSelection(i);
		// Fails when the item is not in the spinner.
		assertEquals(item, s.getSelectedItem());
	}

	/** The form filled as far as its checks go (the province stays the placeholder, an address is typed). */
	private static MettingAddActivity filledForm(String people) {
		MettingAddActivity add = open(MettingAddActivity.class);
		Spinner city = (Spinner) add.findViewById(R.id.spAddMettingAddressCity);
		// The city spinner's adapter is set later; the form is filled only after it is there.
		waitUntil("the cities", () -> city.getAdapter() != null);
		select((Spinner) add.findViewById(R.id.spmettingname), "年度表彰会");
		set(add, R.id.etAddMettingAdministrator, "王强");
		set(add, R.id.etAddMettingPhone, "13800000003");
		set(add, R.id.etAddMettingAddress, "北京市海淀区学院路1号");
		set(add, R.id.etAddMettingPeoplesNum, people);
		return add;
	}

	private static Map<String, Object> newest(StubServer server, String memberId) {
		// Keeps the last match while scanning the table in order, so it returns the member's most
		// recently appended meeting, or null when the member has none.
		Map<String, Object> last = null;
		for (Map<String, Object> m : server.table("meetings"))
			if (memberId.equals(m.get("memberId"))) last = m;
		return last;
	}

	@Test
	public void meetingsScreenOpensTheFormAndTheListOnlyForAMember() {
		// A UserDao is registered before anyone logs in, so the screen can look up the member and
		// find none.
		Regeditor.getInstance().regService(IUserDao.class, new UserDao(RuntimeEnvironment.getApplication()));
		MettingActivity out = open(MettingActivity.class);
		assertEquals("会议管理", title(out));
		out.findViewById(R.id.btnMettingAdd).performClick();
		assertEquals("未登录，请先登录", alert());
		// With nobody logged in, the list button starts no activity.
		out.findViewById(R.id.btnMettingList).performClick();
		assertNull(shadowOf(out).getNextStartedActivity());

		// After login, a new MettingActivity is opened; its buttons now start the add form and the
		// list.
		LoginSupport.login("1001", "123456");
		MettingActivity in = open(MettingActivity.class);
		in.findViewById(R.id.btnMettingAdd).performClick();
		assertEquals(MettingAddActivity.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
		in.findViewById(R.id.btnMettingList).performClick();
		assertEquals(MettingListActivity.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addMeetingChecksTheFormPostsItAndItIsListedFirst() {
		LoginSupport.login("1002", "654321");
		MettingAddActivity add = open(MettingAddActivity.class);
		assertEquals("添加会议", title(add));
		Spinner name = (Spinner) add.findViewById(R.id.spmettingname), province = (Spinner) add.findViewById(R.id.spAddMettingAddressProvince),
				city = (Spinner) add.findViewById(R.id.spAddMettingAddressCity);
		waitUntil("the cities", () -> city.getAdapter() != null);
		assertEquals("城市选择", city.getSelectedItem());
		assertEquals("省份选择", province.getSelectedItem());
		// The province spinner's item count includes its placeholder entry.
		assertEquals(35, province.getCount());
		Calendar now = Calendar.getInstance();
		// Unpadded year, month and day with the month shifted from Calendar's 0-based value; 5
		// July 2024 gives "2024-7-5".
		String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
		assertEquals(today, text(add, R.id.etAddMettingDateStart));
		assertEquals(today, text(add, R.id.etAddMettingDateEnd));

		set(add, R.id.etAddMettingPeoplesNum, "12");
		submit(add, "名称不能为空");
		select(name, "健康讲座");
		submit(add, "负责不能为空");
		set(add, R.id.etAddMettingAdministrator, "赵六");
		submit(add, "联系电话不能为空");
		set(add, R.id.etAddMettingPhone, "13900000009");
		submit(add, "请选择地址");

		select(province, "浙江省");
		// Choosing a province reloads the city list later; the wait for its first item makes sure
		// the new list is in place before a city is picked.
		waitUntil("the cities of the province", () -> "杭州市".equals(city.getAdapter().getItem(0)));
		select(city, "温州市");
		set(add, R.id.etAddMettingAddress, "会展路1号");
		select((Spinner) add.findViewById(R.id.spAddMettingType), "讲座");
		select((Spinner) add.findViewById(R.id.spOfficerLevel), "市级负责人");
		// Focusing the start date field opens a DatePickerDialog.
		add.findViewById(R.id.etAddMettingDateStart).requestFocus();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so 4 is May and the field reads "2031-5-1".
		date.updateDate(2031, 4, 1);
		click(date, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2031-5-1", text(add, R.id.etAddMettingDateStart));
		add.findViewById(R.id.etAddMettingTimeStart).requestFocus();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time is zero-padded, 9 and 5 giving "09:05", unlike the date.
		time.updateTime(9, 5);
		click(time, DialogInterface.BUTTON_POSITIVE);
		assertEquals("09:05", text(add, R.id.etAddMettingTimeStart));

		// This submit passes every check, so it shows no alert; the result comes as a toast.
		submit(add, null);
		waitUntil("the answer", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(add.isFinishing());
		Map<String, Object> m = newest(server, "m2");
		assertEquals("健康讲座", m.get("title"));
		// The address is province, city and street joined without separators.
		assertEquals("浙江省温州市会展路1号", m.get("address"));
		assertEquals("2031-5-1 09:05", m.get("startDateStr"));
		// The end date stayed today and the end time was left empty, so the posted end string is
		// the date followed by a space.
		assertEquals(today + " ", m.get("endDateStr"));
		assertEquals("12", m.get("joinPersons"));
		assertEquals("讲座", m.get("categoryId"));
		assertEquals("市级负责人", m.get("depPosition"));
		assertEquals("13900000009", m.get("reMobile"));

		MettingListActivity list = open(MettingListActivity.class);
		PullRefNableListView lv = (PullRefNableListView) list.findViewById(R.id.lvMettingList);
		// The member's list has two meetings, with the one just added first.
		waitForRows(lv, 2);
		View first = rows(lv).getView(0, null, lv);
		assertEquals("健康讲座", text(first, R.id.tvItemMettingTitle));
		assertEquals("2031-5-1 09:05", text(first, R.id.tvItemMettingDate));
		assertEquals("会员答谢会", text(rows(lv).getView(1, null, lv), R.id.tvItemMettingTitle));
	}

	@Test
	public void addMeetingWithoutACountSendsNoneWithManyPeopleWarnsAndAFailedRequestSaysSo() throws Exception {
		LoginSupport.login("1003", "111111");
		// An empty people count is accepted and posted as "0".
		MettingAddActivity add = filledForm("");
		submit(add, null);
		waitUntil("the answer", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", newest(server, "m3").get("joinPersons"));

		// With 60 people the meeting is still saved; the reminder dialog then appears, and the
		// form finishes only after its positive button.
		add = filledForm("60");
		submit(add, null);
		waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& alert().startsWith("您好！如会议计划已确定，请至少提前15天"));
		assertEquals("60", newest(server, "m3").get("joinPersons"));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(add.isFinishing());

		// the server can't be reached: the form stays, with its button usable again
		String address = ConfigEntity.getInstance().server;
		// The socket takes a free port and is closed at the end of the block, so connections to
		// that port are then refused.
		try (ServerSocket gone = new ServerSocket(0)) {
			ConfigEntity.getInstance().server = "http://127.0.0.1:" + gone.getLocalPort();
		}
		try {
			MettingAddActivity failing = filledForm("8");
			View button = failing.findViewById(R.id.btnAddMettingSubmit);
			submit(failing, null);
			// The button becoming enabled again marks the end of the failed request.
			waitUntil("the answer", () -> button.isEnabled());
			assertEquals("系统繁忙，请稍侯再试.", ShadowToast.getTextOfLatestToast());
			assertFalse(failing.isFinishing());

			// a server that answers with an empty page has saved nothing: the form says so and stays
			HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// The JDK HttpServer answers 200 with a length of -1, which means no body at all.
			empty.createContext("/", x -> { x.sendResponseHeaders(200, -1); x.close(); });
			empty.start();
			ConfigEntity.getInstance().server = "http://127.0.0.1:" + empty.getAddress().getPort();
			MettingAddActivity unsaved = filledForm("8");
			// The earlier failure left the same toast text, so toasts are reset to make the wait
			// below see only this submit's toast.
			ShadowToast.reset();
			submit(unsaved, null);
			waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
			empty.stop(0);
			assertEquals("系统繁忙，请稍侯再试.", ShadowToast.getTextOfLatestToast());
			assertFalse(unsaved.isFinishing());
		} finally {
			// Runs even when an assertion fails, so the address set above never outlasts this
			// test.
			ConfigEntity.getInstance().server = address;
		}
	}

	@Test
	public void meetingListShowsTheMembersMeetingsLoadsMoreAtTheEndAndRefreshes() throws Exception {
		LoginSupport.login("1001", "123456");
		MettingListActivity a = open(MettingListActivity.class);
		assertEquals("会议列表", title(a));
		PullRefNableListView list = (PullRefNableListView) a.findViewById(R.id.lvMettingList);
		// The first page holds 12 rows.
		waitForRows(list, 12);
		View first = rows(list).getView(0, null, list);
		assertEquals("经验交流会（第14期）", text(first, R.id.tvItemMettingTitle));
		assertEquals("2024-7-8 09:00", text(first, R.id.tvItemMettingDate));

		// Added directly to the stub's table with a later creation date, so only a refresh can
		// show it, and it comes first.
		server.table("meetings").add(Data.obj("id", "mt99", "memberId", "m1", "title", "临时碰头会",
				"startDateStr", "2030-1-2 10:00", "createDateStr", "2030-01-01 08:00:00"));
		pullDown(list);
		waitUntil("the new meeting", () -> "临时碰头会".equals(text(rows(list).getView(0, null, list), R.id.tvItemMettingTitle)));
		scrollToTheEnd(list);
		// Reaching the end loads the next page; the count goes from 12 to 15, and index 14 is the
		// last row.
		waitForRows(list, 15);
		assertEquals("新品推介会（第1期）", text(rows(list).getView(14, null, list), R.id.tvItemMettingTitle));

		// a refresh brings back the first page; the list is told at once that its rows changed
		toTheTop(list);
		pullDown(list);
		stepUntilRows(list, 12);
	}

	@Test
	public void myCommentsListPagesAndALongPressDeletesOneAlsoOnTheServer() throws Exception {
		LoginSupport.login("1001", "123456");
		CommentListActivity a = open(CommentListActivity.class);
		assertEquals("我的评论", title(a));
		PullRefNableListView list = (PullRefNableListView) a.findViewById(R.id.lvCommentList);
		waitForRows(list, 12);
		View first = rows(list).getView(0, null, list);
		assertEquals("现场气氛热烈！（再读）", text(first, R.id.tvItemCommentContent));
		assertEquals("健康讲座精彩瞬间", text(first, R.id.tvItemCommentContentSubject));
		assertEquals("2024-07-10 21:00:00", text(first, R.id.tvItemCommentContentTime));
		scrollToTheEnd(list);
		// Paging at the end brings the list from 12 to 14 rows.
		waitForRows(list, 14);

		// the footer ("加载完毕") is no comment: a long press on it does nothing
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The listener is called directly with the footer's position; it returns false and no new
		// dialog replaces the previous latest one.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, list.getCount() - 1, 0));
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

		// List position 1 is data row 0 because the header takes position 0; after the delete, the
		// former second comment becomes row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除？", shadowOf(ask).getTitle().toString());
		assertEquals("删除", ask.getListView().getAdapter().getItem(0));
		shadowOf(ask).clickOnItem(0);
		waitForRows(list, 13);
		assertEquals("通俗易懂，赞一个。（再读）", text(rows(list).getView(0, null, list), R.id.tvItemCommentContent));
		// The deletion reaches the stub too: no comment with id c14 is left.
		assertNull(server.find("comments", "id", "c14"));

		// a refresh brings back the first page; the list is told at once that its rows changed
		toTheTop(list);
		pullDown(list);
		stepUntilRows(list, 12);
	}

	@Test
	public void mySettingsSwitchesPushAndClearsTheImageCacheAfterConfirming() throws Exception {
		// MySettingsActivity needs an IUserService in Regeditor.
		Regeditor.getInstance().regService(IUserService.class, new UserService());
		MySettingsActivity s = open(MySettingsActivity.class);
		assertEquals("我的设置", title(s));
		ToggleButton push = (ToggleButton) s.findViewById(R.id.setsysnbut);
		// Push starts on; each click flips the stored "syn" value between "0" and "1".
		assertTrue(push.isChecked());
		push.performClick();
		assertEquals("0", ConfigEntity.getInstance().getSysConfig(s, "syn"));
		// A newly opened settings screen reads the stored "0", so the switch state persists.
		assertFalse(((ToggleButton) open(MySettingsActivity.class).findViewById(R.id.setsysnbut)).isChecked());
		push.performClick();
		assertEquals("1", ConfigEntity.getInstance().getSysConfig(s, "syn"));

		// The file sits where FileCache keeps the image for that URL, so clearing the cache must
		// remove it.
		File cached = new FileCache().getImageFile("http://x/a.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		s.findViewById(R.id.clearcachebut).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要清除缓存吗？", shadowOf(ask).getTitle().toString());
		// The negative button leaves the file; only a positive answer to a second request deletes
		// it.
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cached.exists());
		s.findViewById(R.id.clearcachebut).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(cached.exists());
	}

	@Test
	public void switchingPushKeepsTheOtherStoredSettings() {
		MySettingsActivity s = open(MySettingsActivity.class);
		// Another key in the same store, set before the switch is used.
		ConfigEntity.getInstance().setSysConfig(s, "other", "x");
		ToggleButton push = (ToggleButton) s.findViewById(R.id.setsysnbut);
		push.performClick();
		// Writing "syn" leaves the other keys in the store as they were.
		assertEquals("x", ConfigEntity.getInstance().getSysConfig(s, "other"));
		push.performClick();
		assertEquals("1", ConfigEntity.getInstance().getSysConfig(s, "syn"));
	}

	@Test
	public void screensOnTheBaseActivityShowTheirOwnTopBarWithoutTheSystemTitleBar() {
		MySettingsActivity s = open(MySettingsActivity.class);
		assertEquals("我的设置", title(s));
		// With no android.R.id.title view, the window has no system title bar; the screen's own
		// top bar still carries the title.
		assertNull(s.findViewById(android.R.id.title));
	}
}
