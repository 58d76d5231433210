/*
 * Binds a list of ThreadInfo download records to rows of R.layout.item_download. Each row shows
 * the record's progress, its size in MB and a start/pause switch, and taps on the switch are
 * passed to a DownLoadListener that the owner registers. getView and updateView both end in
 * setData, which picks one of three displays from the finished and end byte counts. A tap reads
 * the stored record for the row's URL through ThreadDao, updates the row, and calls start or pause
 * on the listener. Resuming one download first pauses every other LOADING one in lists. The tag
 * passed to the constructor decides how finished rows look, and onNotifyLister is called each time
 * a finished row is drawn.
 */
package com.elretor.bookapp.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.R;
import com.elretor.bookapp.db.ThreadDao;
import com.elretor.bookapp.db.ThreadDaoImp;
import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.utils.download.DownLoadTask;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class DownLoadListAdapter extends BaseAdapter{

	private List<ThreadInfo> lists;
	protected LayoutInflater mInflater;
	private ThreadDao mDao;
	private FinalBitmap fb;
	private DownLoadListener downLoadListener;
	/**
	 * Maps a record id to the switch ImageView bound for it, so pauseOther can reset the icons of
	 * other rows. Entries are only ever added, so with recycled views one ImageView can sit under
	 * several ids.
	 */
	Map<Integer, ImageView> switchs = new HashMap<>();
	/**
	 * Selects the finished-row display in setData: 1 hides layout1 and shows the album name and
	 * album image, 2 shows layout1 and the item thumb, and any other value changes neither.
	 */
	private int tag;
	
	/**
	 * Keeps the caller's list object itself, so edits the caller makes appear on the next redraw.
	 * The inflater, the DAO and FinalBitmap all use the application context.
	 */
	public DownLoadListAdapter(List<ThreadInfo> downloding,int tag) {
		this.lists = downloding;
		this.tag = tag;
		mInflater = LayoutInflater.from(AppApplication.getContext());
		mDao = new ThreadDaoImp(AppApplication.getContext());
		fb = FinalBitmap.create(AppApplication.getContext());
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when position is at or past the end of lists.
		return lists != null && lists.size() > position ? lists.get(position) : null;
	}

	/**
	 * Only swaps the backing list; the caller has to call notifyDataSetChanged before the rows
	 * change.
	 */
	public void setDates(List<ThreadInfo> lists){
		this.lists = lists;
	}
	
	@Override
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates only when the ListView has no view to recycle, and stores the ViewHolder as the
		// view's tag so later binds and updateView can reach the child views.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_download, parent, false);
			convertView.setTag(viewHolder);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
			viewHolder.iv_switch = (ImageView) convertView.findViewById(R.id.iv_switch);
			viewHolder.sb = (SeekBar) convertView.findViewById(R.id.sb);
			viewHolder.tv_complete = (TextView) convertView.findViewById(R.id.tv_complete);
			viewHolder.bookname = (TextView) convertView.findViewById(R.id.tv_bookName);
			viewHolder.layout1 = (RelativeLayout) convertView.findViewById(R.id.layout1);
			viewHolder.size = (TextView) convertView.findViewById(R.id.tv_size);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The bar only displays progress and cannot be dragged.
		viewHolder.sb.setEnabled(false);
		// setData sets the icon again only for partly finished rows, so for rows with end 0 this
		// is the icon that stays.
		if(lists.get(position).getState() == DownLoadTask.INIT){
			viewHolder.iv_switch.setImageResource(R.mipmap.icon_kaishi);
		}else if(lists.get(position).getState() == DownLoadTask.LOADING){
			viewHolder.iv_switch.setImageResource(R.mipmap.icon_zanting);
		}else if(lists.get(position).getState() == DownLoadTask.PAUSE){
			viewHolder.iv_switch.setImageResource(R.mipmap.icon_kaishi);
		}
		
		if(!switchs.containsKey(lists.get(position))){
			switchs.put(lists.get(position).getId(), viewHolder.iv_switch);
		}
		fb.display(viewHolder.iv, lists.get(position).getThumb());
		setData(viewHolder, position);
		
		final ViewHolder holder = viewHolder;
		// The listener captures this position and holder and is replaced on every bind, so a
		// recycled view acts on the row it last showed.
		viewHolder.iv_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The branch is chosen from the first stored record for this URL, not from the
				// copy in lists.
				List<ThreadInfo> infoList = mDao.getThreads(lists.get(position).getUrl());
				if(infoList!=null && infoList.size()>0){
					final ThreadInfo info = infoList.get(0);
					if(info.getState() == DownLoadTask.INIT){
						
						holder.iv_switch.setImageResource(R.mipmap.icon_zanting);
						holder.size.setText("已暂停:"+kb_mb(info.getFinished())+"MB/"+kb_mb(info.getEnd())+"MB");
						// The copy in lists is updated here because setData, called at the end of
						// the click, draws from lists.
						lists.get(position).setState(DownLoadTask.LOADING);
						startLoad(info);
					}else if(info.getState() == DownLoadTask.LOADING){
						lists.get(position).setState(DownLoadTask.PAUSE);
						holder.iv_switch.setImageResource(R.mipmap.icon_kaishi);
						holder.size.setText("正在下载:"+kb_mb(info.getFinished())+"MB/"+kb_mb(info.getEnd())+"MB");
						lists.get(position).setFinished(info.getFinished());
						pauseLoad(info);
					}else if(info.getState() == DownLoadTask.PAUSE){
						// Resuming pauses every other LOADING row and resets the switches of the
						// other tracked ids before this one starts.
						pauseOther(info);
						holder.iv_switch.setImageResource(R.mipmap.icon_zanting);
						lists.get(position).setState(DownLoadTask.LOADING);
						// A record whose finished count already equals its end is drawn as
						// complete right away and the listener is not started. The return also
						// skips the setData call below.
						if(info.getEnd() == info.getFinished()){
							lists.get(position).setFinished(info.getFinished());
							holder.sb.setVisibility(View.INVISIBLE);
							holder.size.setText("已下载:"+kb_mb(info.getFinished())+"MB/"+kb_mb(info.getEnd())+"MB");
							holder.tv_complete.setVisibility(View.VISIBLE);
							if(!TextUtils.isEmpty(lists.get(position).getPublishtime())){
								holder.tv_complete.setText(lists.get(position).getPublishtime());
							}
							holder.iv_switch.setVisibility(View.INVISIBLE);
							return;
						}else{
							startLoad(info);
						}
					}
					setData(holder, position);
				}
				
			}
		});
		return convertView;
	}
	/**
	 * Asks the listener to pause each LOADING row whose id differs from info's, then sets
	 * icon_kaishi on every tracked switch except info's. The icons change even when no listener is
	 * set.
	 */
	private void pauseOther(ThreadInfo info) {
		for(ThreadInfo item : lists){
			if(item.getId()!=info.getId()){
				if(item.getState() == DownLoadTask.LOADING && downLoadListener!=null){
					downLoadListener.pause(item);
				}
			}
		}
		for (Integer id : switchs.keySet()) {
			if(info.getId()!=id){
				switchs.get(id).setImageResource(R.mipmap.icon_kaishi);
			}
		}
		
		
	}
	/**
	 * Pauses every stored record from the DAO, whatever its state and whether or not it is in
	 * lists. Does nothing when no listener is set.
	 */
	public void pauseAll(){
		List<ThreadInfo> infoList = mDao.getAllThreasInfo();
		for(ThreadInfo item : infoList){
			if(downLoadListener!=null){
				downLoadListener.pause(item);
			}
		}
	}
	
	private void startLoad(ThreadInfo info){
		if(downLoadListener!=null){
			downLoadListener.start(info);
		}
		
 	}
	private void pauseLoad(ThreadInfo info){
		if(downLoadListener!=null){
			downLoadListener.pause(info);
		}
		
 	}
	
	//下载中修改item View 只显示进度
	public void updateView(View view , int itemIndex){
        // Redraws one row in place without notifyDataSetChanged. The view must be one this adapter
        // inflated, since its tag is cast to ViewHolder, and itemIndex indexes lists.
        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.sb = (SeekBar) view.findViewById(R.id.sb);
            holder.tv_complete = (TextView) view.findViewById(R.id.tv_complete);
            setData(holder, itemIndex);
        }
    }
	private class ViewHolder {
		ImageView iv;
		TextView tv;
		SeekBar sb;
		TextView tv_complete;
		ImageView iv_switch;
		RelativeLayout layout1;
		TextView bookname;
		TextView size;
	}
	/**
	 * Chooses among three displays. When end is 0 the size is unknown and the bar sits at 0; when
	 * finished is below end, it shows the percentage with the state text and icon; in every other
	 * case the row counts as complete.
	 */
	private  void setData(final ViewHolder holder,int position){
		final ThreadInfo info = lists.get(position);
		holder.tv.setText(lists.get(position).getFilename());
		holder.size.setVisibility(View.VISIBLE);
		if(info.getEnd()==0){
			holder.size.setText("正在下载:"+kb_mb(info.getFinished())+"MB/"+kb_mb(info.getEnd())+"MB");
			holder.sb.setProgress(0);
			holder.sb.setVisibility(View.VISIBLE);
			holder.tv_complete.setVisibility(View.INVISIBLE);
		}
		else if (info.getFinished()<info.getEnd()) {
			holder.sb.setVisibility(View.VISIBLE);
			holder.size.setText("正在下载:"+kb_mb(info.getFinished())+"MB/"+kb_mb(info.getEnd())+"MB");
			// Integer division truncates before ceil sees the value: 999 of 1000 bytes gives
			// 99900/1000 = 99, and 750 of 1000 gives 75.
			holder.sb.setProgress((int)Math.ceil(info.getFinished()*100/info.getEnd()));
			holder.tv_complete.setVisibility(View.INVISIBLE);
			holder.iv_switch.setVisibility(View.VISIBLE);
			
			fb.display(holder.iv, lists.get(position).getThumb());
			if(info.getState() == DownLoadTask.INIT){
				holder.size.setText("已暂停:"+kb_mb(info.getFinished())+"MB/"+kb_mb(info.getEnd())+"MB");
				holder.iv_switch.setImageResource(R.mipmap.icon_kaishi);
			}else if(info.getState() == DownLoadTask.LOADING){
				holder.iv_switch.setImageResource(R.mipmap.icon_zanting);
			}else if(info.getState() == DownLoadTask.PAUSE){
				holder.size.setText("已暂停:"+kb_mb(info.getFinished())+"MB/"+kb_mb(info.getEnd())+"MB");
				holder.iv_switch.setImageResource(R.mipmap.icon_kaishi);
			}
			
		}else {
			// Complete rows hide the size, the bar and the switch, and show tv_complete in their
			// place.
			holder.size.setVisibility(View.GONE);
			holder.sb.setVisibility(View.INVISIBLE);
			holder.iv_switch.setVisibility(View.INVISIBLE);
			holder.tv_complete.setVisibility(View.VISIBLE);
			
			if(tag==1){
				holder.layout1.setVisibility(View.GONE);
				holder.bookname.setVisibility(View.VISIBLE);
				// An albumId of 0 means the record has no album, and the row gets the fixed label
				// 其他.
				if(lists.get(position).getAlbumId()!=0){
					holder.bookname.setText(lists.get(position).getAlbumName());
				}else{
					holder.bookname.setText("其他");
				}
				if(!TextUtils.isEmpty(lists.get(position).getAlbumImg())){
					fb.display(holder.iv, lists.get(position).getAlbumImg());
				}else{
					// Rows without an album image fall back to one fixed image URL.
					fb.display(holder.iv, "http://images.example/static/uploadfile/content/2017_09/{60039497-C436-4865-3093-2CE18383BA46}.jpg  ");
				}
			}
			else if(tag==2){
				fb.display(holder.iv, lists.get(position).getThumb());
				holder.layout1.setVisibility(View.VISIBLE);
				holder.bookname.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(info.getPublishtime())){
				holder.tv_complete.setText(info.getPublishtime());
			}
			// Called on every bind of a complete row, so it can fire several times in one redraw.
			if(notifyLister!=null){
				notifyLister.isNotify();
			}
		}
		
	}
	
	/**
	 * Clears lists, which is the caller's list, then refills it with the stored records whose URL
	 * ends in .mp3. Finished ones are appended in stored order, and each unfinished one is put in
	 * front of the unfinished ones added before it. An exception is printed and leaves lists
	 * partly filled.
	 */
	private void getDownLoadInfo() {
		
		lists.clear();
		try {
			
			ThreadDaoImp impl = new ThreadDaoImp(AppApplication.getContext());
			List<ThreadInfo> allInfos = impl.getAllThreasInfo();
			for(ThreadInfo item : allInfos){
				if(item.getUrl().endsWith(".mp3")){
					if(item.getFinished() == item.getEnd()){
						lists.add(lists.size(), item);
					}else{
						lists.add(0, item);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Optional; setData checks it for null before calling isNotify.
	 */
	private onNotifyLister notifyLister;
	public void setNotifyLister(onNotifyLister l){this.notifyLister=l;}
	public interface onNotifyLister{
		void isNotify();
	}
	
	public void setDownLoadListener(DownLoadListener downLoadListener) {
		this.downLoadListener = downLoadListener;
	}

	/**
	 * The owner implements this to run the download; the adapter only calls start and pause and
	 * reads no result back.
	 */
	public interface DownLoadListener{
		void start(ThreadInfo info);
		void pause(ThreadInfo info);
	}
	
	
	/**
	 * Converts bytes to megabytes with two decimals: 1572864 / 1024 / 1024 = 1.5, formatted as
	 * 1.50. DecimalFormat rounds half-even by default.
	 */
	public String kb_mb(long bytes){
		DecimalFormat df =new DecimalFormat("0.00"); 
		return String.valueOf(df.format(bytes/1024F/1024F));
	}
}
