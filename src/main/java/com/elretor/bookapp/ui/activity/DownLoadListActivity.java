/*
 * Lists the app's downloaded mp3 records and shows their live progress. getDownLoadInfo reads
 * every record from the database. dataClassify then keeps each unfinished record as its own row,
 * but folds finished records into one row per album id, keeping the full groups in map. A bound
 * DownLoadService sends progress callbacks, which are moved onto the UI thread and either refresh
 * a matching row in place or add a new row. The clear button wipes files, records and the
 * service's state, and tapping a finished row opens BookListActivity with that album's records.
 */
package com.elretor.bookapp.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.R;
import com.elretor.bookapp.db.ThreadDao;
import com.elretor.bookapp.db.ThreadDaoImp;
import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.adapter.DownLoadListAdapter;
import com.elretor.bookapp.ui.dialog.CommonDialog2Btn;
import com.elretor.bookapp.utils.FileUtils;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.download.DownLoadService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private ImageButton ib_back;
    private ListView listView;
    private Button btn_clear;
    private TextView tv_no;
    private DownLoadListAdapter adapter;
    private DownLoadService downloadService;
    private ThreadDao mDao;
    /**
     * Album id to every finished record of that album; rebuilt by each dataClassify call and read
     * by onItemClick.
     */
    private Map<Integer,List<ThreadInfo>> map = new HashMap<>();
    private TextView title;
    /**
     * Intent extra key under which onItemClick passes an album's finished records to
     * BookListActivity.
     */
    public static final String ACTIVITY_START="activity_start";


    @Override
    protected int getContentViewId() {
        return R.layout.activity_downloadlist;
    }

    @Override
    protected void init() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){

            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ib_back= (ImageButton) findViewById(R.id.ib_back);
        listView= (ListView) findViewById(R.id.lv);
        btn_clear= (Button) findViewById(R.id.btn_clear);
        tv_no= (TextView) findViewById(R.id.tv_no);
        title= (TextView) findViewById(R.id.downloadlist_tv_title);
        title.setTypeface(FontUtils.getTypeface(this));

        Intent intent = new Intent(this, DownLoadService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is created in processLogic; until then the reload is skipped.
        if(adapter!=null){
            getDownLoadInfo();
            dataClassify();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        listView.setOnItemClickListener(this);

    }


    @Override
    protected void initData() {

    }

    @Override
    protected void processLogic() {
        getDownLoadInfo();
        dataClassify();
        // The adapter is built on downLoadLists, and later changes to that list are shown by
        // notifyDataSetChanged.
        adapter = new DownLoadListAdapter(downLoadLists, 1);
        listView.setAdapter(adapter);
        checkData();
        adapter.setDownLoadListener(new DownLoadListAdapter.DownLoadListener() {
            @Override
            public void pause(ThreadInfo threadInfo) {
                // Binding is asynchronous and a clear sets the service back to null, so the call
                // is skipped until the service is connected.
                if (downloadService != null) {
                    downloadService.pauseDownLoad(threadInfo);
                }
            }

            @Override
            public void start(ThreadInfo threadInfo) {
                if (downloadService != null) {
                    downloadService.startDownLoad(threadInfo);
                }
            }
        });

        adapter.setNotifyLister(new DownLoadListAdapter.onNotifyLister() {
            @Override
            public void isNotify() {
                getDownLoadInfo();
                dataClassify();
                adapter.notifyDataSetChanged();



            }
        });
    }

    private void dataClassify(){
        map.clear();
        List<ThreadInfo> data = new ArrayList<ThreadInfo>();
        for (ThreadInfo info : downLoadLists){
            // A record counts as done once finished is not below end. Example: unfinished U plus
            // done A1 and A2 of album 5 gives rows [U, A1] and map {5: [A1, A2]}.
            if(info.getFinished() < info.getEnd()){
                data.add(info);
            }else {
                if( map.containsKey(info.getAlbumId())){
                    List<ThreadInfo> infos = map.get(info.getAlbumId());
                    infos.add(info);
                    map.put(info.getAlbumId(),infos);
                }else {
                    List<ThreadInfo> infos = new ArrayList<>();
                    infos.add(info);
                    map.put(info.getAlbumId(),infos);
                }
            }

        }
        // One representative row per album, added after all unfinished rows; album order follows
        // HashMap iteration.
        for (List<ThreadInfo> list:map.values()
                ) {
            ThreadInfo threadInfo = list.get(0);
            data.add(threadInfo);
        }
        downLoadLists.clear();
        downLoadLists.addAll(data);
    }
    private void checkData() {

        if (downLoadLists.size() == 0) {
            tv_no.setVisibility(View.VISIBLE);
        } else {
            tv_no.setVisibility(View.GONE);
        }
    }

    /**
     * Rows shown by the adapter; both the reload methods and the progress callbacks change this
     * list.
     */
    private List<ThreadInfo> downLoadLists = new ArrayList<>();

    private void getDownLoadInfo() {
        downLoadLists.clear();
        try {
            ThreadDaoImp impl = new ThreadDaoImp(this);
            List<ThreadInfo> lists = impl.getAllThreasInfo();
            for (ThreadInfo item : lists) {
                // Only mp3 urls are listed. Finished records go to the end, and unfinished ones
                // are inserted at index 0, so they appear in reverse read order. Example: read U1,
                // F, U2 gives [U2, U1, F].
                if(item.getUrl().endsWith(".mp3")){
                    if(item.getFinished()==item.getEnd()){
                        downLoadLists.add(downLoadLists.size(),item);
                    }else {
                        downLoadLists.add(0,item);
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                pageSwitch();
                break;

            case R.id.btn_clear:
                // Nothing happens when the list is empty.
                if(downLoadLists.size()!=0){
                    CommonDialog2Btn dialog = new CommonDialog2Btn(DownLoadListActivity.this);
                    dialog.setText("提示", "清除所有?","取消","确定");
                    dialog.setSelectedListener(new CommonDialog2Btn.OnDialogListener() {
                        @Override
                        public void onSure() {
                            // Downloads are paused before their files and database records are
                            // removed.
                            adapter.pauseAll();
                            new FileUtils().deleteMusicFile();
                            checkData();
                            mDao = new ThreadDaoImp(AppApplication.getContext());
                            mDao.deleteAllThread();
                            downloadService.clearMap();
                            unbindService(conn);
                            // Nulling the service keeps onDestroy from unbinding a second time,
                            // which Android rejects with an IllegalArgumentException.
                            downloadService = null;
                            downLoadLists.clear();
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }

                break;


        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service is null before it connects or after a clear has already unbound it.
        if (downloadService != null) {
            unbindService(conn);
        }
    }

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a DownLoadService.MsgBinder is expected here; any other binder would fail the
            // cast.
            downloadService = ((DownLoadService.MsgBinder) service).getService();
            downloadService.setOnDownLoadListener(new DownLoadService.DownLoadListener() {
                @Override
                public void onPregress(final ThreadInfo info) {
                    // runOnUiThread runs the block at once on the main thread or posts it there
                    // otherwise, so the list and views are only touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealThreadInfo(info);

                        }
                    });
                }

            });

        }
    };

    /**
     * If the record's id is already listed, only its visible row is redrawn. An unknown id is
     * appended as a new row, and the empty label is rechecked.
     */
    private synchronized void dealThreadInfo(ThreadInfo info) {
        int num = getPosition(info);
        if (num != -1) {
            updateView(num);
        }else {
            downLoadLists.add(info);
            adapter.notifyDataSetChanged();
            checkData();
        }
    }

    /**
     * Matching is by id. State and end are copied from the new info, but finished only moves
     * forward: a stored 300 stays 300 when a callback reports 200. Returns -1 when no row matches.
     */
    private int getPosition(ThreadInfo info) {
        int num = -1;
        for (int i = 0; i < downLoadLists.size(); i++) {
            if (downLoadLists.get(i).getId() == info.getId()) {
                num = i;
                //用新的info同步状态、长度和进度
                downLoadLists.get(i).setState(info.getState());
                downLoadLists.get(i).setEnd(info.getEnd());
                if(downLoadLists.get(i).getFinished() < info.getFinished()){
                    downLoadLists.get(i).setFinished(info.getFinished());
                }
                adapter.setDates(downLoadLists);
                break;
            }
        }
        return num;
    }

    private void updateView(int num) {
        int visibleFirstPos = listView.getFirstVisiblePosition();

        // The list position is turned into a child index relative to the first visible row.
        // Example: first visible 3, position 5 gives child 2. Rows above the screen are skipped.
        if (num - visibleFirstPos >= 0) {
            View view = listView.getChildAt(num - visibleFirstPos);
            adapter.updateView(view, num);
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check guards against a position that no longer exists after the list was
        // rebuilt.
        if(downLoadLists!=null&&downLoadLists.size()>position){
            ThreadInfo threadInfo = downLoadLists.get(position);
            if (threadInfo.getFinished() < threadInfo.getEnd()) {
                showToastShort("请先下载完成");
            } else {
                // Finished rows stand for a whole album, so the album's full group is sent; the
                // map holds ArrayLists, which makes the Serializable cast valid.
                List<ThreadInfo> infos = map.get(threadInfo.getAlbumId());
                Intent intent = new Intent(this, BookListActivity.class);
                intent.putExtra(ACTIVITY_START, (Serializable)infos);
                // The page is opened only when the album has at least one finished record in map.
                if(infos!=null&&infos.size()>0){
                    startActivity(intent);
                }
            }
        }
    }
}
