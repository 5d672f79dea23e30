/*
 * Plays game audio through a request queue. The public methods such as SoundPlay, SoundStop and
 * the pause calls only write a request into a 256-slot ring. The thread started by SoundInit then
 * takes each request in order and runs the matching Execute method. SoundInit must run first: it
 * parses a binary definition resource into a label-sorted attribute table and random-group lists,
 * preloads device-1 sounds natively, creates one MediaPlayer per transfer port and starts that
 * thread. Sounds play on four MediaPlayer transfer ports, four native staying ports, or a native
 * ADPCM player used for jingles, .adp files and looping .m4a files. On each pass the thread also
 * steps fades and ducking and detects finished sounds by elapsed time, and per-port lock objects
 * guard the port tables it shares with callers.
 */
package com.raldeza.soundlib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

/** サウンドライブラリ。
 ・再生や停止の要求はリクエストキューに積み、専用スレッドで処理する。
 ・トランスファーポートはMediaPlayer、ステイングポートはネイティブのSE再生を使用する。 */
public class Sound implements Runnable {
	
	//◆ポート数
	static final int MAX_TRANSFER_PORT = 4;
	/**
	 * Both port counts size the port tables and their lock arrays, and MAX_TRANSFER_PORT also
	 * sizes the MediaPlayer array; every port loop in this class runs from 0 up to these bounds.
	 */
	static final int MAX_STAYING_PORT = 4;
	
	//◆リクエスト種別
	static final int REQUEST_SOUND_PRE_PLAY_START = 1;	// 再生準備済みの音声を再生する
	static final int REQUEST_SOUND_PLAY = 2;					// 音声を再生する
	static final int REQUEST_SOUND_STOP_ID = 3;				// 指定したIDを持つ音声のうち再生中のものを停止させる
	static final int REQUEST_SOUND_STOP_LABEL = 4;			// 指定した音声名を持つ音声のうち再生中のものを停止させる
	static final int REQUEST_SOUND_STOP_GROUP = 5;			// 指定したグループ番号を持つ音声のうち再生中のものを停止させる
	static final int REQUEST_SOUND_STOP_ALL = 6;				// 全ての音声を停止させる(徐々に)
	static final int REQUEST_SOUND_STOP_ALL_IMMEDIATE = 7;	// 全ての音声を停止させる(即時)
	static final int REQUEST_ON_PAUSE_ID = 8;					// 指定したIDを持つ音声のうち再生中のものを一時停止状態にする
	static final int REQUEST_ON_PAUSE_LABEL = 9;				// 指定した音声名を持つ音声のうち再生中のものを一時停止状態にする
	static final int REQUEST_ON_PAUSE_CATEGORY = 10;	// 指定したグループ番号を持つ音声のうち再生中のものを一時停止状態にする
	static final int REQUEST_ON_PAUSE_ALL = 11;				// 全ての音声を一時停止状態にする
	static final int REQUEST_OFF_PAUSE_ID = 12;				// 指定したIDを持つ音声のうち一時停止状態のものを再生状態にする
	static final int REQUEST_OFF_PAUSE_LABEL = 13;		// 指定した音声名を持つ音声のうち一時停止状態のものを再生状態にする
	static final int REQUEST_OFF_PAUSE_CATEGORY = 14;	// 指定したグループ番号を持つ音声のうち一時停止状態のものを再生状態にする
	static final int REQUEST_OFF_PAUSE_ALL = 15;			// 一時停止状態の全ての音声を再生状態にする
	/**
	 * Every slot starts with type 0, as does any other value not listed here; run sends such a
	 * slot to its default branch and skips it.
	 */
	static final int REQUEST_SOUND_RELEASE = 99;			// サウンドの解放を行う
	
	//◆その他定義
	static final int MAX_INSTANCE_ID = 999;			// 音声識別番号の最大値
	/**
	 * Both cursors wrap back to 0 when they reach this size, and the queue is empty exactly when
	 * the two cursors are equal.
	 */
	static final int MAX_REQUEST = 256;				// リクエストキューの大きさ
	/**
	 * Target period of one pass of run; the time the pass took, and any overrun of the previous
	 * pass, is taken off the sleep.
	 */
	static final int REQUEST_THREAD_INTERVAL = 2; // リクエスト処理間隔(msec)
	
	static {
		// Runs once when the class is loaded, before any native method below can be called; if the
		// library cannot be found, loading the class fails with UnsatisfiedLinkError.
		System.loadLibrary("sound-jni");
	}
	
	//◆サウンド定義ファイルから読み込んだ音声の属性データ
	private SoundAttribute[] sd_attribute_data;
	
	//◆デバイスポート
	static PortInfo[] staying_port_information;	// ネイティブのSE再生用のポート
	/**
	 * Port state codes used throughout: 0 idle, 1 claimed and loading, 2 prepared but not started,
	 * 3 playing, 4 paused. Both tables are static, so every Sound instance shares them, and
	 * CheckState masks off bit 31 before reporting a state.
	 */
	static PortInfo[] transfer_port_information;  // MediaPlayer再生用のポート
	
	//◆リクエストキュー
	static RequestInfo[] request_info;
	/**
	 * Producer index: each enqueue fills the slot here and then advances it, all under
	 * request_info_mutex[0].
	 */
	static int request_current_cursor = 0;	// リクエストを追加する度にこの値が１増える
	/**
	 * Consumer index, advanced only by the request thread after a request has run; the slots from
	 * here up to request_current_cursor are the pending requests that CheckState(long) scans.
	 */
	static int request_do_cursor = 0;	// リクエスト処理のたびに１増える
	
	// The running request thread. A newer engine's thread replaces it, and the older one then ends.
	private static Thread request_thread; 
	
	//◆Activityとやり取りするための各種マネージャ
	static AssetManager asset_manager;
	static Resources resources;
	
	//◆ポート情報のミューテックス
	static Object[] sp_mutex;	// staying_port情報用
	/**
	 * Lock j guards transfer_port_information[j] and mp[j]; the request thread and several query
	 * methods take the same per-port lock.
	 */
	static Object[] mp_mutex;	// transfer_port情報用
	/**
	 * Only entry 0 exists; it is held while a slot is filled and request_current_cursor advanced,
	 * and while run reads that cursor.
	 */
	static Object[] request_info_mutex; // リクエスト情報用
	
	//◆再生デバイス
	static MediaPlayer mp[];
	
	//◆リクエスト処理スレッド
	static boolean request_thread_active = false;
	
	//◆音量
	static float master_volume = 1.0f;			// マスターボリューム
	/**
	 * Sixteen per-category gains, indexed by the CATEGORY_ locals in SoundPlayExecute; a gain is
	 * read once when a sound starts and stored in its port, so a change affects only later plays.
	 */
	static float category_volume[] = {1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f,1.0f};			// カテゴリごとの音量
	/**
	 * The same setting kept as its raw 0-127 value; the ADPCM player receives this integer form,
	 * and always the entry for category 0.
	 */
	static int category_volume2[] = {127,127,127,127,127,127,127,127,127,127,127,127,127,127,127,127};			// カテゴリごとの音量(0-127)

	//◆adpcmplayerの再生情報
	static int adpcm_status = 0;		// 状態。0：未再生 3：再生中
	/**
	 * Set whenever SoundPlayExecute hands a sound to the ADPCM player, and compared by
	 * CheckState(long) and SoundStop(long). Its start value 0 is never issued as an id, because
	 * ids run from 1 to 999.
	 */
	static long adpcm_instance_id;	// 音声識別番号
	static String adpcm_sound_label;		// 音声ラベル

	//◆音量を下げた音声の復帰判定用
	static boolean g_finish_check_now;
	/**
	 * 1 when the sound that caused ducking is on a staying port, 2 when it is on a transfer port;
	 * this decides which port table run watches for that sound's end.
	 */
	static long g_check_sound_type;
	/**
	 * Id of the sound that caused ducking. Once g_finish_check_now is set, run restores the ducked
	 * ports when this id's port goes idle or no port holds the id any more.
	 */
	static long g_check_instance_id;
	
	//サウンド定義ファイルのランダムグループのデータ
	private int random_group_num; //ランダムグループ個数
	/**
	 * Group number of each parsed group, matched against SoundAttribute.random_group; in a
	 * version-0 definition file it is simply the group's index.
	 */
	private int[] random_group_no; //サウンドグループNo.
	private int[] random_label_num; //サウンドラベル数
	private String random_label_name[][]; //サウンドラベル名
	/**
	 * A value of 1 forbids drawing the same label twice in a row within that group, unless the
	 * group has only one label.
	 */
	private int[] random_renzoku_ng_flag; //ランダム連続NGフラグ
	/**
	 * Label last drawn for each group, starting as an empty string; with the no-repeat flag set,
	 * the next draw is compared against it.
	 */
	private String[] random_before_label;
	/**
	 * Created in SoundInit and used both for random-group draws and for random pitch offsets.
	 */
	private Random rnd;
	
	//定義ファイル読み込み用のカウンタ
	private int i;
	private int j;
	
	//システム時間計測
	private long start_time;
	private long now_time;
	/**
	 * Time of the previous pass of run; the gap between it and now_time is added to the elapsed
	 * time of each playing port.
	 */
	private long old_time;
	/**
	 * Processing time of the previous pass in milliseconds; when it exceeded the interval, the
	 * next sleep is shortened by the excess.
	 */
	private long zenkai_syori_jikan;
	
	/**
	 * Last id handed out by SoundPlay; it cycles through 1..999 and skips ids still held by a
	 * port.
	 */
	private long current_instance_id = 0;// 各音声につけられる識別ID
	
	//◆再生メディアのパス
	static String Media_path;
	//ジングル用変数
	int gloopstart, gloopend;
	/**
	 * gfilename, gloopstart and gloopend carry a jingle from SoundFilePlay to the request thread,
	 * outside the request slot itself.
	 */
	String gfilename;
	/**
	 * 1 while a SoundFilePlay jingle is waiting; SoundPlayExecute clears it once the jingle
	 * starts.
	 */
	int gfilename_flag = 0;
	
	
	
	/**
	 * Allocates the port tables and lock objects but leaves every port entry null, so SoundInit
	 * must run before any other call reads a port field. All of these fields are static, so
	 * constructing a second Sound replaces the arrays the first one was using.
	 */
	public Sound(){
		request_thread_active = false;
		staying_port_information = new PortInfo[MAX_STAYING_PORT];
		transfer_port_information = new PortInfo[MAX_TRANSFER_PORT];
		request_info_mutex = new Object[1];
		sp_mutex = new Object[MAX_STAYING_PORT];
		mp_mutex = new Object[MAX_TRANSFER_PORT];
		// The bound 1-1 makes this loop run once, for index 0.
		for(int i = 0;i <= (1-1);++i) request_info_mutex[i] = new Object(); 
	
		for(int i = 0; i < (MAX_STAYING_PORT); i++) sp_mutex[i] = new Object();
		for(int i = 0; i < (MAX_TRANSFER_PORT); i++) mp_mutex[i] = new Object();
	}
	
	// トランスファーポートの状態を返す
	public int CheckState(int port){
		// Clears bit 31 of the stored state before returning it; a port outside 0..3 throws
		// ArrayIndexOutOfBoundsException.
		return transfer_port_information[port].state & 0x7fffffff;
	}
	
	// 再生中のインスタンスIDから再生状況を返す関数
	public int CheckState(long instance_id){
		// Returns the ADPCM status when the id belongs to the ADPCM sound. Otherwise it returns 3
		// while a play request for the id is still queued or its transfer port is still in state
		// 1, and 0 when a stop request is queued or the port is fading out. A sound found on a
		// port gives that port's state, and -1 means no request or port holds the id.
		int result = 3;
		
		if(adpcm_instance_id==instance_id){
			//再生しているならadpcmplayerの状態を返す。
			result=adpcm_status;
			return result;
		}
		
		// The scan goes from request_do_cursor, the oldest pending slot, toward
		// request_current_cursor, so the oldest request that matches the id decides the answer.
		int loop_count=0;
		int search_cursor_from = request_current_cursor;
		int search_cursor_to = request_do_cursor;
		
		// 未処理のリクエストを検索する
		while(search_cursor_to != search_cursor_from){
			if(request_info[search_cursor_to].instance_id == instance_id){
				if(adpcm_instance_id==instance_id || request_info[search_cursor_to].request_type == REQUEST_SOUND_PLAY)
				{
					return result;
				}
				if(request_info[search_cursor_to].request_type == REQUEST_SOUND_STOP_ID || request_info[search_cursor_to].request_type == REQUEST_SOUND_STOP_LABEL)
				{
					return 0;
				}
			}
	
			if(search_cursor_from >= MAX_REQUEST)
			{
				search_cursor_from = 0;
			}
			search_cursor_to++;
			if(search_cursor_to >= MAX_REQUEST)
			{
				search_cursor_to = 0;
			}
			loop_count++;
			// loop_count stops the walk after at most MAX_REQUEST + 1 slots have been read.
			if(loop_count>MAX_REQUEST) break;
		}
	
		for(int i = 0; i < MAX_TRANSFER_PORT; i++){
			if(transfer_port_information[i].instance_id == instance_id)
			{
				// State 1 means the request thread has claimed the port but not finished loading
				// it, so the default result of 3 is reported.
				if((transfer_port_information[i].state&0x7fffffff) != 1)
				{
					result = transfer_port_information[i].stopping ? 0 : CheckState(transfer_port_information[i].port);
				}
				return result;
			}
		}
		for(int i = 0; i < MAX_STAYING_PORT; i++)
		{
			if(staying_port_information[i].instance_id == instance_id)
			{
				return staying_port_information[i].state&0x7fffffff;
			}
		}
		return -1;
	}

	// 音声ラベルから再生状況を調べる
	public int CheckState(String sound_label){
		// A trailing _K is removed and also turns off random-group expansion, so only the base
		// label is matched. With expansion, the state of the first port found holding any of the
		// group's labels is returned, or 0 when none does. -1 means the label is not in the table
		// or, without expansion, is on no port; -2 means its group number is missing from
		// random_group_no.
		int result = 0;
		int dummy_flag;
		int search_result;
		int sel_result;
		
		if( (sound_label.length()>=2) && (sound_label.endsWith("_K")) ){ //KEYカット
			dummy_flag = 1;
			sound_label = sound_label.substring(0,sound_label.length() - 2 ); //length-2文字目までだけ使う。
		}
		else{
			dummy_flag = 0;
		}
		
		// binarySearch depends on SoundInit having sorted sd_attribute_data by the same comparison
		// that new SoundAttribute(label) is compared with; a negative result means the label is
		// not in the table.
		search_result = Arrays.binarySearch(sd_attribute_data, new SoundAttribute(sound_label));

		if (search_result < 0){
			return -1;
		}

		// A negative random_group means the label belongs to no group and is matched on its own.
		if ((sd_attribute_data[search_result].random_group >= 0) && (dummy_flag==0) ){
			sel_result = -1;
			//ランダムグループから検索する
			for (int j = 0; j < random_group_num; ++j) {
				if (sd_attribute_data[search_result].random_group == random_group_no[j]) {
					sel_result = j;
					break;
				}
			}
			if (sel_result < 0) {
				return -2;
			}
			
			// Labels are tried in group order, and within each label the transfer ports are tried
			// before the staying ports.
			for (int j = 0; j < random_label_num[sel_result]; ++j) {
				for(int i = 0; i<MAX_TRANSFER_PORT; ++i  )
				{
					synchronized (mp_mutex[i]) {
					if((random_label_name[sel_result][j]).equals(transfer_port_information[i].label))
					{	
						return	CheckState(transfer_port_information[i].port);
					}	
					}
				}
				for(int i = 0; i<MAX_STAYING_PORT; i++)
				{
					synchronized (sp_mutex[i]) {
					if((random_label_name[sel_result][j]).equals( staying_port_information[i].label))
					{	
					return staying_port_information[i].state&0x7fffffff;
					}
					}
				}
			}
			return result;
		}
		else{
			for(int i = 0; i<MAX_TRANSFER_PORT; ++i  )
			{
				synchronized (mp_mutex[i]) {
				if((sound_label).equals(transfer_port_information[i].label))
				{	
				return	CheckState(transfer_port_information[i].port);
				}
				}
			}
			for(int i = 0; i<MAX_STAYING_PORT; i++)
			{
				synchronized (sp_mutex[i]) {
				if((sound_label).equals( staying_port_information[i].label))
				{	
				return staying_port_information[i].state&0x7fffffff;
				}
				}
			}
			return -1;
		}
	}
	
	// 周波数比率からセミトーンの差を取得する
	double FrequencyRatioToSemitones( double frequencyRatio )
	{
		// The constant equals 12 / log10(2), so the result is 12 * log2(ratio): a ratio of 2.0
		// gives 12 semitones, 0.5 gives -12, and 1.0 gives 0.
		return 39.863136291503906 * Math.log10( frequencyRatio );
	}

	// 振幅比率からデシベルを取得する
	double AmplitudeRatioToDecibels( double amplitudeRatio )
	{
		// log10(0) would give negative infinity, so an exact zero returns the most negative finite
		// float instead.
		if ( amplitudeRatio == 0.0 )
		{
			return -Float.MAX_VALUE;
		}
		else
		{
			// Example: 0.5 gives 20 * -0.30103, which is about -6.02 dB, and 1.0 gives 0 dB.
			return 20.0 * Math.log10( amplitudeRatio );
		}
	}

	// マスターボリューム0-30段階のデシベル値
	private static final double master_volume_table_30[] = {-72.0,-29.54,-23.52,-20.0,-17.5,-15.56,-13.97,-12.64,-11.48,-10.45,-9.54,-8.71,-7.95,-7.26,-6.61,-6.02,-5.46,-4.93,-4.43,-3.96,-3.52,-3.09,-2.69,-2.3,-1.93,-1.58,-1.24,-0.91,-0.59,-0.29,0.0};

	// トランスファーポートの再生位置を返す
	public int GetCurrentWavePosition(int port){
		// MediaPlayer reports the position in milliseconds.
		return mp[port].getCurrentPosition();
	}
	
	// インスタンスIDから再生位置を返す
	public int GetCurrentWavePosition(long instance_id){
		// Transfer ports are searched before staying ports, and a staying port's position comes
		// from the native GetPositionSE in whatever unit that call returns; -1 means no port holds
		// the id.
		for(int i = 0; i < MAX_TRANSFER_PORT; i++){
			synchronized (mp_mutex[i]) {
				if(transfer_port_information[i].instance_id == instance_id){
					return GetCurrentWavePosition(transfer_port_information[i].port);
				}
			}
		}
		for(int i = 0; i < MAX_STAYING_PORT; i++){
			synchronized (sp_mutex[i]) {
				if(staying_port_information[i].instance_id == instance_id){
					return GetPositionSE(staying_port_information[i].port);
				}
			}
		}
		return -1;
	}
	
	// 音声ラベルから再生位置を返す
	public int GetCurrentWavePosition(String sound_label){
		// Only the exact label is matched here; there is no _K stripping and no random-group
		// expansion as in CheckState(String).
		for(int i = 0; i < MAX_TRANSFER_PORT; i++){
			synchronized (mp_mutex[i]) {
				if(sound_label.equals(transfer_port_information[i].label)){
					return GetCurrentWavePosition(transfer_port_information[i].port);
				}
			}
		}
		for(int i = 0; i < MAX_STAYING_PORT; i++){
			synchronized (sp_mutex[i]) {
				if(sound_label.equals(staying_port_information[i].label)){
					return GetPositionSE(staying_port_information[i].port);
				}
			}
		}
		return -1;
	}

	/**
	 * CreateEngine and SetAssetManager run before the record loop, which calls LoadOneSE for
	 * device-1 records. The MediaPlayers, the request thread and the ADPCM player are set up only
	 * after parsing succeeds. An IOException while reading returns -1 before any player exists or
	 * the thread starts, so queued requests are then never run; 0 means success.
	 */
	public int SoundInit(Context context,String mdir,Resources rs,int soundsetup){
		int c_dat, c_type, p_val;
		
		//◆初期化
		CreateEngine();
		resources=rs;
		asset_manager = rs.getAssets();
		SetAssetManager(rs.getAssets());
		rnd = new Random();
		// Every slot gets a fresh RequestInfo of type 0 before the thread starts, and the cursors
		// are not reset here.
		request_info = new RequestInfo[MAX_REQUEST];
		for(i = 0 ; i< MAX_REQUEST ; i++){
			request_info[i] = new RequestInfo();
			request_info[i].request_type = 0;	// リクエスト種別
		}

		// 再生情報初期化		
		for(i = 0; i < MAX_STAYING_PORT ; i++){
			staying_port_information[i] = new PortInfo();
		}
		for(i = 0; i < MAX_TRANSFER_PORT; i++){
			transfer_port_information[i] = new PortInfo();
		}
		master_volume = 1.0f;
		current_instance_id = 0;
		adpcm_instance_id = 0;

		//サウンド定義ファイル読み込み
		InputStream sdb_stream = rs.openRawResource(soundsetup);
		// One buffer is reused for every read: the 32-byte header, each 192-byte record, the
		// 16-byte group headers and the 32-byte group labels.
		byte[] data = new byte[192]; // 1音声分の属性データの大きさ
		try {
			sdb_stream.read(data,0,32); // ヘッダ
			int key_imax = 0; // サウンドの総数
			// Integers in the file are little-endian: the loop starts with the highest byte and
			// shifts it left, so the bytes 05 00 00 00 give 5.
			for(i=3;i>=0;i--){
				key_imax = (key_imax << 8) | (data[i]&0xff);
			}
			// A version of 0 means the group headers carry no group numbers, and groups are then
			// numbered by their position.
			int setupver = 0; // 定義ファイルのバージョン
			for(j=3;j>=0;j--){
				setupver = (setupver << 8) | (data[j+4]&0xff);
			}
			
			//各サウンドの属性を格納
			sd_attribute_data = new SoundAttribute[key_imax];
			// Records are decoded in file order and sorted by label once the loop ends, so the
			// sort must come after this loop and before any binarySearch. LoadOneSE uses each
			// record's id as it is read, so reordering afterwards does not affect it.
			for(i=0; i < key_imax; i++){
				sd_attribute_data[i] = new SoundAttribute();
			
				sdb_stream.read(data,0,192); // 属性データを1音声単位で読み込む

				//識別番号
				c_dat = 0;
				for(j=3;j>=0;j--){
					c_dat = (c_dat << 8) | (data[j]&0xff);
				}
				sd_attribute_data[i].id = c_dat;

				//デバイス、ストップグループ、ランダムグループ、優先度
				sd_attribute_data[i].device = (short)(data[5] << 8 | data[4]&0xff);
				sd_attribute_data[i].group = (short)(data[7] << 8 | data[6]&0xff);
				sd_attribute_data[i].random_group = (short)(data[9] << 8 | data[8]&0xff);
				sd_attribute_data[i].priority = (short)(data[11] << 8 | data[10]&0xff);
				//チャンネル数-1、サンプルあたりのビット数
				sd_attribute_data[i].channels = (short)(data[13] << 8 | data[12]&0xff);
				sd_attribute_data[i].bits_per_sample = (short)(data[15] << 8 | data[14]&0xff);
				//他の音声の音量を下げるかどうか、その時間
				sd_attribute_data[i].duck_flag = (short)(data[17] << 8 | data[16]&0xff);
				sd_attribute_data[i].duck_time = (short)(data[19] << 8 | data[18]&0xff);
															
				//音量を下げる下限
				p_val = 0;
				for(j=3;j>=0;j--){
					p_val = (p_val << 8) | (data[j+20]&0xff);
				}
				sd_attribute_data[i].duck_volume = Float.intBitsToFloat(p_val);
				
				//音量
				p_val = 0;
				for(j=3;j>=0;j--){
					p_val = (p_val << 8) | (data[j+24]&0xff);
				}
				sd_attribute_data[i].volume = Float.intBitsToFloat(p_val);
				
				//音量（L）
				p_val = 0;
				for(j=3;j>=0;j--){
					p_val = (p_val << 8) | (data[j+28]&0xff);
				}
				sd_attribute_data[i].volume_l = Float.intBitsToFloat(p_val);
				
				//音量（R）
				p_val = 0;
				for(j=3;j>=0;j--){
					p_val = (p_val << 8) | (data[j+32]&0xff);
				}
				sd_attribute_data[i].volume_r = Float.intBitsToFloat(p_val);
				
				//未使用の項目
				p_val = 0;
				for(j=3;j>=0;j--){
					p_val = (p_val << 8) | (data[j+36]&0xff);
				}
				Float.intBitsToFloat(p_val);
				
				p_val = 0;
				for(j=3;j>=0;j--){
					p_val = (p_val << 8) | (data[j+40]&0xff);
				}
				Float.intBitsToFloat(p_val);
											
				p_val = 0;
				for(j=3;j>=0;j--){
					p_val = (p_val << 8) | (data[j+44]&0xff);
				}
				Float.intBitsToFloat(p_val);
											
				p_val = 0;
				for(j=3;j>=0;j--){
					p_val = (p_val << 8) | (data[j+48]&0xff);
				}
				Float.intBitsToFloat(p_val);
												
				//停止時のフェードアウト時間
				c_dat = 0;
				for(j=3;j>=0;j--){
					c_dat = (c_dat << 8) | (data[j+52]&0xff);
				}
				sd_attribute_data[i].fade_out_time = c_dat;
			
				//データの位置
				c_dat = 0;
				for(j=3;j>=0;j--){
					c_dat = (c_dat << 8) | (data[j+56]&0xff);
				}
				sd_attribute_data[i].data_offset = c_dat;
						
				//データサイズ
				c_dat = 0;
				for(j=3;j>=0;j--){
					c_dat = (c_dat << 8) | (data[j+60]&0xff);
				}
				sd_attribute_data[i].data_size = c_dat;
							
				//ループ開始
				c_dat = 0;
				for(j=3;j>=0;j--){
					c_dat = (c_dat << 8) | (data[j+64]&0xff);
				}
				sd_attribute_data[i].loop_start = c_dat;
							
				//ループ終了
				c_dat = 0;
				for(j=3;j>=0;j--){
					c_dat = (c_dat << 8) | (data[j+68]&0xff);
				}
				sd_attribute_data[i].loop_end = c_dat;
										
				//サンプリングレート
				c_dat = 0;
				for(j=3;j>=0;j--){
					c_dat = (c_dat << 8) | (data[j+72]&0xff);
				}
				sd_attribute_data[i].sample_rate = Float.intBitsToFloat(c_dat);

				//周波数比率
				c_dat = 0;
				for(j=3;j>=0;j--){
					c_dat = (c_dat << 8) | (data[j+76]&0xff);
				}
				sd_attribute_data[i].pitch = Float.intBitsToFloat(c_dat);
																	
				//サウンドラベル
				char[] label_chars = new char[32];
				for(j=0;data[j+80] != 0x00;j++){
					label_chars[j] = (char)data[j+80];
				}
				sd_attribute_data[i].label = new String(label_chars,0,j);
						
				//ファイルパス
				char[] path_chars = new char[64];
				for(j=0;data[j+112] != 0x00;j++){
					path_chars[j] = (char)data[j+112];
				}
				sd_attribute_data[i].path = new String(path_chars,0,j);
			
				//ピッチのランダム幅
				sd_attribute_data[i].pitch_random = (short)(data[177] << 8 | data[176]&0xff);
				
				// ステイングポートの音声はあらかじめ読み込む
				if(sd_attribute_data[i].device == 1){
					LoadOneSE(sd_attribute_data[i].id, sd_attribute_data[i].path,
							sd_attribute_data[i].data_offset,sd_attribute_data[i].data_size);
				}
			}
				
			//ラベル順に並び替えを行う
			Arrays.sort(sd_attribute_data);
				
			//ランダムグループを取得する
			sdb_stream.read(data,0,16);
			// The group section starts with a 16-byte header whose first four bytes hold the
			// number of groups.
			random_group_num = 0;
			for(i=3;i>=0;i--){
				random_group_num = (random_group_num << 8) | (data[i]&0xff);
			}
				
			//ランダムグループの数だけ確保
			if(random_group_num>0){
				// With zero groups these arrays stay null; the group loops then find nothing, and
				// any label that names a group returns -2.
				random_label_name = new String[random_group_num][];
				random_renzoku_ng_flag = new int[random_group_num];
				random_before_label = new String[random_group_num];
				random_label_num = new int[random_group_num];
				random_group_no = new int[random_group_num];
			}
				
			//ランダムグループの数だけ繰り返す
			for(i=0; i < random_group_num; i++){
				// Each group header holds the label count in bytes 0-3, the no-repeat flag in
				// bytes 4-7, and the group number in bytes 8-11, which is read only when setupver
				// is not 0.
				sdb_stream.read(data,0,16);

				//ラベル数
				c_dat = 0;
				for(j=3;j>=0;j--){
					c_dat = (c_dat << 8) | (data[j]&0xff);
				}
				random_label_num[i]=c_dat;
				random_label_name[i] = new String[c_dat];

				// ランダム連続NGフラグ
				int ng_flag = 0;
				for(j=3;j>=0;j--){
					ng_flag = (ng_flag << 8) | (data[j+4]&0xff);
				}
				random_renzoku_ng_flag[i]= ng_flag;
				
				if(setupver==0)
				{
					random_group_no[i] = i;
				}
				else
				{
					// ランダムグループ番号
					int group_no = 0;
					for(j=3;j>=0;j--){
						group_no = (group_no << 8) | (data[j+8]&0xff);
					}
					random_group_no[i] = group_no;
				}
				
				//ラベル数だけ繰り返す
				for(int z=0; z < c_dat; z++){
					// Each member label fills a fixed 32-byte slot and ends with a zero byte, like
					// the record labels.
					sdb_stream.read(data,0,32);
					char[] name_chars = new char[32];
					for(c_type=0;data[c_type] != 0x00;c_type++){
						name_chars[c_type] = (char)data[c_type];
					}
					random_label_name[i][z]= new String(name_chars,0,c_type);
				}
				
				// Starts empty so that the first draw in a no-repeat group is never rejected,
				// provided no member label is empty.
				random_before_label[i] = "";
			}
			
			sdb_stream.close();
		} catch (IOException e1) {
			return -1;
		}
		
		//◆MediaPlayerの用意とスレッド起動
		mp = new MediaPlayer[MAX_TRANSFER_PORT];
		for(i = 0 ; i < MAX_TRANSFER_PORT; i++){
			mp[i] = new MediaPlayer();
		}

		// request_thread is assigned before start(), so the new thread passes the identity check
		// in run from its first pass.
		request_thread = new Thread(this);
		request_thread.start();
		
		initAdpcmPlayer();
		
		return 0;
	}
	
	// 再生リクエストを登録し、インスタンスIDを返す
	public long SoundPlay(String label, int priority){
		// Returns the id at once, before anything plays. The sound starts when the thread reaches
		// the request, and any failure code from SoundPlayExecute is not passed back. The priority
		// travels unchanged in the request, and only its bit 31, set by SoundPrePlay, is acted on;
		// port priority comes from the definition data.
		int i = 0, j = 0;
		boolean seq;
		
		// Ids wrap from 999 to 1: 999 + 1 = 1000 is greater than MAX_INSTANCE_ID, and 1000 - 999 =
		// 1.
		current_instance_id++;
		if(current_instance_id > MAX_INSTANCE_ID)
		{
			current_instance_id -= MAX_INSTANCE_ID;
		}
		seq = false;
		// 使用中でないインスタンスIDを探す
		while(seq == false)
		{
			// This loop repeats until it reaches an id that no transfer or staying port holds; it
			// looks only at the two port tables.
			seq = true;
			for(i = 0; i < MAX_TRANSFER_PORT; i++){
				if(transfer_port_information[i].instance_id == current_instance_id)
				{
					seq = false;
					break;
				}
			}
			if(seq != false)
			{
				for(j = 0; j < MAX_STAYING_PORT;j++){
					if(staying_port_information[j].instance_id == current_instance_id)
					{
						seq = false;
						break;
					}
				}
			}
			if(seq == false)
			{
				current_instance_id++;
				if(current_instance_id > MAX_INSTANCE_ID)
				{
					current_instance_id -= MAX_INSTANCE_ID;
				}
			}
		}
		// The slot is filled completely before request_current_cursor advances, all under the
		// lock, so run sees only finished slots as pending.
		synchronized(request_info_mutex[0]){
		request_info[request_current_cursor].request_type = REQUEST_SOUND_PLAY;
		request_info[request_current_cursor].label = label;
		request_info[request_current_cursor].priority = priority;
		request_info[request_current_cursor].instance_id = current_instance_id;
		if(++request_current_cursor >= MAX_REQUEST) request_current_cursor-=MAX_REQUEST;
		}
		return current_instance_id;
	}
	
	// ジングル再生
	public long SoundFilePlay(String fname, int lstart, int lend){
		// The jingle's details go into fields, and the dummy label queued below tells
		// SoundPlayExecute to use them; a second call made before the thread gets there overwrites
		// the first file name. The method returns 0 rather than the queued id.
		gloopstart=lstart;
		gloopend=lend;
		gfilename=fname;
		gfilename_flag=1;
		Log.v("sound.java","fileplay:"+gfilename);
	
		// Priority 1 has bit 31 clear, so the request is an ordinary play.
		SoundPlay("SID_PLAY_DUMMY", 1);
		return 0;
	}

	// 再生リクエストの実行
	public long SoundPlayExecute(String sound_label, int priority, long instance_id){
		// Returns instance_id on success, and -1 when the label is unknown or the sound went to
		// the ADPCM player. -2 and -3 report random-group lookup failures, -4 to -11 a port locked
		// by bit 0x80 or holding a higher priority, and -99 that no port was chosen. A MediaPlayer
		// load error comes back as -13 or -14.
		long return_result = instance_id;
		int jingle_flag = 0;
		int dummy_flag;
		int search_result;
		int sel_result;
		int j;
		String sel_str;

		// ジングル再生用のダミーラベル
		if(sound_label.equals("SID_PLAY_DUMMY")){ 
			// SID_PLAY_DUMMY is queued only by SoundFilePlay. It is swapped for a fixed label,
			// which must exist in the table, or the request returns -1 before the jingle branch is
			// reached.
			sound_label="SID_b07_01";
			jingle_flag=1;
		}
		
		//_Kは、フラグとして使う。
		if( (sound_label.length()>=2) && (sound_label.endsWith("_K")) ){
			dummy_flag = 1;
			sel_str = sound_label.substring(0,sound_label.length() - 2 ); //length-2文字目までだけ使う。
		}
		else{
			dummy_flag = 0;
			sel_str = sound_label;
		}

		search_result = Arrays.binarySearch(sd_attribute_data, new SoundAttribute(sel_str));
		
		// 指定の音声が無い場合
		if (search_result < 0){
			return -1;
		}

		//ランダムグループから音声を選択
		if ((sd_attribute_data[search_result].random_group >= 0) && (dummy_flag==0) ){
			// A label with a random group stands for the whole group: one member is drawn, and
			// that member's own attribute record, found by a second search, is the one that plays.
			sel_result = -1;
			for (j = 0; j < random_group_num; ++j) {
				if (sd_attribute_data[search_result].random_group == random_group_no[j]) {
					sel_result = j;
					break;
				}
			}
			
			if (sel_result < 0) return -2;

			// With the no-repeat flag set, the draw is retried until it differs from the previous
			// pick. A group containing only one label plays that label again.
			int nextmel = rnd.nextInt(random_label_name[sel_result].length);
						
			//連続NG時、前回と同じ音声は選ばない
			if(random_renzoku_ng_flag[sel_result] == 1 && random_label_name[sel_result].length > 1){
				while((random_label_name[sel_result][nextmel]).equals( random_before_label[sel_result]) ){
					nextmel = rnd.nextInt(random_label_name[sel_result].length);
				}
			}

			sel_str = random_label_name[sel_result][nextmel];
			
			//再取得
			search_result = Arrays.binarySearch(sd_attribute_data, new SoundAttribute(sel_str));
			// -3 means the drawn member label is not itself in the table.
			if (search_result < 0) return -3;

			//前回のサウンドラベルを更新
			random_before_label[sel_result] = random_label_name[sel_result][nextmel];
		}
		// Local indices into category_volume; the path tests below are checked in order, and a
		// path that matches none of them keeps category 0.
		int CATEGORY_MENU=0;
		int CATEGORY_BGM=1;
		int CATEGORY_SE=2;
		int CATEGORY_VOICE_CPU=5;
		int CATEGORY_VOICE_PCPU=6;
		int CATEGORY_VOICE_OTHER=7;
		int CATEGORY_VOICE_YAKU=8;
		
		// Example: a path containing /VOICE/CPU/ takes category_volume[5], and one containing /SE/
		// takes entry 2 even if it also contains /BGM/.
		String decoder_path = sd_attribute_data[search_result].path;
		
		// ファイルパスからカテゴリの音量を決める
		float backup_category_volume = category_volume[CATEGORY_MENU];
		if(decoder_path.indexOf("/SE/")>=0 ){
			backup_category_volume = category_volume[CATEGORY_SE];
		}
		else if(decoder_path.indexOf("/BGM/")>=0 ){
			backup_category_volume = category_volume[CATEGORY_BGM];
		}
		else if(decoder_path.indexOf("/VOICE/CPU/")>=0 ){
			backup_category_volume = category_volume[CATEGORY_VOICE_CPU];
		}
		else if(decoder_path.indexOf("/VOICE/PCPU/")>=0 ){
			backup_category_volume = category_volume[CATEGORY_VOICE_PCPU];
		}
		else if(decoder_path.indexOf("/VOICE/OTHER/")>=0 ){
			backup_category_volume = category_volume[CATEGORY_VOICE_OTHER];
		}
		else if(decoder_path.indexOf("/VOICE/YAKU/")>=0 ){
			backup_category_volume = category_volume[CATEGORY_VOICE_YAKU];
		}
		
		// These values pass straight through for .adp and looping .m4a files, while a
		// SoundFilePlay jingle uses its own loop points.
		int loop_start = sd_attribute_data[search_result].loop_start;
		int loop_end = sd_attribute_data[search_result].loop_end;
		
		// The jingle branch needs both the dummy label and a pending SoundFilePlay; otherwise the
		// dummy label falls through and plays the fixed label like any other sound.
		if(jingle_flag != 0 && gfilename_flag != 0){
			//ジングルはadpcmplayerで再生する
			adpcm_instance_id=instance_id;
			adpcm_sound_label=sel_str;
			adpcm_status=3;

			// The SoundFilePlay loop points are shifted left by 2, which multiplies them by 4: 100
			// becomes 400.
			int startframe=gloopstart<<2;
			int endframe = gloopend<<2;
			volumesetAdpcmPlayer(category_volume2[CATEGORY_MENU]);
			startAdpcmPlayer(gfilename,"",startframe,endframe,1);
			gfilename_flag = 0;
			// ADPCM sounds report -1 instead of the id, but CheckState(long) and SoundStop(long)
			// still find them through adpcm_instance_id.
			return_result = -1;
		}
		else if(decoder_path.endsWith(".adp")){
			adpcm_instance_id=instance_id;
			adpcm_sound_label=sel_str;
			adpcm_status=3;
			
			volumesetAdpcmPlayer(category_volume2[CATEGORY_MENU]);
			startAdpcmPlayer(decoder_path,Media_path,loop_start,loop_end,0);
			return_result = -1;
		}
		else if(decoder_path.endsWith(".m4a") && (loop_start != -1)){
			//ループするm4aはadpcmplayerで再生する
			adpcm_instance_id=instance_id;
			adpcm_sound_label=sel_str;
			adpcm_status=3;
			
			volumesetAdpcmPlayer(category_volume2[CATEGORY_MENU]);
			startAdpcmPlayer(decoder_path,Media_path,loop_start,loop_end,1); /* mode 1:LOOP */
			return_result = -1;
		}
		else{
			// A port is chosen in up to four steps, each skipped once an earlier step has decided:
			// reuse the port already playing this label, take a port from the same stop group,
			// take a free port, or displace the port with the lowest priority.
			int port_number = -1;
			int reuse_flag = 0;			// 同じ音声を再生中のトランスファーポートを先頭から再生し直す
			int search_transfer = 1;	// トランスファーポートを探す
			int search_staying = 1;		// ステイングポートを探す
			
			// 同じ音声を再生中のポートを探す
			if(sd_attribute_data[search_result].device == 2){ // mp
				for(j = 0 ; j<MAX_TRANSFER_PORT ; j++ ){
					// Any non-idle transfer port counts here, including prepared and paused ones,
					// and reuse rewinds it to position 0 further down.
					if(transfer_port_information[j].state != 0 && transfer_port_information[j].label.equals(sel_str)){
						if((transfer_port_information[j].priority & 0x80) != 0){
							return -4;
						}
						port_number = j;
						reuse_flag = 1;
						search_staying = 0;
						search_transfer = 0;
						break;
					}
				}
			}
			else{ // 短音再生ポート
				for(j = 0 ; j < MAX_STAYING_PORT; j++ ){
					// A staying port matches only in state 3; its native voice is stopped and the
					// same port then plays the sound again from the start.
					if(staying_port_information[j].state == 3 && staying_port_information[j].label.equals(sel_str)){
						if((staying_port_information[j].priority & 0x80) != 0){
							return -5;
						}
						SetStoppedSE(j);
						port_number = j;
						reuse_flag = 0;
						search_staying = 0;
						search_transfer = 0;
						break;
					}
				}
			}

			// 同じストップグループの音声を停止してそのポートを使う
			if((search_transfer != 0 || search_staying != 0) && sd_attribute_data[search_result].group != 0){
				for (j = 0; j < MAX_TRANSFER_PORT; j++){
					if (transfer_port_information[j].state != 0 && transfer_port_information[j].group == sd_attribute_data[search_result].group){
						if((transfer_port_information[j].priority & 0x80) != 0){
							return -6;
						}
						// Example: a port priority of 50 against a new priority of 0x85 (lock bit
						// plus 5) compares 50 > (0x85 & 0x7f = 5), so the call returns -7.
						if(transfer_port_information[j].priority > (sd_attribute_data[search_result].priority&0x7f) ){
							return -7;
						}
						mp[j].stop();
						mp[j].reset();
						transfer_port_information[j].state = 0;
						// A staying-device sound cannot use the transfer port it stopped, so its
						// search for a staying port stays open.
						if(sd_attribute_data[search_result].device == 1){
							search_transfer = 0;
							break;
						}
						search_transfer = 0;
						search_staying = 0;
						port_number = j;
						break;
					}
				}
				
				if(search_transfer != 0 || search_staying != 0){
					for (j = 0; j < MAX_STAYING_PORT; j++){
						if (staying_port_information[j].state == 3 && staying_port_information[j].group == sd_attribute_data[search_result].group){
							if((staying_port_information[j].priority & 0x80) != 0){
								return -8;
							}
							if(staying_port_information[j].priority > (sd_attribute_data[search_result].priority&0x7f) ){
								return -9;
							}
							SetStoppedSE(j);
							// A device-2 sound cannot use a staying port, so search_transfer is
							// reopened, and the staying index stored here is then replaced by the
							// free-port or lowest-priority search.
							if(sd_attribute_data[search_result].device == 2){
								search_transfer = 1;
								search_staying = 0;
								port_number = j;
								break;
							}
							search_transfer = 0;
							search_staying = 0;
							port_number = j;
							break;
						}
					}
				}
			}

			// 空きポートを探す
			if(sd_attribute_data[search_result].device == 2 && search_transfer != 0){
				for(j = 0 ; j < MAX_TRANSFER_PORT; j++){
					if(transfer_port_information[j].state == 0){
						search_transfer = 0;
						search_staying = 0;
						port_number = j;
						break;
					}
				}
			}
			if(sd_attribute_data[search_result].device == 1 && search_staying != 0){
				for(j = 0 ; j < MAX_STAYING_PORT; j++){
					if(staying_port_information[j].state != 3){
						search_transfer = 0;
						search_staying = 0;
						port_number = j;
						break;
					}
				}
			}
			
			// 空きが無い場合は優先度が最も低いポートを使う
			if(sd_attribute_data[search_result].device == 2 && search_transfer != 0){
				port_number = 0;
				short lowest_priority = transfer_port_information[0].priority;
				for(j = 1 ; j<MAX_TRANSFER_PORT; j++ ){
					if(transfer_port_information[j].priority < lowest_priority){ 
						lowest_priority = transfer_port_information[j].priority;
						port_number = j;
					}
				}
				if((sd_attribute_data[search_result].priority&0x7f) < lowest_priority){
					return -10;
				}
				search_staying = 0;
			}
			// The same choice for staying ports, returning -11, except that the chosen native
			// voice is stopped before it is reused.
			if(sd_attribute_data[search_result].device == 1 && search_staying != 0){
				port_number = 0;
				short lowest_priority = staying_port_information[0].priority;
				for(j = 1 ; j<MAX_STAYING_PORT; j++ ){
					if(staying_port_information[j].priority < lowest_priority){
						lowest_priority = staying_port_information[j].priority;
						port_number = j;
					}
				}
				if((sd_attribute_data[search_result].priority&0x7f) < lowest_priority){
					return -11;
				}
				SetStoppedSE(port_number);
			}
			
			// -99 is reached when none of the steps chose a port.
			if(port_number == -1){
				return_result = -99;
			}
			else{
				// MediaPlayer looping and the native loop points both follow loop_start; -1 turns
				// looping off.
				boolean loop_flag = sd_attribute_data[search_result].loop_start != -1;
				long play_result;
				
				// State 1 is set first, under the port lock, so CheckState(long) reports the port
				// as starting. volume stores the attribute volume times the category gain, and the
				// later fade and duck steps scale that value.
				if(sd_attribute_data[search_result].device == 2){
					synchronized (mp_mutex[port_number]) {
						transfer_port_information[port_number].state = 1;
						transfer_port_information[port_number].instance_id = instance_id;
						transfer_port_information[port_number].label = new String(sel_str);
						transfer_port_information[port_number].group = sd_attribute_data[search_result].group;
						transfer_port_information[port_number].priority = sd_attribute_data[search_result].priority;
						transfer_port_information[port_number].volume = sd_attribute_data[search_result].volume * backup_category_volume;
						transfer_port_information[port_number].volume_l = sd_attribute_data[search_result].volume_l;
						transfer_port_information[port_number].volume_r = sd_attribute_data[search_result].volume_r;
						transfer_port_information[port_number].duck_state = 0;
						transfer_port_information[port_number].duck_volume = sd_attribute_data[search_result].duck_volume;
						transfer_port_information[port_number].duck_time = sd_attribute_data[search_result].duck_time;
						transfer_port_information[port_number].fade_out_time = sd_attribute_data[search_result].fade_out_time;
						transfer_port_information[port_number].stopping = false;
						// Duration in milliseconds is data_size divided by bytes per second.
						// Example: 44100 Hz, channels field 1 (two channels) and 16 bits give
						// 44100 * 2 * 2 = 176400 bytes/s, so 352800 bytes last 2000 ms.
						long bytes_per_sec = (long) sd_attribute_data[search_result].sample_rate
								* (sd_attribute_data[search_result].channels + 1)
								* (sd_attribute_data[search_result].bits_per_sample / 8);
						// The division is done in float. A zero rate makes it infinite, and the
						// cast then gives Long.MAX_VALUE, so elapsed time never ends that port.
						float dec_duration = (float) sd_attribute_data[search_result].data_size / bytes_per_sec * 1000.0f;
						transfer_port_information[port_number].duration = (long) dec_duration;
						transfer_port_information[port_number].elapsed = 0;
						transfer_port_information[port_number].loop_start = sd_attribute_data[search_result].loop_start;
						transfer_port_information[port_number].loop_end = sd_attribute_data[search_result].loop_end;
						transfer_port_information[port_number].port = (short) port_number;
						// A reused port keeps its loaded file: it rewinds, takes the new
						// per-channel volumes and restarts without being prepared again.
						if(reuse_flag != 0){
							mp[port_number].seekTo(0);
							mp[port_number].setVolume(
									master_volume * backup_category_volume * sd_attribute_data[search_result].volume
									* sd_attribute_data[search_result].volume_l,
									master_volume * backup_category_volume * sd_attribute_data[search_result].volume
									* sd_attribute_data[search_result].volume_r);
							mp[port_number].start();
							transfer_port_information[port_number].state = 3;
							Log.v("Sound.java", "mp2:" + decoder_path);
							play_result = 0;
						}
						else{
							// A fresh load passes the same gain to both channels, so volume_l and
							// volume_r take effect only through later fade or duck steps.
							float volume = master_volume * backup_category_volume * sd_attribute_data[search_result].volume;
							play_result = SoundPlayMediaPlayer(decoder_path, (short) port_number, volume, volume, loop_flag,
									priority, sd_attribute_data[search_result].data_size,
									sd_attribute_data[search_result].channels + 1);
							// A file that cannot be read or prepared leaves the port free.
							if(play_result != 0){
								transfer_port_information[port_number].state = 0;
							}
							Log.v("Sound.java", "mp:" + decoder_path);
						}
					}
				}
				else{
					synchronized (sp_mutex[port_number]) {
						staying_port_information[port_number].instance_id = instance_id;
						staying_port_information[port_number].label = new String(sel_str);
						staying_port_information[port_number].group = sd_attribute_data[search_result].group;
						staying_port_information[port_number].priority = sd_attribute_data[search_result].priority;
						staying_port_information[port_number].volume = sd_attribute_data[search_result].volume * backup_category_volume;
						staying_port_information[port_number].volume_l = sd_attribute_data[search_result].volume_l;
						staying_port_information[port_number].volume_r = sd_attribute_data[search_result].volume_r;
						staying_port_information[port_number].stopping = false;
						long bytes_per_sec = (long) sd_attribute_data[search_result].sample_rate
								* (sd_attribute_data[search_result].channels + 1)
								* (sd_attribute_data[search_result].bits_per_sample / 8);
						float dec_duration = (float) sd_attribute_data[search_result].data_size / bytes_per_sec * 1000.0f;
						staying_port_information[port_number].duration = (long) dec_duration;
						staying_port_information[port_number].elapsed = 0;
						staying_port_information[port_number].port = (short) port_number;
						
						// ピッチのランダム幅（セント）
						double pitch_random;
						if(sd_attribute_data[search_result].pitch_random == 0){
							pitch_random = 0.0;
						}
						else{
							// Example with pitch_random 50: a draw of 12 is even and gives -12
							// cents, and a draw of 7 gives +7, so the offset stays within ±49.
							int random_value = rnd.nextInt(sd_attribute_data[search_result].pitch_random);
							pitch_random = random_value % 2 == 0 ? -random_value : random_value;
						}
						// The pitch goes to PlaySE in cents, as semitones times 100 plus the
						// random offset; a ratio of 2.0 with no offset gives 1200.
						double pitch = FrequencyRatioToSemitones(sd_attribute_data[search_result].pitch) * 100.0 + pitch_random;
						play_result = SoundPlaySoundPool(sd_attribute_data[search_result].id, (short) port_number,
								master_volume * backup_category_volume * sd_attribute_data[search_result].volume,
								master_volume * backup_category_volume * sd_attribute_data[search_result].volume,
								sd_attribute_data[search_result].loop_start, sd_attribute_data[search_result].loop_end, pitch,
								sd_attribute_data[search_result].channels + 1, sd_attribute_data[search_result].bits_per_sample,
								sd_attribute_data[search_result].sample_rate, sd_attribute_data[search_result].data_size);
						// A staying port is marked playing whatever PlaySE did, because
						// SoundPlaySoundPool returns 0 in every case.
						staying_port_information[port_number].state = 3;
						Log.v("Sound.java", "sp:" + decoder_path);
					}
				}
				
				// Ducking follows only a successful play of a sound whose duck_flag is 1. It
				// lowers the first playing looping transfer port found, records which device and
				// id to watch, and returns, while run performs the fade. A port already ducking
				// keeps its current fade position.
				if(play_result != 0){
					return_result = play_result;
				}
				else if(sd_attribute_data[search_result].duck_flag == 1){
					// 再生中のループ音声の音量を下げる
					for(j = 0; j < MAX_TRANSFER_PORT; j++){
						synchronized (mp_mutex[j]) {
							if(transfer_port_information[j].loop_start >= 0 && transfer_port_information[j].loop_end > 0
									&& transfer_port_information[j].state == 3){
								if(transfer_port_information[j].duck_state == 0){
									// duck_time becomes frames in the same way as fade_out_time:
									// 600 gives 10 frames, counted down from 9.
									transfer_port_information[j].fade_frames = (int) (transfer_port_information[j].duck_time / 60.0);
									transfer_port_information[j].fade_count = transfer_port_information[j].fade_frames - 1.0;
								}
								transfer_port_information[j].duck_state = 1;
								if(sd_attribute_data[search_result].device == 2){
									g_check_sound_type = 2;
								}
								else{
									g_check_sound_type = 1;
								}
								// return_result still equals instance_id here, because play_result
								// was 0.
								g_check_instance_id = return_result;
								return return_result;
							}
						}
					}
					return return_result;
				}
			}
		}

		return return_result;
	}
	
	// MediaPlayerでの再生
	public long SoundPlayMediaPlayer(String mediaplayer_path, short sound_type, float volume, float pan, boolean repeat,
			int sustain_time, int data_size, int transpose_rate
			) {
		// Stops and resets the port's player before loading, so any port state is accepted. If
		// openFd throws IOException for the asset, Media_path + path is read from storage instead.
		// volume and pan become the left and right MediaPlayer volumes, and bit 31 of sustain_time
		// leaves the player prepared in state 2 for SoundPrePlayStart. Returns 0, -14 when the
		// storage read fails, or -13 for a port out of range.
		long result;

		if ((sound_type >= -1) && (sound_type < MAX_TRANSFER_PORT)) {
			synchronized (mp_mutex[sound_type]) {
				if (mp[sound_type].isPlaying()) { 			
					mp[sound_type].stop();
				}
				mp[sound_type].reset();
				
				try {
					AssetFileDescriptor fd = asset_manager.openFd(mediaplayer_path);
					mp[sound_type].setDataSource(fd.getFileDescriptor(),
							fd.getStartOffset(), fd.getLength());
					fd.close();
					mp[sound_type].setVolume(volume, pan);
					mp[sound_type].setLooping(repeat);
					mp[sound_type].prepare();
					if((0x80000000 & sustain_time) != 0){
						transfer_port_information[sound_type].state = 2; // 再生準備完了
					}
					else
					{
						mp[sound_type].start();
						transfer_port_information[sound_type].state = 3; // 再生中
					}
				} catch (IOException e) {
					// assetに無い場合は再生メディアのパスから読み込む
					try {
						// Storage paths are built by plain concatenation, so Media_path must
						// already end in whatever separator the sound paths need.
						mp[sound_type].setDataSource(Media_path + mediaplayer_path);
						mp[sound_type].setVolume(volume, pan);
						mp[sound_type].setLooping(repeat);
						mp[sound_type].prepare();
						if((0x80000000 & sustain_time) != 0){
							transfer_port_information[sound_type].state = 2; // 再生準備完了
						}
						else
						{
							mp[sound_type].start();
							transfer_port_information[sound_type].state = 3; // 再生中
						}
					} catch (IllegalArgumentException e1) {
						return -14;
					} catch (IllegalStateException e1) {
						return -14;
					} catch (IOException e1) {
						Log.v("stest", "error" + Media_path + mediaplayer_path);
						return -14;
					}
					Log.v("stest", Media_path + mediaplayer_path);
				}
				result = 0;
			}
		} else {
			result = -13;
		}
		return result;
	}
	
	// ネイティブのSE再生
	public int SoundPlaySoundPool(int se_id, short port, float volume_l, float volume_r, int loop_start, int loop_end,
			double pitch, int channels, short bits_per_sample, float sample_rate, int data_size) { 
		// Only volume_l is passed on, so a staying sound gets a single volume.
		PlaySE(se_id, port, volume_l, loop_start, loop_end, pitch, channels, bits_per_sample, sample_rate, data_size);
		return 0;
	}
	
	/**
	 * The port stop is queued, but an ADPCM sound with this id is stopped right away on the
	 * caller's thread; the queued request then finds no port for that id.
	 */
	public int SoundStop(long instance_id) {
		synchronized (request_info_mutex[0]) {
			request_info[request_current_cursor].request_type = REQUEST_SOUND_STOP_ID;
			request_info[request_current_cursor].instance_id = instance_id;
			if (++request_current_cursor >= MAX_REQUEST)
				request_current_cursor -= MAX_REQUEST;
		}
		if(instance_id==adpcm_instance_id){

			stopAdpcmPlayer();
			
			adpcm_status=0;
		}

		
		return 0;
	}
	
	public int SoundStop( String lbl){
		synchronized (request_info_mutex[0]) {
			request_info[request_current_cursor].request_type = REQUEST_SOUND_STOP_LABEL;
			request_info[request_current_cursor].label = lbl;
			if (++request_current_cursor >= MAX_REQUEST)
				request_current_cursor -= MAX_REQUEST;
		}
		// This ADPCM stop happens at once on the caller's thread, so the request thread's rule of
		// skipping a label stop when a play for the label is queued does not apply to it.
		if(lbl.equals(adpcm_sound_label)){
			Log.v("sound.java", "src:" + lbl);
			Log.v("sound.java", "src:" + adpcm_sound_label);
			stopAdpcmPlayer();
			adpcm_status=0;
		}
		return 0;
	}
	
	/**
	 * Stops every port holding the id and returns the last result, or -1 when no port holds it. A
	 * transfer port only starts its fade here and run stops it later, while a staying port goes to
	 * state 0 at once.
	 */
	public int SoundStopExecute(long instance_id) {			
		int result = -1;
		int j;
		
		for (j = 0; j < MAX_TRANSFER_PORT; j++) {
			synchronized (mp_mutex[j]) {
				if (transfer_port_information[j].instance_id == instance_id) {
					result = SoundStopMediaPlayer(transfer_port_information[j].port);// MediaPlayer
				}
			}
		}

		for (j = 0; j < MAX_STAYING_PORT; j++) {
			synchronized (sp_mutex[j]) {
				if (staying_port_information[j].instance_id == instance_id) {
					result = SoundStopSoundPool(j);// SoundPool
				}
			}
		}

		return result;
	}
	
	/**
	 * With random-group expansion, every member label is stopped, and the first non-zero stop
	 * result is returned, or 0.
	 */
	public int SoundStopExecute(String sound_label) {
		int result = 0;
		int dummy_flag;
		int search_result;
		int sel_result;
		
		if( (sound_label.length()>=2) && (sound_label.endsWith("_K")) ){ //KEYカット
			dummy_flag = 1;
			sound_label = sound_label.substring(0,sound_label.length() - 2 );
		}
		else{
			dummy_flag = 0;
		}
		
		search_result = Arrays.binarySearch(sd_attribute_data, new SoundAttribute(sound_label));
		if (search_result < 0){
			return -1;
		}
		
		if ((sd_attribute_data[search_result].random_group >= 0) && (dummy_flag==0) ){
			sel_result = -1;
			for (int j = 0; j < random_group_num; ++j) {
				if (sd_attribute_data[search_result].random_group == random_group_no[j]) {
					sel_result = j;
					break;
				}
			}
			if (sel_result < 0) {
				return -2;
			}
			
			// ランダムグループの全ての音声を停止する
			for (int j = 0; j < random_label_num[sel_result]; ++j) {
				for(int i = 0; i < MAX_TRANSFER_PORT; ++i){
					synchronized (mp_mutex[i]) {
						if(random_label_name[sel_result][j].equals(transfer_port_information[i].label)){
							int stop_result = SoundStopMediaPlayer(transfer_port_information[i].port);
							if(stop_result != 0){
								return stop_result;
							}
						}
					}
				}
				for(int i = 0; i < MAX_STAYING_PORT; i++){
					synchronized (sp_mutex[i]) {
						if(random_label_name[sel_result][j].equals(staying_port_information[i].label)){
							int stop_result = SoundStopSoundPool(i);
							if(stop_result != 0){
								return stop_result;
							}
						}
					}
				}
			}
			return result;
		}
		
		// Without expansion, the result stays -1 when no port holds the label.
		result = -1;
		for(int i = 0 ; i < MAX_TRANSFER_PORT; ++i){
			synchronized (mp_mutex[i]) {
				if(sound_label.equals(transfer_port_information[i].label)){
					result = SoundStopMediaPlayer(transfer_port_information[i].port);
				}
			}
		}
		for(int i = 0 ; i < MAX_STAYING_PORT ; ++i){
			synchronized (sp_mutex[i]) {
				if(sound_label.equals(staying_port_information[i].label)){
					result = SoundStopSoundPool(i);
				}
			}
		}
		return result;
	}
	
	// 再生中の音を全てゆっくり停止させる
	public int SoundStopAll() {
		synchronized (request_info_mutex[0]) {
			request_info[request_current_cursor].request_type = REQUEST_SOUND_STOP_ALL;
			if (++request_current_cursor >= MAX_REQUEST)
				request_current_cursor -= MAX_REQUEST;
		}
		return 0;
	}
		
	/**
	 * Transfer ports fade out over their own fade_out_time while staying ports stop at once; ports
	 * with priority 127 keep playing on both sides.
	 */
	public int SoundStopAllExecute() {
		SoundStopMediaPlayer(-1);
		SoundStopSoundPool(-1);
		
		return 0;
	}

	// 再生中の音を全て即時停止させる
	public int SoundStopAllImmediate() {
		synchronized (request_info_mutex[0]) {
			request_info[request_current_cursor].request_type = REQUEST_SOUND_STOP_ALL_IMMEDIATE;
			if (++request_current_cursor >= MAX_REQUEST)
				request_current_cursor -= MAX_REQUEST;
		}
		return 0;
	}

	/**
	 * Unlike SoundStopAllExecute, fade_count is set to 0, so run stops each marked transfer port
	 * on its next pass without any fade steps.
	 */
	public int SoundStopAllImmediateExecute() {
		int j;

		for (j = 0; j < MAX_TRANSFER_PORT; j++) {
			synchronized (mp_mutex[j]) { /* MP */
				if (transfer_port_information[j].state != 0) {
					// 停止処理中でなく、優先度127でない場合
					if (!transfer_port_information[j].stopping) {
						if (transfer_port_information[j].priority != 127) {
							transfer_port_information[j].fade_frames = 0;
							transfer_port_information[j].fade_count = 0;
							transfer_port_information[j].stopping = true;
						}
					}
				}
			}
		}
		
		SoundStopSoundPool(-1);
		
		return 0;
	}

	// 指定したグループ番号を持つ音声のうち、再生中のものを停止させる
	public int SoundStopGroup(short group) {
		synchronized (request_info_mutex[0]) {
			request_info[request_current_cursor].request_type = REQUEST_SOUND_STOP_GROUP;
			request_info[request_current_cursor].group = group;
			if (++request_current_cursor >= MAX_REQUEST)
				request_current_cursor -= MAX_REQUEST;
		}
		return 0;
	}

	/**
	 * Matches the group number exactly, 0 included; staying ports in the group get a native stop
	 * whatever their state.
	 */
	public int SoundStopGroupExecute(short group) {
		int j;

		for (j = 0; j < MAX_TRANSFER_PORT; j++) {
			synchronized (mp_mutex[j]) {
				if (transfer_port_information[j].group == group) {
					SoundStopMediaPlayer(transfer_port_information[j].port);// MediaPlayer
				}
			}
		}
		
		for (j = 0; j < MAX_STAYING_PORT; j++) {
			synchronized (sp_mutex[j]) {
				if (staying_port_information[j].group == group) {
					SoundStopSoundPool(j);// SoundPool
				}
			}
		}
		return 0;
	}
	
	/**
	 * Sets bit 31 on the priority, which reaches SoundPlayMediaPlayer as sustain_time and leaves a
	 * transfer sound prepared in state 2. Staying and ADPCM sounds ignore the bit and play at
	 * once, and the id returned here is the one SoundPrePlayStart needs.
	 */
	public long SoundPrePlay(String s, int l) { // 再生準備のみ行う
		return SoundPlay(s, 0x80000000 | l);
	}

	public int SoundPrePlayStart(long id) { // 再生準備済みの音声を再生する
		synchronized (request_info_mutex[0]) {
			request_info[request_current_cursor].request_type = REQUEST_SOUND_PRE_PLAY_START;
			request_info[request_current_cursor].instance_id = id;
			if (++request_current_cursor >= MAX_REQUEST)
				request_current_cursor -= MAX_REQUEST;
		}
		return 0;
	}

	/**
	 * Starts only a port in state 2. Because the queue runs in order, the play request queued by
	 * SoundPrePlay has already run by the time this one does.
	 */
	public int SoundPrePlayStartExecute(long instance_id) {
		int j;

		for (j = 0; j < MAX_TRANSFER_PORT; j++) {
			synchronized (mp_mutex[j]) {
				if (transfer_port_information[j].instance_id == instance_id) {
					if (transfer_port_information[j].state == 2) {
						mp[j].start();
						transfer_port_information[j].state = 3; // 再生中へ
						break;
					}
				}
			}
		}
		return 0;
	}
	
	// ステイングポートの停止。-1の時は全停止
	public int SoundStopSoundPool(int port_number) {
		// -1 stops all staying ports, 0..3 stops one, and any other value returns -1; priority-127
		// ports are left alone. The native voice stops and the state becomes 0 at once.
		int j = port_number;
		if ((j < -1) || (j >= MAX_STAYING_PORT)) {
			return -1;
		}
		
		if (j == -1) {
			for (int i = 0; i < MAX_STAYING_PORT; ++i) {
				synchronized (sp_mutex[i]) { /* SP */
					if (staying_port_information[i].priority != 127) {
						SetStoppedSE(i);
						staying_port_information[i].state = 0;
					}
				}
			}
	
		} else {
			synchronized (sp_mutex[j]){
				if (staying_port_information[j].priority != 127) {
					SetStoppedSE(j);
					staying_port_information[j].state = 0;
				}
			}
		}
		return 0;
	}
	
	// トランスファーポートの停止。-1の時は全停止
	public int SoundStopMediaPlayer(int port_number) {
		// Only marks the port for stopping: fade_frames = fade_out_time / 60 and fade_count is one
		// less, so run lowers the volume one step per pass and stops the player when the count
		// reaches 0. Example: 600 gives 10 frames and 9 fading steps, and anything under 60 gives
		// 0 frames and an immediate stop. Idle ports, ports already stopping and priority-127
		// ports are skipped.
		int result = 0;
		if ((port_number < -1) || (port_number >= MAX_TRANSFER_PORT))
			return -1;
		
		int j = port_number;
		int i;
		if (j == -1) {
			for (i = 0; i < MAX_TRANSFER_PORT; ++i) {
				synchronized (mp_mutex[i]) { /* MP */
					if (transfer_port_information[i].state != 0) {
						// 停止処理中でなく、優先度127でない場合
						if (!transfer_port_information[i].stopping) {
							if (transfer_port_information[i].priority != 127) {
								// 徐々に停止させる
								transfer_port_information[i].fade_frames = (int) (transfer_port_information[i].fade_out_time / 60.0);
								transfer_port_information[i].fade_count = transfer_port_information[i].fade_frames - 1.0;
								transfer_port_information[i].stopping = true;
							}
						}
					}
				}
			}
			return result;
		} else {
			synchronized (mp_mutex[j]) { /* MP */
				if (transfer_port_information[j].state != 0) {
					if (!transfer_port_information[j].stopping) {
						if (transfer_port_information[j].priority != 127) {
							transfer_port_information[j].fade_frames = (int) (transfer_port_information[j].fade_out_time / 60.0);
							transfer_port_information[j].fade_count = transfer_port_information[j].fade_frames - 1.0;
							transfer_port_information[j].stopping = true;
						}
					}
				}
			}
			return result;
		}
	}
	
	// 	SetMasterVolume: マスターボリュームの設定(0-30)。範囲外の値は無視する
	public void SetMasterVolume( int volume )
	{
		// Steps outside 0..30 leave the current gain unchanged.
		if ( (volume >=0) && (volume <= 30) )
		{
			// The table holds decibels, and 10^(dB/20) turns them into a gain: step 30 gives 1.0,
			// step 15 (-6.02 dB) about 0.5, and step 0 (-72 dB) about 0.00025. Later plays and
			// every fade or duck step read the new value.
			master_volume = (float) Math.pow(10.0, master_volume_table_30[volume] / 20.0);
		}
	}

	// SetCategoryVolume: カテゴリの音量変更
	public void SetCategoryVolume(int category, int volume) {
		// 127 gives 1.0 and 64 about 0.504; category must be 0-15, or the array write throws
		// ArrayIndexOutOfBoundsException.
		category_volume[category] = ((float) volume / (float) 127.0);
		category_volume2[category] = volume;
		Log.v("sound.java","id:"+category+" rate:"+category_volume[category]);
	}
	
	//    SetMediaPath: 再生メディアのパスを設定する
	public void SetMediaPath( String path ) {
		// Used only as a prefix, joined directly to each sound path when the asset lookup fails.
		Media_path = path;
	}
	
	// ループする音声かどうか
	public boolean isLoop(String s) {
		int search_result = Arrays.binarySearch(sd_attribute_data, s);
		return search_result >= 0 && sd_attribute_data[search_result].loop_start != -1;
	}

	//   SoundRelease: サウンドライブラリの解放
	public int SoundRelease() {
		// The release runs on the request thread in queue order, after every request already
		// queued.
		synchronized (request_info_mutex[0]) {
			request_info[request_current_cursor++].request_type = REQUEST_SOUND_RELEASE;
			if (request_current_cursor >= MAX_REQUEST)
				request_current_cursor -= MAX_REQUEST;
		}

		return 0;
	}
	
	public int SoundReleaseExecute() {
		// Clearing the flag ends run after the current pass. Each player is released and set to
		// null under its lock, and the pause, resume and fade code test for that null.
		request_thread_active = false;
		for (int j = 0; j < MAX_TRANSFER_PORT; j++) {
			synchronized (mp_mutex[j]) {
				if (mp[j] != null) {
					mp[j].release();
					mp[j] = null;
				}
			}
		}
		Shutdown();
		ReleaseAssetManager();
		return 0;
	}

	//   SoundPauseOn: 特定音の一時停止
	public int SoundPauseOn(long instance_id) {
		synchronized (request_info_mutex[0]) {
			request_info[request_current_cursor].request_type = REQUEST_ON_PAUSE_ID;
			request_info[request_current_cursor].instance_id = instance_id;
			if (++request_current_cursor >= MAX_REQUEST)
				request_current_cursor -= MAX_REQUEST;
		}
		return 0;
	}
	
	public int SoundPauseOn(String label) {
		synchronized (request_info_mutex[0]) {
			request_info[request_current_cursor].request_type = REQUEST_ON_PAUSE_LABEL;
			request_info[request_current_cursor].label = label;
			if (++request_current_cursor >= MAX_REQUEST)
				request_current_cursor -= MAX_REQUEST;
		}
		return 0;
	}

	/**
	 * Pauses only ports in state 3, and a transfer port whose player has been released drops to
	 * state 0 instead. The ADPCM player is not touched; in this class only SoundPauseOnAll pauses
	 * it.
	 */
	public int SoundPauseOnExecute(long instance_id) {
		int j;

		for (j = 0; j < MAX_TRANSFER_PORT; j++) {
			synchronized (mp_mutex[j]) {
				if (transfer_port_information[j].instance_id == instance_id) { // デバイスが一致
					if (transfer_port_information[j].state == 3) { // 再生中
						if( mp[transfer_port_information[j].port] != null ){
								mp[transfer_port_information[j].port].pause();
								transfer_port_information[j].state = 4; // 一時停止中へ
						}else
							transfer_port_information[j].state = 0;
						}
				}
			}
		}

		for (j = 0; j < MAX_STAYING_PORT; j++) {
			synchronized (sp_mutex[j]) {
				if (staying_port_information[j].instance_id == instance_id) {
					if (staying_port_information[j].state == 3) {
						SetPausedSE(j);
						staying_port_information[j].state = 4;
					}
				}
			}
		}

		return 0;
	}
	
	/**
	 * Same as the id version, but every port whose label matches exactly is paused.
	 */
	public int SoundPauseOnExecute(String label) {
		int j;

		for (j = 0; j < MAX_TRANSFER_PORT; j++) {
			synchronized (mp_mutex[j]) {
				if (label.equals(transfer_port_information[j].label) && transfer_port_information[j].state == 3) {
					if( mp[transfer_port_information[j].port] != null ){
						mp[transfer_port_information[j].port].pause();
						transfer_port_information[j].state = 4; // 一時停止中へ
					}else
						transfer_port_information[j].state = 0;
				}
			}
		}

		for (j = 0; j < MAX_STAYING_PORT; j++) {
			synchronized (sp_mutex[j]) {
				if (label.equals(staying_port_information[j].label) && staying_port_information[j].state == 3) {
					SetPausedSE(j);
					staying_port_information[j].state = 4;
				}
			}
		}

		return 0;
	}

	//   SoundPauseOnGroup: 同一グループの一時停止
	public int SoundPauseOnGroup(short group) {
		synchronized (request_info_mutex[0]) {
			request_info[request_current_cursor].request_type = REQUEST_ON_PAUSE_CATEGORY;
			request_info[request_current_cursor].group = group;
			if (++request_current_cursor >= MAX_REQUEST)
				request_current_cursor -= MAX_REQUEST;
		}
		return 0;
	}

	/**
	 * A staying port is paused only when it is in state 3 and its group matches.
	 */
	public int SoundPauseOnGroupExecute(short group) {
		int j;

		for (j = 0; j < MAX_TRANSFER_PORT; j++) {
			synchronized (mp_mutex[j]) {
				if (transfer_port_information[j].group == group) {
					if (transfer_port_information[j].state == 3) {
						if( mp[transfer_port_information[j].port] != null ){
								mp[transfer_port_information[j].port].pause(); // ポートをポーズ
								transfer_port_information[j].state = 4; // 一時停止中へ
						}else
							transfer_port_information[j].state = 0;
						}
				}
			}
		}

		for (j = 0; j < MAX_STAYING_PORT; j++) {
			synchronized (sp_mutex[j]) {
				if (staying_port_information[j].group == group) {
					if (staying_port_information[j].state == 3) {
						SetPausedSE(j);
						staying_port_information[j].state = 4; // 一時停止中へ
					}
				}
			}
		}
		return 0;
	}
	
	public int SoundPauseOnAll(){
		synchronized(request_info_mutex[0]){

			request_info[request_current_cursor].request_type = REQUEST_ON_PAUSE_ALL;

			if(++request_current_cursor >= MAX_REQUEST) request_current_cursor -= MAX_REQUEST;
		}
		// The ADPCM pause happens at once on the caller's thread, while the ports follow later
		// through the queue.
		pauseAdpcmPlayer();
		return 0;
	}
	
	public int SoundPauseOnAllExecute(){
		int j;
			
		for(j = 0; j < MAX_TRANSFER_PORT; j++){
			synchronized (mp_mutex[j]) {
				if(transfer_port_information[j].state == 3){//再生中
					if( mp[j] != null ){
						mp[j].pause();
						transfer_port_information[j].state = 4; // 一時停止中へ
					}else
						transfer_port_information[j].state = 0;
				}
			}
		}

		for(j = 0; j<MAX_STAYING_PORT; j++){
			synchronized(sp_mutex[j]){
				if(staying_port_information[j].state == 3){
					SetPausedSE(j);
					staying_port_information[j].state = 4;
				}
			}
		}
		return 0;
	}	

	//   SoundPauseOff: 一時停止の解除
	public int SoundPauseOff(long instance_id) {
		synchronized (request_info_mutex[0]) {
			request_info[request_current_cursor].request_type = REQUEST_OFF_PAUSE_ID;
			request_info[request_current_cursor].instance_id = instance_id;
			if (++request_current_cursor >= MAX_REQUEST)
				request_current_cursor -= MAX_REQUEST;

		}
		return 0;
	}
	
	public int SoundPauseOff(String label) {
		synchronized (request_info_mutex[0]) {
			request_info[request_current_cursor].request_type = REQUEST_OFF_PAUSE_LABEL;
			request_info[request_current_cursor].label = label;
			if (++request_current_cursor >= MAX_REQUEST)
				request_current_cursor -= MAX_REQUEST;
		}
		return 0;
	}

	/**
	 * Resumes only ports in state 4. Paused ports gain no elapsed time in run, so a resumed
	 * sound's timeout continues from where it paused.
	 */
	public int SoundPauseOffExecute(long instance_id) {
		int j;

		for (j = 0; j < MAX_TRANSFER_PORT; j++) {
			synchronized (mp_mutex[j]) {

				if (transfer_port_information[j].instance_id == instance_id) { // デバイスが一致
					if (transfer_port_information[j].state == 4) { // 一時停止中
						if( mp[transfer_port_information[j].port] != null ){
								mp[transfer_port_information[j].port].start(); // ポート再開
								transfer_port_information[j].state = 3; // 再生中へ
						}
						 else
							transfer_port_information[j].state = 0;
					}
				}
			}
		}

		for (j = 0; j < MAX_STAYING_PORT; ++j) {
			synchronized (sp_mutex[j]) {
				if (staying_port_information[j].instance_id == instance_id) {
					if (staying_port_information[j].state == 4) {
						SetPlayingSE(j);
						staying_port_information[j].state = 3;
					}

				}
			}
		}

		return 0;
	}
	
	/**
	 * Same as the id version, but every paused port whose label matches exactly is resumed.
	 */
	public int SoundPauseOffExecute(String label) {
		int j;

		for (j = 0; j < MAX_TRANSFER_PORT; j++) {
			synchronized (mp_mutex[j]) {
				if (label.equals(transfer_port_information[j].label) && transfer_port_information[j].state == 4) {
					if( mp[transfer_port_information[j].port] != null ){
						mp[transfer_port_information[j].port].start(); // ポート再開
						transfer_port_information[j].state = 3; // 再生中へ
					}
					else
						transfer_port_information[j].state = 0;
				}
			}
		}

		for (j = 0; j < MAX_STAYING_PORT; ++j) {
			synchronized (sp_mutex[j]) {
				if (label.equals(staying_port_information[j].label) && staying_port_information[j].state == 4) {
					SetPlayingSE(j);
					staying_port_information[j].state = 3;
				}
			}
		}

		return 0;
	}

	//   SoundPauseOffGroup: 同一グループの一時停止の解除
	public int SoundPauseOffGroup(short group) {
		synchronized (request_info_mutex[0]) {
			request_info[request_current_cursor].request_type = REQUEST_OFF_PAUSE_CATEGORY;
			request_info[request_current_cursor].group = group;
			if (++request_current_cursor >= MAX_REQUEST)
				request_current_cursor -= MAX_REQUEST;
		}
		return 0;
	}
	
	public int SoundPauseOffGroupExecute(short group){
		int j;
		
		for(j = 0; j<MAX_TRANSFER_PORT; j++){
			synchronized(mp_mutex[j]){
				if(transfer_port_information[j].group == group){
					if(transfer_port_information[j].state == 4){
						if( mp[transfer_port_information[j].port] != null ){
								mp[transfer_port_information[j].port].start(); // ポート再開
								transfer_port_information[j].state = 3; // 再生中へ
						}
									else
							transfer_port_information[j].state = 0;
					}
				}
			}
		}

		for (j = 0; j < MAX_STAYING_PORT; j++) {
			synchronized (sp_mutex[j]) {
				if (staying_port_information[j].group == group) {
					if (staying_port_information[j].state == 4) {
						SetPlayingSE(j);
						staying_port_information[j].state = 3;
					}
				}
			}
		}
		return 0;
	}
	
	//   SoundPauseOffAll: 全ての一時停止の解除
		public int SoundPauseOffAll() {
		synchronized(request_info_mutex[0]){
			request_info[request_current_cursor].request_type = REQUEST_OFF_PAUSE_ALL;
			
			if(++request_current_cursor >= MAX_REQUEST) request_current_cursor -= MAX_REQUEST;
		}
		// The ADPCM player restarts at once on the caller's thread, before the queued port resume
		// runs.
		restartAdpcmPlayer();
		return 0;
	}
	
	public int SoundPauseOffAllExecute(){
		int j;
		
		for(j = 0; j<MAX_TRANSFER_PORT; j++){
			synchronized(mp_mutex[j]){
	
				if(transfer_port_information[j].state == 4){
					if(mp[j] != null){
						mp[j].start();
						transfer_port_information[j].state = 3;
					}
					else{
						transfer_port_information[j].state = 0;
					}
				}
			}	
		}

		for(j = 0; j<MAX_STAYING_PORT; j++){
			synchronized(sp_mutex[j]){
	
				if(staying_port_information[j].state == 4){
					SetPlayingSE(j);
					staying_port_information[j].state = 3; // 再生中へ
				}
			}
		}
		return 0;
	}	
	
	// リクエスト処理スレッド
	@Override
	public void run() {
		// Each pass runs at most one queued request, checks whether ducking should end, steps
		// fades and ducking on transfer ports, times out finished sounds, then sleeps. Because
		// only one request is handled per pass, a burst of N requests takes at least N passes.
		zenkai_syori_jikan = 0;
		old_time = System.currentTimeMillis();
		request_thread_active = true;
		// The identity test ends a thread whose Sound was replaced by a later SoundInit call, even
		// while request_thread_active is still true.
		while (request_thread_active && request_thread == Thread.currentThread()) {
			start_time = System.currentTimeMillis();
			int current_cursor;
			// Only the producer cursor is read under the lock; the slot at request_do_cursor is
			// read afterwards, since it was completed before the cursor moved past it.
			synchronized (request_info_mutex[0]) {
				current_cursor = request_current_cursor;
			}
			if (current_cursor != request_do_cursor) {
				int do_cursor = request_do_cursor;
				int play_found = 0;
				switch (request_info[do_cursor].request_type) {
					case REQUEST_SOUND_PRE_PLAY_START:
						SoundPrePlayStartExecute(request_info[do_cursor].instance_id);
						break;
					case REQUEST_SOUND_PLAY:
						SoundPlayExecute(request_info[do_cursor].label, request_info[do_cursor].priority,
								request_info[do_cursor].instance_id);
						break;
					case REQUEST_SOUND_STOP_ID:
						SoundStopExecute(request_info[do_cursor].instance_id);
						break;
					case REQUEST_SOUND_STOP_LABEL: {
						// 後に同じラベルの再生リクエストがある場合は停止しない
						int search_cursor = do_cursor + 1;
						if (search_cursor >= MAX_REQUEST) {
							search_cursor -= MAX_REQUEST;
						}
						if (current_cursor >= MAX_REQUEST) {
							current_cursor -= MAX_REQUEST;
						}
						// Example: with STOP_LABEL A followed by a queued PLAY A, the stop is
						// skipped, and the play later reuses or replaces the port that is still
						// playing A.
						while (current_cursor != search_cursor) {
							if (request_info[search_cursor].request_type == REQUEST_SOUND_PLAY
									&& request_info[search_cursor].label.equals(request_info[do_cursor].label)) {
								play_found = 1;
								break;
							}
							if (++search_cursor >= MAX_REQUEST) {
								search_cursor -= MAX_REQUEST;
							}
						}
						if (play_found == 0) {
							SoundStopExecute(request_info[do_cursor].label);
						}
						break;
					}
					case REQUEST_SOUND_STOP_GROUP:
						SoundStopGroupExecute(request_info[do_cursor].group);
						break;
					case REQUEST_SOUND_STOP_ALL:
						SoundStopAllExecute();
						break;
					case REQUEST_SOUND_STOP_ALL_IMMEDIATE:
						SoundStopAllImmediateExecute();
						break;
					case REQUEST_ON_PAUSE_ID:
						SoundPauseOnExecute(request_info[do_cursor].instance_id);
						break;
					case REQUEST_ON_PAUSE_LABEL:
						SoundPauseOnExecute(request_info[do_cursor].label);
						break;
					case REQUEST_ON_PAUSE_CATEGORY:
						SoundPauseOnGroupExecute(request_info[do_cursor].group);
						break;
					case REQUEST_ON_PAUSE_ALL:
						SoundPauseOnAllExecute();
						break;
					case REQUEST_OFF_PAUSE_ID:
						SoundPauseOffExecute(request_info[do_cursor].instance_id);
						break;
					case REQUEST_OFF_PAUSE_LABEL:
						SoundPauseOffExecute(request_info[do_cursor].label);
						break;
					case REQUEST_OFF_PAUSE_CATEGORY:
						SoundPauseOffGroupExecute(request_info[do_cursor].group);
						break;
					case REQUEST_OFF_PAUSE_ALL:
						SoundPauseOffAllExecute();
						break;
					case REQUEST_SOUND_RELEASE:
						SoundReleaseExecute();
						break;
					default:
						break;
				}
				// The consumer cursor advances only after the request has run, so CheckState(long)
				// still counts the current request as pending while it executes.
				if (++request_do_cursor >= MAX_REQUEST) {
					request_do_cursor -= MAX_REQUEST;
				}
			}
			
			// 音量を下げるきっかけになったステイングポートの音声が終わったら音量を戻す
			int miss_count = 0;
			// This runs only after a duck has reached its floor for a staying-port trigger. Ducked
			// ports (state 1 or 2) move to 3 to fade back up when the trigger's port is idle. They
			// also move to 3 when none of the four ports holds the id any more, which miss_count
			// detects by counting ports that do not hold it.
			for (int port = 0; port < MAX_STAYING_PORT; port++) {
				synchronized (sp_mutex[port]) {
					if (g_finish_check_now && g_check_sound_type == 1) {
						if (staying_port_information[port].instance_id == g_check_instance_id) {
							if (staying_port_information[port].state == 0) {
								for (int k = 0; k < MAX_TRANSFER_PORT; k++) {
									if (transfer_port_information[k].duck_state == 1 || transfer_port_information[k].duck_state == 2) {
										transfer_port_information[k].duck_state = 3;
									}
								}
								g_finish_check_now = false;
							}
						} else if (++miss_count == MAX_STAYING_PORT) {
							for (int k = 0; k < MAX_TRANSFER_PORT; k++) {
								if (transfer_port_information[k].duck_state == 1 || transfer_port_information[k].duck_state == 2) {
									transfer_port_information[k].duck_state = 3;
								}
							}
							g_finish_check_now = false;
						}
					}
				}
			}
			
			// The same check for a trigger on a transfer port, done inside the per-port lock of
			// the loop below.
			int transfer_miss_count = 0;
			for (int port = 0; port < MAX_TRANSFER_PORT; port++) {
				synchronized (mp_mutex[port]) {
					// 音量を下げるきっかけになったトランスファーポートの音声が終わったら音量を戻す
					if (g_finish_check_now && g_check_sound_type == 2) {
						if (transfer_port_information[port].instance_id == g_check_instance_id) {
							if (transfer_port_information[port].state == 0) {
								for (int k = 0; k < MAX_TRANSFER_PORT; k++) {
									if (transfer_port_information[k].duck_state == 1 || transfer_port_information[k].duck_state == 2) {
										transfer_port_information[k].duck_state = 3;
									}
								}
								g_finish_check_now = false;
							}
						} else if (++transfer_miss_count == MAX_TRANSFER_PORT) {
							for (int k = 0; k < MAX_TRANSFER_PORT; k++) {
								if (transfer_port_information[k].duck_state == 1 || transfer_port_information[k].duck_state == 2) {
									transfer_port_information[k].duck_state = 3;
								}
							}
							g_finish_check_now = false;
						}
					}
					
					// フェードの処理
					if (mp[port] != null && transfer_port_information[port].state == 3) {
						// Fades and ducking act only on playing ports that still have a player, so
						// a paused port keeps its fade position. A stopping port ignores ducking
						// and cancels it.
						if (transfer_port_information[port].stopping) {
							if (transfer_port_information[port].duck_state != 0) {
								transfer_port_information[port].fade_count = 0.0;
								transfer_port_information[port].duck_state = 0;
							}
							// The player is stopped and reset when the count is used up, which
							// frees the port for the next play.
							if (transfer_port_information[port].fade_count <= 0.0) {
								transfer_port_information[port].stopping = false;
								mp[port].stop();
								mp[port].reset();
								transfer_port_information[port].state = 0;
							} else {
								// pow(10, log10(x)) gives back x, so the gain is fade_count /
								// fade_frames times master_volume times the stored volume.
								// Example: count 9 of 10 frames with a base of 0.8 gives 0.72, and
								// the result is clamped to 0..1.
								double log10 = Math.log10(transfer_port_information[port].fade_count
										/ transfer_port_information[port].fade_frames);
								double base_volume = master_volume * transfer_port_information[port].volume;
								float fade_volume = (float) (Math.pow(10.0, log10) * base_volume);
								if (fade_volume > 1.0f) {
									fade_volume = 1.0f;
								} else if (fade_volume < 0.0f) {
									fade_volume = 0.0f;
								}
								transfer_port_information[port].fade_count -= 1.0;
								mp[port].setVolume(transfer_port_information[port].volume_l * fade_volume,
										fade_volume * transfer_port_information[port].volume_r);
							}
						} else if (transfer_port_information[port].duck_state == 1) {
							// 音量を下げる
							double log10 = Math.log10(transfer_port_information[port].fade_count
									/ transfer_port_information[port].fade_frames);
							// Lowering uses the same ratio, so with 10 frames the gain drops by a
							// tenth of the base per pass until it reaches duck_volume.
							double base_volume = master_volume * transfer_port_information[port].volume;
							float fade_volume = (float) (Math.pow(10.0, log10) * base_volume);
							if (fade_volume > 1.0f) {
								fade_volume = 1.0f;
							} else if (fade_volume < 0.0f) {
								fade_volume = 0.0f;
							}
							transfer_port_information[port].fade_count -= 1.0;
							mp[port].setVolume(transfer_port_information[port].volume_l * fade_volume,
									transfer_port_information[port].volume_r * fade_volume);
							// At duck_volume the port enters state 2, where no step runs and the
							// volume holds, and the end check above is armed.
							if (fade_volume <= transfer_port_information[port].duck_volume) {
								transfer_port_information[port].duck_state = 2;
								g_finish_check_now = true;
							}
						} else if (transfer_port_information[port].duck_state == 3) {
							// 音量を戻す
							double log10 = Math.log10(transfer_port_information[port].fade_count
									/ transfer_port_information[port].fade_frames);
							double base_volume = master_volume * transfer_port_information[port].volume;
							float fade_volume = (float) (Math.pow(10.0, log10) * base_volume);
							if (fade_volume > 1.0f) {
								fade_volume = 1.0f;
							} else if (fade_volume < 0.0f) {
								fade_volume = 0.0f;
							}
							// Restoring counts back up from where the lowering stopped and ends
							// once the gain reaches master_volume times the stored volume, which
							// happens when fade_count reaches fade_frames.
							transfer_port_information[port].fade_count += 1.0;
							mp[port].setVolume(transfer_port_information[port].volume_l * fade_volume,
									transfer_port_information[port].volume_r * fade_volume);
							if (fade_volume >= master_volume * transfer_port_information[port].volume) {
								transfer_port_information[port].duck_state = 0;
							}
						}
					}
				}
			}
			
			// 再生時間を過ぎた音声を停止状態にする
			now_time = System.currentTimeMillis();
			// Each pass adds the wall time since the previous pass, sleep included, so the timeout
			// does not depend on how long each sleep lasts.
			for (int port = 0; port < MAX_STAYING_PORT; port++) {
				synchronized (sp_mutex[port]) {
					if (staying_port_information[port].state == 3) {
						// Staying ports have no completion callback here, so a sound counts as
						// finished once the elapsed wall time reaches the duration computed at
						// play time.
						staying_port_information[port].elapsed += now_time - old_time;
						// Example: a 2000 ms sound returns to state 0 on the first pass where the
						// summed gaps reach 2000.
						if (staying_port_information[port].elapsed >= staying_port_information[port].duration) {
							staying_port_information[port].state = 0;
							staying_port_information[port].elapsed = 0;
						}
					}
				}
			}
			// Only non-looping transfer sounds, with both loop points at -1, are timed out. This
			// changes only the port state and leaves the player itself as it is.
			for (int port = 0; port < MAX_TRANSFER_PORT; port++) {
				synchronized (mp_mutex[port]) {
					if (transfer_port_information[port].state == 3 && transfer_port_information[port].loop_start == -1
							&& transfer_port_information[port].loop_end == -1) {
						transfer_port_information[port].elapsed += now_time - old_time;
						if (transfer_port_information[port].elapsed >= transfer_port_information[port].duration) {
							transfer_port_information[port].state = 0;
							transfer_port_information[port].elapsed = 0;
						}
					}
				}
			}
			old_time = now_time;
			
			// 前回の処理時間を考慮して待つ
			long syori_jikan = System.currentTimeMillis() - start_time;
			// Example: a pass of 1 ms after a previous pass of 5 ms gives 2 - 1 - (5 - 2) = -2,
			// which is raised to 0, so no sleep.
			long sleep_time = REQUEST_THREAD_INTERVAL - syori_jikan;
			if (zenkai_syori_jikan > REQUEST_THREAD_INTERVAL) {
				sleep_time -= zenkai_syori_jikan - REQUEST_THREAD_INTERVAL;
			}
			if (sleep_time < 0) {
				sleep_time = 0;
			}
			try {
				// An interrupt only cuts one sleep short, and the loop goes on until the flag is
				// cleared or another thread becomes request_thread.
				Thread.sleep(sleep_time);
			} catch (InterruptedException e) {}
			zenkai_syori_jikan = syori_jikan;
		}
	}

	/**
	 * These methods are implemented in the sound-jni library loaded by the static initializer, and
	 * a name that library does not provide throws UnsatisfiedLinkError when it is called.
	 */
	public static native boolean CreateAssetAudioPlayer(String path,int port,int sound_type,int repeat,int transpose,int data_size);
	/**
	 * SoundInit calls this first, before SetAssetManager and before any LoadOneSE.
	 */
	public static native void CreateEngine();
	public static native int GetPositionAudioPlayer(int port);
	public static native int GetPositionSE(int port);
	/**
	 * SoundInit calls this for each device-1 record with its file id, data offset and size; PlaySE
	 * later refers to the sound by that id.
	 */
	public static native void LoadOneSE(int se_id, String path, int data_offset, int data_size);
	/**
	 * Receives the pitch in cents as computed in SoundPlayExecute, a single volume, and the
	 * channel count with 1 already added.
	 */
	public static native void PlaySE(int se_id, int port, float volume, int loop_start, int loop_end, double pitch,
			int channels, int bits_per_sample, float sample_rate, int data_size);
	public static native void ReleaseAssetManager();
	public static native void SetAssetManager(AssetManager asset_manager);
	public static native void SetPausedAssetAudioPlayer(int port);
	public static native void SetPausedSE(int port);
	public static native void SetPlayingAssetAudioPlayer(int port);
	public static native void SetPlayingSE(int port);
	public static native void SetStoppedAssetAudioPlayer(int port);
	public static native void SetStoppedSE(int port);
	public static native void SetVolumeAudioPlayer(int port,int volume);
	public static native void Shutdown();
	
	//initは初回のみ行う。
	public static native void initAdpcmPlayer();
	public static native void pauseAdpcmPlayer();
	public static native void restartAdpcmPlayer();
	/**
	 * Mode 0 is passed for .adp files and mode 1 for jingles and looping .m4a files; jingles pass
	 * an empty media_path together with their file name.
	 */
	public static native void startAdpcmPlayer(String path,String media_path,int loop_start,int loop_end,int mode);
	public static native void stopAdpcmPlayer();
	/**
	 * Receives the 0-127 category value rather than a float gain.
	 */
	public static native void volumesetAdpcmPlayer(int volume);
}
