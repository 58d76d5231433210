/*
 * Binds AudioInfo entries to rows of R.layout.item_music, each with a title, a round thumbnail, a
 * download button and a check mark for batch selection. Downloads go through
 * DownLoadUtils.downLoadFile2 only after the hosting MusicListActivity's checkVip returns true.
 * The adapter, position and button are handed over with the call so that setView can switch the
 * button to a loading GIF. Batch mode and select-all are commands stored by setonBatchListener and
 * selecteAll and carried out during the next getView calls. The selection state is reported to
 * OnViewSelecterListener through initRight.
 */
package com.elretor.bookapp.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elretor.bookapp.AppApplication;
import com.elretor.bookapp.R;
import com.elretor.bookapp.entities.AudioInfo;
import com.elretor.bookapp.entities.ThreadInfo;
import com.elretor.bookapp.ui.activity.MusicListActivity;
import com.elretor.bookapp.utils.DownLoadUtils;
import com.elretor.bookapp.widget.refresh.GlideCircleTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class MusicAdapter extends BaseAdapter{
	private Activity context;
	/**
	 * checks holds the entries the user has checked. In batch mode 1 they are matched against rows
	 * by title.
	 */
	private List<AudioInfo> lists,checks = new ArrayList<>();
	private Map<Integer, Boolean> map = new HashMap<>();
	protected LayoutInflater mInflater;
	private List<ThreadInfo > currentLists,downLodList;
	private FinalBitmap fb;
	/**
	 * Batch mode: 1 downloads checked rows, 2 shows the check marks, 3 clears checks, and 0 does
	 * nothing. It stays in force across redraws until it is changed; a failed checkVip in mode 1
	 * resets it to 0.
	 */
	private int tag;
	/**
	 * Pending select-all: 1 unchecks everything and 2 checks everything. getView applies it once
	 * and then sets it back to 0.
	 */
	private int isSelecte;
	
	public MusicAdapter(Activity context, List<AudioInfo> audioList,List<ThreadInfo> currentLists,List<ThreadInfo> downLodList) {
		this.context = context;
		this.lists = audioList;
		this.currentLists = currentLists;
		this.downLodList = downLodList;
		mInflater = LayoutInflater.from(AppApplication.getContext());
		fb = FinalBitmap.create(context);
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists != null && lists.size() > position ? lists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_music, parent, false);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
			viewHolder.iv_download = (ImageView) convertView.findViewById(R.id.iv_download);
			viewHolder.cb = (ImageView) convertView.findViewById(R.id.cb);
			viewHolder.iv_download_yxz = (ImageView) convertView.findViewById(R.id.iv_download_yxz);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv.setText(lists.get(position).title);
		viewHolder.cb.setVisibility(View.GONE);
		
		if(tag!=0){
			if(tag==1){
				viewHolder.cb.setVisibility(View.GONE);
				// Downloads this row when a checked entry has the same title and the row's isCheck
				// is still set. Clearing isCheck first stops later redraws from starting the same
				// download again.
				for(AudioInfo checked : checks){
					if(checked.title.equals(lists.get(position).title) && lists.get(position).isCheck){
						if(((MusicListActivity)context).checkVip()){
							lists.get(position).isCheck = false;// 每个选中的条目只下载一次
							setDowns(checked, position, viewHolder.iv_download);
						}else{
							// Without VIP, setting tag to 0 makes later getView calls skip the
							// batch block. The loop over checks still finishes for this row.
							tag = 0;
						}
					}
				}
				// initRight(3) is reported on every row bound in mode 1, not once per batch.
				if(onViewSelecterListener!=null){
					onViewSelecterListener.initRight(3);
				}
			}else if(tag==2){
				viewHolder.cb.setVisibility(View.VISIBLE);
			}
			else if(tag==3){
				// Mode 3 empties checks but leaves each entry's isCheck as it was.
				checks.clear();
				if(onViewSelecterListener!=null){
					onViewSelecterListener.initRight(0);
				}
			}
		}
		
		// 全选/全不选一次作用到所有条目，之后的重画不再改动用户的选择
		if(isSelecte==1){
			for(AudioInfo info : lists){
				info.isCheck = false;
			}
			checks.clear();
			isSelecte = 0;
			// The listener is called here without a null check, so selecteAll must only be used
			// after setOnViewSelecterListener.
			onViewSelecterListener.initRight(0);
		}else if(isSelecte==2){
			// checks is rebuilt from scratch, so entries checked earlier by taps are not added
			// twice.
			checks.clear();
			for(AudioInfo info : lists){
				info.isCheck = true;
				checks.add(info);
			}
			isSelecte = 0;
			onViewSelecterListener.initRight(1);
		}
		
		if(lists.get(position).isCheck){
			viewHolder.cb.setImageResource(R.mipmap.icon_selected);
		}else{
			viewHolder.cb.setImageResource(R.mipmap.icon_select);
		}
		
		final ViewHolder holder = viewHolder;
		// Each tap flips isCheck and keeps checks in step. It reports 1 once anything is checked
		// and 0 when the last check is removed.
		viewHolder.cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lists.get(position).isCheck){
					lists.get(position).isCheck = false;
					holder.cb.setImageResource(R.mipmap.icon_select);
					checks.remove(lists.get(position));
					if(checks.size()==0 && onViewSelecterListener!=null){
						onViewSelecterListener.initRight(0);
					}
				}else{
					lists.get(position).isCheck = true;
					holder.cb.setImageResource(R.mipmap.icon_selected);
					checks.add(lists.get(position));
					if(checks.size()>0 && onViewSelecterListener!=null){
						onViewSelecterListener.initRight(1);
					}
				}
			}
		});
		
		// The default button look is reset on every bind so a recycled view does not keep another
		// row's look. The checks below then override it.
		viewHolder.iv_download.setVisibility(View.VISIBLE);
		viewHolder.iv_download_yxz.setVisibility(View.GONE);
		Glide.with(context).load(R.mipmap.icon_download_now)
		.dontTransform().dontAnimate()
		.into(viewHolder.iv_download);
		
		// isDownLoaded is set by setView, so the loading GIF comes back when the row is redrawn
		// after scrolling.
		if(lists.get(position).isDownLoaded){
			Glide.with(context).load(R.drawable.icon_loading).asGif().dontTransform().dontAnimate().into(viewHolder.iv_download);
		}
		
		// Scans every record in downLodList by id. A match hides the button and shows
		// iv_download_yxz.
		for(int i = 0;i<downLodList.size();i++){
			if(lists.get(position).id==downLodList.get(i).getId()){
				viewHolder.iv_download.setVisibility(View.GONE);
				viewHolder.iv_download_yxz.setVisibility(View.VISIBLE);
			}
		}
		
		Glide.with(context)
		.load(lists.get(position).thumb)
		.transform(new GlideCircleTransform(context))
		.into(viewHolder.iv);
		viewHolder.iv_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context is cast to MusicListActivity, so this adapter must be built with
				// that activity.
				if(((MusicListActivity)context).checkVip()){
					AudioInfo audioInfo = lists.get(position);
					DownLoadUtils.getInstance().downLoadFile2(MusicAdapter.this, position, holder.iv_download, context, 
							audioInfo.id, audioInfo.audio, audioInfo.title, audioInfo.thumb,audioInfo.publishtime,
							audioInfo.albumId,audioInfo.albumImg,audioInfo.albumName);
				}
			}
		});
		
		return convertView;
	}
	
	public static class ViewHolder{
		private ImageView iv,iv_download, cb,iv_download_yxz;
		private TextView tv;
	}

	/**
	 * Marks the entry as downloading and shows the GIF on the given button. Nothing changes when
	 * isDownLoading is false.
	 */
	public void setView(boolean isDownLoading,int position,ImageView img){
		if(isDownLoading){
			lists.get(position).isDownLoaded = true;
			Glide.with(context).load(R.drawable.icon_loading).asGif().dontTransform().dontAnimate().into(img);
		}
	}

	/**
	 * Takes effect at the next getView, so a refresh of the list has to follow.
	 */
	public void setonBatchListener(int tag){
		this.tag = tag;
	}

	public void selecteAll(int isSelecte){
		this.isSelecte = isSelecte;
	}

	/**
	 * Makes the same download call as the row button but skips the checkVip test, which getView
	 * runs before calling this.
	 */
	public void setDowns(AudioInfo info,int position,ImageView img) {
		DownLoadUtils.getInstance().downLoadFile2(MusicAdapter.this, position, img, context,
				info.id, info.audio, info.title, info.thumb,
				info.publishtime,info.albumId,info.albumImg,info.albumName);
	}

	private OnViewSelecterListener onViewSelecterListener;

	public void setOnViewSelecterListener(OnViewSelecterListener onViewSelecterListener) {
		this.onViewSelecterListener = onViewSelecterListener;
	}
	
	/**
	 * As used here, flag 0 means nothing is checked, 1 means something is checked, and 3 means a
	 * batch download pass ran.
	 */
	public interface OnViewSelecterListener {

		public void initRight(int flag);
	}
}
