/*
 * Runs member and message work against a remote server and a local `IUserDao` store. Requests go
 * through `HttpTool.postRequest` to `memberweb` with an `mname` action. The DAO is resolved lazily
 * from `Regeditor` and then cached. Login fetches the member from the server and replaces the
 * stored one. `autoLogin` replays that login from the stored row, and `logoff` clears it. Messages
 * are written locally and also posted. `findMsg()` merges the local list with the server list and
 * attaches a reply count to each message. Most methods catch failures and return false, null or 0
 * instead of throwing.
 */
package org.norvivio.bbp.sun_god.userinfo.service;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.norvivio.bbp.sun_god.Regeditor;
import org.norvivio.bbp.sun_god.cache.CacheContent;
import org.norvivio.bbp.sun_god.userinfo.dao.IUserDao;
import org.norvivio.bbp.sun_god.userinfo.ui.UserInfo;
import org.norvivio.bbp.sun_god.userinfo.ui.model.LeaveMsgEntity;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MsgReply;
import org.norvivio.bbp.sun_god.userinfo.ui.model.SendMemberMsg;
import org.norvivio.bbp.sun_god.utils.ConfigEntity;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.HttpTool;
import org.norvivio.bbp.sun_god.utils.StringUtil;

/**
 * 描述：客户访问类，提供用户功能
 */

public class UserService implements IUserService {
	/**
	 * Set only by `getDao()`. Go through that method rather than this field, because the field
	 * stays null until the first call.
	 */
	IUserDao userdao;

	/**
	 * 注册用户 通过http提交到服务平
	 * 
	 * @param member
	 *            定义注册用户参数
	 * @return 是否注册成功,Boolean true 成功,false 失败
	 * @throws Exception
	 */
	@Override
	public boolean regUser(MemberEntity member) throws Exception {
		// Every failure, including a null member or a network error, is caught, so this returns
		// false instead of throwing. Only a response body of exactly "success" counts as
		// registered.
		Map<String, String> params = new HashMap<String, String>();
		boolean result = false;
		try {
			params.put("name", member.getName());
			params.put("email", member.getEmail());
			params.put("mobile", member.getMobile());
			params.put("passw", member.getPassw());
			String regResult = HttpTool.postRequest(
					ConfigEntity.getInstance().server
							+ "/FIX/member/memberweb?mname=regForMobile",
					params);
			if ("success".equals(regResult)) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public List<MemberEntity> findUser(MemberEntity entity) throws Exception {
		return getDao().find(entity);
	}

	/**
	 * 用户登陆,从远程登陆取数并保存到本地
	 * 
	 */
	@Override
	public MemberEntity login(MemberEntity paramentity) throws Exception {
		// Without an argument or a valid member number, no request is made and null is returned.
		if (paramentity != null && StringUtil.isValid(paramentity.getMemNo())) {
			MemberEntity member = findFormServer(paramentity);
			if (member != null) {
				// The server copy is completed with values from the caller: the login time in
				// "yyyy-MM-dd HH:mm:ss" form, the remember-password and auto-login flags, and the
				// password that was typed.
				member.setLastLogindate(DateUtil.dateToString(new Date(),
						"yyyy-MM-dd HH:mm:ss"));
				member.setRememberpassw(paramentity.getRememberpassw());
				member.setIsAutoLogin(paramentity.getIsAutoLogin());
				member.setPassw(paramentity.getPassw());
				// Clearing before saving leaves only the member who logged in last in the store.
				// `autoLogin` later picks up that row.
				getDao().deleteAll();
				getDao().save(member);
				return member;
			}
		}
		return null;
	}

	@Override
	public void save(MemberEntity member) throws Exception {
		getDao().save(member);
	}

	/**
	 * 远程登录
	 */
	public MemberEntity findFormServer(MemberEntity paramentity) {
		Map<String, String> params = new HashMap<String, String>();
		MemberEntity smember = null;
		try {
			params.put("memNo", paramentity.getMemNo());
			params.put("passw", paramentity.getPassw());
			String jsonmember = HttpTool.postRequest(
					ConfigEntity.getInstance().server
							+ "/FIX/member/memberweb?mname=loginForMobile",
					params);
			// An empty response means null. A response without a "member" object throws inside the
			// try, which also ends in null.
			if (!StringUtil.isValid(jsonmember)) {
				return null;
			}
			smember = new MemberEntity();
			JSONObject jsonobj = new JSONObject(jsonmember);
			smember.parseJSONData(jsonobj.getJSONObject("member"));
		} catch (Exception e) {
			e.printStackTrace();
			smember = null;
		}
		return smember;
	}

	public IUserDao getDao() {
		if (userdao == null)
			userdao = (IUserDao) Regeditor.getInstance().getDao(
					IUserDao.class);
		return userdao;
	}

	@Override
	public List<MemberEntity> find(MemberEntity entity) throws Exception {
		return getDao().find(entity);
	}

	@Override
	public boolean leaveMsg(String msg) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		boolean result = false;
		// Which member is used depends on `UserInfo`. When its instance exists, its logged-in
		// member replaces the stored one, even when that value is null. A null member falls back
		// to the visitor user.
		UserInfo userinfo = UserInfo
				.getInstance();
		MemberEntity member = getMember();
		if (null != userinfo) {
			member = userinfo.getLoginedmember();
		}
		if (member == null) {
			member = MemberEntity.getVisitorUser();
		}
		try {
			params.put("name", member.getName());
			params.put("memberid", member.getId());
			params.put("emotion", msg);
			LeaveMsgEntity msgentity = new LeaveMsgEntity();
			msgentity.setMsg(msg);
			// Messages left while the logged-in name is the visitor marker are stored with member
			// id "-1".
			msgentity.setMemberid(UserInfo.loginedName().equals(
					IUserService.VISITOR) ? "-1" : member.getId());
			// The local save comes first, and whatever id `msgentity` holds afterwards is posted
			// as "id". The local copy stays even when the post fails and the method returns false.
			getDao().leaveMsg(msgentity);
			params.put("id", msgentity.getId());
			String saveResult = HttpTool.postRequest(
					ConfigEntity.getInstance().server
							+ "/FIX/member/memberweb?mname="
							+ "saveemotionformobile", params);
			// The response must be JSON with a "proMsg" field. Anything else throws, is caught,
			// and gives false.
			JSONObject jsonob = new JSONObject(saveResult);
			String proMsg = jsonob.getString("proMsg");
			if ("success".equals(proMsg)) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 取出本地留言，再按内容与远程留言比较，本地没有的加入列表
	 * 
	 */
	@Override
	public List<LeaveMsgEntity> findMsg() {
		// Makes one `findReplyNo` network call per local message, then one call for all remote
		// messages, so the cost grows with the size of the local list.
		List<LeaveMsgEntity> localmsgs = null;
		try {
			LeaveMsgEntity paramentity = new LeaveMsgEntity();
			localmsgs = getDao().findMsgs(paramentity);
			if (localmsgs != null && !localmsgs.isEmpty()) {
				for (LeaveMsgEntity lms : localmsgs) {
					lms.setReplayNo(findReplyNo(lms.getId()));
				}
			}
			if (localmsgs == null)
				localmsgs = new ArrayList<LeaveMsgEntity>();
			// An empty member id asks the server for messages without filtering by member.
			List<LeaveMsgEntity> remotemsgs = findMsg("");
			if (remotemsgs != null) {
				// Messages are deduplicated by their exact text. For example, local {"hi","ok"}
				// and remote {"hi","new"} give {"hi","ok","new"}, which is then sorted by
				// `LeaveMsgEntity`'s ordering. Remote entries do not get a reply count here.
				for (LeaveMsgEntity msgentity : remotemsgs) {
					boolean isexisloc = false;
					for (LeaveMsgEntity locmsg : localmsgs) {
						// A remote message with null text counts as already present, but only when
						// the local list has at least one entry. With an empty local list it is
						// always added.
						if (msgentity.getMsg() == null) {
							isexisloc = true;
							break;
						}
						if (locmsg.getMsg().equals(msgentity.getMsg())) {
							isexisloc = true;
							break;
						}
					}
					if (isexisloc == false) {
						localmsgs.add(msgentity);
					}
				}
				Collections.sort(localmsgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during the merge discards the partial list and returns null.
			return null;
		}
		return localmsgs;
	}

	@Override
	public List<LeaveMsgEntity> findMsg(String memberId) throws Exception {
		List<LeaveMsgEntity> list;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("mid", memberId);
			String result = HttpTool
					.postRequest(ConfigEntity.getInstance().server
							+ "/FIX/member/memberweb?mname=ffm", params);
			JSONObject jsonobj = new JSONObject(result);
			if (null == jsonobj
					|| (jsonobj.getString("d") == null && "0".equals(jsonobj
							.getString("d")))) {
				list = null;
			} else {
				// Returns null, never an empty list, when "rows" is missing, JSON null or empty. A
				// response without "d" makes `getString` throw, and that also ends in null.
				if (jsonobj.isNull("rows"))
					return null;
				JSONArray entityLis = jsonobj.getJSONArray("rows");
				if (entityLis != null && entityLis.length() > 0) {
					list = new ArrayList<LeaveMsgEntity>(entityLis.length());
					for (int i = 0; i < entityLis.length(); i++) {
						JSONObject json = entityLis.getJSONObject(i);
						LeaveMsgEntity msgEntity = new LeaveMsgEntity();
						msgEntity.parseJSONData(json);
						list.add(msgEntity);
					}
				} else {
					list = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * 删除留言
	 */
	@Override
	public void delmsg(LeaveMsgEntity infoentity) {
		getDao().delmsg(infoentity);
	}

	/**
	 * Passes back the server's "proMsg" text as it is. It is null if the request or the parsing
	 * fails.
	 */
	@Override
	public String findPwd(MemberEntity paramEntity, String validateCode)
			throws Exception {
		String smsg = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("email", paramEntity.getEmail());
			params.put("vcode", validateCode);
			String result = HttpTool.postRequest(
					ConfigEntity.getInstance().server
							+ "/FIX/member/memberweb?mname=findpwd", params);
			JSONObject json = new JSONObject(result);
			smsg = json.getString("proMsg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return smsg;
	}

	@Override
	public void clearCacheInfo() {
		try {
			// A cache failure is only logged, so callers cannot tell that clearing did not happen.
			CacheContent.getInstance().clearCacheInfo();
		} catch (Exception e) {
			Log.e(UserService.class.getName(),
					"清除缓存失败:" + e.getMessage());
		}
	}

	@Override
	public List<MsgReply> findReply(String msgId) throws Exception {
		List<MsgReply> list;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("mid", msgId);
			String result = HttpTool
					.postRequest(ConfigEntity.getInstance().server
							+ "/FIX/member/memberweb?mname=frm", params);
			JSONObject jsonobj = new JSONObject(result);
			if (null == jsonobj
					|| (jsonobj.getString("d") == null && "0".equals(jsonobj
							.getString("d")))) {
				list = null;
			} else {
				// Follows the same response shape and null rules as `findMsg(String)`, but the
				// rows are parsed into `MsgReply`.
				if (jsonobj.isNull("rows"))
					return null;
				JSONArray replyArray = jsonobj.getJSONArray("rows");
				if (replyArray != null && replyArray.length() > 0) {
					list = new ArrayList<MsgReply>(replyArray.length());
					for (int i = 0; i < replyArray.length(); i++) {
						JSONObject json = replyArray.getJSONObject(i);
						MsgReply replayEntity = new MsgReply();
						replayEntity.parseJSONData(json);
						list.add(replayEntity);
					}
				} else {
					list = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	@Override
	public int findReplyNo(String msgId) throws Exception {
		int replayNo = 0;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("mid", msgId);
			String result = HttpTool
					.postRequest(ConfigEntity.getInstance().server
							+ "/FIX/member/memberweb?mname=frn", params);
			JSONObject jsonobj = new JSONObject(result);
			// The count is read from "n". A missing or non-numeric "n", or any other failure,
			// leaves the default of 0.
			if (null != jsonobj
					&& (jsonobj.getString("n") != null || !"0".equals(jsonobj
							.getString("n")))) {
				replayNo = jsonobj.getInt("n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return replayNo;
	}

	@Override
	public Integer checkMemberMsg() throws Exception {
		// Returns null when no member is stored, the response is empty, or there are no rows. JSON
		// errors are not caught here and reach the caller.
		MemberEntity me = getMember();
		if(me==null)return null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberId", me.getId());
		String res = HttpTool
					.postRequest(ConfigEntity.getInstance().server
							+ "/FIX/member/memberweb?mname=findMMForMobile", params);
		if(!StringUtil.isValid(res)){
			return null;
		}
		JSONObject jsonobj = new JSONObject(res);
		JSONArray msgArray = jsonobj.getJSONArray("rows");
		if (msgArray != null && msgArray.length() > 0) {
			for (int i = 0; i < msgArray.length(); i++) {
				JSONObject json = msgArray.getJSONObject(i);
				SendMemberMsg memberMsg = new SendMemberMsg();
				memberMsg.parseJSONData(json);
				LeaveMsgEntity msgentity = new LeaveMsgEntity();
				// Each server message is saved locally with type `SENDTOMEMBER`, so it appears in
				// the local half of `findMsg()`.
				msgentity.setMsgType(SENDTOMEMBER);
				msgentity.setMsg(memberMsg.getRContent());
				msgentity.setCreateDate(memberMsg.getCreateDate());
				msgentity.setMemberid(UserInfo.loginedName().equals(
						IUserService.VISITOR) ? "-1" : me.getId());
				getDao().leaveMsg(msgentity);
			}
			// The result is the number of rows received and stored, not the number of new ones.
			// Calling again stores the same rows once more.
			return msgArray.length();
		}
		return null;
	}

	@Override
	public MemberEntity getMember() {
		return getDao().getMember();
	}

	@Override
	public void autoLogin() {
		// Logs in again with the first non-null stored member, which asks the server again and
		// rewrites the stored row. The break sits outside the try, so a failed login does not move
		// on to the next member.
		if(getDao()==null) return ;
		List<MemberEntity> members = getDao().find(null);
		for(int i=0;members!=null&&i<members.size();i++){
			System.out.println("member size  ==  "+members.size());
			MemberEntity member = members.get(i);
			if(member!=null){
				try{
					System.out.println("login member:"+members.get(i));
					login(member);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
		
	}

	@Override
	public void logoff() {
		// The local member is cleared before the server call, and the server's reply is ignored.
		getDao().deleteAll();
		//退出登录
		HttpTool
		.postRequest(ConfigEntity.getInstance().server
				+ "/FIX/member/memberweb?mname=memberLogout", null);
		
	}
}
