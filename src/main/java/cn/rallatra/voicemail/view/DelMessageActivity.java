/*
 * Shows the saved messages for the stored phone number as a list with a checkbox on each row, and
 * deletes the ticked ones from the database and from external storage. Voice rows can also be
 * played, or downloaded first, in place. The adapter keeps the ticked rows in a map from row
 * position to pathid, plus the shared checkState map, and posts that map to the handler (what 1),
 * which updates the button label and keeps the map for the delete dialog. Downloads run on a
 * worker thread and report back through the same handler (what 2 on success, what 3 on failure).
 * Deleting and pressing back both send a refresh broadcast to the main screen before finishing.
 */
package cn.rallatra.voicemail.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rallatra.voicemail.dao.MyDataBase;
import cn.rallatra.voicemail.logic.ContactManager;
import cn.rallatra.voicemail.logic.VoiceManager;
import cn.rallatra.voicemail.model.Voice;
import cn.rallatra.voicemail.util.ActivityList;
import cn.rallatra.voicemail.util.HttpService;
import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.MyMethods;
import cn.rallatra.voicemail.util.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DelMessageActivity extends Activity implements View.OnClickListener {

	private Button btnDelete;
	/**
	 * Number of ticked rows, shown in the delete button label. Being static it outlives an
	 * instance, so onDestroy and the adapter rebuild set it back to zero.
	 */
	private static int count = 0;
	private VoiceManager voiceService;
	private CheckAdapter checkAdapter;

	private MediaPlayer player;
	private MyDataBase myDataBase;
	private ListView lvEdit;
	/**
	 * Stays null until the first checkbox tap. After that it is the adapter's own pathidMap
	 * object, so later taps change it directly.
	 */
	private Map<Integer, Integer> map = null;
	/**
	 * Tick state per row position. initData fills it with false, checkbox taps update it, and
	 * getView reads it back so that recycled rows show the right state.
	 */
	HashMap<Integer, Boolean> checkState = null;

	/**
	 * Created on the main thread, so messages from download threads are handled there, where views
	 * may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				btnDelete.setText("删除(" + count + ")");
				map = (Map<Integer, Integer>) msg.obj;
				break;

			case 2:
				int position = (Integer) msg.obj;
				Toast.makeText(DelMessageActivity.this,
						getResources().getString(R.string.download_success),
						Toast.LENGTH_SHORT).show();
				// A new adapter reruns initData, which reloads the voices from the database (the
				// download has set that row's flag to 1) and unticks every row. The selection map
				// and play state also start fresh. setSelection keeps the downloaded row in view.
				checkAdapter = new CheckAdapter(DelMessageActivity.this,
						handler, voiceService, player);
				lvEdit.setAdapter(checkAdapter);
				lvEdit.setSelection(position);
				// The new adapter starts with every row unticked, so the count starts again too.
				count = 0;
				btnDelete.setText("删除(" + count + ")");
				break;
			case 3:
				Toast.makeText(DelMessageActivity.this,
						getResources().getString(R.string.download_false),
						Toast.LENGTH_SHORT).show();
				break;
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.del_message);
		ActivityList.activityList.add(this);
		checkState = new HashMap<Integer, Boolean>();
		myDataBase = new MyDataBase(this);
		myDataBase.open();
		voiceService = new VoiceManager(this, myDataBase);
		// On a new instance the field is still null, so a player is created here. Each adapter
		// receives this same player.
		if (player != null) {
			player.reset();
		} else {
			player = new MediaPlayer();
		}
		initView();
		btnDelete.setText("删除(" + count + ")");
	}

	@Override
	protected void onPause() {
		player.stop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		count = 0;
		// Releases the player's native resources; it must not be used after this.
		if (player != null) {
			player.release();

		}
		super.onDestroy();
		ActivityList.activityList.remove(this);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		btnDelete = (Button) findViewById(R.id.btn_delete);
		lvEdit = (ListView) findViewById(R.id.lv_delmessage);
		btnDelete.setOnClickListener(this);
		checkAdapter = new CheckAdapter(this, handler, voiceService, player);
		lvEdit.setAdapter(checkAdapter);
		lvEdit.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Rows are redrawn once scrolling stops.
				if (scrollState == SCROLL_STATE_IDLE) {
					// Redraws the visible rows from the current checkState and voice data.
					checkAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			// The dialog opens only when at least one row is ticked and the posted map holds
			// entries.
			if (count != 0) {
				if (!map.isEmpty()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setTitle("删除");
					builder.setMessage("确认删除？");
					builder.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Each value is a voice pathid. Its record is removed with
									// delVoice and, when external storage is mounted, so is its
									// file PROGRAM_NAME/<pathid>.wav. For example, pathid 42
									// deletes 42.wav.
									Set<Map.Entry<Integer, Integer>> set = map
											.entrySet();
									for (Iterator<Entry<Integer, Integer>> it = set
											.iterator(); it.hasNext();) {
										Entry<Integer, Integer> entry = it.next();
										voiceService.delVoice(entry.getValue());
										if (Environment
												.getExternalStorageState()
												.equals(Environment.MEDIA_MOUNTED)) {
											File sdCardDir = Environment
													.getExternalStorageDirectory();
											File delDir = new File(
													sdCardDir.getAbsolutePath(),
													MyConstant.PROGRAM_NAME);
											File delFile = new File(
													delDir,
													entry.getValue() + ".wav");
											MyMethods.deleteFile(delFile.getAbsolutePath());
										}
									}
									// Only receivers holding MAIN_OPEN_PERMISSION get the refresh
									// request. The screen then closes.
									Intent intent = new Intent();
									intent.setAction(MainActivity.MAIN_OPEN);
									intent.putExtra("newvoice", MainActivity.NEW_VOICE_UPDATE);
									sendBroadcast(intent, MainActivity.MAIN_OPEN_PERMISSION);
									finish();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					builder.create().show();
				}
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		checkAdapter.notifyDataSetChanged();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On key-down, back sends the same refresh broadcast as a delete, so the main list reloads
		// even when nothing was removed. Key-up events and other keys get the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent();
				intent.setAction(MainActivity.MAIN_OPEN);
				intent.putExtra("newvoice", MainActivity.NEW_VOICE_UPDATE);
				sendBroadcast(intent, MainActivity.MAIN_OPEN_PERMISSION);
				finish();
				return true;
			default:
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Lists the voices loaded once at construction. clickPosition, playing and preImageView track
	 * which row the shared player is serving.
	 */
	private class CheckAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private Map<Integer, Integer> pathidMap = new HashMap<Integer, Integer>();
		private VoiceManager voiceService;
		private ContactManager contactService;
		private List<Voice> voiceList;
		private SPUtil spUtil;
		private Handler handler;
		/**
		 * Row whose voice was started last; -1 means none has been started yet.
		 */
		private int clickPosition = -1;
		private MediaPlayer player;
		/**
		 * Play icon of the last row started. If another row starts while this one is playing, it
		 * goes back to the idle icon.
		 */
		private View preImageView;
		private boolean playing = false;

		public CheckAdapter(Context context, Handler handler,
				VoiceManager voiceService, MediaPlayer player) {
			this.handler = handler;
			this.spUtil = new SPUtil(context);
			this.player = player;
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.voiceService = voiceService;
			this.contactService = new ContactManager(context);
			this.voiceList = initData();
		}

		/**
		 * With no stored phone number the list is empty; otherwise it holds the voices found for
		 * that number. Every listed position gets an unticked entry in checkState, because getView
		 * unboxes checkState.get(position) for each row.
		 */
		private List<Voice> initData() {
			String mobile = spUtil.getString(MyConstant.PHONENUM, "");
			List<Voice> voices = new ArrayList<Voice>();
			if (!"".equals(mobile)) {
				voices = voiceService.findVoices(mobile);
			}
			int checkCount = voices.size();
			for (int i = 0; i < checkCount; i++) {
				checkState.put(i, false);

			}
			return voices;
		}

		@Override
		public int getCount() {
			return voiceList != null ? voiceList.size() : 0;
		}

		@Override
		public Voice getItem(int position) {
			return voiceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Standard view-holder reuse: child views are looked up once per inflated row and kept
			// in its tag.
			ViewHolder holder = null;
			final Voice voice = voiceList.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.del_message_item, null);
				holder.cbCheck = (CheckBox) convertView
						.findViewById(R.id.cb_check);
				holder.tvNickName = (TextView) convertView
						.findViewById(R.id.tv_nickName);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tvTimestamp = (TextView) convertView
						.findViewById(R.id.tv_timesStamp);
				holder.llVoiceBg = (LinearLayout) convertView
						.findViewById(R.id.ll_voice_bg);
				holder.ivVoicePlay = (ImageView) convertView
						.findViewById(R.id.music_play);
				holder.tvVoiceBg = (TextView) convertView
						.findViewById(R.id.tv_voice_bg);
				holder.tvVoiceLength = (TextView) convertView
						.findViewById(R.id.tv_voicelength);
				holder.rlDelItem = (RelativeLayout) convertView
						.findViewById(R.id.rl_del_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled views still carry the previous row's checkbox, so the state is restored
			// from checkState.
			holder.cbCheck.setChecked(checkState.get(position));
			holder.tvNickName.setText(contactService.getDisplayName(voice
					.getCaller()));
			holder.tvTimestamp.setText(MyMethods.getTimeFormat(voice
					.getTimestamp()));
			// Flag 2 marks a text row: its content is shown and the voice bubble is hidden. Any
			// other flag is a voice row, drawn green for flag 0 and white otherwise.
			if (voice.getFlag() != 2) {
				if (voice.getFlag() == 0) {
					holder.llVoiceBg
							.setBackgroundResource(R.drawable.schly_byin_green);
					holder.ivVoicePlay
							.setBackgroundResource(R.drawable.schly_boyin_green);
				} else {
					holder.llVoiceBg
							.setBackgroundResource(R.drawable.schly_byin_white);
					holder.ivVoicePlay
							.setBackgroundResource(R.drawable.schly_boyin_white);
				}
				int timeLength = voice.getVoiceLength();
				// getViewLength converts the length in seconds to a bubble width. The number is
				// shown with two apostrophes as its unit.
				int viewLength = MyMethods.getViewLength(timeLength);
				holder.tvVoiceBg.setWidth(viewLength);
				holder.tvVoiceLength.setText(voice.getVoiceLength() + "''");
				holder.tvVoiceLength.setVisibility(View.VISIBLE);
				holder.llVoiceBg.setVisibility(View.VISIBLE);
				holder.ivVoicePlay.setVisibility(View.VISIBLE);
				holder.tvVoiceBg.setVisibility(View.INVISIBLE);

				holder.llVoiceBg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						View playView = v.findViewById(R.id.music_play);
						// Reads the voice again when clicked, so a flag changed by an earlier tap
						// is seen.
						Voice voice = voiceList.get(position);
						if (voice.getFlag() != 2) {
							// For flag 0 with the file present, the bubble turns white and flag 1
							// is saved to the database and to the in-memory voice, so later
							// redraws show it white. A missing file only starts a download; the
							// user taps again after the adapter is rebuilt.
							if (voice.getFlag() == 0) {
								File openVoice = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/"
										+ MyConstant.PROGRAM_NAME
										+ "/"
										+ voice.getPathid() + ".wav");
								if (!openVoice.exists()) {
									downLoadThread(voice, position);
								} else {
									v.setBackgroundResource(R.drawable.schly_byin_white);
									playVoice(voice.getCaller(), openVoice,
											playView, position);
									preImageView = playView;
									voiceService.updateVoice(voice.getPathid(),
											1);
									voice.setFlag(1);
								}
							} else {
								File openVoice = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/"
										+ MyConstant.PROGRAM_NAME
										+ "/"
										+ voice.getPathid() + ".wav");
								if (!openVoice.exists()) {
									downLoadThread(voice, position);
								} else {
									playVoice(voice.getCaller(), openVoice,
											playView, position);
									preImageView = playView;
								}
							}
						}
					}
				});
				holder.tvContent.setVisibility(View.GONE);
			} else {
				holder.tvContent.setText(voice.getContent());
				holder.tvContent.setVisibility(View.VISIBLE);
				holder.llVoiceBg.setVisibility(View.GONE);
				holder.tvVoiceLength.setVisibility(View.GONE);
			}
			// When count is zero the map is emptied first. A tick adds position to pathid and
			// raises count; an untick removes it and lowers count. Example: tick rows 0 and 3,
			// then untick 0, giving count 1 and a map holding only row 3's pathid. The whole map
			// is then posted as what 1.
			holder.cbCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox tempCheck = (CheckBox) v;
					if (count == 0) {
						pathidMap.clear();
					}
					if (tempCheck.isChecked()) {
						count++;
						pathidMap.put(position, voiceList.get(position)
								.getPathid());
					} else {
						count--;
						pathidMap.remove(position);
					}
					checkState.put(position, tempCheck.isChecked());
					Message message = handler.obtainMessage();
					message.obj = pathidMap;
					message.what = 1;
					handler.sendMessage(message);
				}
			});
			return convertView;
		}

		final class ViewHolder {
			CheckBox cbCheck;
			ImageView ivVoicePlay;
			TextView tvNickName;
			TextView tvContent;
			TextView tvTimestamp;
			TextView tvVoiceBg;
			TextView tvVoiceLength;
			LinearLayout llVoiceBg;
			RelativeLayout rlDelItem;

		}

		/**
		 * Uses the voice's content as the download URL. On success it posts what 2 with the row
		 * position; on failure it posts what 3.
		 */
		private void downLoadThread(final Voice voice, final int position) {
			new Thread() {
				@Override
				public void run() {
					boolean isDown = downVoice(voice.getContent(),
							voice.getPathid());
					Message message = handler.obtainMessage();
					if (isDown) {
						message.what = 2;
						message.obj = position;
					} else {
						message.what = 3;
					}
					handler.sendMessage(message);
					super.run();
				}
			}.start();
		}

		/**
		 * Three cases. The first play of all starts this row. A second tap on the same row stops
		 * it if playing, otherwise starts it again. A tap on a different row resets the previous
		 * row's icon if it was playing, then starts this row. preparePlay resets the shared
		 * player, so only one voice plays at a time.
		 */
		private void playVoice(String caller, File openVoice, View view,
				int position) {
			if (player != null) {
				view.setBackgroundResource(R.drawable.schly_boyin_white);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						view.setBackgroundResource(R.drawable.schly_boyin_white);
						playing = false;
					}
				});
			}
			if (clickPosition == -1) {
				clickPosition = position;
				preparePlay(openVoice, view);
			} else if (clickPosition == position) {
				if (player != null) {
					if (playing) {
						player.stop();
						playing = false;
						view.setBackgroundResource(R.drawable.schly_boyin_white);
					} else {
						preparePlay(openVoice, view);
					}
				}
			} else {
				clickPosition = position;
				if (player != null) {
					if (playing) {
						preImageView
								.setBackgroundResource(R.drawable.schly_boyin_white);
					}
					preparePlay(openVoice, view);
				}
			}
		}

		/**
		 * reset puts the player in the idle state that setDataSource requires. prepare is
		 * synchronous, so the file is loaded on the calling UI thread before start. The icon
		 * becomes the voice_animation drawable and is started, and on completion it returns to
		 * idle and playing is cleared. An exception is only logged, and playing keeps its earlier
		 * value.
		 */
		private void preparePlay(File openVoice, final View view) {
			try {
				if ( null == player) {
					player = new MediaPlayer();
				}
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						view.setBackgroundResource(R.drawable.schly_boyin_white);
						playing = false;
					}
				});
				player.reset();
				player.setDataSource(openVoice.getAbsolutePath());
				player.prepare();
				player.start();
				playing = true;
				view.setBackgroundResource(R.anim.voice_animation);
				AnimationDrawable ad = (AnimationDrawable) view
						.getBackground();
				ad.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 下载
		 * 
		 * @param content 语音地址
		 * @param pathid 语音ID
		 * @return 是否保存成功
		 */
		private boolean downVoice(String content, int pathid) {
			// Reads the whole body into memory and records its size with handleAcceptFlow. It then
			// writes the bytes as PROGRAM_NAME/<pathid>.wav on external storage, creating the
			// folder if needed, and sets the voice's flag to 1. Returns false for an empty body,
			// unmounted storage or any exception.
			try {
				URL url = new URL(content);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				// Read timeout of 5000 ms.
				conn.setReadTimeout(5000);
				conn.connect();
				byte[] buff = MyMethods.getByteContent(conn.getInputStream());
				HttpService.handleAcceptFlow(DelMessageActivity.this,
						buff.length);
				if (buff.length > 0) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						File sdCardDir = Environment
								.getExternalStorageDirectory();
						File saveDir = new File(sdCardDir.getAbsolutePath(),
								MyConstant.PROGRAM_NAME);
						if (!saveDir.exists()) {
							saveDir.mkdir();
						}
						File saveFile = new File(saveDir, pathid + ".wav");
						FileOutputStream outStream = new FileOutputStream(
								saveFile);
						outStream.write(buff);
						outStream.close();
						voiceService.updateVoice(pathid, 1);
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

	}

}
