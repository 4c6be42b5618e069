/*
 * Exercises login, auto-login, the member page (page 7 of SunGodActivity's ViewPager), the member
 * photo and logout against the stub backend. start and startLoggedIn build the main activity, and
 * page switches the pager to a page and waits for the view tagged "indexv_" plus its number, which
 * the pager creates later. For screens started for a result, asked finds the next real request,
 * and answerPhone runs AuthPhoneActivity and feeds its result back to the login screen by hand.
 * HttpTool.sessionid is static state shared by the app and the tests, and server.sessions maps it
 * to the member's data, so the tests read both to see who is logged in.
 */
package org.norvivio.bbp.sun_god;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.norvivio.bbp.sun_god.TestBackend.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.norvivio.bbp.sun_god.activity.NewLoginActivity;
import org.norvivio.bbp.sun_god.activity.more.AuthPhoneActivity;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.PicUtil;

import stubserver.StubServer;

/** Login, auto-login, the member page, the member photo and logout (page 7). */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	private StubServer server;
	/**
	 * Kept so a test can pause and resume the main activity to make the page re-read the login
	 * state.
	 */
	private ActivityController<SunGodActivity> controller;
	private SunGodActivity main;

	@Before
	public void setUp() {
		server = TestBackend.start();
	}

	private View start(int page) {
		controller = Robolectric.buildActivity(SunGodActivity.class).setup();
		main = controller.get();
		// Right after setup the pager may still be null, so the wait covers that.
		waitUntil("the pages", () -> main.getViewPager() != null);
		return page(main, page);
	}

	private View startLoggedIn(String memNo, String passw, int page) {
		// The returned controller belongs to a main activity whose member is already logged in.
		controller = LoginSupport.startLoggedIn(memNo, passw);
		main = controller.get();
		return page(main, page);
	}

	static View page(SunGodActivity main, int page) {
		// Switches without smooth scrolling; the pager may create the page later, so the view is
		// found by its tag once it exists.
		main.getViewPager().setCurrentItem(page, false);
		waitUntil("page " + page, () -> main.getViewPager().findViewWithTag("indexv_" + page) != null);
		return main.getViewPager().findViewWithTag("indexv_" + page);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void waitForAlert(String message) {
		// Both parts are re-evaluated on every poll, so the wait ends as soon as an alert with
		// exactly this message is the latest.
		waitUntil("alert " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	private static void submit(NewLoginActivity login, String memNo, String passw) {
		((EditText) login.findViewById(R.id.etLoginUsername)).setText(memNo);
		((EditText) login.findViewById(R.id.etLoginPwd)).setText(passw);
		login.findViewById(R.id.btnLoginUser).performClick();
	}

	/** The next activity started for a result (skipping plain starts, recorded with request code -1). */
	private static IntentForResult asked(Activity a) {
		waitUntil("an activity started for a result", () -> {
			IntentForResult r;
			// Only peeked entries are dropped; the first entry with a non-negative request code
			// stays queued, and the line after the wait takes it.
			while ((r = shadowOf(a).peekNextStartedActivityForResult()) != null && r.requestCode < 0)
				shadowOf(a).getNextStartedActivityForResult();
			return r != null;
		});
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Answers the phone check that NewLoginActivity opens, through the AuthPhoneActivity screen. */
	private static void answerPhone(NewLoginActivity login, String phone) {
		IntentForResult asked = asked(login);
		assertEquals(AuthPhoneActivity.class.getName(), asked.intent.getComponent().getClassName());
		// Built from the recorded intent, so the screen gets whatever extras the login screen put
		// in it.
		AuthPhoneActivity auth = Robolectric.buildActivity(AuthPhoneActivity.class, asked.intent).setup().get();
		assertEquals("手机认证", text(auth.getWindow().getDecorView(), R.id.topModelName));
		((EditText) auth.findViewById(R.id.etAuthPhoneNum)).setText(phone);
		auth.findViewById(R.id.btnAuthPhone).performClick();
		assertTrue(auth.isFinishing());
		// receiveResult matches the request intent to its request code and calls the login
		// screen's result handler with the phone screen's result code and data.
		shadowOf(login).receiveResult(asked.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
	}

	private IUserService users() {
		// The member service registered in Regeditor; getMember() returns null while nobody is
		// logged in.
		return (IUserService) Regeditor.getInstance().getService(IUserService.class);
	}

	@Test
	public void loginChecksNumberPasswordAndPhoneThenTheMemberPageShowsTheMember() {
		// Page 7 is the member page.
		View page = start(7);
		assertEquals(View.VISIBLE, page.findViewById(R.id.rlLoginUnlogin).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.llLoginLogon).getVisibility());
		page.findViewById(R.id.btnLogin).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NewLoginActivity.class.getName(), open.getComponent().getClassName());
		NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, open).setup().get();
		assertEquals("用户登录", text(login.getWindow().getDecorView(), R.id.topModelName));

		login.findViewById(R.id.btnLoginUserForgetPwd).performClick();
		waitForAlert("如果忘记密码请拨打公司电话：0000-00000000进行查询或修改");
		ImageView remember = (ImageView) login.findViewById(R.id.imgLoginUserRememberMe);
		// The text toggles remember-me on, the image turns it off, and the third click turns it
		// back on, so the login below runs with it on; that is why getRememberpassw is 1.
		login.findViewById(R.id.imgLoginUserRememberMetext).performClick();
		assertEquals(R.drawable.userloginrememberme, shadowOf(remember.getDrawable()).getCreatedFromResId());
		remember.performClick();
		assertEquals(R.drawable.userloginrememberno, shadowOf(remember.getDrawable()).getCreatedFromResId());
		remember.performClick();

		submit(login, "", "");
		waitForAlert("请输入账号");
		submit(login, "1001", "wrong");
		waitForAlert("账号或密码错误!");

		// first login: a phone that is not the member's fails and leaves nobody logged in
		submit(login, "1001", "123456");
		answerPhone(login, "13900000000");
		waitForAlert("验证失败");
		assertNull(users().getMember());
		assertFalse(login.isFinishing());

		submit(login, "1001", "123456");
		answerPhone(login, "13800000001");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(1, (int) users().getMember().getRememberpassw());
		// With remember-me on, the "share_data" preferences still hold no value equal to the
		// password.
		assertFalse("no password in the preferences", login.getSharedPreferences("share_data", 0).getAll().containsValue("123456"));
		// The stub's session under the client's static session id belongs to member 1001.
		assertEquals("1001", ((Map<?, ?>) server.sessions.get(HttpTool.sessionid)).get("memNo"));

		// Pausing and resuming makes the member page switch from the logged-out panel to the
		// member panel.
		controller.pause().resume();
		assertEquals(View.GONE, page.findViewById(R.id.rlLoginUnlogin).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.llLoginLogon).getVisibility());
		ListView info = (ListView) page.findViewById(R.id.lvLoginUserInfo);
		String[] rows = new String[5];
		// Each info row's first child holds its label and value.
		for (int i = 0; i < 5; i++) rows[i] = ((TextView) ((ViewGroup) info.getAdapter().getView(i, null, info)).getChildAt(0)).getText().toString();
		assertArrayEquals(new String[] { "姓名：张明", "会员编号：1001", "联系电话：13800000001", "会员级别：金牌会员", "所属团队：华东一队" }, rows);
	}

	@Test
	public void autoLoginAtStartOpensASessionForTheStoredMember() {
		LoginSupport.login("1001", "123456");
		// Clearing the static id leaves only the stored member, so the session below must come
		// from auto-login at start.
		HttpTool.sessionid = null; // a new process
		View page = start(7);
		waitUntil("the auto-login", () -> HttpTool.sessionid != null);
		assertEquals("1001", ((Map<?, ?>) server.sessions.get(HttpTool.sessionid)).get("memNo"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.llLoginLogon).getVisibility());
	}

	@Test
	public void aSavedCookieStringKeepsItsSession() {
		LoginSupport.login("1001", "123456");
		String session = HttpTool.sessionid;
		HttpTool.sessionid = null;
		// setCookies picks the value of the session key out of a full cookie string with
		// attributes such as Path.
		HttpTool.setCookies(HttpTool.SESSIONKEY + "=" + session + "; Path=/");
		assertEquals(session, HttpTool.sessionid);
	}

	@Test
	public void memberPageShowsThePhotoFromTheServerAndItsButtonsOpenTheMemberScreens() {
		View page = startLoggedIn("1001", "123456", 7);
		ImageView photo = (ImageView) page.findViewById(R.id.logined_userphoto);
		// The photo is fetched from the server and shows up later.
		waitUntil("the member photo", () -> photo.getDrawable() != null);

		GridView buttons = (GridView) page.findViewById(R.id.gvLoginButtons);
		String[] labels = { "收藏", "分享", "信箱", "下载", "会议", "评论", "设置", "退出" };
		String[] screens = { "favorites.ui.FavoriteInfoActiveity", "shared.ui.SharedInfoActiveity",
				"userinfo.ui.MyLeaveMsgActivity", "downloadmanager.ui.DownloadInfoActiveity",
				"activity.metting.MettingActivity", "activity.comment.CommentListActivity",
				"activity.more.MySettingsActivity" };
		assertEquals(8, buttons.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			assertEquals(labels[i], text(buttons.getAdapter().getView(i, null, buttons), R.id.tvItemLoginBtns));
			// The eighth button, logout, is only checked for its label and is not clicked here.
			if (i == 7) break;
			buttons.performItemClick(null, i, i);
			assertEquals("org.norvivio.bbp.sun_god." + screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Taps the photo, picks an item from the two-item dialog, and returns the request that was
	 * started, after checking its action and request code.
	 */
	private IntentForResult choosePhoto(ImageView photo, int item, String action, int request) {
		photo.performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拍照", choice.getListView().getAdapter().getItem(0));
		assertEquals("从手机相册选择", choice.getListView().getAdapter().getItem(1));
		shadowOf(choice).clickOnItem(item);
		IntentForResult asked = asked(main);
		assertEquals(action, asked.intent.getAction());
		assertEquals(request, asked.requestCode);
		return asked;
	}

	private IntentForResult expectCrop(Uri picture) {
		IntentForResult crop = asked(main);
		// The crop request must carry the chosen picture as its data and ask for an output width
		// of 150.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		assertEquals(150, crop.intent.getIntExtra("outputX", 0));
		return crop;
	}

	/** The system's media provider, which scans the camera's output file when the camera is started. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void photoFromCameraOrGalleryIsCroppedShownAndUploadedAsTheMembersPhoto() throws Exception {
		// Registered under MediaStore.AUTHORITY before the main activity starts.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		View page = startLoggedIn("1003", "111111", 7);
		ImageView photo = (ImageView) page.findViewById(R.id.logined_userphoto);
		waitUntil("the member photo", () -> photo.getDrawable() != null);

		// a cancelled camera asks for no crop; the gallery's pick goes to the crop
		IntentForResult cancelled = choosePhoto(photo, 0, MediaStore.ACTION_IMAGE_CAPTURE, 1);
		shadowOf(main).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
		IntentForResult after = shadowOf(main).peekNextStartedActivityForResult();
		assertTrue("no crop", after == null || after.requestCode != 3);
		IntentForResult pick = choosePhoto(photo, 1, Intent.ACTION_PICK, 2);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		expectCrop(picked);

		// the camera writes its file, which goes to the crop; the crop's result is shown and uploaded
		IntentForResult camera = choosePhoto(photo, 0, MediaStore.ACTION_IMAGE_CAPTURE, 1);
		// The test writes a 640x480 bitmap's bytes to the file named by the camera intent's
		// EXTRA_OUTPUT, then reports RESULT_OK with no data, so the app has to find the picture
		// through that file.
		Uri file = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		new File(file.getPath()).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(file.getPath()))) {
			out.write(PicUtil.bitmaptobytearray(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)));
		}
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = expectCrop(file);
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop answers with a bitmap in the "data" extra; the photo then shows it, 150 pixels
		// wide.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals(150, ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		Map<String, Object> member = server.find("members", "memNo", "1003");
		// The uploaded file name is the member number, an underscore, and the camera file's last
		// path segment.
		String name = "1003_" + file.getLastPathSegment();
		waitUntil("the upload", () -> name.equals(member.get("photoPath")));
		// The stored photo is fetched back from the server and must match the bytes of the cropped
		// bitmap exactly.
		try (InputStream in = new URL(ConfigEntity.getInstance().server + "/FIX/member/memberPhotos/" + name).openStream()) {
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) got.write(b);
			assertArrayEquals(PicUtil.bitmaptobytearray(cropped), got.toByteArray());
		}
	}

	@Test
	public void logoutEndsTheSessionAndShowsTheLoggedOutPanelAndHidesKnowledge() {
		View page = startLoggedIn("1001", "123456", 7);
		String session = HttpTool.sessionid;
		assertNotNull(server.sessions.get(session));
		assertEquals(View.VISIBLE, page.findViewById(R.id.llLoginLogon).getVisibility());

		GridView buttons = (GridView) page.findViewById(R.id.gvLoginButtons);
		// Position 7 is the logout button.
		buttons.performItemClick(null, 7, 7);
		waitUntil("the logged-out panel", () -> page.findViewById(R.id.rlLoginUnlogin).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.llLoginLogon).getVisibility());
		assertNull(users().getMember());
		// Logout removes the session on the server and clears the client's static id as well.
		assertNull(server.sessions.get(session));
		assertNull(HttpTool.sessionid);
		// When logged out, page 6 shows its notice and hides its list.
		View knowledge = page(main, 6);
		waitUntil("the knowledge notice", () -> knowledge.findViewById(R.id.tvKnowledgeInfoUnlogin).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, knowledge.findViewById(R.id.lvKnowledges).getVisibility());
	}
}
