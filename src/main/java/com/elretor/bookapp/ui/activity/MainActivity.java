/*
 * Hosts a four-tab screen where each tab shows a fragment that is created the first time the tab
 * is picked and placed in one container, plus a floating music bar and an optional multi-step
 * guide overlay. getSkipData reads the "whichpage" extra to choose the starting tab. It runs from
 * initData and again on each new intent. checkTab turns page codes into radio button ids, and
 * changeTab hides every existing fragment before it adds or shows the chosen one in a single
 * transaction. Tab button clicks go through the same changeTab path. getUserInfo and
 * onActivityResult touch a fragment only if it has already been created.
 */
package com.elretor.bookapp.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.AppManager;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.common.ActionIntent;
import com.elretor.bookapp.entities.LoginEntity;
import com.elretor.bookapp.ui.BaseFragmentActivity;
import com.elretor.bookapp.ui.dialog.CommonDialog1Btn;
import com.elretor.bookapp.ui.fragment.HiddleFragment;
import com.elretor.bookapp.ui.fragment.HomeFragment;
import com.elretor.bookapp.ui.fragment.KeFragment;
import com.elretor.bookapp.ui.fragment.MyFragment;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.elretor.bookapp.utils.WebViewUtils;
import com.umeng.message.PushAgent;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String TAG = MainActivity.class.getSimpleName();
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private HiddleFragment hiddleFragment;
    private MyFragment myFragment;
    private KeFragment keFragment;
    private RadioGroup main_radio;
    public ImageView iv_open;
    public ImageView iv_close;
    public ImageView iv_show;
    /**
     * Static so that showFloat and hideFloat can toggle the music bar without an instance. It
     * holds the layout of the MainActivity that last ran init, and calling either method before
     * any init throws a NullPointerException.
     */
    public static LinearLayout ll;
    private RadioButton rb_home;
    private RadioButton rb_hiddle;
    private RadioButton rb_ke;
    private RadioButton rb_my;
    private PushAgent mPushAgent;
    public String pushUrl;
    /**
     * Volatile because a background thread clears it after a one-second delay, while the UI thread
     * reads it in onKeyDown.
     */
    private volatile boolean isClicked = false;
    /**
     * While true, the next tap on iv_show reveals the open and close buttons. While false, the
     * next tap hides them.
     */
    private boolean isOpen = true;
    private Intent mIntent;
    private int whichPage;
    /**
     * Counts which guide image is showing, from 1 to 4. It is set up only on the 12306 path in
     * getSkipData.
     */
    private int guideCount;
    private ImageView iv_guide;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();// 推送统计分析
        fragmentManager = getSupportFragmentManager();
        main_radio = (RadioGroup) findViewById(R.id.main_radio);

        mIntent = getIntent();
        // Null when the launching intent carries no "push_url" extra. It is stored in a public
        // field and not read anywhere else in this class.
        pushUrl = mIntent.getStringExtra("push_url");
        iv_guide=(ImageView)findViewById(R.id.iv_guide);
        rb_home = (RadioButton) findViewById(R.id.rb_home);
        rb_hiddle = (RadioButton) findViewById(R.id.rb_hiddle);
        rb_ke = (RadioButton) findViewById(R.id.rb_ke);
        rb_my = (RadioButton) findViewById(R.id.rb_my);

        iv_open = (ImageView) findViewById(R.id.music_iv_open);
        iv_close = (ImageView) findViewById(R.id.music_iv_close);
        iv_show = (ImageView) findViewById(R.id.music_iv_show);
        ll = (LinearLayout) findViewById(R.id.music_ll_layout);
        // Must run after the float views are found, because it attaches listeners to iv_show,
        // iv_open and iv_close.
        initFloat();
    }

    @Override
    protected void setListener() {
        // Tab clicks go through onClick to changeTab, which calls main_radio.check itself to keep
        // the group's checked state in step.
        rb_home.setOnClickListener(this);
        rb_hiddle.setOnClickListener(this);
        rb_my.setOnClickListener(this);
        rb_ke.setOnClickListener(this);
    }

    public static void showFloat() {
        ll.setVisibility(View.VISIBLE);
    }

    public static void hideFloat() {
        ll.setVisibility(View.GONE);
    }

    private void initFloat() {
        iv_show.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips isOpen and toggles both buttons together. When true, both become
                // VISIBLE and isOpen becomes false. When false, both become GONE and isOpen
                // becomes true.
                if (isOpen) {
                    isOpen = isOpen ? false : true;
                    iv_open.setVisibility(View.VISIBLE);
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    isOpen = isOpen ? false : true;
                    iv_open.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);
                }
            }
        });
        iv_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The audio list and download flag are read from static ActionIntent fields at tap
                // time, so MusicActivity gets whatever values those fields hold at that moment.
                Intent intent = new Intent(MainActivity.this,
                        MusicActivity.class);
                intent.putExtra("audio_list", ActionIntent.AUDIOListInfo);
                intent.putExtra("can_down_loda", ActionIntent.CANDownLoad);
                intent.putExtra("show_loda", true);
                startActivity(intent);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the whole bar and both buttons, then calls MusicActivity.finshThis. isOpen
                // is left as it is.
                ll.setVisibility(View.GONE);
                iv_close.setVisibility(View.GONE);
                iv_open.setVisibility(View.GONE);
                MusicActivity.finshThis();
            }
        });
    }

    /**
     * Skips fragments that are still null, since they have never been added to the manager.
     * Because changeTab calls this first, only the fragment it then adds or shows stays visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }

        if (hiddleFragment != null) {
            transaction.hide(hiddleFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
        if (keFragment != null) {
            transaction.hide(keFragment);
        }
    }

    @Override
    protected void initData() {
        // 获取跳转数据
        getSkipData();
    }

    @Override
    protected void processLogic() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 12305 cause reloads, and resultCode and data are ignored.
        // The hiddle fragment reloads only if the home fragment also exists, while the ke fragment
        // reloads whenever it exists.
        if (requestCode == 12305) {
            if (homeFragment != null && hiddleFragment != null) {
                hiddleFragment.reload();
            }
            if (keFragment != null) {
                keFragment.reload();
            }

        }
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // Does nothing if the My tab fragment has not been created or no user key is stored.
        // Otherwise the API result sets the fragment's login state: a failure marks it logged out,
        // response code 2 opens a dialog, and any other code marks it logged in.
        if (myFragment != null) {
            String userId = PromptManager.getUserUniquekey();

            if (!TextUtils.isEmpty(userId)) {
                API.getUserInfo(userId, new API.ApiListener() {

                    @Override
                    public void onApiSuccess(int requestCode, Object data, String bak) {
                        LoginEntity login = (LoginEntity) data;
                        // Code 2 is treated as an expired login. Confirming the dialog clears all
                        // shared preferences, writes back only the current version under
                        // "version", removes WebView cookies, and marks the fragment logged out.
                        if (login.code == 2) {
                            CommonDialog1Btn dialog = new CommonDialog1Btn(MainActivity.this);
                            dialog.setText("提示", "登录信息已过期，请重新登录");
                            dialog.setOnDialogListener(new CommonDialog1Btn.OnDialogListener() {

                                @Override
                                public void onSure() {
                                    SharedPeferencesUtils.clear();
                                    SharedPeferencesUtils.saveString("version",
                                            PromptManager.getCurrentVersion(AppApplication.getContext()));
                                    WebViewUtils.removeAllCookie();
                                    myFragment.setLog(false);
                                }
                            });
                            dialog.show();
                        } else {
                            myFragment.setLog(true);
                        }
                    }

                    @Override
                    public void onApiFail(int requestCode, String bak) {
                        myFragment.setLog(false);
                    }
                }, 0, LoginEntity.class);
            }
        }
    }

    @Override
    public void onClick(View v) {
        changeTab(v.getId());
    }

    /**
     * Maps 12301 to home, 12302 to hiddle, 12303 to my and 123012 to ke. Any other code starts no
     * transaction and leaves the current tab as it is.
     */
    public void checkTab(int whichPage) {
        if (12301 == whichPage) {
            changeTab(R.id.rb_home);
        }
        if (12302 == whichPage) {
            changeTab(R.id.rb_hiddle);
        }
        if (12303 == whichPage) {
            changeTab(R.id.rb_my);
        }
        if (123012 == whichPage) {
            changeTab(R.id.rb_ke);
        }
    }

    /**
     * Each fragment is kept after its first add, so switching back shows the same instance with
     * its state intact. An id outside the four cases still commits a transaction that hides every
     * fragment.
     */
    private void changeTab(int checkedId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (checkedId) {
            case R.id.rb_home:
                main_radio.check(R.id.rb_home);
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fl_content, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                break;

            case R.id.rb_hiddle:
                main_radio.check(R.id.rb_hiddle);
                if (hiddleFragment == null) {
                    hiddleFragment = new HiddleFragment();
                    transaction.add(R.id.fl_content, hiddleFragment);
                } else {
                    transaction.show(hiddleFragment);
                }
                break;
            case R.id.rb_ke:
                main_radio.check(R.id.rb_ke);
                if (keFragment == null) {
                    keFragment = new KeFragment();
                    transaction.add(R.id.fl_content, keFragment);
                } else {
                    transaction.show(keFragment);
                }
                break;
            case R.id.rb_my:
                main_radio.check(R.id.rb_my);
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    transaction.add(R.id.fl_content, myFragment);
                } else {
                    transaction.show(myFragment);
                }
                // Runs on every selection of the My tab, including right after the first add, when
                // the add transaction has not been committed yet.
                myFragment.scrollTop();
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after instance state has been
        // saved, for example when it is called from onNewIntent or onActivityResult. The change
        // may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The repeat-count check ignores auto-repeat while back is held. The first press shows a
        // toast and arms isClicked for 1000 ms, and a second press inside that window calls
        // AppExit. Returning true consumes the key, so the default back handling never finishes
        // this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isClicked) {
                AppManager.getInstance().AppExit();
            } else {
                showToastShort("再按一次退出程序");
                isClicked = true;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // If the sleep is interrupted, isClicked stays true, so the next back
                            // press exits.
                            Thread.sleep(1000);
                            isClicked = false;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is required because getSkipData reads getIntent. Without it, the original
        // launch extras would be used again.
        setIntent(intent);
        getSkipData();
    }

    private void getSkipData() {
        mIntent = getIntent();
        // Defaults to 12301, which opens the home tab when the extra is missing.
        whichPage = mIntent.getIntExtra("whichpage", 12301);
        // Code 12306 opens the My tab through code 12303 and sets guideCount to 1. Each tap on
        // iv_guide then moves to index02, index03 and index04 in turn, and a fourth tap hides the
        // view.
        if (whichPage == 12306) {
            checkTab(12303);
            iv_guide.setVisibility(View.GONE);
          iv_guide.setBackgroundResource(R.mipmap.index01);
            guideCount = 1;
            iv_guide.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (guideCount == 1) {
                        iv_guide.setImageResource(R.mipmap.index02);
                        guideCount = 2;
                    } else if (guideCount == 2) {
                        iv_guide.setImageResource(R.mipmap.index03);
                        guideCount = 3;
                    } else if (guideCount == 3) {
                        iv_guide.setImageResource(R.mipmap.index04);
                        guideCount = 4;
                    } else {
                        iv_guide.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // Any other code goes straight to checkTab. An unrecognised code on a fresh launch
            // therefore leaves the container with no fragment added.
            checkTab(whichPage);
        }
    }

}
