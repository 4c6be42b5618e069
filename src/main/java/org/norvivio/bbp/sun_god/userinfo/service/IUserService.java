package org.norvivio.bbp.sun_god.userinfo.service;

import java.util.List;

import org.norvivio.bbp.sun_god.userinfo.ui.model.LeaveMsgEntity;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MsgReply;

/**
 * 描述：用户业务逻辑接口
 */

public interface IUserService {

	/**
	 * 游客标识
	 */
	String VISITOR = "visitor";

	/**发送给用户*/
	String SENDTOMEMBER="1";

	/**
	 * 注册用户
	 * 
	 * @param user
	 *            定义注册用户参数
	 * @return 是否注册成功,Boolean true 成功,false 失败
	 * @throws Exception
	 */
	boolean regUser(MemberEntity user) throws Exception;

	/**
	 * 查找用户
	 * 
	 * @param entity
	 *            查询条件
	 * @return 返回查询到的数
	 * @throws java.lang.Exception
	 */
	public List<MemberEntity> findUser(MemberEntity entity) throws Exception;

	/**
	 * 用户登陆
	 * 
	 * @param entity
	 *            参数
	 * @return 返回登陆用户信息
	 * @throws Exception
	 */
	public MemberEntity login(MemberEntity entity) throws Exception;

	/**
	 * 信息更新
	 * 
	 * @param member
	 * @throws Exception
	 */
	public void save(MemberEntity member) throws Exception;

	/**
	 * 查询用户信息
	 * 
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	public List<MemberEntity> find(MemberEntity entity) throws Exception;

	/**
	 * 留言
	 * 
	 * @param msg
	 *            信息
	 * @return 留言是否成功
	 */
	boolean leaveMsg(String msg) throws Exception;

	/**
	 * 查询留言
	 * 
	 * @return 查询留言
	 */
	List<LeaveMsgEntity> findMsg();
	/**
	  * 用户id
	  * @param memberId
	  * @return
	  * @throws Exception
	  */
	List<LeaveMsgEntity> findMsg(String memberId) throws Exception;

	/**
	 * 删除留言
	 * 
	 * @param entity
	 */
	void delmsg(LeaveMsgEntity entity);

	/**
	 * 找回密码
	 * 
	 * @param paramEntity
	 * @param validateCode
	 * @return
	 * @throws Exception
	 */
	Object findPwd(MemberEntity paramEntity, String validateCode)
			throws Exception;

	/**
	 * 清除缓存
	 */
	void clearCacheInfo();
	/**
	 * 查看留言回复
	 * @param msgId
	 * @return
	 * @throws Exception
	 */
	List<MsgReply> findReply(String msgId) throws Exception;

	/**
	 *查询回复数量
	 * @param msgId
	 * @return
	 * @throws Exception
	 */
	int findReplyNo(String msgId) throws Exception;

	/**
	 * 检查会员留言
	 * @return
	 * @throws Exception
	 */
	Integer checkMemberMsg()throws Exception;
	/**
	 * 查询出登录的用户
	 *
	 * @return
	 */
	MemberEntity getMember();
	/**
	 * 自动登录
	 */
	void autoLogin();
	/**
	 * 注销用户
	 */
	void logoff();




}
