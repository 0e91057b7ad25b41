/*
 * Builds one list row per voice message, with the caller's display name and a formatted time. Rows
 * whose flag is not 2 get a clickable voice bubble sized by the recording length; flag 2 rows show
 * the content text instead. A click plays the local .wav file for that pathid from the program
 * folder on external storage. If that file is absent, a background thread downloads the content
 * URL and reports back to the handler. The shared MediaPlayer, the playing flag, clickPosition and
 * preImageView track the playing row across clicks.
 */
package cn.rallatra.voicemail.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.voicemail.R;
import cn.rallatra.voicemail.dao.MyDataBase;
import cn.rallatra.voicemail.logic.ContactManager;
import cn.rallatra.voicemail.logic.VoiceManager;
import cn.rallatra.voicemail.model.Voice;
import cn.rallatra.voicemail.util.HttpService;
import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.MyMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class VoiceAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<Voice> voiceList;
	private ViewHolder holder;
	private MediaPlayer player;
	private VoiceManager voiceService;
	private ContactManager contactService;
	/**
	 * Set true once playback starts and false on stop or completion; playVoice reads it to choose
	 * between stopping and restarting.
	 */
	private boolean playing = false;
	private Handler handler;
	/**
	 * Static, so every adapter instance shares it; it holds the play icon of the last row that was
	 * started.
	 */
	private static View preImageView;
	/**
	 * Position of the row last handed to playVoice; -1 until the first playback.
	 */
	private int clickPosition = -1;

	public VoiceAdapter(Context context,MyDataBase db ,MediaPlayer mediaPlayer,Handler handler,List<Voice> data) {
		
		mContext = context;
		holder = new ViewHolder();
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		player = mediaPlayer;
		this.handler = handler;
		voiceService = new VoiceManager(context, db);
		contactService = new ContactManager(context);
		voiceList = data;
		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return voiceList != null ? voiceList.size() : 0;
	}

	@Override
	public Voice getItem(int position) {
		return voiceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not used. The single holder
		// instance ends up referencing the views of whichever row was built last.
		final Voice voice = voiceList.get(position);
		View view = mLayoutInflater.inflate(R.layout.main_item, null);

		holder.tvNickName = (TextView) view.findViewById(R.id.tv_nickName);
		holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
		holder.tvTimestamp = (TextView) view.findViewById(R.id.tv_timesStamp);
		holder.llVoiceBg = (LinearLayout) view.findViewById(R.id.ll_voice_bg);
		holder.ivVoicePlay = (ImageView) view.findViewById(R.id.music_play);
		holder.tvVoiceBg = (TextView) view.findViewById(R.id.tv_voice_bg);
		holder.tvVoiceLength = (TextView) view.findViewById(R.id.tv_voicelength);

		view.setTag(holder);

		holder.tvNickName.setText(contactService.getDisplayName(voiceList.get(position).getCaller()));
		holder.tvTimestamp.setText(MyMethods.getTimeFormat(voiceList.get(position)
				.getTimestamp()));
			
		// Flag 0 gets the green bubble and becomes 1 once played from a local file, 1 gets the
		// white bubble, and 2 is a text-only row.
		if(voice.getFlag() != 2){
			
			if (voice.getFlag() == 0) {//未下载０，已下载１
				holder.llVoiceBg.setBackgroundResource(R.drawable.schly_byin_green);
				holder.ivVoicePlay.setBackgroundResource(R.drawable.schly_boyin_green);
			} else{
				holder.llVoiceBg.setBackgroundResource(R.drawable.schly_byin_white);
				holder.ivVoicePlay.setBackgroundResource(R.drawable.schly_boyin_white);
			}
			int timeLength = voice.getVoiceLength();
			
			int viewLength = MyMethods.getViewLength(timeLength);
			holder.tvVoiceBg.setWidth(viewLength);
			// Shows the seconds followed by two single quotes, so 12 renders as 12''.
			holder.tvVoiceLength.setText(""+voice.getVoiceLength()+"''");
			holder.tvVoiceLength.setVisibility(View.VISIBLE);
			holder.llVoiceBg.setVisibility(View.VISIBLE);
			holder.ivVoicePlay.setVisibility(View.VISIBLE);
			// INVISIBLE still takes up layout space, so the width set above stretches the bubble
			// without showing this text.
			holder.tvVoiceBg.setVisibility(View.INVISIBLE);
			
			holder.llVoiceBg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click lands on the bubble layout, so the play icon inside it is looked
					// up here; that icon carries the animation.
					final View view = v.findViewById(R.id.music_play);
					// The voice is re-read at click time so a flag changed by an earlier click is
					// seen.
					Voice voice = voiceList.get(position);
					if(voice.getFlag()!=2){
						if (voice.getFlag() == 0) {
							
							// For pathid 42 this is <external storage>/<PROGRAM_NAME>/42.wav, the
							// same file downVoice writes.
							File openVoice = new File(Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/"
									+ MyConstant.PROGRAM_NAME
									+ "/"
									+ voice.getPathid() + ".wav");
							if (!openVoice.exists()) {
								// The download runs off the UI thread and does not start playback.
								// The handler gets DOWNLOAD_SUCCESS with the position, or
								// DOWNLOAD_FALSE.
								downLoadThread(voice,position);
							}else{
								v.setBackgroundResource(R.drawable.schly_byin_white);
								playVoice(voice.getCaller(), openVoice,view,position);
								preImageView = view;
								// Updating both the database and the in-memory Voice makes later
								// getView calls draw this row white.
								voiceService.updateVoice(voice.getPathid(), 1);
								voice.setFlag(1);
								
							}
						}else{
							File openVoice = new File(Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/"
									+ MyConstant.PROGRAM_NAME
									+ "/"
									+ voice.getPathid() + ".wav");
							if (!openVoice.exists()) {
								downLoadThread(voice,position);
							}else{
								playVoice(voice.getCaller(), openVoice,view,position);
								preImageView = view;
							}
						}
					}
				}

				// The thread passes the voice content as the download URL and the pathid as the
				// file name.
				private void downLoadThread(final Voice voice,final int position) {
					Thread thread = new Thread() {
						public void run() {
							String content = voice.getContent();
							int pathid = voice.getPathid();

							boolean isDown = downVoice(content,pathid);
							Message msg = handler.obtainMessage();
							if(isDown){
								msg.what = MainActivity.DOWNLOAD_SUCCESS;
								msg.obj = position;
							}else{
								msg.what = MainActivity.DOWNLOAD_FALSE;
							}
							handler.sendMessage(msg);
							super.run();
						}

					};
					thread.start();
				}
				
				private void playVoice(String caller, final File openVoice,final View view,final int position) {
					
					// The completion listener is replaced on each play, so completion resets the
					// icon of the row most recently clicked.
					if(player!=null){
						view.setBackgroundResource(R.drawable.schly_boyin_white);
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								view.setBackgroundResource(R.drawable.schly_boyin_white);
								playing = false;
							}
						});
					}
					
					// There are three cases: the first playback ever, the same row tapped again,
					// or a different row. For example, tapping row 3 starts it, tapping row 3
					// again while it plays stops it, and tapping row 5 then plays row 5, first
					// resetting preImageView if playback is still running.
					if(clickPosition == -1){
						clickPosition = position;
						preparePlay(openVoice,view);
					}else if(clickPosition==position){
						if(player!=null){
							if(playing){
								player.stop();
								playing = false;
								view.setBackgroundResource(R.drawable.schly_boyin_white);
							}else{
								preparePlay(openVoice,view);
							}
						}
						
					}else{
						clickPosition = position;
						if(player != null){
							if(playing){
								preImageView.setBackgroundResource(R.drawable.schly_boyin_white);
							}
							preparePlay(openVoice,view);
						}
					}
				}
				
				// reset lets the shared player accept a new data source whatever its state.
				// prepare is synchronous, so start follows a loaded file. Any exception is only
				// printed, which leaves playing unchanged and starts no animation.
				private void preparePlay(File openVoice,View view) {

					try {
						player.reset();
						player.setDataSource(openVoice.getAbsolutePath());
						player.prepare();
						player.start();
						playing = true;
						
						// The icon background becomes the animation resource and is started; a
						// stop or completion puts the static white icon back.
						view.setBackgroundResource(R.anim.voice_animation);
						AnimationDrawable ad = (AnimationDrawable)view.getBackground();
						ad.start();
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				
				}

				// Reads the whole response into memory and reports its byte count to
				// HttpService.handleAcceptFlow. A non-empty body is written to <pathid>.wav only
				// if storage is mounted, and the voice is then marked 1 in the database. Returns
				// true only after that write; an exception, an empty body or unmounted storage all
				// give false. The in-memory Voice flag is not changed here.
				private boolean downVoice(String content, int pathid) {

					try {
						URL url = new URL(content);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("GET");
						conn.setDoInput(true);
						// A read waiting more than 5000 ms for data fails into the catch below and
						// returns false.
						conn.setReadTimeout(5000);
						conn.connect();

						byte[] buff = MyMethods.getByteContent(conn.getInputStream());

						HttpService.handleAcceptFlow(mContext, buff.length);
						if (buff.length > 0) {
							String sdStatus = Environment.getExternalStorageState();
							if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
								File sdCardDir = Environment
										.getExternalStorageDirectory();
								File saveDir = new File(sdCardDir
										.getAbsolutePath(), MyConstant.PROGRAM_NAME);
								if (!saveDir.exists()) {
									// mkdir creates only the program folder itself beneath the
									// storage root.
									saveDir.mkdir();
								}
								File saveFile = new File(saveDir,
										pathid + ".wav");
								FileOutputStream outStream = new FileOutputStream(
										saveFile);
								outStream.write(buff);
								outStream.close();
								//抱存地址到本地数据库
								voiceService.updateVoice(pathid, 1);
								return true;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

			});
		}else{
			holder.tvContent.setText(voice.getContent());
			holder.tvContent.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	final class ViewHolder {
		TextView tvNickName;// 昵称
		TextView tvContent;
		TextView tvTimestamp;
		TextView tvVoiceBg;
		LinearLayout llVoiceBg;// 录音背景
		TextView tvVoiceLength;// 语音秒数
		ImageView ivVoicePlay;// 播放背景Drawable
	}
}
