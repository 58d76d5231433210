package com.elretor.bookapp.common;

import com.elretor.bookapp.entities.AudioListInfo;
import com.elretor.bookapp.widget.musicplayer.MusicPlayerService;

/**
 * 各界面共用的播放器状态
 */
public class ActionIntent {

	/** 正在使用的播放服务，停止后为null */
	public static MusicPlayerService MUSIC_SERVICE;
	/** 当前播放列表能否下载 */
	public static boolean CANDownLoad;
	/** 当前播放列表 */
	public static AudioListInfo AUDIOListInfo;
}
