/*
 * Lists the downloaded tracks of one album, which arrive as a serialized ThreadInfo list in the
 * "activity_start" extra. The clear button asks for confirmation, then pauses the adapter's
 * downloads, deletes each track's file and download record, and closes the screen. Tapping a row
 * builds a playlist from every track whose file exists and opens MusicActivity at the tapped
 * track's place in that playlist. The tap is refused when any track in the album is not fully
 * downloaded.
 */
package com.elretor.bookapp.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.ActionIntent;
import com.elretor.bookapp.db.ThreadDao;
import com.elretor.bookapp.db.ThreadDaoImp;
import com.elretor.bookapp.entities.AudioInfo;
import com.elretor.bookapp.entities.AudioListInfo;
import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.ui.adapter.DownLoadListAdapter;
import com.elretor.bookapp.ui.dialog.CommonDialog2Btn;
import com.elretor.bookapp.utils.FileUtils;
import com.elretor.bookapp.utils.FontUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button right;
    private TextView title;
    private ImageButton left;
    private ListView lv;
    /**
     * initData replaces this list with the one from the intent; the empty list only exists until
     * then.
     */
    private List<ThreadInfo> infos = new ArrayList<ThreadInfo>();
    private DownLoadListAdapter adapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_book_list;
    }

    @Override
    protected void init() {
        right = (Button) findViewById(R.id.booklist_btn_clear);
        title = (TextView) findViewById(R.id.booklist_tv_title);
        left = (ImageButton) findViewById(R.id.booklist_ib_back);
        lv = (ListView) findViewById(R.id.booklist_lv);
        //设置字体
        title.setTypeface(FontUtils.getTypeface(this));
    }

    @Override
    protected void setListener() {
        right.setOnClickListener(this);
        left.setOnClickListener(this);
        lv.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // 获取传过来的数据
        infos = (List<ThreadInfo>) getIntent().getSerializableExtra("activity_start");
        // 设置标题
        title.setText(infos.get(0).getAlbumName());
        // 把线程的实例传过去
        adapter = new DownLoadListAdapter(infos, 2);
        // 把数据传给Adapter
        lv.setAdapter(adapter);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.booklist_ib_back:
                finish();
                break;

            case R.id.booklist_btn_clear:
                // 还是要判断一下数组是否为空
                if (infos.size() != 0) {

                    CommonDialog2Btn dialog = new CommonDialog2Btn(this);
                    dialog.setText("提示", "清除所有?", "取消", "确定");
                    dialog.setSelectedListener(new CommonDialog2Btn.OnDialogListener() {
                        @Override
                        public void onSure() {
                            // Downloads are paused before their files and records are removed.
                            adapter.pauseAll();
                            // 清除本专辑的文件
                            FileUtils fileUtils = new FileUtils();
                            // 清空数据库
                            mDao = new ThreadDaoImp(AppApplication.getContext());
                            // 清空数据（本专辑的文件和记录）
                            for (ThreadInfo info : infos) {
                                // Each file path is the music directory plus the track's filename,
                                // and each record is deleted by its url and id.
                                new File(fileUtils.getMusicFilePath() + info.getFilename()).delete();
                                mDao.deleteThread(info.getUrl(), info.getId());
                            }
                            // 清除集合
                            infos.clear();
                            // 更新适配器
                            adapter.notifyDataSetChanged();
                            // The screen closes once everything is cleared, so the emptied list is
                            // not shown.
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

    /**
     * Created again on each confirmed clear.
     */
    private ThreadDao mDao;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The whole album becomes the playlist, not just the tapped row. The loop walks every
        // track, so one incomplete track anywhere stops playback with a toast.
        Intent intent = new Intent(this, MusicActivity.class);
        List<AudioInfo> list = new ArrayList<AudioInfo>();
        AudioInfo audio;
        // 判断下载的歌是否是完整的，如果不完整，就提示
        if (infos != null) {
            if (infos.size() > position) {
                for (int i = 0; i < infos.size(); i++) {
                    ThreadInfo threadInfo = infos.get(i);

                    // 第一步判断要播放的歌是否下载完成，未完成就报错不能播放
                    if (threadInfo.getFinished() < threadInfo.getEnd()) {
                        showToastShort(threadInfo.getAlbumName() + "未下载完成");
                        return;
                    }
                    FileUtils fileUtils = new FileUtils();
                    String path = fileUtils.getMusicFilePath()
                            + threadInfo.getFilename();
                    // 判断文件是否存在
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        // While isSwitching is set the tap is dropped before the current playback
                        // is stopped.
                        if (isSwitching) {
                            return;
                        }
                        // 停掉播放的界面
                        if (ActionIntent.MUSIC_SERVICE != null) {
                            // Any running playback is stopped before the new playlist is started.
                            ActionIntent.MUSIC_SERVICE.stop();
                        }

                        audio = new AudioInfo();

                        audio.audio = fileUtils.getMusicFilePath()
                                + threadInfo.getFilename();
                        audio.thumb = threadInfo.getThumb();
                        audio.title = threadInfo.getFilename();
                        audio.id = threadInfo.getId();
                        // 加入到列表中
                        list.add(audio);

                    } else {
                        showToastShort("文件损坏");
                        // 跳过的歌在点中的歌之前时，点中的歌在列表中前移一位；点中的歌自己损坏时不播放
                        if (i < position) {
                            // Example: with tracks A, B, C and a tap on C (position 2), a missing
                            // file for B lowers position to 1. The list is then [A, C], and index
                            // 1 is still C.
                            position--;
                        } else if (i == position) {
                            return;
                        }
                    }
                }

                // The intent is sent only when at least one track made it into the list, and
                // position then indexes that list.
                if (list != null && list.size() > 0) {
                    AudioListInfo info = new AudioListInfo(list, position);
                    intent.putExtra("audio_list", info);
                    startActivity(intent);
                    pageSwitch();
                }
            }
        }
    }

}
