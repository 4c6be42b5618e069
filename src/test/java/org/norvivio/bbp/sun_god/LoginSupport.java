/*
 * Uses the app's own UserService to log a stub-server member in, and can also build SunGodActivity
 * and wait until its auto-login has replaced that session.
 */
package org.norvivio.bbp.sun_god;

import static org.junit.Assert.assertNotNull;
import static org.norvivio.bbp.sun_god.TestBackend.waitUntil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;

import org.norvivio.bbp.sun_god.userinfo.dao.IUserDao;
import org.norvivio.bbp.sun_god.userinfo.dao.UserDao;
import org.norvivio.bbp.sun_god.userinfo.service.IUserService;
import org.norvivio.bbp.sun_god.userinfo.service.UserService;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.SharedPreferencesUtils;

/**
 * Test step shared by the member areas: logs a member of the stub server's data
 * (stubs/server/data/members.tsv, e.g. "1001"/"123456") in through the app's own UserService, as
 * NewLoginActivity does after a passed phone check: the server session (HttpTool.sessionid) and
 * the local member row exist afterwards. Call it after TestBackend.start(), before or after the
 * SunGodActivity is built (its pages read the member when built or resumed), or use startLoggedIn.
 */
public final class LoginSupport {

	/**
	 * Logs memNo in and starts SunGodActivity, waiting for its pages and for its auto-login (which
	 * logs the stored member in again) to hold the new session.
	 */
	public static ActivityController<SunGodActivity> startLoggedIn(String memNo, String passw) {
		login(memNo, passw);
		// The session from the explicit login is remembered so the wait can detect when the
		// auto-login has replaced it.
		String first = HttpTool.sessionid;
		ActivityController<SunGodActivity> c = Robolectric.buildActivity(SunGodActivity.class).setup();
		// The wait ends only when the pager exists and the session id has changed. A stored member
		// that never logs in again would make this wait fail.
		waitUntil("the pages and the auto-login", () -> c.get().getViewPager() != null && !first.equals(HttpTool.sessionid));
		return c;
	}

	public static MemberEntity login(String memNo, String passw) {
		Context c = RuntimeEnvironment.getApplication();
		// the services SunGodActivity.initReg registers; a test may start another screen first
		Regeditor.getInstance().regService(IUserDao.class, new UserDao(c));
		UserService users = new UserService();
		Regeditor.getInstance().regService(IUserService.class, users);
		MemberEntity form = new MemberEntity();
		form.setMemNo(memNo);
		form.setPassw(passw);
		try {
			MemberEntity member = users.login(form);
			assertNotNull("login of " + memNo, member);
			// The "first_login" flag is cleared, as it would be after the app's own first login.
			SharedPreferencesUtils.setParam(c, "first_login", false);
			return member;
		} catch (Exception e) {
			// Checked exceptions are wrapped so test methods need not declare them.
			throw new RuntimeException(e);
		}
	}
}
