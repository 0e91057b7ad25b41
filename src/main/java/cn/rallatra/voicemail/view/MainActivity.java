/*
 * Shows the stored phone number's voice messages in a list and lets the user call, text, or open
 * or add the contact of a caller, refreshing when broadcasts arrive. onCreate opens the database,
 * then a background thread registers MainOpenReceiver, loads voices for the stored number and
 * posts LOAD_FINISH to handler. handleMessage rebuilds VoiceAdapter on the UI thread, shows either
 * the list or the empty tip, and starts and binds SystemService when the login flag is set. The
 * receiver turns each broadcast's "newvoice" extra into a handler message code, so first load,
 * updates and download results all pass through handleMessage. The bound service gets
 * setMainOpen(true) on connect and setMainOpen(false) in onDestroy.
 */
package cn.rallatra.voicemail.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rallatra.voicemail.dao.MyDataBase;
import cn.rallatra.voicemail.logic.ContactManager;
import cn.rallatra.voicemail.logic.VoiceManager;
import cn.rallatra.voicemail.model.Voice;
import cn.rallatra.voicemail.systemservice.ISystemServiceDao;
import cn.rallatra.voicemail.systemservice.NotificationReceiver;
import cn.rallatra.voicemail.systemservice.SystemService;
import cn.rallatra.voicemail.systemservice.SystemService.SystemServiceBinder;
import cn.rallatra.voicemail.util.ActivityList;
import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示留言列表，播放留言，接收留言更新广播；已登录时启动并绑定Service
 * 
 */

public class MainActivity extends Activity implements OnItemClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    
    /**
     * Action string the receiver filters on; senders put the message code in the "newvoice" int
     * extra, which becomes Message.what.
     */
    public static final String MAIN_OPEN = "cn.easier.voicemail.MAIN_OPEN";
    // Only senders holding this permission, the app itself, reach the receiver.
    public static final String MAIN_OPEN_PERMISSION = "cn.rallatra.voicemail.permission.MAIN_OPEN";
    // 广播更新消息类型
    public static final int NEW_VOICE_UPDATE = 1;
    /**
     * A DOWNLOAD_SUCCESS message must carry the list position as an Integer in msg.obj, because
     * the handler unboxes it to scroll the list back to that row.
     */
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_FALSE = 3;

    // 菜单名称
    private String[] menu_name_array = { "删除留言", "  设置   " };
    // 菜单图标
    int[] menu_image_array = { R.drawable.shouye_03, R.drawable.shouye_01 };

    private TextView tvTitle, tvMainTip;
    private ImageView ivMainTip;
    private LinearLayout llMainTip;
    private ListView lvMessagebox;
    private ProgressBar pbTop;
    private VoiceAdapter voiceAdapter;
    private GridView menuGrid;
    /**
     * One player is created on the first LOAD_FINISH and reused afterwards. Every VoiceAdapter
     * built here gets this same instance, so onPause stopping it and onDestroy releasing it affect
     * all playback started from the list.
     */
    private MediaPlayer player;
    private PopupWindow popupWindow;
    private PopupWindow toolPopup;
    private SPUtil spUtil;
    private MyDataBase myDataBase;
    /**
     * Set only when the service connects, so it stays null if the user is not logged in or the
     * bind has not completed; onDestroy checks for null before calling it.
     */
    private ISystemServiceDao mSystemService;
    private VoiceManager voiceService;
    private MainOpenReceiver activityReceiver;

    /**
     * Written by a background thread after the first load and read in onDestroy, so unbindService
     * runs only when initService actually bound.
     */
    private boolean hasLogin = false;
    /**
     * Display height in pixels, read once in onCreate; toolPopup picks its offsets by matching it
     * against 480, 800 and 854.
     */
    private int mHeight = -1;
    /**
     * Replaced, not mutated, on every reload, and each reload builds a new VoiceAdapter over the
     * new list. It starts empty, so if no number is stored, LOAD_FINISH shows the empty tip.
     */
    private List<Voice> data = new ArrayList<Voice>();

    /**
     * Posted once by the loader thread in onCreate after the receiver is registered and the first
     * query is done.
     */
    public static final int LOAD_FINISH = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 结束所有acitvity，将自己加入activity管理列表
        ActivityList.killAllActivity();
        ActivityList.activityList.add(this);

        // Opening the list counts as reading everything, so the shared unread counter goes back to
        // zero.
        NotificationReceiver.unReadVoiceCount = 0;

        spUtil = new SPUtil(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the new-message notification when the list is opened.
        nm.cancel(NotificationReceiver.NOTIFY_ID);

        initView();

        // Must be set before the user can tap a row, because toolPopup compares it to fixed
        // heights when placing the tool bar.
        mHeight = this.getWindowManager().getDefaultDisplay().getHeight();

        myDataBase = new MyDataBase(MainActivity.this);
        // The database stays open for the activity's life; VoiceManager and every VoiceAdapter
        // share this one instance.
        myDataBase.open();
        voiceService = new VoiceManager(MainActivity.this, myDataBase);

        // 开启一个子线程, 启动初始化，加载数据
        new Thread() {
            @Override
            public void run() {
                // 注册广播，接收留言更新
                mRegisterReceiver();
                String mobile = spUtil.getString(MyConstant.PHONENUM, "");

                // 初次加载
                if (mobile != null && !"".equals(mobile)) {
                    // The query runs off the UI thread; an empty or missing number skips it,
                    // leaving data as the initial empty list.
                    data = voiceService.findVoices(mobile);
                }
                handler.sendEmptyMessage(LOAD_FINISH);

                super.run();
            }
        }.start();

        // 将手机号码赋值给MyConstant静态全局变量
        MyConstant.myMobile = spUtil.getString(MyConstant.PHONENUM, "");
    }

    @Override
    protected void onPause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // All cleanup steps share one try block, so an exception in an earlier step skips the
        // later ones, but super.onDestroy and the removal from ActivityList still run.
        try {
            // 修改主Activity标识
            if (mSystemService != null) {
                mSystemService.setMainOpen(false);
            }

            // 释放MediaPlayer对象
            if (player != null) {
                player.release();
            }

            if (toolPopup != null && toolPopup.isShowing()) {
                toolPopup.dismiss();
            }

            // 解注册广播
            if (activityReceiver != null) {
                unregisterReceiver(activityReceiver);
            }

            // 解绑service
            if (hasLogin) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        // 在activity列表中移除自己
        ActivityList.activityList.remove(this);
    }

    // Handler,用于处理初次加载和广播更新消息
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Read on every message, so a number changed in settings is used on the next reload.
            String mobile = spUtil.getString(MyConstant.PHONENUM, "");
            switch (msg.what) {
            // 初次加载
            case LOAD_FINISH:
                // On the first load the player is created; a later LOAD_FINISH would reset the
                // existing one instead of leaking a second player.
                if (player != null) {
                    player.reset();
                } else {
                    player = new MediaPlayer();
                }

                // Either the empty-tip views or the list is visible, never both; the same toggle
                // is repeated for NEW_VOICE_UPDATE and DOWNLOAD_SUCCESS.
                if (data.size() == 0) {
                    llMainTip.setVisibility(View.VISIBLE);
                    ivMainTip.setVisibility(View.VISIBLE);
                    tvMainTip.setVisibility(View.VISIBLE);
                    lvMessagebox.setVisibility(View.GONE);
                } else {
                    llMainTip.setVisibility(View.GONE);
                    ivMainTip.setVisibility(View.GONE);
                    tvMainTip.setVisibility(View.GONE);
                    lvMessagebox.setVisibility(View.VISIBLE);
                    lvMessagebox.setBackgroundColor(Color.rgb(237, 241, 243));
                }

                voiceAdapter = new VoiceAdapter(MainActivity.this, myDataBase, player, handler, data);

                lvMessagebox.setAdapter(voiceAdapter);
                pbTop.setVisibility(View.GONE);

                // 已登录时启动并绑定Service
                new Thread() {
                    @Override
                    public void run() {
                        hasLogin = spUtil.getBoolean(MyConstant.ALREADY_LOGIN_KEY, false);
                        if (hasLogin) {
                            initService();
                        }
                    }
                }.start();

                break;

            // 广播更新
            case NEW_VOICE_UPDATE:
                // NEW_VOICE_UPDATE queries again on the UI thread and replaces the adapter, which
                // also drops the scroll position.
                if (mobile != null && !"".equals(mobile)) {
                    data = voiceService.findVoices(mobile);
                }

                if (data.size() == 0) {
                    llMainTip.setVisibility(View.VISIBLE);
                    ivMainTip.setVisibility(View.VISIBLE);
                    tvMainTip.setVisibility(View.VISIBLE);
                    lvMessagebox.setVisibility(View.GONE);
                } else {
                    llMainTip.setVisibility(View.GONE);
                    ivMainTip.setVisibility(View.GONE);
                    tvMainTip.setVisibility(View.GONE);
                    lvMessagebox.setVisibility(View.VISIBLE);
                    lvMessagebox.setBackgroundColor(Color.rgb(237, 241, 243));
                }

                voiceAdapter = new VoiceAdapter(MainActivity.this, myDataBase, player, handler, data);
                lvMessagebox.setAdapter(voiceAdapter);
                break;

            case DOWNLOAD_SUCCESS:
                if (mobile != null && !"".equals(mobile)) {
                    data = voiceService.findVoices(mobile);
                }

                if (data.size() == 0) {
                    llMainTip.setVisibility(View.VISIBLE);
                    ivMainTip.setVisibility(View.VISIBLE);
                    tvMainTip.setVisibility(View.VISIBLE);
                    lvMessagebox.setVisibility(View.GONE);
                } else {
                    llMainTip.setVisibility(View.GONE);
                    ivMainTip.setVisibility(View.GONE);
                    tvMainTip.setVisibility(View.GONE);
                    lvMessagebox.setVisibility(View.VISIBLE);
                    lvMessagebox.setBackgroundColor(Color.rgb(237, 241, 243));
                }
                // The cast unboxes msg.obj; the position is reapplied after the new adapter is
                // set, so the row the user downloaded stays in view.
                int position = (Integer) msg.obj;
                Toast.makeText(MainActivity.this, getResources().getString(R.string.download_success), Toast.LENGTH_SHORT).show();
                voiceAdapter = new VoiceAdapter(MainActivity.this, myDataBase, player, handler, data);
                lvMessagebox.setAdapter(voiceAdapter);
                lvMessagebox.setSelection(position);
                break;
            case DOWNLOAD_FALSE:
                Toast.makeText(MainActivity.this, getResources().getString(R.string.download_false), Toast.LENGTH_SHORT).show();
                break;
            }
            // A code with no matching case, such as 0 when the broadcast lacks the extra, only
            // reaches this call and changes nothing.
            super.handleMessage(msg);
        }
    };

    /**
     * onServiceDisconnected leaves mSystemService set, so onDestroy may still call
     * setMainOpen(false) on the old binder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to SystemServiceBinder and stored as ISystemServiceDao, so the
            // binder class has to implement that interface.
            mSystemService = (SystemServiceBinder) service;
            mSystemService.setMainOpen(true);
        }
    };

    private void initService() {
        // 启动并绑定Service
        Intent serviceIntent = new Intent(this, SystemService.class);
        // Starting before binding keeps the service running after unbindService in onDestroy,
        // instead of ending with this activity.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initView() {
        tvTitle = (TextView) this.findViewById(R.id.top_title);
        pbTop = (ProgressBar) this.findViewById(R.id.top_bar);
        llMainTip = (LinearLayout) this.findViewById(R.id.ll_main_tip);
        ivMainTip = (ImageView) this.findViewById(R.id.iv_main_tip);
        tvMainTip = (TextView) this.findViewById(R.id.tv_main_tip);
        lvMessagebox = (ListView) this.findViewById(R.id.lv_messagebox);

        tvTitle.setText(this.getResources().getString(R.string.app_name));
        pbTop.setVisibility(View.VISIBLE);

        lvMessagebox.setOnItemClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens or closes the grid menu, and the event still reaches super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            openPopupwin();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openPopupwin() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new menu view is inflated on every menu key press, but popupWindow is built only once,
        // from the first inflated view.
        ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.gridview_pop, null, true);
        menuGrid = (GridView) menuView.findViewById(R.id.gridview);
        GridAdapter gMenuAdapter = new GridAdapter(this);
        menuGrid.setAdapter(gMenuAdapter);
        menuGrid.requestFocus();

        menuGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to menu_name_array: 0 opens message deletion and 1 opens settings
                // and finishes this activity. With two entries the grid shows only positions 0 and
                // 1.
                switch (position) {
                case 0:
                    // 跳转到删除留言界面
                    MainActivity.this.startActivity(new Intent(MainActivity.this, DelMessageActivity.class));
                    break;
                case 1:
                    // 跳到设置页面
                    MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
                    MainActivity.this.finish();
                    break;
                case 2:
                    // 关闭当前界面
                    MainActivity.this.finish();
                    break;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // Returning true consumes every key on the grid while it has focus; only a menu key press
        // closes the popup.
        menuGrid.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        break;
                    }
                }
                return true;
            }
        });

        if (popupWindow == null) {
            popupWindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        }

        // Each call toggles the popup: a second menu press dismisses it, otherwise it is shown at
        // the bottom of the window anchored to the title.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();// 关闭
        } else {
            // 有pop下来菜单中有物理按键或者触摸屏产生的消息时，所以要添加空background,系统底层进行监听处理。
            popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 需要获取
                                                                     // focus,
                                                                     // 设置空背景.
            popupWindow.showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);
        }

        // Focus is set after showing and applied by update(), so the grid can receive key events.
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    /**
     * 注册广播，接收留言更新
     */
    public void mRegisterReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MAIN_OPEN);

        activityReceiver = new MainOpenReceiver();
        // The null scheduler makes onReceive run on the main thread even though registration
        // happens on the loader thread.
        registerReceiver(activityReceiver, filter, MAIN_OPEN_PERMISSION, null);
    }

    private void toolPopup(int[] location, final String caller, final String nickName) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.tools_pop_item, null);

        ImageView ivToolTel = (ImageView) rl.findViewById(R.id.iv_tool_tel);
        ImageView ivToolMsg = (ImageView) rl.findViewById(R.id.iv_tool_msg);
        ImageView ivToolCont = (ImageView) rl.findViewById(R.id.iv_tool_cont);

        // When the shown name equals the number, the code treats the caller as not in contacts:
        // the contact button gets the add icon and its click opens a new-contact form prefilled
        // with the number.
        if (caller.equals(nickName)) {
            ivToolCont.setBackgroundResource(R.drawable.btn_add_selector);
        }
        rl.requestFocus();

        ivToolTel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each button dismisses the tool bar first, so it is gone when the user returns
                // from the started call, SMS or contacts screen.
                toolPopup.dismiss();

                Intent it = new Intent(Intent.ACTION_CALL);
                it.setData(Uri.parse("tel:" + caller));
                startActivity(it);
            }
        });

        ivToolMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolPopup.dismiss();

                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + caller));
                intent.putExtra("sms_body", " ");
                startActivity(intent);
            }
        });

        ivToolCont.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolPopup.dismiss();

                Intent intent = new Intent();

                if (caller.equals(nickName)) {
                    intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
                    intent.putExtra("phone", caller);
                } else {
                    ContactManager contactService = new ContactManager(MainActivity.this);
                    // ContactManager resolves the number to a contact id, which is appended to
                    // Contacts.CONTENT_URI to open that contact's page.
                    long id = contactService.getID(caller);

                    intent.setAction("android.intent.action.VIEW");
                    Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                    intent.setData(personUri);
                }
                startActivity(intent);

            }
        });

        toolPopup = new PopupWindow(rl, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);// 有pop下来菜单中有物理按键或者触摸屏产生的消息时，所以要添加空background,系统底层进行监听处理。
        toolPopup.setBackgroundDrawable(new BitmapDrawable());// 需要获取
                                                                 // focus,
                                                                 // 设置空背景.
        if (480 == mHeight) {
            if (location[1] > 370) {
                rl.setBackgroundResource(R.drawable.shouye_bot);
                toolPopup.showAtLocation(tvTitle, Gravity.LEFT | Gravity.TOP, location[0], location[1] - 100);
            } else {
                toolPopup.showAtLocation(tvTitle, Gravity.LEFT | Gravity.TOP, location[0], location[1] + 15);
            }
        } else if (800 == mHeight) {
            if (location[1] > 630) {
                rl.setBackgroundResource(R.drawable.shouye_bot);
                toolPopup.showAtLocation(tvTitle, Gravity.LEFT | Gravity.TOP, location[0], location[1] - 135);
            } else {
                toolPopup.showAtLocation(tvTitle, Gravity.LEFT | Gravity.TOP, location[0], location[1] + 25);
            }
        } else if (854 == mHeight) {
            if (location[1] > 650) {
                rl.setBackgroundResource(R.drawable.shouye_bot);
                toolPopup.showAtLocation(tvTitle, Gravity.LEFT | Gravity.TOP, location[0], location[1] - 145);
            } else {
                toolPopup.showAtLocation(tvTitle, Gravity.LEFT | Gravity.TOP, location[0], location[1] + 28);
            }
        } else {
            toolPopup.showAtLocation(tvTitle, Gravity.LEFT | Gravity.TOP, location[0], location[1] + 20);
        }
        // As in openPopupwin, focus is enabled after showing and then applied by update().
        toolPopup.setFocusable(true);
        toolPopup.update();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView tvNickName = (TextView) view.findViewById(R.id.tv_nickName);
        String nickName = tvNickName.getText().toString();
        int[] location = new int[2];
        // Window coordinates of the tapped row's name label drive the tool bar position in
        // toolPopup.
        tvNickName.getLocationInWindow(location);

        // A tap while the tool bar is showing only closes it; the next tap opens a new bar for the
        // tapped row.
        if (toolPopup != null && toolPopup.isShowing()) {// 如果已经存在工具栏则关闭该工具栏
            toolPopup.dismiss();
        } else {
            // The number comes from the adapter's Voice, while the name comes from the row's
            // label, so the two can differ when the caller is a known contact.
            Voice voice = voiceAdapter.getItem(position);
            String caller = voice.getCaller();
            toolPopup(location, caller, nickName);
        }

    }

    /**
     * 菜单按钮适配器
     * 
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public GridAdapter(Context context) {
            super();
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The count comes from menu_name_array, and getView indexes menu_image_array with the same
         * position, so both arrays must stay the same length.
         */
        public int getCount() {
            return menu_name_array.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated for each position and convertView is ignored; this works
            // for the small, fixed menu.
            RelativeLayout rl = (RelativeLayout) mLayoutInflater.inflate(R.layout.grid_item_menu, null);
            ImageView ivItem = (ImageView) rl.findViewById(R.id.item_image);
            TextView tvItem = (TextView) rl.findViewById(R.id.item_text);
            ivItem.setBackgroundResource(menu_image_array[position]);
            tvItem.setText(menu_name_array[position]);

            return rl;
        }
    }

    /**
     * 接收留言更新广播，将消息类型转发给handler
     * 
     */
    public class MainOpenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields 0, which matches no handler case, so such a broadcast has no
            // effect.
            int result = intent.getIntExtra("newvoice", 0);

            // Only what is set; obj stays empty, so this path carries no list position for
            // DOWNLOAD_SUCCESS.
            Message message = handler.obtainMessage();
            message.what = result;
            handler.sendMessage(message);
        }
    }
}
