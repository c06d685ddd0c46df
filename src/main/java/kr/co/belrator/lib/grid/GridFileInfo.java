/*
 * Holds one media file's grid descriptor and its live streaming state, and converts between these
 * and the engine's JSON. Descriptor fields arrive from plain JSON through setJson, or from a
 * Base64 payload (optionally AES-keyed) through setParseEncodeJson. makeGridJson then serialises
 * those fields for startStreaming. The engine's replies come back through parseStartDown, which
 * fills the error code, url and subtitle, and through parseDownInfo, which the polling thread
 * calls repeatedly to refresh mGridState. The cache directory is fixed at construction, and every
 * local filename must resolve inside it.
 */
package kr.co.belrator.lib.grid;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.belrator.lib.player.LogUtils;
import kr.co.belrator.lib.player.PlayerUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the information of a grid-streamed media file
 * and the current streaming state.
 */
public class GridFileInfo implements Serializable {
	private final static String TAG = "GridFileInfo";
	/**
	 * Every string field starts empty rather than null, so the isEmpty checks here and in
	 * GridPlayHelper work before any setter runs.
	 */
	private String Site = "";
    private String ServerIP = "";
	private String ServerFilename = "";  // The name of the file used on the server
	private String FileIndex = "";
	private String FileHash = "";
	private long FileSize = 0;
	private String LocalFilename = "";
	private String UserID = "";
	private String UserPassword = "";
	private String UserParams = "";
	private String CaptionURL = "";
	private String CaptionFilename = "";
	private String Title = "";
	private long PlayStartTime = 0;
	private String MobileURL = "";
	private String CastURI = "";
	private int		Version = 0;
	private Boolean IsForceUpdate = false;
	public boolean Is_Preview = false;
	/**
	 * mGridState is shared. parseDownInfo writes it on the streaming thread, while GridPlayHelper
	 * reads url and subtitle from it. Nothing here synchronizes that access.
	 */
	public GridState mGridState = new GridState();
	/**
	 * Set once from Context.getCacheDir. setLocalFilename resolves every local name against it.
	 */
	private final File mCacheDir;
	 
	public GridFileInfo(Context context)
	{
		mCacheDir = context.getCacheDir();
		LogUtils.i(TAG, "post:: cache_dir"+mCacheDir);
	}
	public String getCaptionFilename()  {	return CaptionFilename;	}
	public String getCaptionURL()  {	return CaptionURL;	}
	public String getCastServerURI()	{return CastURI;}
	
	public String getFileHash() 
	{
		return FileHash;
	}
	
	public String getFileIndex() 
	{
		return FileIndex;
	}

	public long getFileSize() 
	{
		return FileSize;
	}
	public Boolean getForceUpdate()	{	return IsForceUpdate;	}
	
	public Boolean getIs_Preview() {		return Is_Preview;	}

	public String getLocalFilename() 
	{
		return LocalFilename;
	}
	public String getMobileURL() 	{		return MobileURL;	}

  
	public long getPlayStartTime() {
		return PlayStartTime;
	}
	public String getServerFilename() 	{ return ServerFilename; }
	
	public String getServerIP() {
		return ServerIP;
	}
	public String getServerURI()
	{
		// URI : http://[USERINFO]@[server]/[path]
		String server_uri;
		if (UserID.isEmpty())
			server_uri = String.format("http://%s/%s?%s", ServerIP, ServerFilename, UserParams);
		else
			server_uri = String.format("http://%s:%s@%s/%s?%s", UserID, UserPassword, ServerIP, ServerFilename, UserParams);

		if (ServerIP.contains("https://"))
			;
		else if (ServerIP.contains("http://"))
			;
		else
			;
		
		LogUtils.i(TAG, "server uri",server_uri);
		return server_uri;
	}
	public String getSite() {	return Site;	}
	public String getTitle() 	{return Title; 	}
	public String getUserID() {
		return UserID;
	}
	public String getUserParams()	{	return UserParams; }
	public String getUserPassword () { return UserPassword; }
	
	public int getVersion() {	return Version;	}
	
	
	/**
	 * 
	 * @return GridInfo JSON
	 * GridFileInfo 정보를 JSON 형태로 바꾸어 반환
	 */
	public String makeGridJson() 
	{
		JSONObject json = new JSONObject();
		try {
			json.put(Constants.Json.Site, getSite());
			json.put(Constants.Json.Hash, getFileHash());
			json.put(Constants.Json.Index, getFileIndex());
			json.put(Constants.Json.Filesize, getFileSize());
			json.put(Constants.Json.Server, getServerIP());
			json.put(Constants.Json.ServerFilename, getServerFilename());
			json.put(Constants.Json.LocalFilename, getLocalFilename());
			json.put(Constants.Json.User_name, getUserID());
			json.put(Constants.Json.User_pwd, getUserPassword());
			json.put(Constants.Json.User_params, getUserParams());
			
			json.put(Constants.Json.TrackURI, getCaptionURL());
			json.put(Constants.Json.Tracklocalfilename, getCaptionFilename());
		}
		catch (Exception ex) {
            ex.printStackTrace();
		}
		return json.toString();
	}
	
	
	/**
	 * Produces the same keys and values as makeGridJson but with literal names instead of
	 * Constants.Json. A key renamed in Constants therefore changes only the other method's output.
	 */
	public String makeGridJsonToStreaming() 
	{
		JSONObject json = new JSONObject();
		try 
		{
			json.put("site", getSite());
			json.put("hash", getFileHash());
			json.put("index", getFileIndex());
			json.put("filesize", getFileSize());
			json.put("server", getServerIP());
			json.put("serverfilename", getServerFilename());
			json.put("localfilename", getLocalFilename());
			json.put("user_name", getUserID());
			json.put("user_pwd", getUserPassword());
			json.put("user_params", getUserParams());
			json.put("track", getCaptionURL());
			json.put("tracklocalfilename", getCaptionFilename());
		}
		catch (Exception ex) { ex.printStackTrace(); }
		return json.toString();
	}
	
	
	/**
	 * 
	 * @param downinfo
	 * 동영상을 받아오는 중에 JSONObject에서 정보를 추출한다.
	 */
	public void parseDownInfo(String downinfo)
	{
		try
		{
			JSONObject jObject = new JSONObject(downinfo);

            mGridState.state = jObject.getInt("state");
			switch (mGridState.state)
			{
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
				break;
			case 5:
				break;
			case 6:
				break;
			}
			
			// read but not kept
			jObject.getLong("current_file_size");
			mGridState.speed		= jObject.getInt ("speed");
			// read but not kept
			jObject.getInt ("remain_time");
			mGridState.serverCount	= jObject.getInt ("server_count");
			mGridState.serverSpeed	= jObject.getInt ("server_speed");
			mGridState.serverReceiveSize= jObject.getLong("server_receive_size");
			mGridState.peerCount	= jObject.getInt ("peer_count");
			mGridState.peerSpeed	= jObject.getInt ("peer_speed");
			mGridState.peerReceiveSize	= jObject.getLong("peer_receive_size");
			mGridState.currentPlayPosition 	= jObject.getLong("current_play_position");
			mGridState.currentRevPosition 	= jObject.getLong("current_rev_position");
			mGridState.hashFetched = jObject.getBoolean("gethash");
			mGridState.peersFetched= jObject.getBoolean("getpeers");
			mGridState.crcFetched = jObject.getBoolean("getcrc");
			mGridState.playCount   = jObject.getInt("getplcount");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}


	/**
	 * Reads the reply to startStreaming. It returns the engine's err value, -100 for an empty
	 * reply, or -99 when the reply is not JSON or lacks err. url and subtitle are overwritten only
	 * when present, so on a fresh GridState they otherwise stay null.
	 */
	public int parseStartDown(String jsonDownInfo)
	{
		// This path returns before touching mGridState, so errorCode keeps its previous value.
		if (jsonDownInfo.isEmpty()) return -100;

		try 
		{
			JSONObject jObject = null;
			jObject = new JSONObject(jsonDownInfo);

            mGridState.errorCode = jObject.getInt("err");;
			switch (mGridState.errorCode)
			{
				case -6:
					break;
				case -5:
					break;
				case -4:
					break;
				case -3:
					break;
				case -2:
					break;
				case -1:
					break;
				case 0:
					break;
			}
			if (jObject.has("url"))
			{
                mGridState.url = jObject.getString("url");
			}
			if (jObject.has("subtitle"))
			{
                mGridState.subtitle = jObject.getString("subtitle");
			}

		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
            // -99 replaces any err value already read if a later step throws.
            mGridState.errorCode = -99;
		}
		return mGridState.errorCode;
	}

	
	public void setCaptionFilename(String caption_filename) 	{  this.CaptionFilename = caption_filename; 	}
	public void setCaptionURL(String caption_uri) {  this.CaptionURL = caption_uri;	}
	public void setCastServerURI(String tv_uri)  {	CastURI = tv_uri;	}

	public void setFileHash(String hash) { this.FileHash = hash; }
	public void setFileIndex(String file_index) { this.FileIndex = file_index;	}
	public void setFileSize(long file_size) { this.FileSize = file_size;	}
	public void setForceUpdate(Boolean is_force)	{	this.IsForceUpdate = is_force;	}

	public void setIs_Preview(Boolean Is_Preview) {		this.Is_Preview = Is_Preview;	}


	/**
	 * Fills the descriptor from plain JSON. All twelve keys read here, Title included, are
	 * required, and localfilename is not among them. The first missing key returns false, with the
	 * earlier setters already applied.
	 */
	public boolean setJson(String json) 
	{
		LogUtils.i(TAG,"setJson",json);
		JSONObject jsonObject;
		try 
		{
			jsonObject = new JSONObject(json);
			setSite(jsonObject.getString(Constants.Json.Site));
			setFileIndex(jsonObject.getString(Constants.Json.Index));
			setServerIP(jsonObject.getString(Constants.Json.Server));
			setServerFilename(jsonObject.getString(Constants.Json.ServerFilename));
			setFileHash(jsonObject.getString(Constants.Json.Hash));
			setFileSize(jsonObject.getLong(Constants.Json.Filesize));
			setUserID(jsonObject.getString(Constants.Json.User_name));
			setUserPassword(jsonObject.getString(Constants.Json.User_pwd));
			setUserParams(jsonObject.getString(Constants.Json.User_params));
			
			setCaptionURL(jsonObject.getString(Constants.Json.TrackURI));
			setCaptionFilename(jsonObject.getString(Constants.Json.Tracklocalfilename));
			
			setTitle(jsonObject.getString(Constants.Json.Title));
			return true;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

			return false;
	}

	/**
	 * Stores the full cache path, not the bare name: with cache dir /data/c, "a.ts" becomes
	 * /data/c/a.ts. A name that canonicalises outside the directory, such as "../x", throws
	 * IllegalArgumentException, which setParseEncodeJson turns into a false return.
	 */
	public void setLocalFilename (String filename)
	{
		String path = mCacheDir + File.separator + filename;
		if (!isInsideCacheDir(path))
			throw new IllegalArgumentException("local filename outside cache dir: " + filename);
		LocalFilename = path;
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix test.
	 * A separator is appended to the base so that a sibling such as /data/cache2 does not pass for
	 * /data/cache. With no cache dir every path is accepted, and an IOException rejects the path.
	 */
	private boolean isInsideCacheDir(String path)
	{
		if (mCacheDir == null) return true;
		try
		{
			String base = mCacheDir.getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	public void setMobileURL(String mobile_uri) 	{		MobileURL = mobile_uri;}

	/**
	 * GridJSON을 파싱해서 추출
	 * @param download_info GridJSON
	 * @param aeskey
	 * @return true, or false when a field cannot be read
	 * @throws UnsupportedEncodingException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public boolean setParseEncodeJson(String download_info, String aeskey)
			throws UnsupportedEncodingException,
				   InvalidAlgorithmParameterException,
				   InvalidKeyException,
				   NoSuchAlgorithmException,
				   BadPaddingException,
				   IllegalBlockSizeException,
					NoSuchPaddingException, IOException
	{
		MultiValueMap map;
		// The decoded text is JSON whose fields sit under a top-level data object, held as a
		// MultiValueMap. With a non-empty aeskey that map is replaced by the result of
		// cloneBoxForAes256Key. Decoding and key errors leave the method as the declared
		// exceptions; only field errors inside the try below give false.
		String decodeItem = PlayerUtils.base64Decode(download_info);

		LogUtils.i("setParseEncodeJson 1", decodeItem);

		map = (MultiValueMap) PlayerUtils.jsonToBoxUsingJackson(decodeItem).get("data");
		LogUtils.i("setParseEncodeJson 2", decodeItem);	
		if (!aeskey.isEmpty())
		{
			map = PlayerUtils.cloneBoxForAes256Key(map, aeskey);				
		}
		LogUtils.i(TAG,"setParseEncodeJson 3", map.toString());
		try
		{
			// getString returns "" for a missing key, so these unconditional setters accept absent
			// fields. Failures come only from numeric parsing (for example, an empty filesize) or
			// from the cache-dir check.
			setSite(map.getString(Constants.Json.Site ));
			setFileIndex(map.getString(Constants.Json.Index));
			setServerIP(map.getString(Constants.Json.Server));
			setServerFilename(map.getString(Constants.Json.ServerFilename));
			setFileHash(map.getString(Constants.Json.Hash));
			setFileSize(Long.parseLong(map.getString(Constants.Json.Filesize)));
			 
			// Optional fields are applied only when non-empty, so values set earlier on this
			// object survive a payload that leaves them blank.
			if (!map.getString(Constants.Json.User_name).isEmpty())
				setUserID(map.getString(Constants.Json.User_name));
			 
			if (!map.getString(Constants.Json.User_pwd).isEmpty())
				setUserPassword(map.getString(Constants.Json.User_pwd));
			 
			if (!map.getString(Constants.Json.User_params).isEmpty())
				setUserParams(map.getString(Constants.Json.User_params));
			
			if (!map.getString(Constants.Json.TrackURI).isEmpty())
				setCaptionURL(map.getString(Constants.Json.TrackURI));
			 
			if (!map.getString(Constants.Json.Tracklocalfilename).isEmpty())
				setCaptionFilename(map.getString(Constants.Json.Tracklocalfilename));
			 
			 
			setTitle(map.getString(Constants.Json.Title));
			 
			// A missing localfilename becomes an empty name. That resolves to the cache directory
			// itself, which the check accepts.
			setLocalFilename(map.getString(Constants.Json.LocalFilename));
			
			if (!map.getString(Constants.Json.MobileUrl).isEmpty())
				setMobileURL(map.getString(Constants.Json.MobileUrl));

			if (!map.getString(Constants.Json.CastUrl).isEmpty())
				setCastServerURI(map.getString(Constants.Json.CastUrl));
			
			if (!map.getString(Constants.Json.IsPreview).isEmpty())
			{
				LogUtils.i("setParseEncodeJson preview =", getIs_Preview().toString());
				// parseBoolean gives true only for a case-insensitive "true"; any other non-empty
				// text clears the flag.
				setIs_Preview(Boolean.parseBoolean(map.getString(Constants.Json.IsPreview)));
			}

			if (!map.getString(Constants.Json.Version).isEmpty())
				setVersion(Integer.parseInt(map.getString(Constants.Json.Version)));
			
			if (!map.getString(Constants.Json.IsForceUpdate).isEmpty())
				setForceUpdate(Boolean.parseBoolean(map.getString(Constants.Json.IsForceUpdate)));
			
			// MobileURL is URL-decoded, then stripped of every backslash. The stripping assignment
			// sits inside a log argument, so removing that log line would keep the backslashes.
			// The final log only shows a re-encoded copy and changes nothing.
			if (!getMobileURL().isEmpty())	
			{
				LogUtils.i("setParseEncodeJson MobileURL 0=", MobileURL);
				LogUtils.i("setParseEncodeJson MobileURL 1=", MobileURL);
				MobileURL = URLDecoder.decode(MobileURL);
				LogUtils.i("setParseEncodeJson MobileURL 2=",MobileURL=MobileURL.replace("\\", ""));
				LogUtils.i("setParseEncodeJson MobileURL 3=",java.net.URLEncoder.encode(MobileURL));
			}
		} 
		catch (Exception e) 
		{
			LogUtils.e("setParseEncodeJson error", e.getMessage());
			return false;
		}
		
		LogUtils.i("setParseEncodeJson server =", this.toString());
		return true;
	}
	public void setPlayStartTime(long start_play_time)	{		this.PlayStartTime = start_play_time;	}

	public void setServerFilename(String file_name) 	{		ServerFilename = file_name;	}
	
	public void setServerIP(String server)	{ServerIP = server;}
	public void setSite(String site_hash) {		Site = site_hash;	}
	public void setTitle(String title) 	{Title = title;	}
	public void setUserID(String uid) {	UserID = uid;	}
	public void setUserParams(String uparams)	{		this.UserParams = uparams;	}
	public void setUserPassword(String upwd) {	UserPassword = upwd;	}
	public void setVersion(int version) {	Version = version;	}
	
	
	@Override
	public String toString()
	{
		return String.format("%s, %s, %s_%d", getSite(), getServerIP(), getFileHash(), getFileSize());
	}
}
