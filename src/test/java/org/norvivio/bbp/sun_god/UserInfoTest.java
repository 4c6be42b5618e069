/*
 * Robolectric tests for the member features, run against the stub server; the tests read its
 * tables to check what the app sent and add rows to supply replies. Each test first builds the
 * main activity through start() or LoginSupport.startLoggedIn, which registers the services that
 * users() fetches from Regeditor to reach the local message DAO and the current member. opened()
 * rebuilds a screen started by a click from its recorded intent. Forms are filled with type(),
 * each validation alert is awaited by alertAfterClick() and confirmed with ok(), and server
 * results are polled for with waitUntil.
 */
package org.norvivio.bbp.sun_god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.norvivio.bbp.sun_god.TestBackend.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.norvivio.bbp.sun_god.activity.more.UserManagerActivity;
import org.norvivio.bbp.sun_god.userinfo.helpInfo.HelpInfoActivity;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.service.UserService;
import org.norvivio.bbp.sun_god.userinfo.ui.FindPasswdActivity;
import org.norvivio.bbp.sun_god.userinfo.ui.LeaveMessageActivity;
import org.norvivio.bbp.sun_god.userinfo.ui.MsgDetailAndReplayActivity;
import org.norvivio.bbp.sun_god.userinfo.ui.MyLeaveMsgActivity;
import org.norvivio.bbp.sun_god.userinfo.ui.RegUserActivity;
import org.norvivio.bbp.sun_god.userinfo.ui.UserLoginActivity;
import org.norvivio.bbp.sun_god.userinfo.ui.model.LeaveMsgEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.HttpTool;

import stubserver.Data;
import stubserver.StubServer;

/** Leaving a message, my messages and their replies, help, registration, the user manager's login and password recovery. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	/**
	 * Shared by every test in the sandbox, since TestBackend keeps one static server, so rows
	 * added to its tables stay there.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestBackend.start();
	}

	/** The main screen with nobody logged in (it registers the services). */
	private static SunGodActivity start() {
		// Clearing the session id makes the app start logged out, whatever an earlier test left
		// behind.
		HttpTool.sessionid = null;
		SunGodActivity main = Robolectric.buildActivity(SunGodActivity.class).setup().get();
		waitUntil("the pages", () -> main.getViewPager() != null);
		return main;
	}

	private static UserService users() {
		// Valid only after a main activity has registered the services; the cast exposes getDao()
		// and getMember().
		return (UserService) Regeditor.getInstance().getService(IUserService.class);
	}

	/** Builds the screen the app started last, which must be of class c. */
	private static <T extends Activity> T opened(Class<T> c, Activity from) {
		// getNextStartedActivity consumes the recorded intent, so successive calls check
		// successive screens.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Clicks and waits for a new alert with the message. */
	private static void alertAfterClick(View v, String message) {
		// Remembering the alert shown before the click keeps a stale alert with the same message
		// from ending the wait.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		v.performClick();
		waitUntil("alert " + message, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a missing message into the text null, which matches no expected
			// message.
			return d != before && d != null && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work that the positive button posted, such as finishing the activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a fresh inbox on each call and waits until its list holds exactly rows entries, with
	 * the no-messages text visible only for zero; inbox(3) returns once local and server messages
	 * total three.
	 */
	private static ListView inbox(int rows) {
		MyLeaveMsgActivity inbox = Robolectric.buildActivity(MyLeaveMsgActivity.class).setup().get();
		assertEquals("我的信息", text(inbox.getWindow().getDecorView(), R.id.topModelName));
		ListView list = (ListView) inbox.findViewById(R.id.msglistview);
		waitUntil(rows + " messages", () -> list.getAdapter().getCount() == rows
				&& inbox.findViewById(R.id.nomsgtext).getVisibility() == (rows == 0 ? View.VISIBLE : View.INVISIBLE));
		return list;
	}

	/** A message kept on this device only (the stub server's member messages stay as loaded). */
	private static String leaveLocally(String text) throws Exception {
		LeaveMsgEntity msg = new LeaveMsgEntity();
		msg.setMsg(text);
		users().getDao().leaveMsg(msg);
		// Tests use the returned id as leavemsgId when they add stub replies.
		return msg.getId();
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void leavingAMessageChecksTheTextAndSendsItAsTheLoggedInMemberOrTheVisitor() throws Exception {
		// Logged in for the first round; the second round runs after the local member record is
		// cleared.
		SunGodActivity main = LoginSupport.startLoggedIn("1003", "111111").get();
		// The expected memberId doubles as a text suffix, so each round's message can be found on
		// its own in the server table.
		for (String who : new String[] { "m3", "-1" }) {
			main.findViewById(R.id.sendmsgbut).performClick();
			LeaveMessageActivity leave = opened(LeaveMessageActivity.class, main);
			assertEquals("留言", text(leave.getWindow().getDecorView(), R.id.topModelName));
			// An empty message must only raise the prompt, without sending anything.
			alertAfterClick(leave.findViewById(R.id.sendmsgbut), "请输入您的留言");
			type(leave, R.id.msgtext, "说明书在哪里下载？" + who);
			alertAfterClick(leave.findViewById(R.id.sendmsgbut), "感谢您的留言");
			ok();
			assertTrue(leave.isFinishing());
			Map<String, Object> sent = server.find("messages", "msg", "说明书在哪里下载？" + who);
			assertEquals(who, sent.get("memberId"));
			assertEquals(who.equals("m3") ? "王强" : "visitor", sent.get("name"));
			// The sent message is also kept locally under the id that the server stored for it.
			assertTrue(users().getDao().findMsgs(null).stream().anyMatch(m -> m.getId().equals(sent.get("id"))));
			users().getDao().deleteAll(); // nobody logged in for the second round
		}
	}

	@Test
	public void myMessagesMergeLocalAndServerMessagesNewestFirstWithReplyCountsAndDeleteAfterConfirming() throws Exception {
		LoginSupport.startLoggedIn("1001", "123456");
		String id = leaveLocally("积分什么时候到账？");
		// The added reply points at the local message, which gives it a reply count of one.
		server.table("replies").add(Data.obj("id", "r-" + id, "leavemsgId", id, "RContent", "三个工作日内。", "createDateStr", "2024-06-01 08:00:00"));

		// The local message plus the two that the stub server holds for this member.
		ListView list = inbox(3);
		String[] texts = { "积分什么时候到账？", "您好，您订购的资料已寄出，请注意查收。", "请问新品什么时候上市？" };
		int[] colors = { Color.BLUE, Color.RED, Color.BLUE };
		String[] replies = { "1", null, "2" };
		for (int i = 0; i < 3; i++) {
			TextView msg = (TextView) row(list, i).findViewById(R.id.msgcontent);
			assertEquals(texts[i], msg.getText().toString());
			assertEquals(colors[i], msg.getCurrentTextColor());
			Button reNo = (Button) row(list, i).findViewById(R.id.reNo);
			// The reply button is hidden when a message has no replies; otherwise it shows their
			// count.
			assertEquals(replies[i] == null ? View.INVISIBLE : View.VISIBLE, reNo.getVisibility());
			if (replies[i] != null) assertEquals(replies[i], reNo.getText().toString());
		}

		// Deleting row 0, the only local message, leaves two rows and an empty local store, for
		// which findMsgs returns null rather than an empty list.
		row(list, 0).findViewById(R.id.delbut).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除吗？", shadowOf(confirm).getTitle().toString());
		ok();
		assertEquals(2, list.getAdapter().getCount());
		assertNull(users().getDao().findMsgs(null));
	}

	@Test
	public void messageDetailShowsTheMessageItsDateAndItsRepliesOrTheNoReplyText() throws Exception {
		LoginSupport.startLoggedIn("1001", "123456");
		leaveLocally("有没有儿童装？");
		ListView list = inbox(3);
		MsgDetailAndReplayActivity[] detail = new MsgDetailAndReplayActivity[3];
		// Every row opens its own detail screen, and all three are built before any of them is
		// inspected.
		for (int i = 0; i < 3; i++) {
			row(list, i).findViewById(R.id.msgcontent).performClick();
			detail[i] = opened(MsgDetailAndReplayActivity.class, (Activity) list.getContext());
		}
		// Row 2 is the message with two server replies, row 1 is the one shown with a send time
		// and no reply list, and row 0 is the local message just left.
		View mine = detail[2].getWindow().getDecorView(), staff = detail[1].getWindow().getDecorView();
		ListView replies = (ListView) mine.findViewById(R.id.replyLis);
		waitUntil("the replies", () -> replies.getAdapter().getCount() == 2);
		assertEquals("请问新品什么时候上市？", text(mine, R.id.msgDetailContent));
		assertEquals("留言时间：2024-05-06 09:12:40", text(mine, R.id.msgDate));
		assertEquals("上市时间已确定为6月1日。", text(replies.getAdapter().getView(0, null, replies), R.id.replycontent));
		assertEquals("2024-05-20 10:00:00", text(replies.getAdapter().getView(0, null, replies), R.id.replytime));
		assertTrue(mine.findViewById(R.id.noreplay).getVisibility() != View.VISIBLE);

		assertEquals("以下是信息的详细内容", text(staff, R.id.msgtitle));
		assertEquals("发送时间：2024-05-08 15:30:00", text(staff, R.id.msgDate));
		assertEquals(View.INVISIBLE, staff.findViewById(R.id.replyLis).getVisibility());

		View fresh = detail[0].getWindow().getDecorView();
		// The local message has no replies, so the no-reply text appears once the empty reply load
		// ends.
		waitUntil("the no-reply text", () -> fresh.findViewById(R.id.noreplay).getVisibility() == View.VISIBLE);
		assertEquals("有没有儿童装？", text(fresh, R.id.msgDetailContent));
	}

	/** My messages as the visitor: the no-messages text, then local messages left within one hour. */
	@Test
	public void messagesOfTheSameHourComeNewestFirst() throws Exception {
		start();
		inbox(0);
		// The two times are 40 seconds apart within the same hour, so the later one, 10:06:10,
		// must be listed before 10:05:30.
		for (String[] m : new String[][] { { "早一点的留言", "10:05:30" }, { "晚一点的留言", "10:06:10" } }) {
			LeaveMsgEntity msg = new LeaveMsgEntity();
			msg.setMsg(m[0]);
			msg.setCreateDate(DateUtil.strToDate("2024-05-01 " + m[1], "yyyy-MM-dd HH:mm:ss"));
			users().getDao().leaveMsg(msg);
		}
		ListView list = inbox(2);
		assertEquals("晚一点的留言", text(row(list, 0), R.id.msgcontent));
		assertEquals("早一点的留言", text(row(list, 1), R.id.msgcontent));
	}

	@Test
	public void aMessageSavedAgainIsKeptOnce() throws Exception {
		start();
		LeaveMsgEntity msg = new LeaveMsgEntity();
		msg.setMsg("只存一次的留言");
		users().getDao().leaveMsg(msg);
		// Saving the same entity twice must update it rather than add a copy.
		users().getDao().leaveMsg(msg);
		assertEquals(1, users().getDao().findMsgs(null).size());
	}

	@Test
	public void helpShowsItsSevenPagesSwipedThrough() {
		SunGodActivity main = start();
		main.findViewById(R.id.helpbut).performClick();
		HelpInfoActivity help = opened(HelpInfoActivity.class, main);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) ((ViewGroup) help.findViewById(R.id.gallery)).getChildAt(0);
		assertEquals(7, pager.getAdapter().getCount());
		for (int page = 1; page < 7; page++) {
			long t = SystemClock.uptimeMillis();
			// Down at x 280, four moves of 60 px to x 40, then up within 50 ms: a 240 px leftward
			// fling that must advance exactly one page.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 100, 0));
			for (int step = 1; step <= 4; step++)
				pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, 280 - step * 60, 100, 0));
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 100, 0));
			// Advancing the clock by a second lets the page scroll settle before the current page
			// is read.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			assertEquals(page, pager.getCurrentItem());
		}
		for (int i = 0; i < pager.getChildCount(); i++)
			assertEquals(48, ((android.graphics.drawable.BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void registrationChecksTheFormAndTheNewMemberCanLogIn() {
		start();
		RegUserActivity reg = Robolectric.buildActivity(RegUserActivity.class).setup().get();
		View submit = reg.findViewById(R.id.subregbut);
		type(reg, R.id.useri, "赵敏");
		type(reg, R.id.mnoi, "1391234");
		// Each submit fixes the previous error and exposes the next one, so the checks are seen in
		// order: phone number, email, password confirmation, then success.
		alertAfterClick(submit, "手机号码不正确！");
		type(reg, R.id.mnoi, "13912345678");
		type(reg, R.id.emaili, "zhaomin@");
		alertAfterClick(submit, "邮件格式不正确！");
		type(reg, R.id.emaili, "zhaomin@example.com");
		type(reg, R.id.passwdi, "abc123");
		type(reg, R.id.confpaswi, "abc124");
		alertAfterClick(submit, "确认密码不对！");
		type(reg, R.id.confpaswi, "abc123");
		alertAfterClick(submit, "注册成功.很荣幸有您的加入.");
		ok();
		assertTrue(reg.isFinishing());
		// The new phone number and password are then accepted by login.
		assertEquals("赵敏", LoginSupport.login("13912345678", "abc123").getName());

		RegUserActivity again = Robolectric.buildActivity(RegUserActivity.class).setup().get();
		// The same details, copied from the first form, must be refused with the busy alert rather
		// than registered twice.
		for (int id : new int[] { R.id.useri, R.id.mnoi, R.id.emaili, R.id.passwdi, R.id.confpaswi })
			type(again, id, text(reg.getWindow().getDecorView(), id));
		alertAfterClick(again.findViewById(R.id.subregbut), "系统繁忙，请稍侯再试.");
	}

	@Test
	public void userManagerSignsInThroughTheLoginScreenAndItsButtonThenLogsOff() {
		start();
		UserManagerActivity manager = Robolectric.buildActivity(UserManagerActivity.class).setup().get();
		assertEquals("用户管理", text(manager.getWindow().getDecorView(), R.id.topModelName));
		Button member = (Button) manager.findViewById(R.id.memberloginbut);
		assertEquals("会员登录", member.getText().toString());
		member.performClick();
		IntentForResult asked = shadowOf(manager).getNextStartedActivityForResult();
		// The login screen is started for a result and is then built from that same intent.
		assertEquals(101, asked.requestCode);
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, asked.intent).setup().get();
		type(login, R.id.useri, "1001");
		type(login, R.id.passwdi, "12345");
		// On this screen the findpwbutton id is the submit button, and a wrong password only
		// raises the error alert.
		alertAfterClick(login.findViewById(R.id.findpwbutton), "账号或密码错误!");
		type(login, R.id.passwdi, "123456");
		login.findViewById(R.id.findpwbutton).performClick();
		waitUntil("the login", login::isFinishing);
		// The password must not appear as any value in the share_data preferences.
		assertFalse("no password in the preferences", login.getSharedPreferences("share_data", 0).getAll().containsValue("123456"));
		// The result is handed to the manager by hand, and the manager then switches its button to
		// log off.
		shadowOf(manager).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
		assertEquals("会员退出", member.getText().toString());
		String session = HttpTool.sessionid;
		// The server session under the app's session id belongs to member 1001.
		assertEquals("1001", ((Map<?, ?>) server.sessions.get(session)).get("memNo"));

		member.performClick(); // logs off and opens the login screen again
		// Logging off must end both the server session and the member held locally.
		waitUntil("the logoff", () -> server.sessions.get(session) == null && users().getMember() == null);
		assertEquals("会员登录", member.getText().toString());
		assertEquals(UserLoginActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());
	}

	/** Nobody is logged in: the captcha image opens the session that findpwd checks the code in. */
	@Test
	public void passwordRecoveryChecksTheCaptchaOfTheSessionAndTheAddress() {
		SunGodActivity main = start();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		login.findViewById(R.id.forgetpassbut).performClick();
		FindPasswdActivity find = opened(FindPasswdActivity.class, main);
		ImageView captcha = (ImageView) find.findViewById(R.id.imgcodeImg);
		// Loading the captcha image opens the session, so its code is looked up in validcodes
		// under the app's current session id.
		waitUntil("the captcha", () -> captcha.getDrawable() != null);
		Map<String, Object> drawn = server.find("validcodes", "session", String.valueOf(HttpTool.sessionid));
		String code = (String) drawn.get("code");

		// The checks come in order: missing email, missing code, wrong code, then the right code
		// with an unknown address, each ending in an alert before the real request succeeds.
		View submit = find.findViewById(R.id.findpwbutton);
		alertAfterClick(submit, "请输入Email!");
		type(find, R.id.emailText, "zhangming@example.com");
		alertAfterClick(submit, "请输入验证码!");
		type(find, R.id.imgcodeText, code + "1");
		alertAfterClick(submit, "邮箱或验证码错误.");
		type(find, R.id.imgcodeText, code);
		type(find, R.id.emailText, "nobody@example.com");
		alertAfterClick(submit, "邮箱或验证码错误.");
		type(find, R.id.emailText, "zhangming@example.com");
		alertAfterClick(submit, "已发送密码到您指定的邮箱，请查收邮箱。");
		ok();
		assertTrue(find.isFinishing());
	}
}
