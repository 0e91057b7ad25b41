/*
 * Polls the voice server in a loop on its own thread. On each pass, unless airplane mode is on, it
 * posts the phone number, stores every returned voice through VoiceManager, and starts a download
 * thread for each non-text voice. The last voice's id then goes to a Handler, which acknowledges
 * it to the server and broadcasts either a notification request or a main-screen refresh,
 * depending on SystemService.mainOpen. The polling pass writes voiceCount and isMessageText, and
 * the Handler reads them later. Traffic for every request is recorded through HttpService.
 */
package cn.rallatra.voicemail.systemservice;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import cn.rallatra.voicemail.dao.MyDataBase;
import cn.rallatra.voicemail.logic.VoiceManager;
import cn.rallatra.voicemail.model.Voice;
import cn.rallatra.voicemail.util.HttpService;
import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.MyMethods;
import cn.rallatra.voicemail.util.SPUtil;
import cn.rallatra.voicemail.view.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver implements Runnable {
	/**
	 * Loop control: setting it false ends run after the current sleep, and also stops a fetched
	 * batch from being processed.
	 */
	public boolean running = true;
	private MyDataBase myDataBase;
	private Context context;
	private VoiceManager voiceDao;
	private String phoneNum;
	/**
	 * Retry counter for checkVoice; it returns to 0 once an acknowledgement succeeds or the
	 * retries run out.
	 */
	private int count = 0;
	/**
	 * Number of voices stored from the latest non-empty batch, reported as "count" in the
	 * NEW_VOICE broadcast.
	 */
	private int voiceCount = 0;
	/**
	 * True when the latest batch held at least one voice with flag 2; such a voice is stored
	 * without downloading audio.
	 */
	private boolean isMessageText;
	private ContentResolver cr;
	private SPUtil mSpUtil = null;

	/**
	 * Must be constructed on a thread that has a Looper, because the handler field is created with
	 * new Handler() during construction and binds to that thread.
	 */
	public MessageReceiver(String phoneNum, Context context,
			MyDataBase myDataBase) {
		this.phoneNum = phoneNum;
		this.context = context;
		mSpUtil = new SPUtil(context);
		this.myDataBase = myDataBase;
		cr = context.getContentResolver();
	}

	@Override
	public void run() {
		while (running) {
			try {

				// 飞行模式下不请求
				if (Settings.System.getString(cr, Settings.System.AIRPLANE_MODE_ON)
						.equals("0")) {
					this.getMessageFromService();
				}

				// The sleep is SLEEP_TIME minutes: with SLEEP_TIME = 1 that is 1 * 60 * 1000 =
				// 60000 ms. An interrupt only cuts one sleep short, and the loop goes on while
				// running is true.
				Thread.sleep(MyConstant.SLEEP_TIME * 60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从服务器获取新语音
	 */
	private void getMessageFromService() {
		URL url = null;
		HttpURLConnection conn = null;
		OutputStream os = null;
		try {
			url = new URL(MyConstant.REQUEST_NEW_VOICE);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setReadTimeout(5 * 1000);
			conn.setConnectTimeout(5 * 1000);
			os = conn.getOutputStream();
			JSONObject jso = new JSONObject();
			jso.put("mobile", phoneNum);
			// The request size is counted before it is written, using the same bytes sent on the
			// next line.
			HttpService.handleSendFlow(context, jso.toString().getBytes().length);
			os.write(jso.toString().getBytes());
			os.flush();
			os.close();
			InputStream is = conn.getInputStream();
			String result = new String(MyMethods.getByteContent(is));
			JSONArray jsa = new JSONArray(result);
			HttpService.handleAcceptFlow(context, jsa.toString().getBytes().length);
			// Stays -1 if no voice in the batch parsed; the handler uses that to skip the
			// acknowledgement.
			int checkid = -1;
			// An empty array resets voiceCount and returns without a message, so an idle poll
			// causes no broadcast.
			if (jsa != null && jsa.length() != 0 && running) {
				voiceCount = 0;
				isMessageText = false;
				for (int i = 0; i < jsa.length(); i++) {
					JSONObject jsb = (JSONObject) jsa.get(i);
					Voice voice = json2Voice(jsb);
					if (voice == null) {
						continue;
					}
					if (myDataBase != null)
						myDataBase.open();
					voiceDao = new VoiceManager(context, myDataBase);
					voiceDao.addVoice(voice);
					voiceCount++;
					if (voice.getFlag() == 2)
						isMessageText = true;
					// Flag 2 marks a text message, which has no audio to fetch. Every other flag
					// downloads on a separate thread, so storing the batch never waits for audio.
					if (voice.getFlag() != 2)
						downLoadThread(voice);
					// Overwritten on each iteration, so only the last successfully parsed voice's
					// id is acknowledged.
					checkid = voice.getCheckid();
				}
				// 返回状态
				Message message = handler.obtainMessage();
				message.obj = checkid;
				message.what = 1;
				handler.sendMessage(message);
			} else {
				voiceCount = 0;
				return;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException jse) {
			jse.printStackTrace();
		}
	}

	/**
	 * The boolean returned by downVoice is discarded, so a failed download leaves the stored voice
	 * without a local audio file.
	 */
	private void downLoadThread(Voice voice) {
		new Thread() {
			@Override
			public void run() {
				downVoice(voice.getContent(), voice.getPathid());
				super.run();
			}

		}.start();
	}

	/**
	 * 下载语音
	 * 
	 * @param content
	 * @param pathid
	 * @return
	 */
	private boolean downVoice(String content, int pathid) {
		// Reads the whole body into memory, counts it as received traffic, and writes it to the
		// PROGRAM_NAME folder under external storage as pathid.wav; for example, pathid 42 becomes
		// voicemail/42.wav. Returns false for an empty body, for unmounted storage, or on any
		// exception.
		URL url = null;
		HttpURLConnection conn = null;

		try {
			url = new URL(content);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.connect();
			InputStream is = conn.getInputStream();
			byte[] buff = MyMethods.getByteContent(is);
			HttpService.handleAcceptFlow(context, buff.length);
			if (buff.length > 0) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File sdCardDir = Environment.getExternalStorageDirectory();
					File saveDir = new File(sdCardDir.getAbsolutePath(),
							MyConstant.PROGRAM_NAME);
					if (!saveDir.exists()) {
						// mkdir creates only this one folder, directly under the external storage
						// root.
						saveDir.mkdir();
					}
					File saveFile = new File(saveDir, pathid + ".wav");
					FileOutputStream outStream = new FileOutputStream(saveFile);
					outStream.write(buff);
					outStream.close();
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * json转化成Voice
	 * 
	 * @param jsb
	 * @return
	 */
	private Voice json2Voice(JSONObject jsb) {
		// Every key is required: a missing or mistyped field makes getString or getInt throw, and
		// the whole voice is dropped as null. leave_word_times is trimmed and a blank value gives
		// length 0; for example, " 12 " gives 12.
		Voice voice = new Voice();
		try {
			voice.setMobile(jsb.getString("mobile"));
			voice.setCaller(jsb.getString("caller"));
			voice.setContent(jsb.getString("leave_word_path"));
			voice.setFlag(jsb.getInt("flag"));
			voice.setPathid(jsb.getInt("voice_id"));
			voice.setTimestamp(jsb.getString("leave_word_time"));
			String times = jsb.getString("leave_word_times").trim();
			if (times != null && !"".equals(times))
				voice.setVoiceLength(Integer.parseInt(times));
			else
				voice.setVoiceLength(0);
			voice.setCheckid(jsb.getInt("id"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return voice;
	}

	/**
	 * Bound to the constructing thread's Looper, so checkVoice and the broadcasts run on that
	 * thread, not on the polling thread. Only what == 1 is acted on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				int checkid = (Integer) msg.obj;
				if (checkid != -1)
					checkVoice(checkid);
				// 发送广播，提醒更新新留言
				if (!SystemService.mainOpen) {
					// With the main screen closed, NotificationReceiver receives the batch count
					// and text flag so it can show a notification.
					Intent intent = new Intent();
					intent.setAction(NotificationReceiver.NEW_VOICE);
					intent.putExtra("count", voiceCount);
					intent.putExtra("isMessageText", isMessageText);
					context.sendBroadcast(intent);
				} else {
					// With the main screen open, a refresh is broadcast instead, and delivery is
					// limited to receivers holding MAIN_OPEN_PERMISSION.
					Intent intent = new Intent();
					intent.setAction(MainActivity.MAIN_OPEN);
					intent.putExtra("newvoice", MainActivity.NEW_VOICE_UPDATE);
					context.sendBroadcast(intent, MainActivity.MAIN_OPEN_PERMISSION);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 通知服务器该请求已收到
	 * 
	 * @param checkid
	 */
	private void checkVoice(int checkid) {
		// Posts {"id": checkid} and reads back an object whose "result" field decides whether to
		// retry. On "fail", count++ < 3 recurses while count is 0, 1 and 2 and then resets count
		// at 3, so at most four requests are made. Any other result resets count.
		URL url = null;
		HttpURLConnection conn = null;
		OutputStream os = null;
		try {
			url = new URL(MyConstant.REQUEST_CHECK_VOICE);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			os = conn.getOutputStream();
			JSONObject jso = new JSONObject();
			jso.put("id", checkid);
			byte[] requestBytes = jso.toString().getBytes();
			HttpService.handleSendFlow(context, requestBytes.length);
			os.write(requestBytes);
			os.flush();
			os.close();
			InputStream is = conn.getInputStream();
			byte[] responseBytes = MyMethods.getByteContent(is);
			HttpService.handleAcceptFlow(context, responseBytes.length);
			String result = new String(responseBytes);
			JSONObject jsb = new JSONObject(result);
			String isOk = jsb.getString("result");
			// 失败时最多重试3次
			if ("fail".equals(isOk)) {
				if (count++ < 3)
					checkVoice(checkid);
				else
					count = 0;
			} else {
				count = 0;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (JSONException jse) {
			jse.printStackTrace();
		}
	}

}
