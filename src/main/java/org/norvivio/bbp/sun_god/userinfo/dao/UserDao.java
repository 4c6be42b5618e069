/*
 * Stores members and left messages in two SQLite tables named after the MemberEntity and
 * LeaveMsgEntity classes, building on DatabaseHelper. Tables are created lazily: each public
 * method first checks isTableExists and creates the table it needs. onCreate builds only the
 * member table; createLeaveMsgTable builds the message table. Dates are stored as text in the
 * yyyy-MM-dd HH:mm:ss pattern, so ordering by those columns as strings is chronological. Both
 * insert paths skip an entity whose id already has a row.
 */
package org.norvivio.bbp.sun_god.userinfo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.norvivio.bbp.sun_god.userinfo.ui.UserInfo;
import org.norvivio.bbp.sun_god.userinfo.ui.model.LeaveMsgEntity;
import org.norvivio.bbp.sun_god.userinfo.ui.model.MemberEntity;
import org.norvivio.bbp.sun_god.utils.DatabaseHelper;
import org.norvivio.bbp.sun_god.utils.DateUtil;
import org.norvivio.bbp.sun_god.utils.StringUtil;

public class UserDao extends DatabaseHelper implements IUserDao {


    public UserDao(Context context) {
        super(context);
    }

    /**
     * Builds the member table. id is NOT NULL but has no unique or primary-key constraint, so the
     * only thing keeping ids distinct is the existence check in save.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table " + MemberEntity.class.getSimpleName() + " (id varchar(100) not null , name varchar(100)," +
                "email varchar(50)," +
                "isPass int," +
                "level int," +
                "photoPath varchar(200)," +
                "mobile int," +
                "passw varchar(30)," +
                "isAutoLogin int," +
                "rememberpassw int," +
                "lastLogindate varchar(20)," +
                "createMan varchar(100),createDate varchar(20),memNo text,teamInfo varchar(400),levelName varchar(200));";
        db.execSQL(sql);
    }

    /**
     * Message table, with msgType as a two-character column; tables that already exist are handed
     * to updateTable in leaveMsg.
     */
    public void createLeaveMsgTable(SQLiteDatabase db) {
        String sql = "create table " + LeaveMsgEntity.class.getSimpleName() + " (id varchar(100) not null , msg varchar(500)," +
                "memberid varchar(100)," +
                "createMan varchar(100),createDate varchar(20),msgType varchar(2));";
        db.execSQL(sql);
    }

    /**
     * Ensures the table exists so the query cannot fail on a fresh database. It then walks every
     * row with the given id and keeps the last one, returning null when there is none.
     */
    public MemberEntity findById(String id) throws Exception {
        if (!isTableExists(MemberEntity.class.getSimpleName())) {
            onCreate(getWritableDatabase());
        }
        MemberEntity member = null;
        Cursor c = this.getReadableDatabase().query(MemberEntity.class.getSimpleName(), null, "id=?", new String[]{id}, null, null, null);
        if (c.moveToFirst()) {
            for (; !c.isAfterLast(); c.moveToNext()) {
                member = createMemberByCursor(c);
            }
        }
        c.close();
        return member;
    }

    /**
     * Maps the current cursor row. lastLogindate, createMan and createDate are not read, so
     * members built here leave those fields unset.
     */
    private MemberEntity createMemberByCursor(Cursor c) {
        MemberEntity member;
        member = new MemberEntity();
        member.setId(c.getString(c.getColumnIndex("id")));
        member.setName(c.getString(c.getColumnIndex("name")));
        member.setEmail(c.getString(c.getColumnIndex("email")));
        member.setMobile(c.getString(c.getColumnIndex("mobile")));
        member.setLevel(c.getInt(c.getColumnIndex("level")));
        member.setPhotoPath(c.getString(c.getColumnIndex("photoPath")));
        member.setIsPass(c.getInt(c.getColumnIndex("isPass")));
        member.setIsAutoLogin(c.getInt(c.getColumnIndex("isAutoLogin")));
        member.setRememberpassw(c.getInt(c.getColumnIndex("rememberpassw")));
        member.setPassw(c.getString(c.getColumnIndex("passw")));
        member.setMemNo(c.getString(c.getColumnIndex("memNo")));
        member.setTeamInfo(c.getString(c.getColumnIndex("teamInfo")));
        member.setLevelName(c.getString(c.getColumnIndex("levelName")));

        return member;
    }

    /**
     * Inserts only. A null id first gets a random UUID. If a row with that id already exists the
     * method returns silently, so existing members must be changed through update. createDate is
     * set to the current time, and lastLogindate is left for update to fill.
     */
    public void save(MemberEntity member) throws Exception {
        if (!isTableExists(MemberEntity.class.getSimpleName())) {
            onCreate(getWritableDatabase());
        }
        if (member.getId() == null) {
            member.setId(UUID.randomUUID().toString());
        }
        if (member.getId() != null && findById(member.getId()) != null) {
            return;
        }
        ContentValues vs = new ContentValues();
        vs.put("id", member.getId());
        vs.put("memNo", member.getMemNo());
        vs.put("name", member.getName());
        vs.put("email", member.getEmail());
        vs.put("mobile", member.getMobile());
        vs.put("photoPath", member.getPhotoPath());
        vs.put("isPass", member.getIsPass());
        vs.put("isAutoLogin", member.getIsAutoLogin());
        vs.put("rememberpassw", member.getRememberpassw());
        vs.put("passw", member.getPassw());
        vs.put("createDate", DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        vs.put("level", member.getLevel());
        // The stored member is the one logged in (UserInfo.loginedName), so find() sees its row.
        vs.put("createMan", member.getName());
        vs.put("teamInfo", member.getTeamInfo());
        vs.put("levelName", member.getLevelName());
        this.getWritableDatabase().insert(MemberEntity.class.getSimpleName(), null, vs);
        System.out.println("user dao sava member:" + member);
    }

    /**
     * A null id is ignored. Otherwise every listed column of the row with that id is overwritten,
     * lastLogindate included, while createMan and createDate keep their saved values. If no row
     * matches, nothing changes.
     */
    public void update(MemberEntity member) throws Exception {
        if (!isTableExists(MemberEntity.class.getSimpleName())) {
            onCreate(getWritableDatabase());
        }
        if (member.getId() == null) {
            return;
        }
        ContentValues vs = new ContentValues();
        vs.put("id", member.getId());
        vs.put("memNo", member.getMemNo());
        vs.put("name", member.getName());
        vs.put("email", member.getEmail());
        vs.put("mobile", member.getMobile());
        vs.put("photoPath", member.getPhotoPath());
        vs.put("isPass", member.getIsPass());
        vs.put("isAutoLogin", member.getIsAutoLogin());
        vs.put("rememberpassw", member.getRememberpassw());
        vs.put("passw", member.getPassw());
        vs.put("lastLogindate", member.getLastLogindate());
        vs.put("level", member.getLevel());
        vs.put("teamInfo", member.getTeamInfo());
        vs.put("levelName", member.getLevelName());

        this.getWritableDatabase().update(MemberEntity.class.getSimpleName(), vs, "id=?", new String[]{member.getId()});
    }

    /**
     * The WHERE clause always starts with createMan bound to UserInfo.loginedName(). A name and a
     * password are added only when StringUtil.isValid accepts them, and each argument is added in
     * step with its placeholder. For example, a member with a name and no password yields args
     * [loginedName, name].
     */
    public List<MemberEntity> find(MemberEntity member) {
        if (!isTableExists(MemberEntity.class.getSimpleName())) {
            onCreate(getWritableDatabase());
        }
        List<MemberEntity> members = null;
        List<String> args = new LinkedList<String>();
        StringBuilder selectstr = new StringBuilder();
        selectstr.append(" createMan=? ");
        args.add(UserInfo.loginedName());
        if (member != null) {
            if (StringUtil.isValid(member.getName())) {
                selectstr.append("and name=?");
                args.add(member.getName());
            }
            if (StringUtil.isValid(member.getPassw())) {
                selectstr.append("and passw=?");
                args.add(member.getPassw());
            }
        }
        // Arguments are copied into an array of exact size, in placeholder order, for the query
        // call.
        String[] vs = new String[args.size()];
        args.toArray(vs);
        // Rows are sorted newest lastLogindate first. The method returns null rather than an empty
        // list when nothing matches.
        Cursor c = this.getReadableDatabase().query(MemberEntity.class.getSimpleName(), null, selectstr.toString(), vs, null, null, " lastLogindate desc ");
        if (c.moveToFirst()) {
            members = new ArrayList<MemberEntity>();
            for (; !c.isAfterLast(); c.moveToNext()) {
                MemberEntity nmember = new MemberEntity();
                nmember.setId(c.getString(c.getColumnIndex("id")));
                nmember.setName(c.getString(c.getColumnIndex("name")));
                nmember.setEmail(c.getString(c.getColumnIndex("email")));
                nmember.setMobile(c.getString(c.getColumnIndex("mobile")));
                nmember.setPassw(c.getString(c.getColumnIndex("passw")));
                nmember.setPhotoPath(c.getString(c.getColumnIndex("photoPath")));
                nmember.setIsPass(c.getInt(c.getColumnIndex("isPass")));
                nmember.setIsAutoLogin(c.getInt(c.getColumnIndex("isAutoLogin")));
                nmember.setRememberpassw(c.getInt(c.getColumnIndex("rememberpassw")));
                nmember.setLastLogindate(c.getString(c.getColumnIndex("lastLogindate")));
                nmember.setMemNo(c.getString(c.getColumnIndex("memNo")));
                nmember.setLevel(c.getInt(c.getColumnIndex("level")));
                nmember.setTeamInfo(c.getString(c.getColumnIndex("teamInfo")));
                nmember.setLevelName(c.getString(c.getColumnIndex("levelName")));
                members.add(nmember);
            }
            c.close();
            return members;
        }
        c.close();
        return members;
    }


    /**
     * If the message table is missing it is created. Otherwise the msgType column spec is passed
     * to updateTable on every call.
     */
    public void leaveMsg(LeaveMsgEntity msgEntity) throws Exception {
        if (!isTableExists(LeaveMsgEntity.class.getSimpleName())) {
            createLeaveMsgTable(getWritableDatabase());
        } else {
            updateTable(LeaveMsgEntity.class.getSimpleName(), "msgType", "varchar", 2);
        }
        // A null id gets a random UUID. A row already stored under the id ends the call without
        // inserting, so repeating the call with the same entity stores it only once.
        if (msgEntity.getId() == null) {
            msgEntity.setId(UUID.randomUUID().toString());
        }
        Cursor saved = this.getReadableDatabase().query(LeaveMsgEntity.class.getSimpleName(), null, "id=?", new String[]{msgEntity.getId()}, null, null, null);
        boolean isSaved = saved.moveToFirst();
        saved.close();
        if (msgEntity.getId() != null && isSaved) {
            return;
        }
        ContentValues vs = new ContentValues();
        vs.put("id", msgEntity.getId());
        vs.put("memberid", msgEntity.getMemberid());
        vs.put("msg", msgEntity.getMsg());
        // A null creation date defaults to now; either way the date is written as text in the
        // shared pattern.
        if (msgEntity.getCreateDate() == null) {
            vs.put("createDate", DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        } else {
            vs.put("createDate", DateUtil.dateToString(msgEntity.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
        }

        vs.put("msgType", msgEntity.getMsgType());
        // createMan records the logged-in name, not a value taken from the entity.
        vs.put("createMan", UserInfo.loginedName());
        this.getWritableDatabase().insert(LeaveMsgEntity.class.getSimpleName(), null, vs);
    }

    /**
     * Returns every stored message, newest first by the text createDate. The empty selection with
     * no arguments selects all rows, and the result is null when the table is empty.
     */
    public List<LeaveMsgEntity> findMsgs(LeaveMsgEntity paremEntity) {
        if (!isTableExists(LeaveMsgEntity.class.getSimpleName())) {
            createLeaveMsgTable(getWritableDatabase());
        }
        List<LeaveMsgEntity> msglis = null;
        Cursor c = this.getReadableDatabase().query(LeaveMsgEntity.class.getSimpleName(), null, "", new String[]{}, null, null, " createDate desc ");
        if (c.moveToFirst()) {
            msglis = new ArrayList<LeaveMsgEntity>();
            for (; !c.isAfterLast(); c.moveToNext()) {
                LeaveMsgEntity msgentity = new LeaveMsgEntity();
                msgentity.setId(c.getString(c.getColumnIndex("id")));
                msgentity.setMemberid(c.getString(c.getColumnIndex("memberid")));
                msgentity.setMsg(c.getString(c.getColumnIndex("msg")));
                // older tables may lack the msgType column
                if (c.getColumnIndex("msgType") != -1) {
                    msgentity.setMsgType(c.getString(c.getColumnIndex("msgType")));
                }
                // The date is parsed back with the same pattern used on insert.
                msgentity.setCreateDate(DateUtil.strToDate(c.getString(c.getColumnIndex("createDate")), "yyyy-MM-dd HH:mm:ss"));
                msglis.add(msgentity);
            }
            c.close();
            return msglis;
        }
        c.close();
        return msglis;
    }

    /**
     * Deletes the row whose id matches the entity's id; if nothing matches, nothing changes.
     */
    public void delmsg(LeaveMsgEntity paremEntity) {
        if (!isTableExists(LeaveMsgEntity.class.getSimpleName())) {
            createLeaveMsgTable(getWritableDatabase());
        }
        this.getReadableDatabase().delete(LeaveMsgEntity.class.getSimpleName(), "id=?", new String[]{paremEntity.getId()});
    }

    /**
     * Reads all member rows with no filter or ordering and returns the last row the cursor yields.
     * Returns null when the table is empty.
     */
    public MemberEntity getMember() {
        if (!isTableExists(MemberEntity.class.getSimpleName())) {
            onCreate(getWritableDatabase());
        }
        MemberEntity member = null;
        Cursor c = this.getReadableDatabase().query(MemberEntity.class.getSimpleName(), null, null, null, null, null, null);
        if (c.moveToFirst()) {
            for (; !c.isAfterLast(); c.moveToNext()) {
                member = createMemberByCursor(c);
            }
        }
        c.close();
        System.out.println("--- dao get member  " + member);
        return member;
    }

    /**
     * Deletes every member row and returns the number of rows removed; an empty table gives 0.
     */
    @Override
    public int deleteAll() {
        if (!isTableExists(LeaveMsgEntity.class.getSimpleName())) {
            createLeaveMsgTable(getWritableDatabase());
        }
        int result = this.getReadableDatabase().delete(MemberEntity.class.getSimpleName(), null, null);
        System.out.println("delete all member result = " + result);
        return result;
    }
}
