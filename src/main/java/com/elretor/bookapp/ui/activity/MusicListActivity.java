/*
 * Shows a paged, pull-to-refresh list of audio items for the category passed in the "cat_id"
 * extra, lets the user switch into a batch-selection mode, and opens a player for a tapped item
 * based on login state and membership level. initData first fills the list from a JSON snapshot
 * cached in shared preferences, then requests page one; MusicListApiListener replaces or appends
 * to musicLists, and checkDataOver switches the pull modes and the "no more data" footer.
 * currentLists and downLodList hold download records read from ThreadDaoImp and are shared with
 * MusicAdapter; they are refreshed on resume and whenever the download broadcast arrives. isVip is
 * set from the audio response, the user-info response, or the stored ids after returning from
 * login, and it decides what an item tap does.
 */
package com.elretor.bookapp.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.common.ActionIntent;
import com.elretor.bookapp.db.ThreadDaoImp;
import com.elretor.bookapp.entities.AudioEntity;
import com.elretor.bookapp.entities.AudioInfo;
import com.elretor.bookapp.entities.AudioListInfo;
import com.elretor.bookapp.entities.LoginEntity;
import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.adapter.MusicAdapter;
import com.elretor.bookapp.ui.dialog.CommonDialog2Btn;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.WebViewUtils;
import com.elretor.bookapp.widget.refresh.PullToRefreshBase;
import com.elretor.bookapp.widget.refresh.PullToRefreshListView;
import com.elretor.bookapp.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Des:批量下载界面
 */
public class MusicListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Category ids compared with the "cat_id" extra; they pick the title, the text of the payment
     * dialog, and which user-info field decides membership.
     */
    private static final String TINGSHU = "305";
    private static final String ZHUANYE = "311";
    private static final String YANXIU = "326";
    private PullToRefreshListView prlv;
    private ListView listview;
    private ImageButton ib_back;
    private LinearLayout footerParent;
    private MusicAdapter adapter;
    private Button btn_top;
    private TextView tv_all, tv_title;
    private CommonDialog2Btn dialog2Btn;

    /**
     * Values used: 3 is the initial state, 2 means selection mode is open, and 1 means selection
     * was closed again; onClick and the adapter's initRight callback move between them.
     */
    private int tag = 3;// 用于判断顶部右侧的文字（取消、下载、选择）
    /**
     * Only its parity matters: an odd count selects every item, an even count clears the
     * selection.
     */
    private int selectAllCount = 0;// 全选和取消计数器
    /**
     * Assigned in initData; both the receiver and onResume read it, so neither can run before
     * initData.
     */
    private ThreadDaoImp impl;// 数据库对象

    /**
     * Request codes passed to API calls and routed back to MusicListApiListener to tell the
     * responses apart.
     */
    private static final int GET_AUDIO = 34662;// 批量下载的接口请求
    private static final int GET_AUDIO_MORE = 34663;// 批量下载的更多
    private static final int GET_USER_INFO = 34664;// 用户增强信息接口请求
    private static final int LOGIN_REQUEST = 412356;// 登陆请求

    /**
     * Also used to guess whether more pages exist: a list whose size is not a multiple of 15 is
     * treated as complete.
     */
    private static final int PAGE_SIZE = 15;


    /**
     * The adapter holds this same instance, so it is only cleared and refilled in place, then
     * notified, never reassigned.
     */
    private List<AudioInfo> musicLists = new ArrayList<>();
    private final String url1 = "http://media.example/music/千千阙歌.mp3";
    private final String url2 = "http://media.example/music/红豆.mp3";
    private final String url3 = "http://media.example/music/光辉岁月.mp3";
    private List<ThreadInfo> currentLists = new ArrayList<>();
    public static final String AUDIO_LIST = "audio_list";
    public static final String CAN_DOWN_LODA = "can_down_loda";
    public static final String SHOW_LODA = "show_loda";
    /**
     * Cache key handed to API.getAudio for the first page; getOfflineData reads the stored JSON
     * back under the same key.
     */
    private static final String MUSIC_LIST_JSON = "MUSIC_LIST_JSON";
    /**
     * Registered in processLogic for the download action; it reloads every download record so the
     * adapter can redraw progress.
     */
    BroadcastReceiver downLoadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing and refilling keeps the list instance the adapter was built with.
            currentLists.clear();
            currentLists.addAll(impl.getAllThreasInfo());
            adapter.notifyDataSetChanged();
        }
    };

    private String catId;
    /**
     * Handled values: 1 full member, 2 expired, 3 trial, and any other value is treated as a
     * non-member on item taps.
     */
    private int isVip;
    /**
     * Filled by getDownLoadInfo with only the records whose url ends in ".mp3".
     */
    private List<ThreadInfo> downLodList = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_music_list;
    }

    @Override
    protected void init() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        prlv = (PullToRefreshListView) findViewById(R.id.prlv);
        // Header, footer and item clicks are attached to the inner ListView, not to the
        // pull-to-refresh wrapper.
        listview = prlv.getRefreshableView();
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        btn_top = (Button) findViewById(R.id.btn_top);
        tv_all = (TextView) findViewById(R.id.tv_all);

        tv_title.setTypeface(FontUtils.getTypeface(this));
    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        btn_top.setOnClickListener(this);
        tv_all.setOnClickListener(this);

        prlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only the download records are cleared here; musicLists is replaced when a
                // successful GET_AUDIO response arrives.
                currentLists.clear();
                API.getAudio(PAGE_SIZE, 1, catId, GET_AUDIO, AudioEntity.class, new MusicListApiListener());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: 23 items gives 23 % 15 = 8, so no request is sent and the footer is
                // shown; 30 items gives 0, so page 30 / 15 + 1 = 3 is requested.
                if (musicLists.size() % PAGE_SIZE != 0) {
                    checkDataOver(musicLists);
                } else {
                    int page = musicLists.size() / PAGE_SIZE + 1;
                    API.getAudio(PAGE_SIZE, page, catId, GET_AUDIO_MORE, AudioEntity.class, new MusicListApiListener());
                }

            }
        });
        prlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Taps on list rows are handled by this activity's onItemClick.
        listview.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // Both pull directions start enabled; checkDataOver narrows this to pull-down once a
        // partial page is seen.
        prlv.setMode(PullToRefreshBase.Mode.BOTH);

        //接收栏目分类
        catId = getIntent().getStringExtra("cat_id");
        // A null or empty catId skips the switch and leaves the title from the layout.
        if (!TextUtils.isEmpty(catId)) {
            switch (catId) {
                case TINGSHU:
                    tv_title.setText("批量下载");
                    break;
                case ZHUANYE:
                    tv_title.setText("专业课程列表");
                    break;
                case YANXIU:
                    tv_title.setText("研修课程列表");
                    break;
                default:
                    tv_title.setText("批量下载");
                    break;
            }
        }
        // Fills downLodList before the adapter that reads it is created.
        getDownLoadInfo();

        //赋值离线数据
        getOfflineData();

        String uniquekey = PromptManager.getUserUniquekey();
        // This overload takes the cache key, so a response to this call can be replayed by
        // getOfflineData on the next launch.
        API.getAudio(PAGE_SIZE, 1, catId, GET_AUDIO, AudioEntity.class, MUSIC_LIST_JSON, new MusicListApiListener());

        // The DAO and the adapter are created only after the cached data is loaded; the adapter
        // wraps all three shared lists.
        impl = new ThreadDaoImp(this);
        adapter = new MusicAdapter(this, musicLists, currentLists, downLodList);
        listview.setAdapter(adapter);
        // Codes 0 and 1 both set tag to 2 with different button labels, code 3 returns to the
        // initial state, and any other code changes nothing.
        adapter.setOnViewSelecterListener(new MusicAdapter.OnViewSelecterListener() {

            @Override
            public void initRight(int code) {
                if (code == 0) {
                    btn_top.setText("取消");
                    tag = 2;
                } else if (code == 1) {
                    btn_top.setText("下载");
                    tag = 2;
                } else if (code == 3) {
                    btn_top.setText("选择");
                    tag = 3;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getDownLoadInfo();
        // The guard keeps addAll from receiving a null list.
        if(impl.getAllThreasInfo()!=null) {
            currentLists.clear();
            currentLists.addAll(impl.getAllThreasInfo());
            adapter.notifyDataSetChanged();
        }
        String uniquekey = PromptManager.getUserUniquekey();
        if (!TextUtils.isEmpty(uniquekey)) {
            // Only sent with a stored key; the response updates isVip through setVip.
            API.getUserInfo(uniquekey, new MusicListApiListener(), GET_USER_INFO,LoginEntity.class);
        }
    }

    /**
     * 解除广播
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in processLogic.
        unregisterReceiver(downLoadReceiver);
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD");
        registerReceiver(downLoadReceiver, filter);
    }

    /**
     * 得到数据库中下载的信息
     */
    private void getDownLoadInfo() {
        downLodList.clear();
        try {
            // Uses its own DAO instance, which lets this run in initData before the field impl is
            // assigned.
            ThreadDaoImp impl = new ThreadDaoImp(this);
            List<ThreadInfo> lists = impl.getAllThreasInfo();
            for (ThreadInfo item : lists) {
                // Only records whose url ends in ".mp3" count as downloaded audio for this screen.
                if (item.getUrl().endsWith(".mp3")) {
                    downLodList.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 赋值并验证离线数据
     */
    private void getOfflineData() {
        try {
            String musicListJson = SharedPeferencesUtils.getString(MUSIC_LIST_JSON, "");
            if (!TextUtils.isEmpty(musicListJson)) {
                Gson gson = new Gson();
                AudioEntity audioEntity = gson.fromJson(musicListJson, AudioEntity.class);
                // A cached list with no items is ignored, so whatever is already shown stays.
                if (audioEntity != null && audioEntity.result != null && audioEntity.result.list.size() > 0) {
                    musicLists.clear();
                    musicLists.addAll(audioEntity.result.list);
                    checkDataOver(musicLists);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void processLogic() {
        addListHeader();
        // The receiver registered here is removed in onDestroy.
        registerReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                pageSwitch();
                break;
            case R.id.tv_all:
                selectAllCount++;
                if (adapter != null) {
                    // Example: the first tap makes the count 1, selects all and labels the button
                    // "取消"; the second tap makes it 2, clears the selection and restores "全选".
                    if (selectAllCount % 2 == 0) {
                        tv_all.setText("全选");
                        adapter.selecteAll(1);
                    } else {
                        adapter.selecteAll(2);
                        tv_all.setText("取消");
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.btn_top:
                // States 1 and 3 enter selection mode (tag 2, selecteAll(1)); state 2 leaves it
                // (tag 1, selecteAll(3)) and brings back the back button.
                if (tag == 1) {
                    btn_top.setText("取消");
                    tv_all.setVisibility(View.VISIBLE);
                    ib_back.setVisibility(View.GONE);
                    tag = 2;
                    adapter.selecteAll(1);
                } else if (tag == 2) {
                    btn_top.setText("选择");
                    tv_all.setVisibility(View.GONE);
                    ib_back.setVisibility(View.VISIBLE);
                    tag = 1;
                    adapter.selecteAll(3);
                } else if (tag == 3) {
                    btn_top.setText("取消");
                    ib_back.setVisibility(View.GONE);
                    tv_all.setVisibility(View.VISIBLE);
                    tag = 2;
                    adapter.selecteAll(1);
                }
                // The adapter receives the tag produced by the transition above.
                if (adapter != null) {
                    adapter.setonBatchListener(tag);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Returns the stored login flag and, when it is false, starts the login screen as a side
     * effect.
     */
    public boolean checkLogin() {
        boolean isLogined = SharedPeferencesUtils.getBoolean("isLogined", false);
        if (!isLogined) {
            // 登录
            login();
        }
        return isLogined;
    }

    /**
     * 去登录
     */
    private void login() {
        // isSwitching stops a second navigation from repeated taps while a screen change is in
        // progress.
        if (!isSwitching) {
            isSwitching = true;
            Intent intent = new Intent(MusicListActivity.this, WXEntryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, LOGIN_REQUEST);
            pageSwitch();

            // Wipes every stored preference, keeps only the app version, removes web cookies and
            // broadcasts the change so other components see the logged-out state.
            SharedPeferencesUtils.clear();
            SharedPeferencesUtils.saveString("version", PromptManager.getCurrentVersion(AppApplication.getContext()));
            WebViewUtils.removeAllCookie();
            Intent stateChangeIntent = new Intent("android.intent.action.login_state_change");

            AppApplication.getContext().sendBroadcast(stateChangeIntent);
        }

    }

    private void toDownLoadListActivity() {
        if (!isSwitching) {
            isSwitching = true;
            Intent intent = new Intent(MusicListActivity.this, DownLoadListActivity.class);
            intent.putExtra("whichpage", 12304);
            startActivity(intent);
            pageSwitch();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击到列表末尾之后的位置时不处理
        if (musicLists != null && musicLists.size() + 3 == position) {
            return;
        }
        if (checkLogin()) {
            // The membership level decides whether the player may download (full), may only play
            // (trial), the user must log in again (expired), or the payment dialog appears.
            if (isVip == 1) {
                //听课
                listenItemMusic(position, true);
            } else if (isVip == 2) {
                //过期
                login();
            } else if (isVip == 3) {
                listenItemMusic(position, false);
            } else {
                //非vip
                showPay();
            }
        }
    }

    private void listenItemMusic(int position, boolean canDownLoda) {
        if (!isSwitching) {
            // Stops any audio already playing before the player screen opens.
            if (ActionIntent.MUSIC_SERVICE != null) {
                ActionIntent.MUSIC_SERVICE.stop();
            }
            isSwitching = true;
            Intent intent = new Intent(MusicListActivity.this, MusicActivity.class);
            // Subtracts two rows that come before the first item, so position 2 maps to musicLists
            // index 0.
            AudioListInfo audioListInfo = new AudioListInfo(musicLists, position - 2);
            intent.putExtra(AUDIO_LIST, audioListInfo);
            intent.putExtra(CAN_DOWN_LODA, canDownLoda);
            startActivity(intent);
            pageSwitch();
        }

    }

    /**
     * Like checkLogin, but returns true only for a full member; a trial member gets a toast, an
     * expired one is sent to login, and 0 shows the payment dialog.
     */
    public boolean checkVip() {
        boolean isLogined = SharedPeferencesUtils.getBoolean("isLogined", false);
        boolean result = false;
        if (!isLogined) {
            // 登录
            login();
        } else if (isVip == 1) {
            result = true;
        } else if (isVip == 2) {
            //过期
            login();
        } else if (isVip == 3) {
            showToastShort("您现在是试听阶段，无法下载音频，如需下载，需另付费用");
        } else if (isVip == 0) {
            //非vip
            showPay();
        }
        return result;
    }

    private void showPay() {
        // The dialog is built once and reused, so its message depends on catId at the first call.
        if (null == dialog2Btn) {
            dialog2Btn = new CommonDialog2Btn(this);
            if (TINGSHU.equals(catId)) {
                dialog2Btn.setText("提示", getString(R.string.vip_no_ts),
                        "取消", "确定");
            } else {
                dialog2Btn.setText("提示", getString(R.string.vip_no_tk),
                        "取消", "确定");
            }
            dialog2Btn.setSelectedListener(new CommonDialog2Btn.OnDialogListener() {

                @Override
                public void onSure() {
                    if (!isSwitching) {
                        isSwitching = true;
                        Intent intent = new Intent(MusicListActivity.this, UserStateActivity.class);
                        startActivity(intent);
                        pageSwitch();
                    }

                }

                @Override
                public void onCancel() {

                }
            });
        }
        dialog2Btn.show();
    }

    private void setVip(LoginEntity entity) {
        if (null == entity)
            return;
        // Reads only the id field that matches the category; any other catId leaves isVip
        // unchanged.
        switch (catId) {
            case TINGSHU:
                String groupid = entity.result.groupid;
                setVipById(groupid);
                break;
            case ZHUANYE:
                String levelid = entity.result.levelid;
                setVipById(levelid);
                break;
            case YANXIU:
                String studyid = entity.result.studyid;
                setVipById(studyid);
                break;
        }
    }

    /**
     * 根据服务器返回的权限id设置isVip
     */
    private void setVipById(String id) {
        // Mapping: "3" gives trial (3), "2" gives full member (1), "1" gives non-member (0); any
        // other id leaves isVip as it was.
        if ("3".equals(id)) {
            isVip = 3;
        } else if ("2".equals(id)) {
            isVip = 1;
        } else if ("1".equals(id)) {
            isVip = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After login returns, isVip is rebuilt from the ids stored by PromptManager for the
        // current category; for other categories value stays -1 and nothing changes.
        if (requestCode == LOGIN_REQUEST) {
            boolean isLogined = SharedPeferencesUtils.getBoolean("isLogined", false);
            if (isLogined) {
                int value = -1;
                switch (catId) {
                    case TINGSHU:
                        value = 0;
                        break;
                    case ZHUANYE:
                        value = 1;
                        break;
                    case YANXIU:
                        value = 2;
                        break;
                }
                switch (value) {
                    case 0:
                        String groupid = PromptManager.getGroupId();
                        setVipById(groupid);
                        break;
                    case 1:
                        String levelid = PromptManager.getLevelid();
                        setVipById(levelid);
                        break;
                    case 2:
                        String studyid = PromptManager.getStudyid();
                        setVipById(studyid);
                        break;
                }
            }
        }
    }

    /**
     * 验证是否没有更多数据
     */
    private boolean checkDataOver(List<AudioInfo> list) {
        boolean result;
        //数据全部加载完,没有更多了,就处理.
        if (list == null || list.size() == 0 || (list.size() % PAGE_SIZE > 0)) {
            result = true;
            addListFooter();
            // Disables pull-up so no further page request can be made.
            prlv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        } else {
            result = false;
            prlv.setMode(PullToRefreshBase.Mode.BOTH);
            if (null != footerParent) {
                // Removes the "no more data" footer when another page may exist.
                listview.removeFooterView(footerParent);
            }
        }
        return result;
    }

    private void addListFooter() {
        if (null == footerParent) {
            footerParent = getListviewFooterView();
        }
        // Keeps the footer from being added twice; the view itself is created once and reused.
        if (listview.getFooterViewsCount() == 0) {
            // Passing false for isSelectable keeps taps on the footer from acting as item clicks.
            listview.addFooterView(footerParent, null, false);
        }
    }

    private void addListHeader() {
        LinearLayout headerParent = getHeader();
        // The header row has zero height, so it takes no visible space but still occupies a list
        // position.
        listview.addHeaderView(headerParent);
    }

    private LinearLayout getListviewFooterView() {
        TextView footer = new TextView(this);
        LinearLayout footerParent = new LinearLayout(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        params.height = PromptManager.dip2px(this, 50);
        footerParent.setGravity(Gravity.CENTER);
        footerParent.addView(footer, params);
        footer.setText("没有更多数据！");
        footer.setTextSize(14);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(this.getResources().getColor(R.color.normal));
        return footerParent;
    }

    private LinearLayout getHeader() {
        LinearLayout headerParent = new LinearLayout(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PromptManager.dip2px(AppApplication.getContext(), 0));
        headerParent.setLayoutParams(params);
        return headerParent;
    }

    private class MusicListApiListener implements API.ApiListener {

        @Override
        public void onApiSuccess(int requestCode, Object data, String bak) {
            // data is either an AudioEntity or a LoginEntity; entity stays null for user-info
            // responses.
            AudioEntity entity = data instanceof AudioEntity ? (AudioEntity) data : null;
            //{"code":2,"msg":"您的账号在另一个手机登录","result":{}}
            if (entity != null ? entity.code == 2 : ((LoginEntity) data).code == 2) {
                showNoLoginDialog();
            } else {
                switch (requestCode) {
                    case GET_USER_INFO:
                        LoginEntity loginEntity = (LoginEntity) data;
                        if (loginEntity.code == 0) {
                            setVip(loginEntity);
                        }
                        break;
                    case GET_AUDIO:
                        // Ends the refresh spinner before the response code is checked, so it also
                        // stops on error codes.
                        prlv.onRefreshComplete();
                        if (entity.code == 0) {
                            musicLists.clear();
                            musicLists.addAll(entity.result.list);
                            // The membership level from the audio response replaces any value set
                            // earlier.
                            isVip = entity.result.isvip;
                            //当前已经登录 但是服务器返回的是该用户已经过期
                            if (SharedPeferencesUtils.getBoolean("isLogined", false) && isVip == 2) {
                                showNoLoginDialog();
                            }
                            adapter.notifyDataSetChanged();
                            checkDataOver(musicLists);
                        } else {
                            if (!TextUtils.isEmpty(entity.msg)) {
                                showToastShort(entity.msg);
                            } else {
                                showToastShort("音频列表获取失败");
                            }
                        }

                        break;
                    case GET_AUDIO_MORE:

                        prlv.onRefreshComplete();
                        if (entity.code == 0) {
                            // Appends the page; the next pull-up computes its page number from the
                            // new list size.
                            musicLists.addAll(entity.result.list);
                            adapter.notifyDataSetChanged();
                            checkDataOver(musicLists);
                        } else {
                            if (!TextUtils.isEmpty(entity.msg)) {
                                showToastShort(entity.msg);
                            } else {
                                showToastShort("加载更多失败");
                            }
                        }
                        break;
                }

            }
        }

        @Override
        public void onApiFail(int requestCode, String bak) {
            // A failed GET_USER_INFO request matches no case and leaves isVip unchanged.
            switch (requestCode) {
                case GET_AUDIO:
                    prlv.onRefreshComplete();
                    showToastShort("音频列表获取失败");
                    break;
                case GET_AUDIO_MORE:
                    prlv.onRefreshComplete();
                    showToastShort("加载更多失败");
                    break;
            }
        }
    }
}
