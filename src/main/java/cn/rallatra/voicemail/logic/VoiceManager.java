/*
 * Stores and reads voice messages in the local table through MyDataBase, turning Voice objects
 * into column values and back. The MyDataBase passed in must already be open, because every method
 * goes straight to its handle. Rows are matched by pathid for delete and update, and by mobile for
 * listing.
 */
package cn.rallatra.voicemail.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.rallatra.voicemail.dao.MyDataBase;
import cn.rallatra.voicemail.model.Voice;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地语音业务逻辑管理器
 */
public class VoiceManager {
	
	private MyDataBase myDataBase;

	public VoiceManager(Context mContext, MyDataBase myDataBase) {
		this.myDataBase = myDataBase;
	}

	/**
	 * 添加语音到本地数据库
	 * 
	 * @param voice
	 * @return
	 */
	public boolean addVoice(Voice voice) {
		// Any exception while building or inserting is printed and becomes false, as does a failed
		// insert that returns -1.
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(MyDataBase.VOICE_MOBILE, voice.getMobile());
			initialValues.put(MyDataBase.VOICE_CALLER, voice.getCaller());
			initialValues.put(MyDataBase.VOICE_LEAVE_WORD_TIME,
					voice.getTimestamp());
			initialValues.put(MyDataBase.VOICE_LEAVE_WORD_TIMES,
					voice.getVoiceLength());
			initialValues.put(MyDataBase.VOICE_LEAVE_WORD_PATH,
					voice.getContent());
			initialValues.put(MyDataBase.VOICE_FLAG, voice.getFlag());
			initialValues.put(MyDataBase.VOICE_PATHID, voice.getPathid());
			if (myDataBase.insertData(MyDataBase.TABLE_VOICE,
					initialValues) > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除本地一条语音信息
	 */
	public boolean delVoice(Integer pathid) {
		// Removes every row with this pathid, so duplicate rows for one voice all go; true if any
		// row was removed.
		return myDataBase.deleteData(MyDataBase.TABLE_VOICE,
				MyDataBase.VOICE_PATHID, pathid.toString());
	}

	/**
	 * 修改本地一条语音信息
	 * 
	 * @param pathid
	 * @param flag
	 * @return
	 */
	public boolean updateVoice(Integer pathid, Integer flag) {
		ContentValues args = new ContentValues();
		args.put(MyDataBase.VOICE_FLAG, flag);
		// Only the flag column changes, e.g. pathid 7 with flag 1 sets flag to 1 on every row
		// whose pathid is 7.
		return myDataBase.updateData(MyDataBase.TABLE_VOICE,
				MyDataBase.VOICE_PATHID, pathid, args);
	}

	/**
	 * 查询一条语音信息
	 * 
	 * @param pathid
	 * @return
	 */
	public Voice findVoice(Integer pathid) {

		return null;
	}

	/**
	 * 查询该用户名下所有的voice
	 * 
	 * @param mobile
	 * @return
	 */
	public List<Voice> findVoices(String mobile) {
		// The list keeps the newest-first order of getAllDatas, and mobile is copied from the
		// argument rather than read back from the cursor.
		List<Voice> voiceList = new ArrayList<Voice>();
		Voice voice;
		Cursor cur = myDataBase.getAllDatas(MyDataBase.TABLE_VOICE,
				new String[] { MyDataBase.VOICE_CALLER,
						MyDataBase.VOICE_FLAG,
						MyDataBase.VOICE_LEAVE_WORD_PATH,
						MyDataBase.VOICE_LEAVE_WORD_TIME,
						MyDataBase.VOICE_LEAVE_WORD_TIMES,
						MyDataBase.VOICE_PATHID }, MyDataBase.VOICE_MOBILE
						+ " = " + mobile);
		while (cur.moveToNext()) {
			String caller = cur.getString(cur
					.getColumnIndex(MyDataBase.VOICE_CALLER));
			int flag = cur.getInt(cur
					.getColumnIndex(MyDataBase.VOICE_FLAG));
			String content = cur.getString(cur
					.getColumnIndex(MyDataBase.VOICE_LEAVE_WORD_PATH));
			String timestamp = cur.getString(cur
					.getColumnIndex(MyDataBase.VOICE_LEAVE_WORD_TIME));
			// The length is stored in a text column, and getInt reads it back as a number, e.g.
			// "42" gives 42.
			int voiceLength = cur.getInt(cur
					.getColumnIndex(MyDataBase.VOICE_LEAVE_WORD_TIMES));
			int pathid = cur.getInt(cur
					.getColumnIndex(MyDataBase.VOICE_PATHID));
			voice = new Voice();
			voice.setMobile(mobile);
			voice.setCaller(caller);
			voice.setContent(content);
			voice.setFlag(flag);
			voice.setPathid(pathid);
			voice.setTimestamp(timestamp);
			voice.setVoiceLength(voiceLength);
			voiceList.add(voice);
		}
		// The cursor is closed once every row is read; a query with no matching rows gives an
		// empty list.
		cur.close();
		return voiceList;
	}

}
