package com.valdelix.talk;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class Analysis
{
	/**
	 * Reset to 0 by the multi-id playSong and incremented once at the end of every getSongInfo
	 * body, even when the native call returned no data. The multi-id playSong waits until it
	 * equals the number of ids.
	 */
	private int getSongCnt;
	/**
	 * Id of the song from the last default-branch recognition result. It is "" after init and null
	 * when a result carried no song id. queryAlbum compares track ids against it so the current
	 * song survives the cut to twelve entries.
	 */
	private String currSongId;
	
	/**
	 * Starts an asynchronous login whose completion is read through checkLoginFinished. It
	 * receives the same eleven buffer fields that checkRecognitionFinished is later given, in the
	 * same order.
	 */
	private native void startLogin(String mac, byte[] URL1,byte[] URL2,byte[] ask,
                                       byte[] talk,byte[] songName,byte[] songAuthor,
                                       byte[] songSmallPicUrl,byte[] songBigPicUrl,byte[] songId,
                                       byte[] songTimeLen,byte[] albumId);
	/**
	 * Polled by login: 0 means still running, 1 means success, and any other value means failure.
	 */
	private native int  checkLoginFinished();
	public native void setTtsPerson(int n);	
	private native void beforeRecognition();	
	private native void startRecognition(byte[] audio);
	private native void stopStream2(byte[] audio, int nLen);
	/**
	 * Polled after startRecognition or stopStream2. 0 means not finished, and 1 means the buffers
	 * now hold a result. Any other value ends the wait and the caller returns null.
	 */
	private native int  checkRecognitionFinished(byte[] URL1,byte[] URL2,byte[] ask,
	                                             byte[] talk,byte[] songName,byte[] songAuthor,
	                                             byte[] songSmallPicUrl,byte[] songBigPicUrl,byte[] songId,
	                                             byte[] songTimeLen,byte[] albumId);
	/**
	 * Writes its reply into the audio array and returns the byte count, which tts turns into a
	 * string.
	 */
	private native int  fromTextToUrl(byte[] text, byte[] audio);
	/**
	 * Used by queryAlbum for ids starting with "0". It returns the JSON length, and zero or less
	 * is treated as failure.
	 */
	private native int  queryAlbumAudio(String id, byte[] buff);
	/**
	 * Used by queryAlbum for all other ids, with a per-try timeout and a try count passed through
	 * from the caller. A result of zero or less is treated as failure.
	 */
	private native int  queryAlbum(String id, byte[] buff, int nTimeoutOnce, int nTimeoutCnt);
	public  native void startStream(byte[] audio, int nLen);
	public  native void sendStream(byte[] audio, int nLen);
	/**
	 * Read once a recognition has finished. Its value picks the switch branch in ask and
	 * stopStream.
	 */
	private native int  getAttentionType();
	/**
	 * getSongInfo calls this with a fixed 4000-byte buffer and reads the returned length of JSON.
	 */
	private native int  playOneSong(String id, byte[] buff, int nTimeoutOnce, int nTimeoutCnt);
	/**
	 * Both playSong variants call this for "0" ids. The returned length bounds the JSON that is
	 * then scanned.
	 */
	private native int  playOneSongAudio(String id, byte[] buff);	
	/**
	 * getSongInfo rewrites the host of the song link only when this returns 1.
	 */
	private native int  getBaiduSongChange();
	public  native void  exitAnalysis();
	
	static {
        // Loaded once, when the class is initialised, before any native method above can be
        // reached.
        System.loadLibrary("analysis");
    }
	
	/**
	 * Zero-terminated ASCII. In control results it holds a command word such as "next"; in the
	 * default branch it holds a link.
	 */
	private byte[] url1Buff;
	/**
	 * Read two ways. Alarm and type 4 or 5 results start with a two-byte length; the default
	 * branch reads it as zero-terminated text.
	 */
	private byte[] url2Buff;
	/**
	 * Two-byte length prefix followed by UTF-8 text; both prefix bytes zero means the recognised
	 * question is absent.
	 */
	private byte[] askBuff;
	/**
	 * Same layout as askBuff, holding the spoken reply text.
	 */
	private byte[] talkBuff;
	/**
	 * A single length byte followed by that many UTF-8 bytes; a zero first byte means no name.
	 */
	private byte[] songNameBuff;
	private byte[] songAuthorBuff;
	/**
	 * This and the remaining buffers hold zero-terminated ASCII, copied one byte per char.
	 */
	private byte[] songSmallPicUrlBuff;
	private byte[] songBigPicUrlBuff;
	private byte[] songIdBuff;
	private byte[] songTimeLenBuff;
	/**
	 * Zero-terminated ASCII album id, passed to the native calls in the last position.
	 */
	private byte[] abumIdBuff;
	
	/**
	 * Must run before login, ask or stopStream, because those pass these buffers to the native
	 * side and index them directly.
	 */
	public void init() 
	{
		// Capacities are fixed here. Every zero terminator or length prefix the native side writes
		// must fall inside them, or the Java readers index past the end.
		url1Buff = new byte[20*1024];
		url2Buff = new byte[512];
		askBuff  = new byte[1024];
		talkBuff = new byte[1024];
		songNameBuff       = new byte[100];
		songAuthorBuff     = new byte[100];
		songSmallPicUrlBuff= new byte[300];
		songBigPicUrlBuff  = new byte[300];
		songIdBuff         = new byte[20];
		songTimeLenBuff    = new byte[20];
		abumIdBuff         = new byte[20];
		
		// Starts empty, so queryAlbum's comparison treats no track as current until a recognition
		// result sets it.
		currSongId = "";
	}
	
	/**
	 * Blocks the calling thread until the native side reports; there is no timeout on the Java
	 * side. Returns true only for status 1.
	 */
	public boolean login(String mac)
	{
		startLogin(mac, url1Buff, url2Buff, askBuff, talkBuff, songNameBuff, songAuthorBuff, songSmallPicUrlBuff, songBigPicUrlBuff, songIdBuff, songTimeLenBuff, abumIdBuff);
		while (true)
		{
			int ret = checkLoginFinished();
			// Status 0 means login is still running: sleep 200 ms and poll again. An interrupted
			// sleep is swallowed and polling continues.
			if (ret == 0)
			{
				try
				{
					Thread.sleep(200);
				} 
				catch (Exception e)
				{
				}
				continue;
			}
			if (ret == 1)
			{
				return true;
			} 
			return false;
		}
	}
	
	/**
	 * Returns null when the question cannot be encoded or the native status ends with a value
	 * other than 1. Otherwise it decodes the shared buffers into a new AnalysisResult. Buffers are
	 * overwritten by each query, so calls must not overlap.
	 */
	public AnalysisResult ask(String question)
	{
		beforeRecognition();
		try
		{
			// The question goes to the native side as UTF-8. An encoding failure is logged and
			// ends the query with null.
			startRecognition(question.getBytes("utf-8"));
		} 
		catch (Exception e)
		{
			Log.i("lwj", e.toString());
			return null;
		}
		
		AnalysisResult item = null;
		while (true) 
		{
			int ret = checkRecognitionFinished(url1Buff, url2Buff, askBuff, talkBuff, songNameBuff, songAuthorBuff, songSmallPicUrlBuff, songBigPicUrlBuff, songIdBuff, songTimeLenBuff, abumIdBuff);
			if (ret == 0)
			{
				try 
				{
					Thread.sleep(200);
				} 
				catch (Exception e)
				{
				}
				continue;
			}
			
			if (ret == 1)
			{
				// A result object exists only for status 1; any other non-zero status returns the
				// null item below.
				item = new AnalysisResult();
				
				int attentionType = getAttentionType();
				Log.i("lwj", "attentionType = " + attentionType);
				
				// Mapping of attention type to field: 0 gives 2 (control); 1, 2 and 3 give 3
				// (alarm); 4 gives 4; 5 and 6 give 5. Every other type gives 1 when url2 text is
				// present, otherwise 0.
				switch (attentionType)
				{
				case 0:		//控制
					item.field = 2;
					if (url1Buff[0] != 0)
					{
						// Each byte becomes one char until the zero terminator, so only
						// single-byte text comes through intact.
						String str = "";
						int i = 0;
						while (url1Buff[i] != 0)
						{
							str += (char)url1Buff[i++];
						}
						
						// Intention codes 0 to 6 follow the order prev, next, play, pause, stop,
						// VOLUME_UP, VOLUME_DOWN. Matching is case-sensitive, so "Next" or an
						// empty buffer gives -1.
						if (str.equals("prev"))			//上一首
							item.intention = 0;
						else if (str.equals("next"))	//下一首
							item.intention = 1;
						else if (str.equals("play"))	//播放
							item.intention = 2;
						else if (str.equals("pause"))	//暂停
							item.intention = 3;
						else if (str.equals("stop"))	//播放停止
							item.intention = 4;
						else if (str.equals("VOLUME_UP"))	//调高音量
							item.intention = 5;
						else if (str.equals("VOLUME_DOWN"))	//调低音量
							item.intention = 6;
						else
							item.intention = -1;
					}
					else
					{
						item.intention = -1;
					}
					
					Log.i("lwj", "field = " + item.field + ", intention = " + item.intention);
					break;
				case 3:		//add alert
				case 1:		//alert
				case 2:
					// Types 1, 2 and 3 share field 3. Type 2 gets intention 1 and no parameters.
					item.field = 3;
					if (attentionType == 1)		//闹钟
					{
						item.intention = 0;
						
						try
						{
							// The length is two digits in base 100: bytes 3 and 25 give 3*100+25 =
							// 325 UTF-8 bytes read from index 2.
							int len = url2Buff[0] * 100 + url2Buff[1];
							String str = new String(url2Buff, 2, len, "utf-8");
							
							// param1 is the text after the three-character event marker, up to the
							// next backslash. If no backslash follows, substring throws and the
							// catch below sets intention -1.
							int pos1 = str.indexOf("事件：");
							int pos2 = str.indexOf("\\", pos1+3);
							item.intentionParam1 = str.substring(pos1+3, pos2);

							// The time text runs to the end of the string, and its unit characters
							// become separators. For example, 8点30分 becomes "8:30:", and since
							// there is no 秒, "0" is appended to give "8:30:0". With 8点30分15秒, the
							// text is cut at 秒 to give "8:30:15". 年 and 月 become "-" and 日 becomes
							// a space.
							pos1 = str.indexOf("时间：");
							item.intentionParam2 = str.substring(pos1+3);
							item.intentionParam2 = item.intentionParam2.replaceAll("年", "-");
							item.intentionParam2 = item.intentionParam2.replaceAll("月", "-");
							item.intentionParam2 = item.intentionParam2.replaceAll("日", " ");
							item.intentionParam2 = item.intentionParam2.replaceAll("点", ":");
							item.intentionParam2 = item.intentionParam2.replaceAll("分", ":");
							pos1 = item.intentionParam2.indexOf("秒");
							if (pos1 >= 0)
							{
								item.intentionParam2 = item.intentionParam2.substring(0, pos1);
							}
							else 
							{
								item.intentionParam2 += "0";
							}
							
							Log.i("lwj", "field = " + item.field + ", intention = " + item.intention + ", param1 = " + item.intentionParam1 + ", param2 = " + item.intentionParam2);
						}
						catch (Exception e)
						{
							// Any parse failure keeps field 3 but sets intention -1. The
							// parameters may be partly filled.
							item.intention = -1;
							Log.i("lwj", e.toString());
						}
					}
					else if (attentionType == 3)	//添加闹钟
					{
						item.intention = 0;
						
						try
						{
							int len = url2Buff[0] * 100 + url2Buff[1];
							String str = new String(url2Buff, 2, len, "utf-8");
							
							// The content key with its quotes, colon and opening quote is six
							// characters long, so pos1+6 is the first character of its value,
							// which runs to the next quote.
							int pos1 = str.indexOf("\"内容\":\"");
							int pos2 = str.indexOf("\"", pos1+6);
							item.intentionParam1 = str.substring(pos1+6, pos2);
							
							// The time2 key is nine characters long, and its value must be a plain
							// decimal int. For example, "60000" gives a time one minute from now,
							// formatted in the device's default time zone. A non-numeric value or
							// one beyond int range throws, and intention becomes -1.
							pos1 = str.indexOf("\"time2\":\"");
							pos2 = str.indexOf("\"", pos1+9);
							int offset = Integer.parseInt(str.substring(pos1+9, pos2));

							Date date = new Date(System.currentTimeMillis() + offset);
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							item.intentionParam2 = dateFormat.format(date);
							
							Log.i("lwj", "field = " + item.field + ", intention = " + item.intention + ", param1 = " + item.intentionParam1 + ", param2 = " + item.intentionParam2);
						}
						catch (Exception e)
						{
							item.intention = -1;
							Log.i("lwj", e.toString());
						}
					}
					else
					{
						item.intention = 1;
						Log.i("lwj", "field = " + item.field + ", intention = " + item.intention);
					}
					break;
				case 4:
					// The whole length-prefixed UTF-8 text goes to param1 and intention is not
					// assigned. A decoding failure is swallowed, leaving param1 unassigned.
					item.field = 4;
					int len = url2Buff[0] * 100 + url2Buff[1];

					try 
					{
						item.intentionParam1 = new String(url2Buff, 2, len, "utf-8");
					}
					catch (Exception e) 
					{
					}

					break;
				case 5:
					// Two lengths come first: bytes 0 and 1 for the first text and bytes 2 and 3
					// for the second. Both texts start at index 4, one after the other. For
					// example, lengths 12 and 5 read bytes 4 to 15 for param1 and bytes 16 to 20
					// for param2. A zero length leaves its parameter unassigned.
					item.field = 5;
					item.intention = 0;
					
					int len1;
					len1 = url2Buff[0] * 100 + url2Buff[1];
					if (len1 > 0)
					{
						try
						{
							item.intentionParam1 = new String(url2Buff, 4, len1, "utf-8");
						}
						catch (Exception e)
						{
						}
						Log.i("lwj", "intentionParam1 = " + item.intentionParam1);
					}
					
					int len2;
					len2 = url2Buff[2] * 100 + url2Buff[3];
					if (len2 > 0)
					{
						try
						{
							item.intentionParam2 = new String(url2Buff, 4+len1, len2, "utf-8");
						}
						catch (Exception e)
						{
						}
						
						Log.i("lwj", "intentionParam2 = " + item.intentionParam2);
					}					
					break;
				case 6:
					// Type 6 reuses field 5 with intention 1 and reads no buffers.
					item.field = 5;
					item.intention = 1;
					break;
				default:
					// Music or chat result. Links are copied as raw bytes, and intention is fixed
					// at -1 for this branch.
					if (url1Buff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (url1Buff[i] != 0)
						{
							str += (char)url1Buff[i++];
						}
						item.url1 = str;
					}
					else
					{
						item.url1 = null;
					}
					
					if (url2Buff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (url2Buff[i] != 0)
						{
							str += (char)url2Buff[i++];
						}
						item.url2 = str;																
					}
					else
					{
						item.url2 = null;
					}
					
					if (item.url2 != null)
						 item.field = 1;
					else
						 item.field = 0;
					
					item.intention = -1;
					Log.i("lwj", "field = " + item.field + ", intention = " + item.intention);
					
					// The reply text uses the two-byte base-100 length. ask reads only talkValue;
					// stopStream also fills askValue from askBuff.
					if ((talkBuff[0] == 0) && (talkBuff[1] == 0))
					{
						item.talkValue = null;
						Log.i("lwj", "talk is null");
					}
					else
					{
						int length = talkBuff[0] * 100 + talkBuff[1];
						try
						{
							item.talkValue = new String(talkBuff, 2, length, "utf-8");
						}
						catch (Exception e)
						{
							Log.i("lwj", e.toString());
							item.talkValue = null;
						}
					}

					if (songNameBuff[0] != 0)
					{
						// The length is one signed byte, so it covers up to 127 UTF-8 bytes
						// starting at index 1. A negative length makes new String throw, and the
						// name becomes null.
						int length = songNameBuff[0];
						try 
						{
							item.songName = new String(songNameBuff, 1, length, "utf-8");
						}
						catch (Exception e)
						{
							Log.i("lwj", e.toString());
							item.songName = null;
						}
					}
					else
					{
						item.songName = null;
					}					

					if (songAuthorBuff[0] != 0)
					{
						int length = songAuthorBuff[0];
						try 
						{
							item.songAuthor = new String(songAuthorBuff, 1, length, "utf-8");
						}
						catch (Exception e)
						{
							Log.i("lwj", e.toString());
							item.songAuthor = null;
						}
					}
					else
					{
						item.songAuthor = null;
					}
					
					if (songSmallPicUrlBuff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (songSmallPicUrlBuff[i] != 0)
						{
							str += (char)songSmallPicUrlBuff[i++];
						}
						item.songSmallPicUrl = str;
					}
					else
					{
						item.songSmallPicUrl = null;
					}

					if (songBigPicUrlBuff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (songBigPicUrlBuff[i] != 0)
						{
							str += (char)songBigPicUrlBuff[i++];
						}
						item.songBigPicUrl = str;
					}
					else
					{
						item.songBigPicUrl = null;
					}

					if (songIdBuff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (songIdBuff[i] != 0)
						{
							str += (char)songIdBuff[i++];
						}
						item.songId = str;
					}
					else
					{
						item.songId = null;
					}

					if (abumIdBuff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (abumIdBuff[i] != 0)
						{
							str += (char)abumIdBuff[i++];
						}
						item.albumId = str;
					}
					else
					{
						item.albumId = null;
					}

					// Integer.parseInt has no catch around it here, so this buffer must hold a
					// plain decimal number.
					if (songTimeLenBuff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (songTimeLenBuff[i] != 0)
						{
							str += (char)songTimeLenBuff[i++];
						}
						item.songTimeLen = Integer.parseInt(str);
					}
					else
					{
						item.songTimeLen = 0;
					}
					Log.i("lwj", "songId = " + item.songId + ", albumId = " + item.albumId + ", songTimeLen = " + item.songTimeLen);
					
					// Remembered for queryAlbum's sampling. It may be null when the result carried
					// no song id.
					currSongId = item.songId;
					break;
				}				
			} 
			
			return item;
		}
	}
	
	/**
	 * Ends the audio stream that startStream and sendStream fed, handing over the final chunk,
	 * then waits and decodes like ask. Types 4, 5 and 6 have no case in this switch and fall into
	 * default. Default here also fills askValue with the recognised question.
	 */
	public AnalysisResult stopStream(byte[] audio, int nLen)
	{
		stopStream2(audio, nLen);
		
		AnalysisResult item = null;
		while (true) 
		{
			int ret = checkRecognitionFinished(url1Buff, url2Buff, askBuff, talkBuff, songNameBuff, songAuthorBuff, songSmallPicUrlBuff, songBigPicUrlBuff, songIdBuff, songTimeLenBuff, abumIdBuff);
			// Same polling as ask: status 0 sleeps 200 ms, status 1 builds a result, and anything
			// else returns null.
			if (ret == 0)
			{
				try 
				{
					Thread.sleep(200);
				} 
				catch (Exception e)
				{
				}
				continue;
			}
			
			if (ret == 1)
			{
				item = new AnalysisResult();
				
				int attentionType = getAttentionType();
				
				switch (attentionType)
				{
				case 0:		//控制
					item.field = 2;
					if (url1Buff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (url1Buff[i] != 0)
						{
							str += (char)url1Buff[i++];
						}
						
						if (str.equals("prev"))			//上一首
							item.intention = 0;
						else if (str.equals("next"))	//下一首
							item.intention = 1;
						else if (str.equals("play"))	//播放
							item.intention = 2;
						else if (str.equals("pause"))	//暂停
							item.intention = 3;
						else if (str.equals("stop"))	//播放停止
							item.intention = 4;
						else if (str.equals("VOLUME_UP"))	//调高音量
							item.intention = 5;
						else if (str.equals("VOLUME_DOWN"))	//调低音量
							item.intention = 6;
						else
							item.intention = -1;
					}
					else
					{
						item.intention = -1;
					}
					
					Log.i("lwj", "field = " + item.field + ", intention = " + item.intention);
					break;
				case 3:		//add alert
				case 1:		//alert
				case 2:
					item.field = 3;
					if (attentionType == 1)		//闹钟
					{
						item.intention = 0;
						
						try
						{
							int len = url2Buff[0] * 100 + url2Buff[1];
							String str = new String(url2Buff, 2, len, "utf-8");
							
							int pos1 = str.indexOf("事件：");
							int pos2 = str.indexOf("\\", pos1+3);
							item.intentionParam1 = str.substring(pos1+3, pos2);

							pos1 = str.indexOf("时间：");
							item.intentionParam2 = str.substring(pos1+3);
							item.intentionParam2 = item.intentionParam2.replaceAll("年", "-");
							item.intentionParam2 = item.intentionParam2.replaceAll("月", "-");
							item.intentionParam2 = item.intentionParam2.replaceAll("日", " ");
							item.intentionParam2 = item.intentionParam2.replaceAll("点", ":");
							item.intentionParam2 = item.intentionParam2.replaceAll("分", ":");
							pos1 = item.intentionParam2.indexOf("秒");
							if (pos1 >= 0)
							{
								item.intentionParam2 = item.intentionParam2.substring(0, pos1);
							}
							else 
							{
								item.intentionParam2 += "0";
							}
							
							Log.i("lwj", "field = " + item.field + ", intention = " + item.intention + ", param1 = " + item.intentionParam1 + ", param2 = " + item.intentionParam2);
						}
						catch (Exception e)
						{
							item.intention = -1;
							Log.i("lwj", e.toString());
						}
					}
					else if (attentionType == 3)	//添加闹钟
					{
						item.intention = 0;
						
						try
						{
							int len = url2Buff[0] * 100 + url2Buff[1];
							String str = new String(url2Buff, 2, len, "utf-8");
							
							int pos1 = str.indexOf("\"内容\":\"");
							int pos2 = str.indexOf("\"", pos1+6);
							item.intentionParam1 = str.substring(pos1+6, pos2);
							
							pos1 = str.indexOf("\"time2\":\"");
							pos2 = str.indexOf("\"", pos1+9);
							int offset = Integer.parseInt(str.substring(pos1+9, pos2));

							Date date = new Date(System.currentTimeMillis() + offset);
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							item.intentionParam2 = dateFormat.format(date);
							
							Log.i("lwj", "field = " + item.field + ", intention = " + item.intention + ", param1 = " + item.intentionParam1 + ", param2 = " + item.intentionParam2);
						}
						catch (Exception e)
						{
							item.intention = -1;
							Log.i("lwj", e.toString());
						}
					}
					else
					{
						item.intention = 1;
						Log.i("lwj", "field = " + item.field + ", intention = " + item.intention);
					}
					break;
				default:
					// Default branch, identical to ask's except that it also decodes askBuff
					// below.
					if (url1Buff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (url1Buff[i] != 0)
						{
							str += (char)url1Buff[i++];
						}
						item.url1 = str;
					}
					else
					{
						item.url1 = null;
					}
					
					if (url2Buff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (url2Buff[i] != 0)
						{
							str += (char)url2Buff[i++];
						}
						item.url2 = str;																
					}
					else
					{
						item.url2 = null;
					}
					
					if (item.url2 != null)
						 item.field = 1;
					else
						 item.field = 0;
					
					item.intention = -1;
					Log.i("lwj", "field = " + item.field + ", intention = " + item.intention);
										
					// Both length bytes being zero means nothing was recognised. Otherwise the
					// two-byte base-100 length gives the UTF-8 byte count from index 2.
					if ((askBuff[0] == 0) && (askBuff[1] == 0))
					{
						item.askValue = null;
						Log.i("lwj", "ask is null");
					}
					else
					{
						int length = askBuff[0] * 100 + askBuff[1];
						try
						{
							item.askValue = new String(askBuff, 2, length, "utf-8");
						}
						catch (Exception e)
						{
							Log.i("lwj", e.toString());
							item.askValue = null;
						}
					}	
					
					if ((talkBuff[0] == 0) && (talkBuff[1] == 0))
					{
						item.talkValue = null;
						Log.i("lwj", "talk is null");
					}
					else
					{
						int length = talkBuff[0] * 100 + talkBuff[1];
						try
						{
							item.talkValue = new String(talkBuff, 2, length, "utf-8");
						}
						catch (Exception e)
						{
							Log.i("lwj", e.toString());
							item.talkValue = null;
						}
					}

					if (songNameBuff[0] != 0)
					{
						int len2 = songNameBuff[0];
						try 
						{
							item.songName = new String(songNameBuff, 1, len2, "utf-8");
						}
						catch (Exception e)
						{
							Log.i("lwj", e.toString());
							item.songName = null;
						}
					}
					else
					{
						item.songName = null;
					}					

					if (songAuthorBuff[0] != 0)
					{
						int len2 = songAuthorBuff[0];
						try 
						{
							item.songAuthor = new String(songAuthorBuff, 1, len2, "utf-8");
						}
						catch (Exception e)
						{
							Log.i("lwj", e.toString());
							item.songAuthor = null;
						}
					}
					else
					{
						item.songAuthor = null;
					}
					
					if (songSmallPicUrlBuff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (songSmallPicUrlBuff[i] != 0)
						{
							str += (char)songSmallPicUrlBuff[i++];
						}
						item.songSmallPicUrl = str;
					}
					else
					{
						item.songSmallPicUrl = null;
					}

					if (songBigPicUrlBuff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (songBigPicUrlBuff[i] != 0)
						{
							str += (char)songBigPicUrlBuff[i++];
						}
						item.songBigPicUrl = str;
					}
					else
					{
						item.songBigPicUrl = null;
					}

					if (songIdBuff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (songIdBuff[i] != 0)
						{
							str += (char)songIdBuff[i++];
						}
						item.songId = str;
					}
					else
					{
						item.songId = null;
					}

					if (abumIdBuff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (abumIdBuff[i] != 0)
						{
							str += (char)abumIdBuff[i++];
						}
						item.albumId = str;
					}
					else
					{
						item.albumId = null;
					}

					if (songTimeLenBuff[0] != 0)
					{
						String str = "";
						int i = 0;
						while (songTimeLenBuff[i] != 0)
						{
							str += (char)songTimeLenBuff[i++];
						}
						item.songTimeLen = Integer.parseInt(str);
					}
					else
					{
						item.songTimeLen = 0;
					}
					Log.i("lwj", "songId = " + item.songId + ", albumId = " + item.albumId + ", songTimeLen = " + item.songTimeLen);
					
					currSongId = item.songId;
					break;
				}				
			} 
			
			return item;
		}
	}	

	//得到推荐歌曲
	public AnalysisResult recommendSong()
	{
		// Sends a fixed Chinese phrase asking for music through ask, so the reply is decoded and
		// currSongId is updated like any spoken query.
		return ask("我想听音乐");
	}
	
	//播放下一首歌曲
	public AnalysisResult nextSong()
	{
		// Sends a fixed phrase asking for a different song through ask.
		return ask("换一首");
	}
	
	//查询专辑中的歌曲
	public AlbumResult queryAlbum(String id, int nTimeoutOnce, int nTimeoutCnt)
	{
		// Returns null when no buffer can be allocated or the native call reports nothing.
		// Otherwise it returns an AlbumResult holding at most twelve tracks; an album with no
		// counted tracks comes back with null arrays.
		AlbumResult item = null;
		byte[] buff = null;
		
		// Starts at 2,000,000 bytes and halves on each OutOfMemoryError: 2,000,000, 1,000,000, and
		// so on down to 1,953. The next halving gives 976, which is at most 1000, so the method
		// returns null after eleven failed sizes.
		int length = 2000000;
		while (length > 1000)
		{
			try
			{
				buff = new byte[length];
				break;
			}
			catch (OutOfMemoryError e)
			{
				Log.i("lwj", "malloc " + length + " failed.");
				length /= 2;
				if (length <= 1000)
				{
					Log.i("lwj", "can not malloc!");
					return null;
				}
			}
		}
		
		// A leading "0" selects the audio source. Track ids built for this source get the same
		// prefix, so later calls route back here.
		if (id.startsWith("0"))
		{
			int len = queryAlbumAudio(id, buff);
			if (len <= 0)
				return null;
			
			item = new AlbumResult();
			
		    String json = new String(buff, 0, len);
		    int pos1, pos2;
		    
		    pos1 = json.indexOf("\"nickname\":\"");
		    if (pos1 >= 0)
		    {
		    	// The nickname key is twelve characters long, so its value starts at pos1+12 and
		    	// ends at the next quote.
		    	pos2 = json.indexOf("\"", pos1+12);
		    	if (pos2 >= 0)
		    	{
		    		String nickname = json.substring(pos1+12, pos2);
		    		item.author = decodeUnicode(nickname);
		    		Log.i("lwj", "author:" + item.author);
		    	}
		    }
		    
		    // Tracks are counted by order_num keys from track_list onward. leftSong keeps the full
		    // count, and above twelve the plan is capped and sampling turns on. For example, 30
		    // keys give songSum 12, leftSong 30 and needDel true.
		    int songSum = 0;
		    boolean needDel = false;
		    int leftSong = 0;
		    pos1 = json.indexOf("\"track_list\":");
		    if (pos1 >= 0)
		    {
		    	while (true)
		    	{
		    		pos1 = json.indexOf("\"order_num\":", pos1);
		    		if (pos1 < 0)
		    			break;
		    		
		    		++songSum;
		    		// Moving eleven characters lands on the colon, past the start of this match,
		    		// so the next indexOf finds the following track.
		    		pos1 += 11;
		    	}
		    	
		    	leftSong = songSum;
		    	if (songSum > 12)
		    	{
		    		songSum = 12;
		    		needDel = true;
		    	}
		    }
		    Log.i("lwj", "songSum:" + songSum);
		    
		    pos1 = json.indexOf("\"album\":\"");
		    if (pos1 >= 0)
		    {
		    	pos2 = json.indexOf("\"", pos1+9);
		    	if (pos2 >= 0)
		    	{
		    		String title = json.substring(pos1+9, pos2);
		    		item.name = decodeUnicode(title);
		    		Log.i("lwj", "name:" + item.name);
		    	}
		    }
		    
		    pos1 = json.indexOf("\"track_intro\":\"");
		    if (pos1 >= 0)
		    {
		    	pos2 = json.indexOf("\"", pos1+15);
		    	if (pos2 >= 0)
		    	{
		    		String info = json.substring(pos1+15, pos2);
		    		item.info = decodeUnicode(info);
		    		Log.i("lwj", "info:" + item.info);
		    	}
		    }
		    
		    // With no counted tracks, the else branch nulls the arrays and the item is returned at
		    // the end.
		    if (songSum > 0)
		    {
			    item.songId = new String[songSum];
			    item.songName  = new String[songSum];
			    item.songAuthor= new String[songSum];
			    item.songPicUrl= new String[songSum];
			    
			    boolean foundCurrSong = false;
			    int i = 0, k;
			    
			    // with more than 12 songs, slots are filled by a random pick that keeps the current song
			    pos1 = json.indexOf("\"track_list\"");
			    // Each pass reads one track's title, cover_url, announcer and track_id, each
			    // searched after the previous one; any missing key ends the loop. Slot i advances
			    // only when the track is kept, so a skipped track's values are overwritten by the
			    // next track.
			    while (i < songSum)
			    {
				    pos1 = json.indexOf("\"track_title\":\"", pos1);
				    if (pos1 < 0)
				    	break;
			    	pos2 = json.indexOf("\"", pos1+15);
			    	if (pos2 < 0)
			    		break;
			    	item.songName[i] = decodeUnicode(json.substring(pos1+15, pos2));
			    	Log.i("lwj", "songName[" + i + "]:" + item.songName[i]);
			    	
				    pos1 = pos2;
				    pos1 = json.indexOf("\"cover_url\":\"", pos1);
				    if (pos1 < 0)
				    	break;
			    	pos2 = json.indexOf("\"", pos1+13);
			    	if (pos2 < 0)
			    		break;
			    	item.songPicUrl[i] = decodeUnicode(json.substring(pos1+13, pos2));
			    	Log.i("lwj", "songPicUrl[" + i + "]:" + item.songPicUrl[i]);
			    	
				    pos1 = pos2;
				    pos1 = json.indexOf("\"announcer\":\"", pos1);
				    if (pos1 < 0)
				    	break;
			    	pos2 = json.indexOf("\"", pos1+13);
			    	if (pos2 < 0)
			    		break;
			    	item.songAuthor[i] = decodeUnicode(json.substring(pos1+13, pos2));
			    	Log.i("lwj", "songAuthor[" + i + "]:" + item.songAuthor[i]);
			    	
				    pos1 = pos2;
				    pos1 = json.indexOf("\"track_id\":", pos1);
				    if (pos1 >= 0)
				    {
				    	pos2 = json.indexOf(",", pos1+11);
				    	if (pos2 >= 0)
				    	{
				    		// The "0" prefix lets playSong and queryAlbum recognise the id as an
				    		// audio track. The number ends at the next comma.
				    		item.songId[i] = "0" + json.substring(pos1+11, pos2);
				    		Log.i("lwj", "song[" + i + "]:" + item.songId[i]);
				    		pos1 = pos2;

						    if (!needDel)
						    {
						    	i++;
						    	continue;
						    }

						    // Until the current song appears, it is kept whenever it is seen.
						    // Other tracks compete only while i < songSum-2, so the last two slots
						    // stay open for the current song. If it never appears, the result ends
						    // with ten entries.
						    if (!foundCurrSong)
						    {
						    	if (item.songId[i].equals(currSongId))		//找到当前歌曲的id
						    	{
						    		foundCurrSong = true;
						    		i++;
						    	}
						    	else if (i < songSum-2)
						    	{
						    		// If the unexamined tracks, including this one, no longer
						    		// exceed the open slots, every one is kept. Otherwise a draw k
						    		// in [0, leftSong) keeps the track when k ≤ songSum-i. For
						    		// example, with 30 left, 12 planned and i = 0, 13 of 30 draws
						    		// keep it.
						    		if (leftSong <= songSum-i)
						    		{
						    			i++;
						    		}
						    		else
						    		{
						    			Random rand = new Random();
						    			k = rand.nextInt(leftSong);
						    			if (k <= songSum-i)
						    			{
						    				i++;
						    			}
						    		}
						    	}
						    }
						    else
						    {
					    		// Once the current song is placed, the same keep-or-draw rule
					    		// applies with no slots held back.
					    		if (leftSong <= songSum-i)
					    		{
					    			i++;
					    		}
					    		else
					    		{
					    			Random rand = new Random();
					    			k = rand.nextInt(leftSong);
					    			if (k <= songSum-i)
					    			{
					    				i++;
					    			}
					    		}
						    }
						    // Decremented after the decision, so during the test leftSong still
						    // counts the track being examined.
						    leftSong--;
				    	}
				    	else
				    		break;
				    }
				    else
				    	break;
			    }
			    
			    // When fewer tracks were filled than planned, the arrays are copied down to
			    // exactly i entries so callers see no trailing nulls.
			    if (i < songSum)
			    {
			    	songSum = i;
			    	
			    	String[] songIdTemp  = item.songId;
			    	String[] songNameTemp= item.songName;
			    	String[] songAuthorTemp  = item.songAuthor;
			    	String[] songPicUrlTemp = item.songPicUrl;
			    	
				    item.songId = new String[songSum];
				    item.songName  = new String[songSum];
				    item.songAuthor= new String[songSum];
				    item.songPicUrl= new String[songSum];
				    
				    for(i = 0; i < songSum; ++i)
				    {
				    	item.songId[i] = songIdTemp[i];
				    	item.songName[i] = songNameTemp[i];
				    	item.songAuthor[i] = songAuthorTemp[i];
				    	item.songPicUrl[i] = songPicUrlTemp[i];
				    }
			    }
			    
			    return item;
		    }
		    else
		    {
			    item.songId = null;
			    item.songName = null;
			    item.songAuthor = null;
			    item.songPicUrl = null;
		    }
		}
		else
		{
			// Other ids use the timed native query, with the caller's per-try timeout and try
			// count.
			int ret = queryAlbum(id, buff, nTimeoutOnce, nTimeoutCnt);
			Log.i("lwj", "queryAlbum = " + ret);
			if (ret <= 0)
				return null;
			
			item = new AlbumResult();
			
		    String json = new String(buff, 0, ret);
		    int pos1, pos2;
		    
		    // The first author key in the JSON is taken as the album author; per-track authors are
		    // found later, searching after each title.
		    pos1 = json.indexOf("\"author\":\"");
		    if (pos1 >= 0)
		    {
		    	pos2 = json.indexOf("\"", pos1+10);
		    	if (pos2 >= 0)
		    	{
		    		String author = json.substring(pos1+10, pos2);
		    		item.author = decodeUnicode(author);
		    		Log.i("lwj", "author:" + item.author);
		    	}
		    }
		    
		    int songSum = 0;
		    int leftSong = 0;
		    boolean needDel = false;
		    
		    // songs_total is a quoted number read with parseInt and no catch, so it must be
		    // decimal. As in the audio branch, more than twelve caps the plan and turns on
		    // sampling.
		    pos1 = json.indexOf("\"songs_total\":\"");
		    if (pos1 >= 0)
		    {
		    	pos2 = json.indexOf("\"", pos1+15);
		    	if (pos2 >= 0)
		    	{
		    		songSum = Integer.parseInt(json.substring(pos1+15, pos2));
		    		leftSong = songSum;
		    		if (songSum > 12)
		    		{
		    			songSum = 12;
		    			needDel = true;
		    		}
		    		Log.i("lwj", "songSum:" + songSum);
		    	}
		    }
		    
		    // The first title key in the JSON is taken as the album name. Track titles are found
		    // by searching after each song_id.
		    pos1 = json.indexOf("\"title\":\"");
		    if (pos1 >= 0)
		    {
		    	pos2 = json.indexOf("\"", pos1+9);
		    	if (pos2 >= 0)
		    	{
		    		String title = json.substring(pos1+9, pos2);
		    		item.name = decodeUnicode(title);
		    		Log.i("lwj", "name:" + item.name);
		    	}
		    }
		    
		    pos1 = json.indexOf("\"info\":\"");
		    if (pos1 >= 0)
		    {
		    	pos2 = json.indexOf("\"", pos1+8);
		    	if (pos2 >= 0)
		    	{
		    		String info = json.substring(pos1+8, pos2);
		    		item.info = decodeUnicode(info);
		    		Log.i("lwj", "info:" + item.info);
		    	}
		    }
		    
		    if (songSum > 0)
		    {
			    item.songId = new String[songSum];
			    item.songName  = new String[songSum];
			    item.songAuthor= new String[songSum];
			    item.songPicUrl= new String[songSum];
			    
			    boolean foundCurrSong = false;
			    int i = 0, k;
			    
			    // Scanning restarts at the top. Each track needs song_id, title, author and
			    // pic_radio in that order, and any missing key ends the loop.
			    pos1 = 0;
			    while (i < songSum)
			    {
				    pos1 = json.indexOf("\"song_id\":\"", pos1);
				    if (pos1 >= 0)
				    {
				    	pos2 = json.indexOf("\"", pos1+11);
				    	if (pos2 >= 0)
				    	{
				    		item.songId[i] = json.substring(pos1+11, pos2);
				    		Log.i("lwj", "song[" + i + "]:" + item.songId[i]);
						    
						    pos1 = pos2;
						    pos1 = json.indexOf("\"title\":\"", pos1);
						    if (pos1 >= 0)
						    {
						    	pos2 = json.indexOf("\"", pos1+9);
						    	if (pos2 >= 0)
						    	{
						     		String title = json.substring(pos1+9, pos2);
						    		item.songName[i] = decodeUnicode(title);
						    		Log.i("lwj", "songName[" + i + "]:" + item.songName[i]);
							    	
								    pos1 = pos2;
								    pos1 = json.indexOf("\"author\":\"", pos1);
								    if (pos1 >= 0)
								    {
								    	pos2 = json.indexOf("\"", pos1+10);
								    	if (pos2 >= 0)
								    	{
								    		String songAuthor = json.substring(pos1+10, pos2);
											item.songAuthor[i] = decodeUnicode(songAuthor);
											Log.i("lwj", "songAuthor[" + i + "]:" + item.songAuthor[i]);
									    	
										    pos1 = pos2;
										    pos1 = json.indexOf("\"pic_radio\":\"", pos1);
										    if (pos1 >= 0)
										    {
										    	pos2 = json.indexOf("\"", pos1+13);
										    	if (pos2 >= 0)
										    	{
										    		// Backslashes are dropped, so a JSON-escaped "\/" in
										    		// the picture URL becomes "/".
										    		StringBuffer sb = new StringBuffer();       
										    		for (k = pos1 + 13; k < pos2; ++k)
										    		{
										    			if (json.charAt(k) == '\\')
										    				continue;
										    			sb.append(json.charAt(k));
										    		}
										    		
										    		item.songPicUrl[i] = sb.toString();
										    		Log.i("lwj", "songPicUrl[" + i + "]:" + item.songPicUrl[i]);
												    
												    // Without sampling, every track is kept and the
												    // search continues after this pic_radio value.
												    if (!needDel)
												    {
												    	i++;
												    	pos1 = pos2;
												    	continue;
												    }
												    
												    // From here leftSong counts the tracks after this
												    // one.
												    leftSong--;
												    // Same rule as the audio branch, but leftSong
												    // already excludes this track. For example, with 30
												    // tracks the first one is tested with 29 left, so a
												    // draw from 0 to 28 keeps it when k ≤ 12, which is
												    // 13 of 29.
												    if (!foundCurrSong)
												    {
												    	if (item.songId[i].equals(currSongId))		//找到当前歌曲的id
												    	{
												    		foundCurrSong = true;
												    		i++;
												    		pos1 = pos2;
												    	}
												    	else
												    	{
												    		// The last two slots are held for the current song.
												    		// The track is skipped, and its slot is reused by
												    		// the next track.
												    		if (i >= songSum - 2)
												    		{
												    			pos1 = pos2;
												    			continue;
												    		}
												    		if (leftSong <= songSum-i)
												    		{
												    			i++;
												    			pos1 = pos2;
												    			continue;
												    		}
												    		Random rand = new Random();
												    		k = rand.nextInt(leftSong);
												    		if (k <= songSum-i)
												    		{
												    			i++;
												    			pos1 = pos2;
												    			continue;
												    		}
												    		pos1 = pos2;
												    		continue;
												    	}
												    }
												    else
												    {
											    		if (leftSong <= songSum-i)
											    		{
											    			i++;
											    			pos1 = pos2;
											    			continue;
											    		}
											    		Random rand = new Random();
											    		k = rand.nextInt(leftSong);
											    		if (k <= songSum-i)
											    		{
											    			i++;
											    			pos1 = pos2;
											    			continue;
											    		}
											    		pos1 = pos2;
											    		continue;
												    }
										    	}
										    	else
										    		break;
										    }
										    else
										    	break;
								    	}
								    	else
								    		break;
								    }
								    else
								    	break;
						    	}
						    	else
						    		break;
						    }
						    else
						    	break;
				    	}
				    	else
				    		break;
				    }
				    else
				    	break;
			    }
			    
			    // Arrays are trimmed to the filled count, as in the audio branch.
			    if (i < songSum)
			    {
			    	songSum = i;
			    	
			    	String[] songIdTemp  = item.songId;
			    	String[] songNameTemp= item.songName;
			    	String[] songAuthorTemp  = item.songAuthor;
			    	String[] songPicUrlTemp = item.songPicUrl;
			    	
				    item.songId = new String[songSum];
				    item.songName  = new String[songSum];
				    item.songAuthor= new String[songSum];
				    item.songPicUrl= new String[songSum];
				    
				    for(i = 0; i < songSum; ++i)
				    {
				    	item.songId[i] = songIdTemp[i];
				    	item.songName[i] = songNameTemp[i];
				    	item.songAuthor[i] = songAuthorTemp[i];
				    	item.songPicUrl[i] = songPicUrlTemp[i];
				    }
			    }

			    return item;
		    }
		    else
		    {
			    item.songId = null;
			    item.songName = null;
			    item.songAuthor = null;
			    item.songPicUrl = null;
		    }
		}
		
		return item;
	}
	
	private String decodeUnicode(String dataStr) {   
	    int start = 0;    
	    int end = 0;    
	    final StringBuffer buffer = new StringBuffer();    
	    while (start < dataStr.length()) {    
	        int pos = dataStr.indexOf("\\u", start);    
	        // pos == start means an escape begins right here, with no plain text to copy first.
	        if (pos != start) {
	            if (pos == -1) {
	            	buffer.append(dataStr.substring(start));
	                break;    
	            }    
	            buffer.append(dataStr.subSequence(start, pos));    
	        }
	        // Skips the backslash, the u and the four hex digits whether or not they parsed.
	        end = pos + 6;
	        String str = dataStr.substring(pos+2, end);
	        try
	        {
	            char letter = (char) Integer.parseInt(str, 16); 
	            buffer.append(new Character(letter).toString());    
	        }
	        catch (Exception e)
	        {
	        	Log.i("lwj", "decodeUnicode catch exception:" + e.toString() + ", " + str);
	        }
	        start = end;    
	    }    
	    return buffer.toString();    
	}
	
	//播放一首歌曲
	public AnalysisResult playSong(String songId, int timeoutOnce, int timeoutCnt)
	{
		// Ids starting with "0" are looked up in the audio JSON. Other ids go through getSongInfo,
		// and an empty song link there gives null.
		if (songId.startsWith("0"))
		{
			byte[] buff = null;
			// Same halving allocation as queryAlbum, with null returned once the size falls to
			// 1000 or below.
			int length = 2000000;
			while (length > 1000)
			{
				try
				{
					buff = new byte[length];
					break;
				}
				catch (OutOfMemoryError e)
				{
					Log.i("lwj", "malloc " + length + " failed.");
					length /= 2;
					if (length <= 1000)
					{
						Log.i("lwj", "can not malloc!");
						return null;
					}
				}
			}
			
			int len = playOneSongAudio(songId, buff);
			if (len <= 0)
				return null;

			AnalysisResult item = new AnalysisResult();
			
		    String json = new String(buff, 0, len);
		    
		    // Stored ids are the raw track_id with a "0" in front; substring(1) strips it to build
		    // the search key. The comma ending the number keeps it from matching a longer id.
		    String searchStr = "\"track_id\":" + songId.substring(1) + ",";
		    // Without a record for this exact track, the method returns null.
		    int pos1 = json.indexOf(searchStr);
		    if (pos1 < 0)
		    	return null;
		    
		    // album_id is searched forward from the match. Every other field is searched backward
		    // with lastIndexOf from the previous hit, so the record must list track_title,
		    // cover_url, media_url, announcer, track_id and album_id in that order. If album_id is
		    // absent, pos2 is -1 and every backward search also yields -1.
		    int pos2 = json.indexOf("\"album_id\":\"", pos1);
		    int pos3;
		    if (pos2 >= 0)
		    {
		    	pos3 = json.indexOf("\"", pos2+12);
		    	if (pos3 >= 0)
		    	{
		    		String albumId = json.substring(pos2+12, pos3);
		    		item.albumId = "0" + albumId;
		    		Log.i("lwj", "albumId:" + item.albumId);
		    	}
		    }
		    
	    	// The nearest track_id before the album_id is normally the one matched above. The "0"
	    	// prefix is restored so the id keeps routing to the audio path.
	    	pos2 = json.lastIndexOf("\"track_id\":", pos2);
		    if (pos2 >= 0)
		    {
		    	pos3 = json.indexOf(",", pos2+11);
		    	if (pos3 >= 0)
		    	{
		    		String trackId = json.substring(pos2+11, pos3);
		    		item.songId = "0" + trackId;
		    		Log.i("lwj", "songId:" + item.songId);
		    	}
		    }
		    
	    	pos2 = json.lastIndexOf("\"announcer\":\"", pos2);
		    if (pos2 >= 0)
		    {
		    	pos3 = json.indexOf("\"", pos2+13);
		    	if (pos3 >= 0)
		    	{
		    		String announcer = json.substring(pos2+13, pos3);
		    		item.songAuthor = decodeUnicode(announcer);
		    		Log.i("lwj", "author:" + item.songAuthor);
		    	}
		    }
		    
    		pos2 = json.lastIndexOf("\"media_url\":\"", pos2);
		    if (pos2 >= 0)
		    {
		    	pos3 = json.indexOf("\"", pos2+13);
		    	if (pos3 >= 0)
		    	{
		    		String media_url = json.substring(pos2+13, pos3);
		    		item.url2 = media_url;
		    		Log.i("lwj", "songUrl:" + item.url2);
		    	}
		    }
		    
	    	pos2 = json.lastIndexOf("\"cover_url\":\"", pos2);
		    if (pos2 >= 0)
		    {
		    	pos3 = json.indexOf("\"", pos2+13);
		    	if (pos3 >= 0)
		    	{
		    		String cover_url = json.substring(pos2+13, pos3);
		    		// This JSON offers one cover URL, so it serves as both the small and the big
		    		// picture.
		    		item.songSmallPicUrl = item.songBigPicUrl = decodeUnicode(cover_url);
		    		Log.i("lwj", "songBigPicUrl:" + item.songBigPicUrl);
		    		Log.i("lwj", "songSmallPicUrl:" + item.songSmallPicUrl);
		    	}
		    }
		    
	    	pos2 = json.lastIndexOf("\"track_title\":\"", pos2);
		    if (pos2 >= 0)
		    {
		    	pos3 = json.indexOf("\"", pos2+15);
		    	if (pos3 >= 0)
		    	{
		    		String track_title = json.substring(pos2+15, pos3);
		    		item.songName = decodeUnicode(track_title);
		    		Log.i("lwj", "songName:" + item.songName);
		    	}
		    }
		    
		    // This JSON gives no duration, so it is set to 0; the reply text and url1 are cleared.
		    item.songTimeLen = 0;
			Log.i("lwj", "songTimeLen:" + item.songTimeLen);

		    item.talkValue = null;
		    item.url1= null;
		    
			return item;
		}
		else
		{
			AnalysisResult result = getSongInfo(songId, timeoutOnce, timeoutCnt);
			if (result.url2.equals(""))
				return null;
			return result;
		}
	}
	
	//连续播放多首歌曲
	public AnalysisResult[] playSong(String[] songId, int timeoutOnce, int timeoutCnt)
	{
		// Routing depends only on the first id. In the audio branch every id is looked up in the
		// single JSON fetched for songId[0], and if any id is missing there, the whole call
		// returns null.
		if (songId[0].startsWith("0"))
		{
			byte[] buff = null;
			int length = 2000000;
			while (length > 1000)
			{
				try
				{
					buff = new byte[length];
					break;
				}
				catch (OutOfMemoryError e)
				{
					Log.i("lwj", "malloc " + length + " failed.");
					length /= 2;
					if (length <= 1000)
					{
						Log.i("lwj", "can not malloc!");
						return null;
					}
				}
			}
			
			int len = playOneSongAudio(songId[0], buff);
			if (len <= 0)
				return null;
			
			// One result per id, in the same order as the input.
			AnalysisResult[] result = new AnalysisResult[songId.length];
	
			for (int i = 0; i < songId.length; i++)
			{
				result[i] = new AnalysisResult();
	
				String json = new String(buff, 0, len);
			    
			    String searchStr = "\"track_id\":" + songId[i].substring(1) + ",";
			    int pos1 = json.indexOf(searchStr);
			    if (pos1 < 0)
			    	return null;
			    
			    int pos2 = json.indexOf("\"album_id\":\"", pos1);
			    int pos3;
			    if (pos2 >= 0)
			    {
			    	pos3 = json.indexOf("\"", pos2+12);
			    	if (pos3 >= 0)
			    	{
			    		String albumId = json.substring(pos2+12, pos3);
			    		result[i].albumId = "0" + albumId;
			    		Log.i("lwj", "albumId:" + result[i].albumId);
			    	}
			    }
			    
		    	// Same backward walk as the single-song playSong, starting from this track's
		    	// album_id.
		    	pos2 = json.lastIndexOf("\"track_id\":", pos2);
			    if (pos2 >= 0)
			    {
			    	pos3 = json.indexOf(",", pos2+11);
			    	if (pos3 >= 0)
			    	{
			    		String trackId = json.substring(pos2+11, pos3);
			    		result[i].songId = "0" + trackId;
			    		Log.i("lwj", "songId:" + result[i].songId);
			    	}
			    }
			    
		    	pos2 = json.lastIndexOf("\"announcer\":\"", pos2);
			    if (pos2 >= 0)
			    {
			    	pos3 = json.indexOf("\"", pos2+13);
			    	if (pos3 >= 0)
			    	{
			    		String announcer = json.substring(pos2+13, pos3);
			    		result[i].songAuthor = decodeUnicode(announcer);
			    		Log.i("lwj", "author:" + result[i].songAuthor);
			    	}
			    }
			    
	    		pos2 = json.lastIndexOf("\"media_url\":\"", pos2);
			    if (pos2 >= 0)
			    {
			    	pos3 = json.indexOf("\"", pos2+13);
			    	if (pos3 >= 0)
			    	{
			    		String media_url = json.substring(pos2+13, pos3);
			    		result[i].url2 = media_url;
			    		Log.i("lwj", "songUrl:" + result[i].url2);
			    	}
			    }
			    
		    	pos2 = json.lastIndexOf("\"cover_url\":\"", pos2);
			    if (pos2 >= 0)
			    {
			    	pos3 = json.indexOf("\"", pos2+13);
			    	if (pos3 >= 0)
			    	{
			    		String cover_url = json.substring(pos2+13, pos3);
			    		result[i].songSmallPicUrl = result[i].songBigPicUrl = decodeUnicode(cover_url);
			    		Log.i("lwj", "songBigPicUrl:" + result[i].songBigPicUrl);
			    		Log.i("lwj", "songSmallPicUrl:" + result[i].songSmallPicUrl);
			    	}
			    }
			    
		    	pos2 = json.lastIndexOf("\"track_title\":\"", pos2);
			    if (pos2 >= 0)
			    {
			    	pos3 = json.indexOf("\"", pos2+15);
			    	if (pos3 >= 0)
			    	{
			    		String track_title = json.substring(pos2+15, pos3);
			    		result[i].songName = decodeUnicode(track_title);
			    		Log.i("lwj", "songName:" + result[i].songName);
			    	}
			    }
			    
			    result[i].songTimeLen = 0;
				Log.i("lwj", "songTimeLen:" + result[i].songTimeLen);

			    result[i].talkValue = null;
			    result[i].url1= null;
	
			}

			return result;
		}
		else
		{
			// Other ids are fetched one after another through getSongInfo.
			final AnalysisResult[] result = new AnalysisResult[songId.length];
			for (int i = 0; i < songId.length; i++)
				result[i] = null;
			
			// Reset before the fetches; each getSongInfo call adds one.
			getSongCnt = 0;
			for (int i = 0; i < songId.length; i++)
			{
				result[i] = getSongInfo(songId[i], timeoutOnce, timeoutCnt);
			}
			
			// getSongInfo executes its body through run() on this thread, so getSongCnt already
			// equals the id count here and the loop does not sleep.
			while (getSongCnt < songId.length)
			{
				try 
				{
					Thread.sleep(200);
				}
				catch (Exception e)
				{
				}
			}
			
			// Results with an empty link are dropped. None left gives null, some left gives a
			// compacted array in input order, and all left returns the original array.
			int cnt = 0;
			for (int i = 0; i < songId.length; i++)
				if (!result[i].url2.equals(""))
					cnt++;
			
			if (cnt != songId.length)
			{
				if (cnt == 0)
					return null;
				
				AnalysisResult[] linkedResults = new AnalysisResult[cnt];
				int k = 0;
				for (int i = 0; i < songId.length; i++)
				{
					if (!result[i].url2.equals(""))
					{
						linkedResults[k] = result[i];
						k++;
					}
				}
				return linkedResults;
			}
			
			return result;
		}

	}
	
	/**
	 * Fetches one song with playOneSong and fills a fresh result from its JSON. The body is an
	 * anonymous Thread, but run() is invoked directly, so the work finishes on the calling thread
	 * before the result is returned. Fields whose keys are absent stay unassigned.
	 */
	private AnalysisResult getSongInfo(final String songId, final int timeoutOnce, final int timeoutCnt)
	{
		final AnalysisResult result = new AnalysisResult();
		Thread thread = new Thread()
		{
			public void run()
			{
				byte[] buff = new byte[4000];
				int len = playOneSong(songId, buff, timeoutOnce, timeoutCnt);
				Log.i("lwj", "playOneSound = " + len);
				if (len > 0)
				{
				    String json = new String(buff, 0, len);
				    int pos1, pos2;
				    
				    // Key lengths set each offset: "artistName" with its quotes, colon and opening
				    // quote spans fourteen characters, so the value starts at pos1+14 and ends at
				    // the next quote.
				    pos1 = json.indexOf("\"artistName\":\"");
				    if (pos1 >= 0)
				    {
				    	pos2 = json.indexOf("\"", pos1+14);
				    	if (pos2 >= 0)
				    	{
				    		String author = json.substring(pos1+14, pos2);
				    		result.songAuthor = decodeUnicode(author);
				    		Log.i("lwj", "author:" + result.songAuthor);
				    	}
				    }
				    
				    pos1 = json.indexOf("\"songName\":\"");
				    if (pos1 >= 0)
				    {
				    	pos2 = json.indexOf("\"", pos1+12);
				    	if (pos2 >= 0)
				    	{
				    		String songName = json.substring(pos1+12, pos2);
				    		result.songName = decodeUnicode(songName);
				    		Log.i("lwj", "songName:" + result.songName);
				    	}
				    }
				    
				    // albumId and songId are unquoted numbers ended by a comma. They get no "0"
				    // prefix, so later calls route them to the non-audio path.
				    pos1 = json.indexOf("\"albumId\":");
				    if (pos1 >= 0)
				    {
				    	pos2 = json.indexOf(",", pos1+10);
				    	if (pos2 >= 0)
				    	{
				    		String albumId = json.substring(pos1+10, pos2);
				    		result.albumId = albumId;
				    		Log.i("lwj", "albumId:" + result.albumId);
				    	}
				    }
				    
				    pos1 = json.indexOf("\"songPicBig\":\"");
				    if (pos1 >= 0)
				    {
				    	pos2 = json.indexOf("\"", pos1+14);
				    	if (pos2 >= 0)
				    	{
				    		StringBuffer sb = new StringBuffer();
				    		// Backslashes are removed, so escaped slashes in the picture URL come
				    		// out as plain "/".
				    		for (int k = pos1 + 14; k < pos2; ++k)
				    		{
				    			if (json.charAt(k) == '\\')
				    				continue;
				    			sb.append(json.charAt(k));
				    		}
				    		
				    		result.songBigPicUrl = sb.toString();
				    		Log.i("lwj", "songBigPicUrl:" + result.songBigPicUrl);
				    	}
				    }
				    
				    pos1 = json.indexOf("\"songPicSmall\":\"");
				    if (pos1 >= 0)
				    {
				    	pos2 = json.indexOf("\"", pos1+16);
				    	if (pos2 >= 0)
				    	{
				    		StringBuffer sb = new StringBuffer(); 
				    		for (int k = pos1 + 16; k < pos2; ++k)
				    		{
				    			if (json.charAt(k) == '\\')
				    				continue;
				    			sb.append(json.charAt(k));
				    		}
				    		
				    		result.songSmallPicUrl = sb.toString();
				    		Log.i("lwj", "songSmallPicUrl:" + result.songSmallPicUrl);
				    	}
				    }
				    
				    pos1 = json.indexOf("\"songId\":");
				    if (pos1 >= 0)
				    {
				    	pos2 = json.indexOf(",", pos1+9);
				    	if (pos2 >= 0)
				    	{
				    		String songId = json.substring(pos1+9, pos2);
				    		result.songId = songId;
				    		Log.i("lwj", "songId:" + result.songId);
				    	}
				    }
				    
				    // The duration is read with parseInt and no catch, so the value before the
				    // comma must be a plain decimal int.
				    pos1 = json.indexOf("\"time\":");
				    if (pos1 >= 0)
				    {
				    	pos2 = json.indexOf(",", pos1+7);
				    	if (pos2 >= 0)
				    	{
				    		String time = json.substring(pos1+7, pos2);
				    		result.songTimeLen = Integer.parseInt(time);
				    		Log.i("lwj", "songTimeLen:" + result.songTimeLen);
				    	}
				    }

				    result.talkValue = null;
				    result.url1= null;
				    
				    // The song link has its backslashes stripped. When getBaiduSongChange returns
				    // 1, the first occurrence of one host name is replaced by another.
				    pos1 = json.indexOf("\"songLink\":\"");
				    if (pos1 >= 0)
				    {
				    	pos2 = json.indexOf("\"", pos1+12);
				    	if (pos2 >= 0)
				    	{
				    		StringBuffer sb = new StringBuffer();       
				    		for (int k = pos1 + 12; k < pos2; ++k)
				    		{
				    			if (json.charAt(k) == '\\')
				    				continue;
				    			sb.append(json.charAt(k));
				    		}
				    		
				    		result.url2 = sb.toString();
				    		if (getBaiduSongChange() == 1)
				    			result.url2 = result.url2.replaceFirst("zhangmenshiting.qianqian.com", "yinyueshiting.baidu.com");
				    		Log.i("lwj", "songUrl:" + result.url2);
				    	}
				    }
				}
				
				// Counted even when the native call returned nothing, so the multi-id playSong
				// sees one increment per id.
				getSongCnt++;
			}
		};
		
		// run() rather than start(): no new thread is started, and result is complete when the
		// method returns.
		thread.run();
		
		return result;
	}

	//text to url
	public String tts(String text)
	{
		// Starts at 400,000 bytes and halves on OutOfMemoryError down to 1,562. The next halving
		// gives 781, so the method returns null after nine failed sizes.
		byte[] buff = null;
		int length = 400000;
		while (length > 1000)
		{
			try
			{
				buff = new byte[length];
				break;
			}
			catch (OutOfMemoryError e)
			{
				Log.i("lwj", "malloc " + length + " failed.");
				length /= 2;
				if (length <= 1000)
				{
					Log.i("lwj", "can not malloc!");
					return null;
				}
			}
		}
		try 
		{	
			// The text goes out as UTF-8, and the reply length comes back from the native call;
			// the bytes are decoded with the platform default charset. A negative length makes new
			// String throw, which is caught, and null is returned.
			int ret = fromTextToUrl(text.getBytes("utf-8"), buff);
			return new String(buff, 0, ret);
		}
		catch (Exception e)
		{
		}
		
		return null;
	}
}
