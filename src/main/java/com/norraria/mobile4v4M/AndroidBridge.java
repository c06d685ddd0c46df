/*
 * Exposes methods that JavaScript in a WebView can call to drive NorrariaMainActivity: page
 * navigation, tabs, playback, downloads, login, payment and messages. Nearly every method captures
 * its arguments and posts a Runnable to one Handler, so the activity call runs later on the thread
 * that created the bridge, not on the WebView's JavaScript thread. A few fields keep the last
 * values JavaScript sent. DownServicePrepare holds the real logic: it parses a JSON file list,
 * decrypts each entry's descriptor with MCrypt, and hands one FTP URL per file to the activity's
 * download service.
 */
package com.norraria.mobile4v4M;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.norraria.mDownload.utils.Const;
import com.norraria.mDownload.utils.StorageUtils;
import com.norraria.mDownload.utils.TextUtils;
import com.mypack.utils.MCrypt;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidBridge {
	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs the
	 * bridge, and posted Runnables run there in posting order.
	 */
	private final Handler handler = new Handler();
	/**
	 * Every posted call casts this to NorrariaMainActivity, so the bridge must be built with that
	 * activity, or each call throws ClassCastException on the handler thread.
	 */
	private Context mContext;
	int webFunctionKind;
	String webFunction_uid;
	public static final int WEB_JOIN				= 1;
	public static final int WEB_LOGIN				= 2;
	public AndroidBridge(Context c) {
		mContext = c;
	}

	@JavascriptInterface
	public void webFunction(final int num, final String uid) {
		// These fields are written on the JavaScript thread before the post, so they hold the
		// latest request even before the Runnable runs.
		webFunctionKind	= num;
		webFunction_uid	= uid;
		handler.post(new Runnable() {
			public void run() {
				// Only WEB_LOGIN reaches the activity; WEB_JOIN and any other number are stored
				// but do nothing here.
				if (num == WEB_LOGIN) {
					((NorrariaMainActivity) mContext).gcmSetWebServer(uid);
				}
			}
		});
	}
	
	/**
	 * Last URL passed to loadPage_WebViewMain; tabBtnBack does not read it.
	 */
	String targetUrl	= "";
	
//------- 동영상 재생	----------------------------------------------------------
	@JavascriptInterface
	public void PlayServicePrepare(final String path) {
		handler.post(new Runnable() {
			public void run() {
				Log.e("KDH", "path = "+path);
				((NorrariaMainActivity) mContext).PlayServicePrepare(path);
			}
		});
	}

	@JavascriptInterface
	public void onHighMoviePlayer(final String obj) {
		handler.post(new Runnable() {
			public void run() {
				Log.e("KDH", "path = "+obj);
				((NorrariaMainActivity) mContext).PlayServiceGridFile(obj);
			}
		});
	}
	
	@JavascriptInterface
	public void onWebGridMoviePlayer(final String strUrl, final String obj) {
		handler.post(new Runnable() {
			public void run() {
				Log.e("KDH", "path = "+obj);
				((NorrariaMainActivity) mContext).PlayServiceWebGrid(strUrl, obj);
			}
		});
	}
	
	int tabbtnflag;
	@JavascriptInterface
	public void setAdult(final int flag) { //18금 관련
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	@JavascriptInterface
	public void tabBtnSwap(final int num) {
		tabbtnflag = num;
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity) mContext).tabBtnSwap(num);
			}
		});
	}

	@JavascriptInterface
	public void tabBtnSwapweb(final int flag) {
		// The flag argument is ignored, and the activity is always told to switch to tab 0.
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity) mContext).tabBtnSwap(0);
			}
		});
	}

	@JavascriptInterface
	public void detailBackAble(final int num) {
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity) mContext).detailBackAble(num);
			}
		});
	}

	@JavascriptInterface
	public void downWaitPopup() {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	@JavascriptInterface
	public void tabBtnBack() {
		// Goes back by loading _targetUrl, which starts as Const.DEVHOME, not the URL last stored
		// by loadPage_WebViewMain.
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity) mContext).Webview_loadURL(_targetUrl);
			}
		});
	}

	@JavascriptInterface
	public void loadPage_WebViewMain(final String targetUrl) {//웹뷰를 로드한다.
		// The parameter shadows the field, so this. is needed to record it; the Runnable then
		// loads the parameter value.
		this.targetUrl = targetUrl;
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity) mContext).Webview_loadURL(targetUrl);
			}
		});
	}

	@JavascriptInterface
	public void pageControl(final int tarNum) {
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity) mContext).ViewControl(tarNum);
			}
		});
	}

	@JavascriptInterface
	public void setIdenty(final String strTag) {
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity) mContext).setIdenty(strTag);
			}
		});
	}
	
	@JavascriptInterface
	public void setTag(final String strTag) {
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity) mContext).setTag(strTag);
			}
		});
	}

	@JavascriptInterface
	public void removeTag(String tag) {
		handler.post(new Runnable() {
			public void run() {
			}
		});
	}

	@JavascriptInterface
	public void setUpgrade(final String type, final String updateUrl, final String apk) {
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity) mContext).setUpgrade(type, updateUrl, apk);
			}
		});
	}

	//------------------ 다운로드를 실행하는 함수 --------------------------
	@JavascriptInterface
	public void DownServicePrepare(final String cont) {
		// These two steps run at once on the JavaScript thread, before the list is parsed, so the
		// activity is marked as starting a download even if no entry is queued.
		Toast.makeText(mContext, "다운로드 준비중입니다. 잠시만 기다려 주십시요.", Toast.LENGTH_SHORT).show();
		((NorrariaMainActivity) mContext).setDownStartPerContent(true);
		handler.post(new Runnable() {
			public void run() {
				try {
					MCrypt mcrypt			= new MCrypt(Const.SecretKey, Const.iv);
					JSONObject jObject_body	= new JSONObject(cont);
					JSONArray jMainarray	= jObject_body.getJSONArray("files");
					// Each entry needs "path" and "e"; a missing key throws JSONException, which
					// ends the whole loop, so later entries are not queued.
					for (int i = 0; i < jMainarray.length(); i++) {
						JSONObject obj	= jMainarray.getJSONObject(i);
						String tmpPath	= jMainarray.getJSONObject(i).getString("path");
						// An entry whose path or name has a ".." segment is skipped, and the rest
						// of the batch goes on.
						if (hasParentSegment(tmpPath) || hasParentSegment(obj.optString("n", ""))) {
							continue;
						}
						// Keeps the directory part with its trailing slash: "movies/a/clip.mp4"
						// gives "movies/a/"; a path with no slash gives "" because lastIndexOf
						// returns -1.
						String path		= tmpPath.substring(0, tmpPath.lastIndexOf("/")+1);
						// "e" holds the encrypted download info as JSON
						String e		= jMainarray.getJSONObject(i).getString("e");
						String d		= new String(mcrypt.decrypt(e));
						StorageUtils.mkSubdir(path);
						// trim drops leading and trailing characters up to U+0020, such as
						// whitespace or zero bytes left after decryption, before the JSON is
						// parsed.
						JSONObject eObject	= new JSONObject(d.trim());
						if(eObject.getString("u").equals("grid")){ // grid files get "(H)" before the extension
							String filename		= obj.getString("n");
							obj.getString("path");
							// With no dot the whole name is the stem: "clip.mp4" becomes
							// "clip(H).mp4" with path "/clip(H).mp4", and "clip" becomes
							// "clip(H)"; the directory computed earlier is unchanged.
							int dot				= filename.lastIndexOf('.') < 0 ? filename.length() : filename.lastIndexOf('.');
							String newFileName	= filename.substring(0, dot) + "(H)" +filename.substring(dot);
							String newPath		= "/"+newFileName;
							obj.put("n", newFileName);	obj.put("path", newPath);
						}
						((NorrariaMainActivity) mContext).FTPDownService(TextUtils.setFTPurl(obj, path, eObject));
						// pageControl posts another Runnable, so the switch to view 3 happens only
						// after this loop finishes, and only if the first entry was not skipped or
						// failed.
						if(i==0){ pageControl(3); }
						// Sleeps 100 ms between entries on the handler's thread, so ten files hold
						// that thread for about one second.
						Thread.sleep(100);
					}
				} catch (JSONException e) {
				} catch (InterruptedException e) {
				} catch (IOException e) {
				} catch (Exception e) {
					// Only exceptions outside the three types caught above show this message.
					Toast.makeText(mContext, "네트워크에 문제가 생겼습니다. 잠시후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Maps backslashes to slashes, splits on "/" and trims each piece, so "a/../b", "a\\..\\b" and
	 * "a/ .. /b" match, while "..a" and "a.." do not; null counts as no match.
	 */
	private static boolean hasParentSegment(String p) {
		if (p == null) {
			return false;
		}
		for (String seg : p.replace('\\', '/').split("/")) {
			if (seg.trim().equals("..")) {
				return true;
			}
		}
		return false;
	}

	@JavascriptInterface
	public void openBrowser(final String arg){
		handler.post(new Runnable() {
			public void run() {
				Log.d("HybridApp", "setMessage(" + arg + ")");
				((NorrariaMainActivity) mContext).openBrowser(arg);
			}
		});	
	}
	
	@JavascriptInterface
	public void openPaymentApp(final String arg){
		handler.post(new Runnable() {
			public void run() {
				Log.d("HybridApp", "setMessage(" + arg + ")");
				((NorrariaMainActivity) mContext).openPaymentApp(arg);
			}
		});
	}
	
	@JavascriptInterface
	public void ServiceDestory() {
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity) mContext).DownServiceStop();
			}
		});
	}
	
	@JavascriptInterface
	public void windowOpen(final String arg) {
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity) mContext).windowOpen(arg);
			}
		});
	}
	
	@JavascriptInterface
	public void windowOpen(final String arg, final String kind) {
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity) mContext).windowOpen(arg, kind);
			}
		});
	}
	
	@JavascriptInterface
	public void displayCast() {
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity) mContext).enablingWiFiDisplay();
			}
		});
	}
	
	@JavascriptInterface
	public void joinMember(final String user_id) {
		handler.post(new Runnable() {
			public void run() {
  				((NorrariaMainActivity) mContext).joinMember(user_id);
			}
		});
	}
	
	@JavascriptInterface
	public void loginCheck(final String user_id) {
		handler.post(new Runnable() {
			public void run() {
  				((NorrariaMainActivity) mContext).loginCheck(user_id);
			}
		});
	}
	
	@JavascriptInterface
	public void logoutCheck() {
		handler.post(new Runnable() {
			public void run() {
  				((NorrariaMainActivity) mContext).logoutCheck();
			}
		});
	}
	@JavascriptInterface
	public void payment(final String order_id,
                        final String product_id,
                        final String product_name,
                        final String price,
                        final String quantity,
                        final String type) {
		handler.post(new Runnable() {
			public void run() {
  				((NorrariaMainActivity) mContext).payment(order_id, product_id, product_name, price, quantity, type);
			}
		});
	}
	String 	_fileURL	= "";
	String 	_fileName	= "";
	String 	_fileID		= "";
	String 	_targetUrl	= Const.DEVHOME;

	@JavascriptInterface
	public void Web_Load(final String strUrl){
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity)mContext).Js_Web_Load(strUrl);
			}
		});
	}

	@JavascriptInterface
	public void Toast_String(final String strMsg){
		handler.post(new Runnable() {
			public void run() {
				((NorrariaMainActivity)mContext).Js_Toast_String(strMsg);
			}
		});
	}

	@JavascriptInterface
	public void Snackbar_String(final String strMsg){
		handler.post(new Runnable() {
			public void run() {
				// Any exception from the activity call is dropped inside the Runnable, so it never
				// reaches the handler's looper.
				try {
					((NorrariaMainActivity)mContext).Js_Snackbar_String(strMsg);
				} catch (Exception e) {
				}
			}
		});
	}

	/* Checks the permissions needed for chatting	*/
	@JavascriptInterface
	public void CheckPermissions_Chatting(){
		handler.post(new Runnable() {
			public void run() {
				try {
					((NorrariaMainActivity)mContext).Js_CheckPermissions_Chatting();
				} catch (Exception e) {
				}
			}
		});
	}
}
