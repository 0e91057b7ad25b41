/*
 * Covers the message screens with a logged-in user, a saved contact for FRIEND and two messages
 * waiting on the server. openMain binds the app to a not-yet-created SystemService, opens
 * MainActivity and checks the empty-list tip. It then creates the service so its thread fetches
 * the messages, and waits for the rows and the recording file. Tests then drive rows, popups,
 * playback and deletion, reading state back through MyDataBase and Robolectric's player and popup
 * shadows. @After destroys the service so its polling stops.
 */
package cn.rallatra.voicemail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rallatra.voicemail.HostTest;
import cn.rallatra.voicemail.dao.MyDataBase;
import cn.rallatra.voicemail.logic.VoiceManager;
import cn.rallatra.voicemail.model.Voice;
import cn.rallatra.voicemail.stubs.ContactsProvider;
import cn.rallatra.voicemail.systemservice.SystemService;
import cn.rallatra.voicemail.util.MyConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 10 to 14: the message list, playing, row tools, the menu and deleting. */
public class MessageJobsTest extends HostTest {

	/**
	 * FRIEND is saved as a contact and STRANGER is not, so rows show a name for one and the bare
	 * number for the other.
	 */
	private static final String FRIEND = "13800000001";
	private static final String STRANGER = "13800000002";

	private ContactsProvider contacts;
	private ServiceController<SystemService> service;
	private int voice;
	/** Every player the app creates; like a phone's, each goes to its error state on a call its state does not allow. */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void loggedIn() {
		// EMULATE moves a player to its error state on a call its state does not allow, instead of
		// throwing. The list keeps every player so the test can check them after a screen stops.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(player);
		});
		// Registers a local contacts provider under the real authority, so lookups by number reach
		// it.
		contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		contacts.add("张三", FRIEND);
		prefs.saveBoolean(MyConstant.ALREADY_LOGIN_KEY, true);
		prefs.saveString(MyConstant.PHONENUM, NUMBER);
		// The recording is older than the text message, so on the newest-first list it sits at row
		// 1.
		voice = server.leave(NUMBER, FRIEND, "20261201093000", 12, WAV, null);
		server.leave(NUMBER, STRANGER, "20261202101500", 0, null, "请回电");
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	/** Opens the main screen as the host does: the service it starts and binds receives the messages. */
	private MainActivity openMain() throws Exception {
		return openMain(2);
	}

	private MainActivity openMain(int rows) throws Exception {
		service = Robolectric.buildService(SystemService.class);
		// The binding hands out the service's binder before the service is created, so
		// MainActivity can set mainOpen while no poll has run yet.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SystemService.class),
				service.get().onBind(null));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = main.findViewById(R.id.lv_messagebox);
		// mainOpen turning true shows MainActivity has bound and set it; the tip is still visible
		// because nothing has been fetched.
		waitFor(() -> SystemService.mainOpen);
		assertEquals(SystemService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_tip).getVisibility());
		// Only now does the poller start, so the list goes from empty to the expected rows.
		service.create();
		// The rows parameter lets a test that left a third message wait for three rows.
		waitFor(() -> list.getCount() == rows && recording().exists());
		return main;
	}

	private File recording() {
		return new File(Environment.getExternalStorageDirectory(), "voicemail/" + voice + ".wav");
	}

	private static View row(MainActivity main, int position) {
		ListView list = main.findViewById(R.id.lv_messagebox);
		// populateItems makes the ListView build its child views, so getChildAt returns a row.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the recording's flag from storage; -1 means its row is gone.
	 */
	private int storedFlag() {
		MyDataBase db = new MyDataBase(app);
		db.open();
		for (Voice v : new VoiceManager(app, db).findVoices(NUMBER)) {
			if (v.getPathid() == voice) {
				return v.getFlag();
			}
		}
		return -1;
	}

	@Test
	public void listShowsReceivedMessagesNewestFirst() throws Exception {
		MainActivity main = openMain();
		// Once rows exist, the tip is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.ll_main_tip).getVisibility());
		View text = row(main, 0);
		// No contact matches STRANGER, so the bare number is shown, while FRIEND is shown as 张三.
		assertEquals(STRANGER, text(text, R.id.tv_nickName));
		assertEquals("请回电", text(text, R.id.tv_content));
		assertEquals("12月02日 10:15", text(text, R.id.tv_timesStamp));
		View recorded = row(main, 1);
		assertEquals("张三", text(recorded, R.id.tv_nickName));
		assertEquals("12''", text(recorded, R.id.tv_voicelength));
		assertEquals("12月01日 09:30", text(recorded, R.id.tv_timesStamp));
	}

	@Test
	public void tappingBubblePlaysAndMarksHeard() throws Exception {
		MainActivity main = openMain();
		// Gives the shadow player a 12-second file at that path, so setting it as the data source
		// succeeds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording().getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(12000, 0));
		View recorded = row(main, 1);
		recorded.findViewById(R.id.ll_voice_bg).performClick();
		// The animated background marks the row as playing, and the first play stores flag 1.
		assertTrue(recorded.findViewById(R.id.music_play).getBackground() instanceof AnimationDrawable);
		assertEquals(1, storedFlag());
		recorded.findViewById(R.id.ll_voice_bg).performClick(); // the playing row again: stops
		assertFalse(recorded.findViewById(R.id.music_play).getBackground() instanceof AnimationDrawable);
		// Tapping the playing row stops the first player created; it is stopped, not released.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.get(0)).getState());

		// The delete screen plays bubbles too; pausing it must leave no player in the playing
		// state.
		ActivityController<DelMessageActivity> screen = Robolectric.buildActivity(DelMessageActivity.class).setup();
		ListView rows = screen.get().findViewById(R.id.lv_delmessage);
		shadowOf(rows).populateItems();
		View deleteRow = rows.getChildAt(1);
		deleteRow.findViewById(R.id.ll_voice_bg).performClick();
		assertTrue(deleteRow.findViewById(R.id.music_play).getBackground() instanceof AnimationDrawable);
		screen.pause(); // leaving the screen stops what it plays
		for (MediaPlayer player : players) {
			assertFalse(player.isPlaying());
		}
	}

	@Test
	public void tappingBubbleDownloadsMissingRecording() throws Exception {
		MainActivity main = openMain();
		// With the file deleted, the tap downloads it again; success shows a toast, rewrites the
		// file and still marks the message heard.
		assertTrue(recording().delete());
		row(main, 1).findViewById(R.id.ll_voice_bg).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("留言下载成功", ShadowToast.getTextOfLatestToast());
		assertEquals(WAV.length, recording().length());
		assertEquals(1, storedFlag());
	}

	@Test
	public void recordingThatFailsToDownloadSaysSo() throws Exception {
		// An empty recording on the server makes a third, oldest row whose download fails.
		server.leave(NUMBER, STRANGER, "20261130080000", 3, new byte[0], null);
		MainActivity main = openMain(3);
		row(main, 2).findViewById(R.id.ll_voice_bg).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("留言下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowToolsCallWriteAndAddOrOpenContact() throws Exception {
		MainActivity main = openMain();
		ListView list = main.findViewById(R.id.lv_messagebox);
		// Expected data for each row's call, text and contact tools. The stranger's contact tool
		// has no URI because it inserts a contact with the number as an extra, while the friend's
		// opens the existing contact with id 1.
		String[] expected = { "tel:" + STRANGER, "smsto:" + STRANGER, null,
				"tel:" + FRIEND, "smsto:" + FRIEND, ContactsContract.Contacts.CONTENT_URI + "/1" };
		int[] tools = { R.id.iv_tool_tel, R.id.iv_tool_msg, R.id.iv_tool_cont };
		for (int position = 0; position < 2; position++) {
			for (int tool = 0; tool < 3; tool++) {
				// Each tool needs a fresh popup, so the row is clicked again before every tool,
				// and each tool hides the popup.
				list.performItemClick(row(main, position), position, position);
				PopupWindow popup = shadowOf(app).getLatestPopupWindow();
				assertTrue(popup.isShowing());
				popup.getContentView().findViewById(tools[tool]).performClick();
				assertFalse(popup.isShowing());
				Intent intent = shadowOf(main).getNextStartedActivity();
				String want = expected[position * 3 + tool];
				if (want == null) {
					assertEquals(Intent.ACTION_INSERT, intent.getAction());
					assertEquals(STRANGER, intent.getStringExtra("phone"));
				} else {
					assertEquals(want, intent.getDataString());
				}
			}
		}
	}

	private GridView menu(MainActivity main) {
		// The menu key shows a popup whose grid has delete at position 0 and settings at 1.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
	}

	@Test
	public void menuOpensDeleteAndSettings() throws Exception {
		MainActivity main = openMain();
		menu(main).performItemClick(null, 0, 0);
		assertEquals(DelMessageActivity.class.getName(), started(main));
		// Takes the delete intent off the queue so started() next sees the settings one; opening
		// settings also finishes the main screen.
		shadowOf(main).getNextStartedActivity();
		menu(main).performItemClick(null, 1, 1);
		assertEquals(SettingActivity.class.getName(), started(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void deleteRemovesTickedMessagesAndRefreshesList() throws Exception {
		MainActivity main = openMain();
		DelMessageActivity delete = Robolectric.setupActivity(DelMessageActivity.class);
		ListView rows = delete.findViewById(R.id.lv_delmessage);
		shadowOf(rows).populateItems();
		// A download rebuilds the rows unticked, and the count with them.
		rows.getChildAt(0).findViewById(R.id.cb_check).performClick();
		assertTrue(recording().delete());
		rows.getChildAt(1).findViewById(R.id.ll_voice_bg).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("删除(0)", ((TextView) delete.findViewById(R.id.btn_delete)).getText().toString());
		shadowOf(rows).populateItems();
		// Ticks the recording row again on the rebuilt views, then confirms in the dialog.
		rows.getChildAt(1).findViewById(R.id.cb_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		delete.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(delete::isFinishing);
		// Confirming deletes the recording file, finishes the screen and leaves one row in
		// MainActivity; storedFlag returning -1 shows the row left storage.
		assertFalse(recording().exists());
		waitFor(() -> ((ListView) main.findViewById(R.id.lv_messagebox)).getCount() == 1);
		assertEquals(-1, storedFlag());
	}
}
