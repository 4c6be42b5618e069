/*
 * Declares storage for member records and left messages: member lookup by id, insert, update and
 * filtered query, and saving, listing and deleting messages. Several methods declare Exception for
 * storage failures.
 */
package org.norvivio.bbp.sun_god.userinfo.dao;

import java.util.List;

import org.norvivio.bbp.sun_god.userinfo.ui.model.LeaveMsgEntity;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;

public interface IUserDao {

    public MemberEntity findById(String id) throws Exception;

    public MemberEntity getMember();

    public void save(MemberEntity member) throws Exception;

    public void update(MemberEntity member) throws Exception;

    public List<MemberEntity> find(MemberEntity member);

    public void leaveMsg(LeaveMsgEntity msgEntity) throws Exception;

    public List<LeaveMsgEntity> findMsgs(LeaveMsgEntity msgEntity) throws Exception;

    public void delmsg(LeaveMsgEntity msgEntity);

    public int deleteAll();
}
