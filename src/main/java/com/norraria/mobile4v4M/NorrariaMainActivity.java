/*
 * Hosts a main WebView and a tab-bar WebView, both bridged to native code, plus two native list
 * screens: download progress and a file manager. ViewControl switches among these screens and
 * records each switch in a page-history stack that onKeyDown walks back through. Downloads run in
 * a separate service that this activity drives with intents carrying an integer "type" command.
 * The service reports back through broadcasts, which DownMangerReceiver turns into row updates and
 * dialogs. onCreate sets things up in this order: permissions, the first-run notification prompt,
 * storage root, cookies, views, WebView settings and clients, the receiver, and any deep-link
 * playback.
 */
package com.norraria.mobile4v4M;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.belnovex.android.FingerNotification;
import com.belnovex.android.BelnoVexManager;
import com.belnovex.android.NetworkUtility;
import com.belnovex.android.web.BelnoVexWebInterface;
import com.belnovex.android.web.FingerWebViewClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.igaworks.v2.core.AdBrixRm;
import com.norraria.mDownload.utils.Const;
import com.norraria.mDownload.utils.FileExec;
import com.norraria.mDownload.utils.FileUtil;
import com.norraria.mDownload.utils.StorageUtils;
import com.norraria.mDownload.utils.TextUtils;
import com.norraria.mDownload.widgets.DownloadListAdapter;
import com.norraria.mDownload.widgets.ViewHolder;
import com.norraria.mobile4v4M.dialog.CustomDialog;
import com.norraria.mobile4v4M.down.DownloadFileAsync;
import com.norraria.mobile4v4M.push.NotificationReceiver;
import com.mypack.utils.GetCookie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.belrator.lib.grid.GridFileInfo;
import kr.co.belrator.lib.player.PlayerIntentService;
import kr.co.belrator.lib.player.PlayerItem;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public methods with no caller in this class, such as Js_Web_Load, payment or windowOpen, are
 * entry points for other classes. The Js_ ones post their work to the UI thread themselves, so
 * they can be called from any thread.
 */
public class NorrariaMainActivity extends AppCompatActivity {

    public static final int DEV_CODE = 1; //개발서버 구분코드
    public static final int REAL_CODE = 0; //실서버 구분코드
    /**
     * Compared against DEV_CODE to choose between Const.DEVHOME and Const.MOBILEHOME. It is static
     * and never assigned in this class, so it keeps its default of REAL_CODE (0) unless something
     * sets it before onCreate runs.
     */
    public static int isDev;
    /**
     * Set once the network-error dialog is shown; it stops any further network dialog until a type
     * 13 (download failure) broadcast clears it.
     */
    private boolean nonNetworkAlert;
    private String root;
    /**
     * True once the mobile-data prompt has been shown. lteAlertPopup builds a new dialog only
     * while this is false, and both the type 13 broadcast and FTPDownService reset it.
     */
    private boolean lteDownAlert;
    /**
     * Receives the array of permissions that checkPermissions last asked for.
     */
    public static String[] PERMISSIONS;
    public static final int REQUEST_ID_CHATTING_PERMISSIONS = 9;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 10;
    /**
     * Used when the app-settings screen is opened for the chatting permissions; onActivityResult
     * re-runs chatting_CheckPermission when that screen returns. It must stay distinct from
     * INPUT_FILE_REQUEST_CODE (1).
     */
    private final static int CHATTING_PERMISSIONS_REQUEST_CODE = 2;
    /**
     * Two back presses less than 500 ms apart call chkFinish instead of navigating.
     */
    private static final int TIME_DELAY = 500;
    private static final String TYPE_IMAGE = "image/*";
    /**
     * When set to 1, onCreate loads fixed test pages instead of the configured home and tab pages.
     */
    private int isTest = 0;
    /**
     * Written into the isAdult cookie on Const.BASESITE before the first page loads.
     */
    private static final String AdultAdmin = "y";
    /**
     * Registered in onCreate and unregistered in onDestroy; it is the only listener for the
     * service's status broadcasts.
     */
    private DownMangerReceiver mReceiver;

    private AlertDialog nonNetAlertdialog;
    private AlertDialog lteAlertDialog;
    private ProgressDialog pr_dialog;

    /**
     * Set by getADID so that its background thread can reach a Context.
     */
    private Context _mContext;

    private static final String APPURL = "norraria";

    /**
     * Main content view. Most navigation, JavaScript callbacks and back-key handling act on this
     * view.
     */
    public WebView webViewMain;
    /**
     * Tab-bar view. It only receives tabBtnSwapweb calls and its own tab page.
     */
    public WebView tapView;

    public ListView fileManagerList; // 파일관리 리스트

    public ListView DownListView;   // 다운현황 리스트

    private View downPageTopView;
    private View fileManageTopView;
    private View fileManageBtnView;

    private DownloadListAdapter downloadListAdapter;

    /**
     * Code of the screen on display (0 main, 2 file manager, 3 downloads), as set by ViewControl.
     * It starts at 0 to match the first pageHistory entry.
     */
    private int viewState = 0;

    private ArrayList<String> mArrays = null;

    private CustomArrayAdapter mCustomArrayAdapter = null;
    private CustomArrayAdapter fileListAdapter = null;
    private final Handler handler = new Handler();

    private ArrayList<DownFile> dbArrays = null;
    private String _URL = "";
    String inURL = "";

    /**
     * Stack of screen codes, seeded with 0 in onCreate. ViewControl pushes a code only when the
     * screen changes, and onKeyDown pops codes to go back.
     */
    private ArrayList<Integer> pageHistory = null;
    /**
     * Set by Js_Web_Load and consumed by doUpdateVisitedHistory, so that the history is cleared
     * again after the new page is committed.
     */
    public boolean clearHistory = false;
    /**
     * Gates responseCompleted; the isGcmSet preference is written only while this flag is true.
     */
    boolean isGcmSetServer = false;

    /**
     * Static, so it outlives this instance. onCreate sets it to false and onPageFinished sets it
     * to true.
     */
    static boolean isPageSetting;

    /**
     * Decides whether ViewControl(0) reloads the home page (true) or only reveals the WebView and
     * arms itself for next time (false).
     */
    private boolean isBackKey;
    /**
     * Read from the "extenalCard" preference only when StorageUtils.isExSdCard is true; it then
     * picks the storage root and which SD-card button is shown.
     */
    private boolean isExtenralStorage;

    /**
     * Together with isDownStartPerContent below, lets identyFileALert show its duplicate-file
     * toast only once per content download.
     */
    boolean isIdentyFileALert = false;
    boolean isDownStartPerContent;

    boolean currwebPageIsMain = true; // main.html 외 컨텐츠 페이지 체크.

    /**
     * Row items of the file manager list. Index i matches path index i and list row i+1, because
     * row 0 is the header view.
     */
    private ArrayList<Files> filesItem = null;
    /**
     * Absolute path for each row in filesItem, in the same order. It includes the parent path for
     * the ".." row when one is shown.
     */
    private ArrayList<String> path = null;
    /**
     * Directory being listed. The delete tasks and deleteFinish reload from it.
     */
    String currDirPath = "";
    private FileManageListArrAdapter fileManaerListAdapter = null;
    /**
     * Created by deleteProgress and dismissed by deleteFinish; it is handed to fileDeleteTask at
     * construction.
     */
    ProgressDialog deletedialog;

    DBManager dbmanager;
    BelnoVexManager pushManager;

    /**
     * Toggles the listing between root and the older folder; its text doubles as the toggle state.
     */
    AppCompatButton fileManagerRootFolderBtn;

    /**
     * One listener shared by the four file-manager buttons, dispatching on the clicked view's id.
     */
    private View.OnClickListener mFileManagerClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fileMangebtn_del:
                    // Selection is checked first, so the confirmation dialog never opens with
                    // nothing to delete. The task receives the current directory, all rows and the
                    // selected positions.
                    if(list_seletedFiles.size() > 0) {
                        showAlert("확인 버튼을 누르시면 선택한 파일을 삭제 합니다.", "확인",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        fileDeleteTask f_delete_task = new fileDeleteTask(
                                                NorrariaMainActivity.this, deletedialog, currDirPath, filesItem,
                                                list_seletedFiles, false);
                                        f_delete_task.execute();
                                    }
                                }, "취소", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                });
                    }else{
                        Toast.makeText(NorrariaMainActivity.this, "선택한 파일이 없습니다", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.fileMangebtn_all_del:
                    alldeleteAlert();
                    break;
                // Switching card swaps which button is visible, moves root and relists.
                // StorageUtils.SetFileRoot is not called here, so the service's download target is
                // unchanged.
                case R.id.fileMangebtn_exsdcard:
                    fileManager_swapSdcardBtn("ex");
                    root = StorageUtils.FILE_ROOT_EX;
                    FileManagePage(StorageUtils.FILE_ROOT_EX);
                    break;
                case R.id.fileMangebtn_insdcard:
                    fileManager_swapSdcardBtn("in");
                    root = StorageUtils.FILE_ROOT_IN;
                    FileManagePage(StorageUtils.FILE_ROOT_IN);
                    break;
            }
        }
    };

    /**
     * Order matters here. Storage flags must be known before FileManagePageSet picks its buttons.
     * Views must be found before headers and adapters are attached. WebView settings and clients
     * are applied after the first loadUrl but inside the same call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_ondisk);
        pushManager = BelnoVexManager.getInstance(this);

        // checkPermissions returns false once it has started a request. In that case the start
        // path comes from TextUtils.getFirstUrl; otherwise it stays empty.
        String chkUrl = "";
        if (!checkPermissions()){
            chkUrl = TextUtils.getFirstUrl();
        }
        // Shows the notification-consent dialog and schedules the daily alarm, but only until the
        // isFirst preference has been written.
        this.firstChkAlertNotfication();

        isPageSetting = false;

        // Runs before StorageUtils.isExSdCard and FILE_ROOT are read below.
        StorageUtils.getExternalMounts();

        AdbrixRmInit(); // 애드브릭스 초기 설정.

        dbmanager = new DBManager(this);
        CookieSyncManager.createInstance(this);
        CookieManager cookManager = CookieManager.getInstance();

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // External storage is used only when a card is present and the saved preference asks for
        // it; every other case targets internal storage. root is then read from
        // StorageUtils.FILE_ROOT after SetFileRoot has run.
        if (StorageUtils.isExSdCard) {
            isExtenralStorage = prefs.getBoolean("extenalCard", false);
            setStorageTargetOnService(isExtenralStorage);
        } else {
            setStorageTargetOnService(false);
        }
        root = StorageUtils.FILE_ROOT;
        // inURL is later the base for the upgrade page opened by versionUpgrade.
        if (isDev == DEV_CODE) {
            inURL = Const.DEVHOME;
        } else {
            inURL = Const.MOBILEHOME;
        }

        boolean autoLogin = prefs.getBoolean("autoLogin", true);
        boolean lteble = prefs.getBoolean("lte3gAble", false);

        // Set before any load, so the first request to BASESITE already carries isAdult=y.
        cookManager.setCookie(Const.BASESITE, "isAdult="
                + AdultAdmin);

        // A failure to create the download directories is only logged. FileManagePage later
        // handles a missing directory by showing a snackbar.
        try {
            StorageUtils.mkdir();
        } catch (IOException e) {
            e.printStackTrace();

        }

        this.webViewMain = (WebView) findViewById(R.id.webview);
        this.fileManagerList = ((ListView) findViewById(R.id._fileManagerList));
        this.tapView = (WebView) findViewById(R.id._tap);
        this.DownListView = (ListView) findViewById(R.id.DownList);
        this.fileManageBtnView = findViewById(R.id.filemanagetap);
        this.fileManageTopView = findViewById(R.id.filemanage_top);
        this.downPageTopView = findViewById(R.id.downpage_top);

        // Both setup methods attach header views and adapters to lists found just above.
        // FileManagePageSet also reads isExtenralStorage, which was set earlier.
        DownPageSet();
        FileManagePageSet();

        // The tab page is never cached, so every load of it goes back to the network.
        this.tapView.getSettings().setJavaScriptEnabled(true);
        this.tapView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.tapView.clearCache(true);
        this.tapView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        // Both views expose the same bridge object name, "Mondisk". BelnoVexWebInterface is added
        // only to the main view.
        this.webViewMain.addJavascriptInterface(new AndroidBridge(this),"Mondisk");
        this.tapView.addJavascriptInterface(new AndroidBridge(this),"Mondisk");
        this.webViewMain.addJavascriptInterface(new BelnoVexWebInterface(this, this.webViewMain), BelnoVexWebInterface.NAME);

        // Start-path precedence: the "url" extra, then chkUrl, then "". A non-empty "start_url"
        // extra overrides all of these. Example: no extras and all permissions granted gives
        // tmpURL "", so the main view loads MOBILEHOME + "/".
        Intent vericationIntent = getIntent();
        String tmpURL = vericationIntent.getStringExtra("url");

        if (TextUtils.isEmpty(tmpURL))
            tmpURL = chkUrl;
        String targetUrl = vericationIntent.getStringExtra("start_url");
        if (TextUtils.isEmpty(tmpURL)) {
            tmpURL = "";
        }


        // 동영상 재생 요청으로 진입한 경우.
        if (vericationIntent.getType() != null
                && vericationIntent.getType().indexOf("video/") != -1) {

            // For a video launch, the "file_path" extra is played, not the intent data. The title
            // is whatever follows the last slash, so "/a/b/clip.mp4" gives "clip.mp4"; a path with
            // no slash leaves Title unset.
            Uri uri = vericationIntent.getData();
            PlayerItem play_item = new PlayerItem();

            String strPlayUrl = vericationIntent.getStringExtra("file_path");
            if (strPlayUrl != null && !strPlayUrl.equals("")) {
                Log.d("PlayerIntentService", strPlayUrl);
                if (strPlayUrl.indexOf('/') != -1)
                    play_item.Title = strPlayUrl.substring(strPlayUrl.lastIndexOf('/') + 1, strPlayUrl.length());
                play_item.setVideoURI(strPlayUrl);
                Intent intent = new Intent(this, PlayerIntentService.class);
                intent.setAction("ACTION_PLAY");
                intent.putExtra("PLAY_ITEM", play_item);
                startService(intent);
            }
        }
        // Seeds the stack with the main screen, which matches viewState 0. onKeyDown relies on at
        // least one entry being present.
        pageHistory = new ArrayList<Integer>();
        pageHistory.add(0);
        if (isTest == 1) {
            this.webViewMain
                    .loadUrl("http://www.test-site.example/wh/index.php");
            this.tapView
                    .loadUrl("http://www.test-site.example/wh/mobileApp/tab.php");
        } else {
            // Appends an app-version token to the default user agent, so pages served to this view
            // can tell the request comes from the app.
            WebSettings wSet = this.webViewMain.getSettings();
            String orgAgent = wSet.getUserAgentString();
            wSet.setUserAgentString(orgAgent + " AppVersion/A_5.0.5M");
            // The main page is base + "/" + path, and the tab page is base + Const.TABSITE. Both
            // use the same base, chosen by isDev.
            if (isDev == DEV_CODE) {
                if (TextUtils.isEmpty(targetUrl)) {
                    this.webViewMain.loadUrl(Const.DEVHOME  + "/" + tmpURL);
                }else {
                    this.webViewMain.loadUrl(Const.DEVHOME  + "/" + targetUrl);
                }
                this.tapView.loadUrl(Const.DEVHOME + Const.TABSITE);
            } else {
                if (TextUtils.isEmpty(targetUrl)) {
                    this.webViewMain.loadUrl(Const.MOBILEHOME  + "/" + tmpURL);
                }else {
                    this.webViewMain.loadUrl(Const.MOBILEHOME  + "/" + targetUrl);
                }
                this.tapView.loadUrl(Const.MOBILEHOME + Const.TABSITE);
            }
        }

        // Third-party cookies are enabled only for the main view.
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(this.webViewMain, true);

        // Mixed HTTP content is blocked on HTTPS pages in the main view. Its cache is emptied on
        // every onCreate.
        this.webViewMain.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        this.webViewMain.clearCache(true);
        // Remote WebView debugging is switched on only when the installed build carries the
        // debuggable flag.
        if( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) )
        {
            WebView.setWebContentsDebuggingEnabled( true );
        }
        // These settings are applied after loadUrl has been called. They still apply to the page
        // being loaded because loading is asynchronous and runs after onCreate returns.
        WebSettings mWebSetting = this.webViewMain.getSettings();
        mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSetting.setAllowFileAccess(false);
        mWebSetting.setJavaScriptEnabled(true);
        mWebSetting.setMediaPlaybackRequiresUserGesture(false);
        mWebSetting.setLoadWithOverviewMode(true);
        mWebSetting.setSupportZoom(true);
        mWebSetting.setBuiltInZoomControls(true);
        mWebSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setSaveFormData(true);
        mWebSetting.setEnableSmoothTransition(true);
        mWebSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSetting.setSavePassword(true);
        mWebSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSetting.setDomStorageEnabled(true);

        mWebSetting.setLoadsImagesAutomatically(true);
        this.webViewMain.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webViewMain.setScrollbarFadingEnabled(true);
        this.webViewMain.setHorizontalScrollBarEnabled(false);
        this.webViewMain.setVerticalScrollBarEnabled(false);

        // 하드웨어 가속 레이어 사용
        this.webViewMain.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Each view gets its own myWebViewClient instance. Several of its methods act on
        // webViewMain rather than the view they receive.
        this.webViewMain.setWebViewClient(new myWebViewClient());
        tapView.setWebViewClient(new myWebViewClient());

        // This plain client is for the tab view; the main view gets the anonymous ChromeClient
        // subclass below.
        myWebChromeClient client = new myWebChromeClient(this);
        this.webViewMain.setWebChromeClient(new ChromeClient(this){
            // Grants or denies on the UI thread. Access is granted only when the origin host
            // equals the host of MOBILEHOME or DEVHOME, or ends with BASESITE. A null host is
            // always denied.
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Log.d("onPermissionRequest", request.getOrigin().toString());
                                // only the app's own site may use the camera and microphone
                                String host = request.getOrigin().getHost();
                                if (host != null && (host.equals(Uri.parse(Const.MOBILEHOME).getHost())
                                        || host.equals(Uri.parse(Const.DEVHOME).getHost()) || host.endsWith(Const.BASESITE)))
                                    request.grant(request.getResources());
                                else
                                    request.deny();
                            }
                        });
            }
            @Override
            public void getVisitedHistory(ValueCallback<String[]> callback) {
                super.getVisitedHistory(callback);
            }
            // Returning true tells the WebView the alert is handled here. The page's script stays
            // blocked until result.confirm() runs, and the dialog is non-cancelable so OK is the
            // only way out.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();
                return true;
            }
            // "예" confirms (JavaScript sees true) and "아니요" cancels (false). Because the dialog
            // cannot be dismissed any other way, exactly one of the two always answers the
            // JsResult.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("알림")
                        .setMessage(message)
                        .setPositiveButton("예",
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton("아니요",
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.cancel();
                                    }
                                }).setCancelable(false).create().show();

                return true;
            }
            // Created lazily on the first progress callback and dismissed at 100, then set to null
            // so the next navigation creates a fresh one. Example: 10 creates and shows it, 60
            // does nothing, 100 dismisses it.
            private ProgressDialog progressDialog;
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(NorrariaMainActivity.this);
                    progressDialog.setMessage("로딩중입니다...");
                    progressDialog.show();
                }
                if (progressDialog.isShowing() && newProgress == 100) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            // A window.close() from the page finishes the whole activity.
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                finish();
            }
            // Hands the requesting view itself back through the WebViewTransport. Pages that open
            // a new window therefore load into the same WebView, now with file and content access
            // enabled.
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                WebSettings settings = view.getSettings();

                settings.setDomStorageEnabled(true); // web storage 사용유무
                settings.setJavaScriptEnabled(true); // javascript 허용 설정
                settings.setAllowFileAccess(true); // 파일 Access 허용 설정
                settings.setAllowContentAccess(true); // 컨텐츠 Access유무 설정
                view.setWebChromeClient(this);

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(view);
                resultMsg.sendToTarget();
                return false;
            }

            // Single-Uri callbacks are kept in mUploadMessage. This one-argument form opens a
            // gallery-only picker directly; the three-argument form goes through imageChooser.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                NorrariaMainActivity.this.startActivityForResult(i, NorrariaMainActivity.INPUT_FILE_REQUEST_CODE);

            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                openFileChooser(valueCallback, acceptType, "");
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                Log.d(getClass().getName(), "openFileChooser : " + acceptType + "/" + capture);
                mUploadMessage = valueCallback;
                imageChooser();
            }

            // Any chooser callback still pending is answered with null first, because each
            // callback must be answered exactly once before a new chooser can work. Returning true
            // promises that onActivityResult will deliver the answer.
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                System.out.println("WebViewActivity A>5" + ", OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");


                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                imageChooser();
                return true;
            }
            // Builds a chooser with the gallery picker as the main intent and the camera as an
            // extra option. The camera is included only if some activity handles image capture and
            // the temporary file could be created.
            private void imageChooser() {
                // 카메라 intent
                Intent captureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                if (captureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                        captureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e(getClass().getName(),
                                "Unable to create Image File", ex);
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // Stored with a "file:" prefix so that getResultUri can Uri.parse it
                        // directly when the camera returns no data intent.
                        mCameraPhotoPath = "file:"
                                + photoFile.getAbsolutePath();
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(photoFile));
                    } else {
                        captureIntent = null;
                    }
                }
                // 갤러리 intent
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                // 카메라, 갤러리 intent 선택화면
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "이미지 선택");
                // 카메라 intent 추가
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        (captureIntent == null) ? new Intent[0] : new Intent[] { captureIntent });
                // The answer arrives in onActivityResult under INPUT_FILE_REQUEST_CODE.
                NorrariaMainActivity.this.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            }
        });
        this.tapView.setWebChromeClient(client);
        // The policy permits everything, so StrictMode reports nothing for disk or network work on
        // this thread from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The receiver listens only for the action string below. On API 33+ it is registered as
        // not exported; on older releases senders must hold the package-specific permission named
        // here.
        this.mReceiver = new DownMangerReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norraria.mobile4v4M.NorrariaMainActivity");
        // SDK Version Check
        if (Build.VERSION.SDK_INT >= 33) { // API 33 TIRAMISU
            registerReceiver(mReceiver,filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

            // When the download service is already running (for example after this activity was
            // recreated), it is sent type 2 with the current root path.
            if (NorrariaMainActivity.this.isServiceRunning("com.norraria.mDownload.services.DownloadServiceN")) {
                Intent intent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
                intent.setPackage("com.norraria.mobile4v4M");
                intent.putExtra("type", 2);
                intent.putExtra("rootPath", StorageUtils.FILE_ROOT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    getApplication().startForegroundService(intent);
                else
                    getApplication().startService(intent);
            }

        // The device-registration result is received, but both the success and error branches do
        // nothing with it.
        pushManager.setDevice(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject result) {
                switch(code){
                    case "200":
                    case "201":
                    {
                        break;
                    }
                    default:

                        break;
                }
            }

            @Override
            public void onError(String errorcode, String message) {
                switch(errorcode){
                    case "504":
                        break;
                    default:
                        break;
                }
            }
        });


        // The channel is created on Android O and later, before any notification can be posted to
        // it.
        if (android.os.Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
            FingerNotification	mNoti = new FingerNotification(this);
            mNoti.createChannel("bncp_channel", "kdiskmarket");
        }

        // The version-check activity is started on top of this one on every onCreate, with no
        // transition animation.
        Intent ver_intent = new Intent(this, norraria_ver.class);

        ver_intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(ver_intent);

        // When relaunched from recents, the original launch intent comes back. Skipping it here
        // stops an old deep link from starting playback again.
        int flags = getIntent().getFlags();
        boolean isLaunchedfromHistory = (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        if (isLaunchedfromHistory == false)
        {
            if (vericationIntent.getData() != null){
                String strUri = vericationIntent.getData().toString();
                String strCut = "";
                // Everything after "belrator/" is handed on as a base64 JSON payload. For a URI
                // ending in belrator/ABC, "ABC" goes to PlayServiceGridFile, and an empty
                // remainder is ignored.
                if (strUri.contains("belrator/")){
                    strCut = strUri.substring(strUri.indexOf("belrator/") + "belrator/".length() , strUri.length());
                    if (!strCut.equals("")) PlayServiceGridFile(strCut);
                }
            }
        }
    }
    /**
     * windowOpen also starts an activity with request code 1, so its result comes through the same
     * branch of onActivityResult as the file chooser.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;

    /**
     * Set by imageChooser and read by getResultUri when the camera returns no data.
     */
    private String mCameraPhotoPath;
    /**
     * Pending multi-file answer for onShowFileChooser. It is non-null only while a chooser is
     * open.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    private ValueCallback<Uri> mUploadMessage;
    /**
     * Returns true only when nothing is missing. Otherwise it requests every missing permission in
     * one call and returns false, and the outcome arrives in onRequestPermissionsResult under
     * REQUEST_ID_MULTIPLE_PERMISSIONS. API 33+ checks the media and notification permissions,
     * older releases check storage, and CAMERA is always checked.
     */
    private boolean checkPermissions() {
        int camera = -1;
        int write_external_storage = -1;
        int read_external_storage = -1;
        int readMedia_Video = -1;
        int readMedia_Audio = -1;
        int readMedia_Image = -1;
        int postNotifications = -1;

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 33) { // API 33 TIRAMISU
            readMedia_Video = ActivityCompat.checkSelfPermission(this,android.Manifest.permission.READ_MEDIA_VIDEO);
            if (readMedia_Video != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(android.Manifest.permission.READ_MEDIA_VIDEO);
            }
            readMedia_Audio = ActivityCompat.checkSelfPermission(this,android.Manifest.permission.READ_MEDIA_AUDIO);
            if (readMedia_Audio != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(android.Manifest.permission.READ_MEDIA_AUDIO);
            }
            readMedia_Image = ActivityCompat.checkSelfPermission(this,android.Manifest.permission.READ_MEDIA_IMAGES);
            if (readMedia_Image != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(android.Manifest.permission.READ_MEDIA_IMAGES);
            }
            postNotifications = ActivityCompat.checkSelfPermission(this,android.Manifest.permission.POST_NOTIFICATIONS);
            if (postNotifications != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(android.Manifest.permission.POST_NOTIFICATIONS);
            }
        }else {
            write_external_storage = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (write_external_storage != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            read_external_storage = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (read_external_storage != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        camera = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }


    /**
     * Creates an empty file named JPEG_<yyyyMMdd_HHmmss>_ plus createTempFile's random part and
     * ".jpg", in the public Pictures directory. It throws IOException when the file cannot be
     * created.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return  imageFile;
    }

    /**
     * Three paths. A successful chooser result is passed to the pending multi-file callback. A
     * return from the settings screen re-checks the chatting permissions. Anything else answers
     * both pending callbacks with null, so the page can open a chooser again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        if (requestCode == INPUT_FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            // If there is neither intent data nor a camera path, the array holds one null element.
            Uri[] results = new Uri[]{getResultUri(intent)};
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (requestCode == CHATTING_PERMISSIONS_REQUEST_CODE) {
            chatting_CheckPermission();
        }else {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mFilePathCallback = null;
            mUploadMessage = null;
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * A gallery pick comes back as the intent's data string. A camera capture with EXTRA_OUTPUT
     * comes back with no data, so the saved mCameraPhotoPath is used instead. The method returns
     * null when neither is available.
     */
    private Uri getResultUri(Intent intent) {
        Uri result = null;
        if (intent == null || android.text.TextUtils.isEmpty(intent.getDataString())) {
            // 인텐트 데이터가 없으면 카메라 촬영용으로 지정해 둔 경로의 uri를 사용
            if (mCameraPhotoPath != null) {
                result = Uri.parse(mCameraPhotoPath);
            }
        } else {
            result = Uri.parse(intent.getDataString());
        }
        return result;
    }

    /**
     * Handles the two permission batches separately: chatting permissions (9) and startup media,
     * storage and camera permissions (10).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("0000","Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_CHATTING_PERMISSIONS:
            {
                // An empty grantResults array means the request was interrupted; the else branch
                // below treats that by offering the settings screen.
                if (grantResults.length > 0) {
                    boolean isAllGranted = true;
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_DENIED) {
                            isAllGranted = false;
                        }
                    }
                    if (isAllGranted != true) {
                        // When none of the three permissions may show a rationale, the system will
                        // not ask again. The only way forward is app settings, and returning from
                        // there re-runs the check through CHATTING_PERMISSIONS_REQUEST_CODE.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(NorrariaMainActivity.this, Manifest.permission.CAMERA) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(NorrariaMainActivity.this, Manifest.permission.RECORD_AUDIO) &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(NorrariaMainActivity.this, Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
                            // 다시 묻지 않음 상태이면 앱 설정 화면으로 이동
                            showDialogOK(getString(R.string.chatting_message_2), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        try {
                                            // Falls back to the generic application list when the
                                            // app-details settings screen is not available.
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                                                    Uri.parse("package:" + getPackageName()));
                                            startActivityForResult(intent, CHATTING_PERMISSIONS_REQUEST_CODE);
                                        } catch (ActivityNotFoundException e) {
                                            e.printStackTrace();
                                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                            startActivityForResult(intent, CHATTING_PERMISSIONS_REQUEST_CODE);
                                        }
                                    }
                                }
                            });
                        } else {
                            // While a rationale may still be shown, pressing OK simply requests
                            // the missing permissions again.
                            showDialogOK(getString(R.string.chatting_message_1), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        chatting_CheckPermission();
                                    }
                                }
                            });
                        }
                    }
                }else {
                    showDialogOK(getString(R.string.chatting_message_3), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                try {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                                            Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, CHATTING_PERMISSIONS_REQUEST_CODE);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    startActivityForResult(intent, CHATTING_PERMISSIONS_REQUEST_CODE);
                                }
                            }
                        }
                    });
                }
            }
            break;
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
            {
                // Below API 33, permission3 and permission4 stay null. The map then gets a null
                // key, which HashMap allows, and the null checks below skip those two.
                String permission1 = null;
                String permission2 = null;
                String permission3 = null;
                String permission4 = null;
                if (Build.VERSION.SDK_INT >= 33) { // API 33 TIRAMISU
                    permission1 = Manifest.permission.READ_MEDIA_VIDEO;
                    permission2 = Manifest.permission.READ_MEDIA_AUDIO;
                    permission3 = Manifest.permission.READ_MEDIA_IMAGES;
                    permission4 = Manifest.permission.POST_NOTIFICATIONS;
                }else{
                    permission1 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    permission2 = Manifest.permission.READ_EXTERNAL_STORAGE;
                }
                Map<String, Integer> perms = new HashMap<>();
                // a permission that was not asked for was already granted
                for (String p : new String[]{Manifest.permission.CAMERA, permission1, permission2, permission3, permission4})
                    perms.put(p, PackageManager.PERMISSION_GRANTED);
                // Results overwrite the pre-filled GRANTED values only for permissions that were
                // actually requested. Example: on API 30 with only CAMERA asked, the storage
                // entries keep GRANTED and CAMERA alone decides the outcome.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                            perms.put(permissions[i], grantResults[i]);
                    // 요청한 권한이 모두 허용되었는지 확인
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(permission1) == PackageManager.PERMISSION_GRANTED
                            && perms.get(permission2) == PackageManager.PERMISSION_GRANTED
                            && (permission3 == null || perms.get(permission3) == PackageManager.PERMISSION_GRANTED)
                            && (permission4 == null || perms.get(permission4) == PackageManager.PERMISSION_GRANTED)) {
                        Log.d("1111","sms & location services permission granted");
                    } else {
                        Log.d("2222","Some permissions are not granted ask again ");
                        // If any permission may still show a rationale, the user is told why and
                        // asked again on OK. Otherwise a toast points to settings, because the
                        // system will no longer prompt.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(NorrariaMainActivity.this,
                                Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(NorrariaMainActivity.this,
                                permission1)
                                || ActivityCompat.shouldShowRequestPermissionRationale(NorrariaMainActivity.this,
                                permission2)
                                || (permission3 != null && ActivityCompat.shouldShowRequestPermissionRationale(NorrariaMainActivity.this,
                                permission3))
                                || (permission4 != null && ActivityCompat.shouldShowRequestPermissionRationale(NorrariaMainActivity.this,
                                permission4))
                                ) {
                            showDialogOK("STORAGE and CAMERA Services Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                checkPermissions();
                                            }
                                        }
                                    });
                        }
                        // 다시 묻지 않음 상태
                        else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
            break;
        }
    }
    /**
     * The same listener is attached to both buttons. Callers compare which with BUTTON_POSITIVE,
     * so Cancel does nothing.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(NorrariaMainActivity.this).setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }
    /* 최초 실행 시 알림 수신 동의 창 노출 및 적용. */
    private void firstChkAlertNotfication() {

        // The daily alarm is scheduled before the dialog, whatever the answer. Both buttons write
        // isFirst, so the dialog appears once; dismissing it with back writes nothing, so it
        // returns on the next launch.
        if (this.CheckAppFirstExecute()) {
            this.SecoundChkAlertNotfication();
            AlertDialog.Builder dig = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            dig.setIcon(R.drawable.file_icon_etc);
            dig.setMessage("케이디스크의 최신 컨텐츠 소식과 이벤트 혜택 등을 알림으로 받아보시겠습니까?");
            dig.setPositiveButton("허용", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(NorrariaMainActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isNotification", true);
                    editor.putBoolean("isFirst", true);
                    editor.commit();
                    Toast.makeText(NorrariaMainActivity.this, "모바일 앱 알림을 수신 동의 하셨습니다.",
                            Toast.LENGTH_SHORT).show();

                }
            });

            dig.setNegativeButton("거부", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(NorrariaMainActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isNotification", false);
                    editor.putBoolean("isFirst", true);
                    editor.commit();
                    Toast.makeText(NorrariaMainActivity.this,
                            "설정에서 모바일 앱 알림을 수신 동의를 수정 하실수 있습니다.",
                            Toast.LENGTH_SHORT).show();
                }
            });
            dig.show();
        }
    }

    /**
     * Returns true until the isFirst preference has been written as true.
     */
    public boolean CheckAppFirstExecute() {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        boolean isFirst = prefs.getBoolean("isFirst", false);

        if (!isFirst) {
            return true;
        } else {
            return false;
        }
    }

    /* 저장된 시간(기본 8시 5분)에 매일 알림 예약. */
    private void SecoundChkAlertNotfication() {

        // Also sets the isFortune preference to true before scheduling at the stored hour and
        // minute.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        int setHour = prefs.getInt("setHour", 8);
        int setMin = prefs.getInt("setMin", 5);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFortune", true);
        editor.commit();
        scheduleNotification(this, setHour, setMin);
    }


    /**
     * Uses request code 62 with FLAG_UPDATE_CURRENT, so every call yields the same PendingIntent
     * and replaces the earlier alarm rather than adding another. FLAG_IMMUTABLE is required from
     * API 31.
     */
    public void scheduleNotification(Context context, int hour, int min) {

        Intent intent = new Intent(context , NotificationReceiver.class);
        PendingIntent sender;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            sender = PendingIntent.getBroadcast(context, 62, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else{
            sender = PendingIntent.getBroadcast(context, 62, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Example: at 09:00 with a target of 08:05, today's 08:05 has already passed, so the loop
        // adds one day and the first alarm is tomorrow at 08:05. Inexact repeating lets the system
        // shift delivery times.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        long startTime = calendar.getTimeInMillis();

        long currentTime = System.currentTimeMillis();
        while (currentTime > startTime) {
            startTime += AlarmManager.INTERVAL_DAY;
        }
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime,
                AlarmManager.INTERVAL_DAY, sender);
    }


    /**
     * Compares class names of at most 50 running services, as reported by ActivityManager.
     */
    private boolean isServiceRunning(String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(50);

        boolean isRunning = false;

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }


    /**
     * Each time the activity becomes visible, the stored badge count is reset to 0 and the
     * launcher badge is cleared.
     */
    @Override
    protected void onStart() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        int badgeCount = prefs.getInt("badgeCount", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("badgeCount", 0);
        editor.commit();

        ShortcutBadger.removeCount(this);
        super.onStart();
    }

    /**
     * m_strResult on the Application object is a one-shot message and is cleared as soon as it is
     * read. "3" opens the download screen. Anything longer than five characters is loaded as a
     * URL. Other values are dropped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        Global globalMember = (Global) getApplication();
        String tmp = globalMember.m_strResult;

        globalMember.m_strResult = "";
        if (tmp.equals("3")) {
            this.ViewControl(3);
            this.isBackKey = false;
        } else {

            if (tmp.length() > 5) {
                this.webViewMain.loadUrl(tmp);
            }
        }
    }

    /**
     * The advertising-ID lookup runs on a new thread because the library call may not run on the
     * main thread. On success the ID is stored as the M_ADID cookie; any failure leaves the cookie
     * unset.
     */
    void getADID(Context context) {
        _mContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_mContext);
                } catch (IOException e) {
                    Log.d("err", e.toString());
                } catch (GooglePlayServicesNotAvailableException | IllegalStateException
                        | GooglePlayServicesRepairableException e) {
                }
                if (adInfo != null) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String adId = adInfo.getId();
                    cookieManager.setCookie(Const.BASESITE, "M_ADID=" + adId);
                    adInfo.isLimitAdTrackingEnabled();
                }
            }
        }).start();
    }

    private void startGCM() {
        // Registers with the push service, using the UID cookie as the identity.
        gcmSetWebServer(getCookie("UID"));
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    private int getVersionCode() {

        int v = 0;
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return v;
    }

    /**
     * Cookie syncing is paused while the activity is in the background and restarted in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onDestroy() {
        // The guard covers the case where onCreate did not reach registration.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    // 파일다운로드 시작
    private void downloadFile(String uRl) {
        // Runs DownloadFileTask on the AsyncTask executor. Its result opens the package installer.
        new DownloadFileTask().execute(uRl);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Fetches one URL into a fixed file name. It returns the name on success, or "" after an
     * IOException, and onPostExecute acts only on a non-empty name.
     */
    private class DownloadFileTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            URL url = null;
            try {
                url = new URL(args[0]);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                String fileName = "v3mobile.apk";

                File file = new File("sdcard/" + fileName);

                // 새 파일이 만들어진 경우에만 내용을 기록
                if (file.createNewFile()) {
                    FileOutputStream fileOutput = new FileOutputStream("sdcard/"
                            + fileName);

                    int nextChar = 0;

                    // Copies one byte per read() call until -1 marks the end of the stream.
                    while ((nextChar = inputStream.read()) != -1) {
                        fileOutput.write(nextChar);
                    }
                    fileOutput.close();
                }
                // The name is returned even when the file already existed and nothing was written,
                // so the installer is still launched.
                return fileName;

            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String path) {

            if (!"".equals(path)) {

                Toast.makeText(NorrariaMainActivity.this.getApplicationContext(),
                        "mDownload complete",
                        Toast.LENGTH_LONG).show();

                File file2;
                // The file to install is located from the returned name: the public Downloads
                // directory from API 30, and the external storage root below that.
                if (Build.VERSION.SDK_INT >= 30) {
                    file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + path);
                } else {
                    file2 = new File(Environment.getExternalStorageDirectory() + "/" + path);
                }

                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file2),
                        "application/vnd.android.package-archive");
                startActivity(install);

            }

        }

    }

    /**
     * Builds a two-button dialog; each button has its own label and listener, and either may be
     * null.
     */
    public void showAlert(String message, String p_message,
                          DialogInterface.OnClickListener LisenterOne, String n_message,
                          DialogInterface.OnClickListener LisenterTwo) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert);
        alert.setMessage(message);
        alert.setPositiveButton(p_message, LisenterOne);
        alert.setNegativeButton(n_message, LisenterTwo);
        alert.show();
    }

    /*************************************************************************************
     * UI Control
     ****************************************************************************************/

    private void netErrAction() {
        // Opens the network-error page on top of this activity; onReceivedError calls it for page
        // failures.
        Intent i = new Intent(this, netErrIntroPage.class);
        startActivity(i);
    }

    // 화면 전환 (0.메인 페이지 / 2.파일관리 페이지 / 3.다운페이지 / 4.셋팅)
    public void ViewControl(int type) {
        // Type 4 only opens Setting and leaves visibility and history alone. Every other type
        // hides the three bars, then shows its own. History grows only when the type differs from
        // viewState, so repeated calls do not stack duplicates.
        webBackKeyAble = false;
        if (type != 4) {
            this.fileManageBtnView.setVisibility(View.GONE);
            this.fileManageTopView.setVisibility(View.GONE);
            this.downPageTopView.setVisibility(View.GONE);

            if (viewState != type) {
                pageHistory.add(type);
                viewState = type;
            }
        }

        if (type == 0) {
            webBackKeyAble = true;

            // 파일 다운로드 외의 웹탭 진입시에 메인페이지 재호출.
            if (isBackKey) {
                webViewMain.loadUrl(Const.MOBILEHOME);
                currwebPageIsMain = true;
            } else {
                isBackKey = true;
            }
            this.webViewMain.setVisibility(View.VISIBLE);
            this.fileManagerList.setVisibility(View.GONE);
            this.DownListView.setVisibility(View.GONE);

        } else if (type == 2) {

            this.webViewMain.setVisibility(View.GONE);
            this.DownListView.setVisibility(View.GONE);

            this.fileManagerList.setVisibility(View.VISIBLE);
            this.fileManageBtnView.setVisibility(View.VISIBLE);
            this.fileManageTopView.setVisibility(View.VISIBLE);

            // The file list is rebuilt from disk every time this screen is shown.
            FileManagePage(root);

            isBackKey = false;
        } else if (type == 3) {

            this.webViewMain.setVisibility(View.GONE);
            this.fileManagerList.setVisibility(View.GONE);
            this.DownListView.setVisibility(View.VISIBLE);
            this.downPageTopView.setVisibility(View.VISIBLE);

            isBackKey = false;
        } else if (type == 4) {
            Intent i = new Intent(this, Setting.class);
            startActivity(i);
        }
    }

    /**
     * Static, so the double-press timing carries over if the activity is recreated.
     */
    private static long back_pressed;

    /**
     * chkFinish does not close anything itself. It sends type 30 to the download service, and the
     * closing dialogs here are shown only when a type 32 broadcast arrives. On the main screen,
     * back walks the WebView history first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
                chkFinish();
                return true;
            }
            back_pressed = System.currentTimeMillis();
        }

        int lastCount = pageHistory.size();

        if (this.viewState == 0) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && event.getRepeatCount() == 0) {
                if (lastCount == 0) {
                    ViewControl(0);
                }
                else {

                    if (!webViewMain.canGoBack()) {
                        String url = webViewMain.getUrl();
                        // On this page, back shows the CustomDialog instead of starting the exit
                        // sequence.
                        if (url.contains("fortune_zodiac.html")) {

                            downPauseEndDialog("화면 상단의 뒤로 가기를 누르시면 메인으로 이동합니다 \n 종료하시겠습니까?");

                        } else {
                            chkFinish();
                        }
                    } else {

                        webViewMain.goBack();
                    }
                }
                return true;
            }
        } else {
            // Example: history [0,3] on the download screen. The first remove gives [0].
            // ViewControl(0) pushes 0 again, giving [0,0]. The second remove leaves [0]. The net
            // effect is one step back.
            if (lastCount > 1) {
                pageHistory.remove(pageHistory.size() - 1);
                this.isBackKey = false;
                this.ViewControl(pageHistory.get(pageHistory.size() - 1));
                pageHistory.remove(pageHistory.size() - 1);
                return true;
            }

            else if ((lastCount <= 1)
                    && (keyCode == KeyEvent.KEYCODE_BACK)
                    && event.getRepeatCount() == 0) {
                chkFinish();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);

    }

    private void chkFinish() {
        // Type 30 to the download service. The exit dialog itself is shown from the type 32
        // broadcast.
        Intent intent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
        intent.setPackage("com.norraria.mobile4v4M");
        intent.putExtra("type", 30);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getApplication().startForegroundService(intent);
        else
            getApplication().startService(intent);
    }

    /**
     * The service is stopped before the question is asked, so it stays stopped whichever button is
     * chosen.
     */
    private void downPauseEndDialog() {
        // 다운로드 서비스 우선 해제.
        Intent intent;
        intent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
        intent.setPackage("com.norraria.mobile4v4M");
        stopService(intent);

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert);

        alt_bld.setTitle("종료").setMessage("종료 하시겠습니까?")
                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    private void downPauseEndDialog(String message) {

        // Shows a CustomDialog that is given the main WebView.
        new  CustomDialog(this, webViewMain).show();

    }

    /**
     * "예" finishes without sending anything to the service. "다운로드 유지" clears the global pause in
     * DBManager, sends type 12 and finishes. "다운로드 중지" sends type 10 and finishes.
     */
    private void downContinueEndDialog() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this,R.style.Theme_AppCompat_Light_Dialog_Alert);

        alt_bld.setTitle("종료").setMessage("다운로드 중입니다. 종료하시겠습니까?")
                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }).setNeutralButton("다운로드 유지", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // 다운로드 서비스 유지설정.
                DBManager.setAllSetPause(false);
                Intent intent;
                intent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
                intent.setPackage("com.norraria.mobile4v4M");
                intent.putExtra("type", 12);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    getApplication().startForegroundService(intent);
                else
                    getApplication().startService(intent);

                finish();
            }

        }).setNegativeButton("다운로드 중지", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // 다운로드 서비스 종료설정.
                Intent intent;
                intent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
                intent.setPackage("com.norraria.mobile4v4M");
                intent.putExtra("type", 10);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    getApplication().startForegroundService(intent);
                else
                    getApplication().startService(intent);
                finish();
            }
        }).show();
    }

    /**
     * Declared as an inner class so that it can reach the activity's views, flags and dialogs
     * directly.
     */
    public class DownMangerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(context, intent);
        }
        private void handleIntent(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.norraria.mobile4v4M.NorrariaMainActivity")) {
                // A missing type extra gives -1, which falls through to default and is ignored.
                int type = intent.getIntExtra("type", -1);
                String url = "";
                switch (type) {
                    case 14: // 다운로드 항목 추가
                        url = intent.getStringExtra("url");
                        boolean isPaused = intent.getBooleanExtra("is_paused", false);
                        if (!TextUtils.isEmpty(url)) {
                            // A new row starts in the paused or running state given by the
                            // "is_paused" extra.
                            downloadListAdapter.addItem(url, isPaused);
                        }
                        break;
                    case 0: // 다운로드 진행중
                        url = intent.getStringExtra("url");
                        // Rows are found by their url tag, so progress can only reach a row whose
                        // view is currently attached to the list. The extra key "perncent" must
                        // match the sender's spelling exactly.
                        View downRowView = DownListView.findViewWithTag(url);
                        ViewHolder dPro = new ViewHolder(downRowView);

                        dPro.setData(url, intent.getStringExtra("process_speed"), intent.getStringExtra("process_progress"), intent.getStringExtra("perncent"), intent.getStringExtra("file_name"));
                        dPro.setOnDown();
                        break;
                    case 16:
                        url = intent.getStringExtra("url");
                        View downRowView1 = DownListView.findViewWithTag(url);
                        // Types 16 and 17 switch the matching row to paused or to running.
                        new ViewHolder(downRowView1).onPause();
                        break;
                    case 17:
                        url = intent.getStringExtra("url");
                        View downRowView2 = DownListView.findViewWithTag(url);
                        new ViewHolder(downRowView2).setContinue();
                        break;
                    case 1: // 다운로드 완료
                        String down_url = intent.getStringExtra("url");
                        if (!TextUtils.isEmpty(down_url)) {
                            // The finished item leaves the progress list, and the file is scanned
                            // so that gallery and media apps see it. Scan failures are ignored.
                            downloadListAdapter.removeItem(down_url);
                        }
                        try {
                            new MediaScanner(getApplicationContext(), new File(StorageUtils.FILE_ROOT + intent.getStringExtra("file_name")));
                            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanFileIntent.setData(Uri.fromFile(new File(StorageUtils.FILE_ROOT)));
                            sendBroadcast(scanFileIntent);
                        } catch (Exception e) {

                        }
                        break;
                    case 13: // 다운로드 작업 실패
                        // Both alert flags are reset so that the next mobile-data or no-network
                        // event shows its dialog again.
                        lteDownAlert = false;
                        nonNetworkAlert = false;
                        String error_code= intent.getStringExtra("error_code");
                        // Only this exact error text triggers the reinstall dialog, which offers
                        // the app's Play Store page; any failure to open the store just closes the
                        // dialog.
                        if (error_code!= null && error_code.equals("EPERM (Operation not permitted)")){
                            new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                    .setTitle("파일다운로드 에러")
                                    .setMessage("케이디스크앱을 삭제후 스토어에서 최신버전을 다운로드하여 재설치 바랍니다.")
                                    .setNegativeButton("스토어 가기", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                i.setData(Uri.parse(url));
                                                i.setPackage("com.android.vending");
                                                startActivity(i);
                                                dialog.dismiss();
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                dialog.dismiss();
                                            }
                                        }
                                    })
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }

                        break;
                    case 20:     // 3G/LTE/5G 다운로드 알림 수신
                        boolean isLteDownAlls = intent.getBooleanExtra("isLteDownAlls", false);
                        lteAlertPopup(isLteDownAlls);
                        break;
                    case 21:  // Network Connect Error
                        NonNetworkAlertPopup();
                        break;
                    case 70:
                        // Marks the next type 32 as a storage change rather than an exit request.
                        isDownChkTypeStorageAlter = true;
                        break;
                    case 32:
                        boolean isdowning = intent.getBooleanExtra("isdowning", false);
                        // Example: after a type 70, a type 32 with isdowning true asks before
                        // changing storage, and with false it changes storage at once; the flag is
                        // then reset. Without a preceding 70, type 32 opens the exit dialogs.
                        if (isDownChkTypeStorageAlter == false) {
                            if (isdowning) {
                                downContinueEndDialog();
                            } else {
                                downPauseEndDialog();
                            }
                        }else{
                            if (isdowning)
                                alterStorageAlert();
                            else
                                alterStorage();

                            isDownChkTypeStorageAlter = false;
                        }
                        break;

                    case 50:
                        webViewMain.reload();
                        break;

                    case 23:
                        // Closes any open mobile-data prompt before the duplicate-file notice.
                        if (lteAlertDialog != null) lteAlertDialog.cancel();
                        if (intent.getBooleanExtra("isIdentyFileAlert", false)) {
                            identyFileALert();
                        }
                        break;

                    case 9:
                            String chksp = intent.getStringExtra("url");
                        break;
                    default:
                        break;

                }
            }
        }
    }
    /**
     * Set by broadcast type 70 and cleared after the next type 32 or by alterStorageAlert.
     */
    boolean isDownChkTypeStorageAlter = false;
    /**
     * The toast appears once per download started through setDownStartPerContent(true). After
     * showing it, both flags block repeats until the next start.
     */
    private void identyFileALert() {
        if (isDownStartPerContent) {
            if (!isIdentyFileALert) {
                Toast.makeText(NorrariaMainActivity.this, "같은 파일이 존재합니다. 다운로드를 종료합니다.",
                        Toast.LENGTH_SHORT).show();
                isIdentyFileALert = true;
                isDownStartPerContent = false;
            }
        }
    }

    /**
     * Passing true re-arms the duplicate-file toast; false only clears the start flag.
     */
    public void setDownStartPerContent(boolean isDownStartPerContent) {
        this.isDownStartPerContent = isDownStartPerContent;
        if (isDownStartPerContent) {
            isIdentyFileALert = false;
        }
    }

    public void Webview_loadURL(String url) {
        // Marks the main view as showing a content page rather than the home page before loading.
        currwebPageIsMain = false;
        webViewMain.loadUrl(url);
    }

    /**
     * Calls the tab page's tabBtnSwapweb function: 1 stays 1, and any other value becomes 0.
     */
    public void tabBtnSwap(int tab_num) {
        if (tab_num == 1) {
            tapView.loadUrl("javascript:" + "tabBtnSwapweb(1)");
        } else {
            tapView.loadUrl("javascript:" + "tabBtnSwapweb(0)");
        }
    }

    public void tabBtnBack() {
        tapView.loadUrl("javascript:" + "tabBtnSwapweb(0)");
    }

    /*************************************************************************************
     * 다운로드 리스트 페이지
     ************************************************************************************/

    private void DownPageSet() {
        /** 상단 설명란 */
        View des_list = getLayoutInflater().inflate(R.layout.down_page_des,
                null, false);
        // The header takes list position 0, so the adapter's rows start at position 1.
        DownListView.addHeaderView(des_list);

        this.downloadListAdapter = new DownloadListAdapter(this);
        DownListView.setAdapter(downloadListAdapter);
    }

    /**
     * 파일관리 페이지 설정.
     */

    View headbar;
    /**
     * The header carries the storage status label and the folder toggle. The SD-card buttons show
     * only the one that switches to the storage not in use, or neither when no external card is
     * present.
     */
    private void FileManagePageSet() {

        headbar = getLayoutInflater().inflate(R.layout.file_manage_des, null, false);
        fileManagerList.addHeaderView(headbar);
        fileManagerList.setOnItemClickListener(new FileManageItemClickListener());

        View btn_all_delete = findViewById(R.id.fileMangebtn_all_del);
        btn_all_delete.setOnClickListener(mFileManagerClickListener);

        View btn_delete = findViewById(R.id.fileMangebtn_del);
        btn_delete.setOnClickListener(mFileManagerClickListener);

        fileManagerStatetextView = (TextView) headbar.findViewById(R.id.filemanage_des);

       Button exBtn = (Button) findViewById(R.id.fileMangebtn_exsdcard);
        Button inBtn = (Button) findViewById(R.id.fileMangebtn_insdcard);
        // 외부 디스크 사용시 SD카드 전환 버튼 노출
        if (StorageUtils.isExSdCard) {

            if (isExtenralStorage == false) {
                exBtn.setVisibility(View.VISIBLE);
                inBtn.setVisibility(View.GONE);
            } else {
                exBtn.setVisibility(View.GONE);
                inBtn.setVisibility(View.VISIBLE);
            }
            exBtn.setOnClickListener(mFileManagerClickListener);
            inBtn.setOnClickListener(mFileManagerClickListener);
        } else {

            exBtn.setVisibility(View.GONE);
            inBtn.setVisibility(View.GONE);
        }

        fileManagerRootFolderBtn = (AppCompatButton) headbar.findViewById(R.id.filemanage_rootfolder);

        fileManagerRootFolderBtn.setVisibility(View.GONE);

        // From API 30, if the older folder under the external storage root exists, the toggle
        // switches the listing between that folder and root. The button text records which side is
        // shown.
        String strFileRoot2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Const.DIRECTORY;
        if (Build.VERSION.SDK_INT >= 30) {
            File filsDir = new File(strFileRoot2);

            if (filsDir.exists() || filsDir.isDirectory()) {
                fileManagerRootFolderBtn.setText("이전 파일 보기");
                fileManagerRootFolderBtn.setVisibility(View.VISIBLE);
            }
        }
        fileManagerRootFolderBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (fileManagerRootFolderBtn.getText().equals("이전 파일 보기")) {
                    fileManagerRootFolderBtn.setText("현재 파일 보기");
                    FileManagePage(strFileRoot2);
                } else {
                    fileManagerRootFolderBtn.setText("이전 파일 보기");
                    FileManagePage(root);
                }
            }
        });
    }

    /**
     * Rebuilds rows, paths and the selection from scratch. When listFiles returns null (missing or
     * unreadable directory), the NullPointerException is caught, a snackbar explains where to
     * look, and the list shows no file rows.
     */
    private void FileManagePage(String preParam) {
        currDirPath = preParam;
        fileManaerListAdapter = null;
        list_seletedFiles = new ArrayList<Integer>();
        filesItem = new ArrayList<Files>();
        path = new ArrayList<String>();

        File f = new File(preParam);
        File[] files = f.listFiles();

        List listDir = new ArrayList();

        try {

            listDir.addAll(Arrays.asList(files));
            // Name sort, then a stable folder-first sort, gives folders in name order followed by
            // files in name order. Example: [z/, a.txt, m/] becomes [a.txt, m/, z/] after the
            // first sort and [m/, z/, a.txt] after the second.
            Collections.sort(listDir, new SortFileName());
            Collections.sort(listDir, new SortFolder());
        } catch (NullPointerException e) {
            Snackbar snackbar;
            snackbar = Snackbar.make(findViewById(android.R.id.content), "다운로드한 파일이 보이지 않으시면\n" +
                                    "1. 갤러리 또는 내파일에서 확인해주세요.\n" +
                                    "2. 케이디스크앱을 삭제후 다시 설치해보시길 바랍니다."
                            , 0)
                    .setAction(getString(R.string.button_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {}
                    });
            View sbView = snackbar.getView();
            TextView textViewD = (TextView) sbView.findViewById(R.id.snackbar_text);
            textViewD.setMaxLines( 5 );
            textViewD.setTextColor(Color.WHITE);
            snackbar.setDuration( 8000 );
            snackbar.show();
        } catch (Exception e) {
        }

        String  strFileRoot2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Const.DIRECTORY;
        if( Build.VERSION.SDK_INT >= 30) {
            File tmpFile = new File(strFileRoot2);
            if( !tmpFile.exists() && !tmpFile.isDirectory()) {
                fileManagerRootFolderBtn.setVisibility(View.GONE);
            }else{
                fileManagerRootFolderBtn.setVisibility(View.VISIBLE);
            }
        }

        // At root or at the older folder no ".." row is added, and the inner branches leave
        // currDirPath equal to that folder. Anywhere else, path[0] becomes the parent, for example
        // "/x/Root/Sub" gives "/x/Root/", matching a leading ".." row.
        if (preParam.equals(root) || preParam.equals(strFileRoot2)) {
            if (preParam.startsWith(root)) currDirPath = root;
            else if (preParam.startsWith(strFileRoot2)) currDirPath = strFileRoot2;
            else currDirPath = root;
        } else {
            path.add(f.getParent() + "/");
            Files up = new Files("directoty_up", "..", "");
            filesItem.add(up);
        }

        for (int i = 0; i < listDir.size(); i++) {
            File fileTemp = ((File) listDir.get(i));
            Files file;
            String fileName = "";
            String createDate = "";
            String fileSize = "";
            String fileclass = "";
            // Each path entry is added in the same loop step as its row, which keeps the two lists
            // index-aligned.
            path.add(fileTemp.getPath());

            // java.sql.Date prints yyyy-mm-dd. Files also get " | size | extension 파일" appended to
            // that text.
            createDate = String.valueOf(new java.sql.Date(fileTemp.lastModified()));

            if (fileTemp.isDirectory()) {
                fileName = fileTemp.getName();
                fileclass = "directoty";

                file = new Files(fileclass, fileName, createDate);
            } else {
                fileName = fileTemp.getName();

                fileclass = FileUtil.getFileType(fileName);
                fileSize = StorageUtils.size(fileTemp.length());
                String fileExe = FileUtil.getFileExe(fileName);
                createDate = createDate + "  |  " + fileSize;
                createDate = createDate + "  |  " + fileExe + " 파일";

                file = new Files(fileclass, fileName, createDate);
            }
            filesItem.add(file);
        }

        fileManaerListAdapter = new FileManageListArrAdapter(this, R.layout.file_manage_row,
                filesItem);

        // Multiple choice mode lets the list keep several checked rows, which deleteFinish clears.
        fileManagerList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        fileManagerList.setAdapter(fileManaerListAdapter);

        updateStorageLabel();

    }

    // SDCARD 선택 버튼 전환
    private void fileManager_swapSdcardBtn(String type) {

        // "in" shows the external-card button so the user can switch back; any other value shows
        // the internal one.
        Button exBtn = (Button) findViewById(R.id.fileMangebtn_exsdcard);
        Button inBtn = (Button) findViewById(R.id.fileMangebtn_insdcard);

        if (type == "in") {
            exBtn.setVisibility(View.VISIBLE);
            inBtn.setVisibility(View.GONE);
        } else {
            exBtn.setVisibility(View.GONE);
            inBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Subtracts one from the list position to skip the header. Directories are opened only if
     * readable; files are handed to FileExec.
     */
    private class FileManageItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // 헤더뷰 위치 보정
            int childpos = position - 1;
            if (childpos < 0)
                return;

            File targetFile = new File(path.get(childpos));

            if (targetFile.isDirectory()) {
                if (targetFile.canRead()) {
                    FileManagePage(path.get(childpos));
                }
            } else {
                FileExec fe = new FileExec(NorrariaMainActivity.this);
                fe.fileExec(targetFile);
            }

        }
    }

    /**
     * String.compareTo is case-sensitive, so every upper-case initial sorts before any lower-case
     * one.
     */
    public class SortFileName implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            return file1.getName().compareTo(file2.getName());
        }
    }

    /**
     * Only puts directories before files and reports every other pair as equal, which leaves the
     * earlier name order intact in a stable sort.
     */
    public class SortFolder implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            if ((file1.isDirectory() && file2.isDirectory())
                    || (!file1.isDirectory() && !file2.isDirectory())) {
                return 0;
            } else if (file1.isDirectory() && !file2.isDirectory()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    TextView fileManagerStatetextView;

    /**
     * Deletes depth-first. The return value reflects only the final delete of Dir itself, which
     * fails if any child could not be removed.
     */
    public boolean DeleteDir(String Dir) {
        File file = new File(Dir);
        File[] childFileList = file.listFiles();

        for (File childFile : childFileList) {
            if (childFile.isDirectory()) {
                DeleteDir(childFile.getAbsolutePath()); // 하위 디렉토리 루프 재귀호출
            } else {
                childFile.delete(); // 하위 파일삭제
            }
        }

        if (file.delete()) // root 삭제
            return true;
        else
            return false;
    }

    /**
     * Selected row positions. Each FileManagePage call replaces the list, so a selection never
     * survives a directory change.
     */
    ArrayList<Integer> list_seletedFiles;

    /**
     * The index is looked up first because remove(int) removes by index; passing position directly
     * would remove the wrong element.
     */
    public void setFileSelt(int position) {
        if (list_seletedFiles.contains(position)) {
            int i = list_seletedFiles.indexOf(position);
            list_seletedFiles.remove(i);
        } else {
            list_seletedFiles.add(position);
        }
    }

    public boolean getFileSelt(int position) {
        return list_seletedFiles.contains(position);
    }

    /**
     * Sizes are in KB (blocks times blockSize/1024) and are divided by 1048576 for GB. Example:
     * 1,000,000 blocks of 4096 bytes is 4,000,000 KB, shown as 3.81 GB. The figures are for root,
     * not currDirPath.
     */
    private void updateStorageLabel() {

        StatFs stat = new StatFs(root);
        String label;

         long total = (stat.getBlockCountLong()	* (stat.getBlockSizeLong() / 1024));
        long free = (stat.getAvailableBlocksLong() * (stat.getBlockSizeLong() / 1024));

        // The label reads SDcard2 only when root is the external-card root; every other case reads
        // SDcard1.
        if (StorageUtils.isExSdCard) {

            if (root.equals(StorageUtils.FILE_ROOT_EX)) {

                label = "SDcard2";
            } else if (root.equals(StorageUtils.FILE_ROOT_EX)) {

                label = "SDcard1";
            } else {

                label = "SDcard1";
            }
        } else {

            label = "SDcard1";
        }
        fileManagerStatetextView.setText(String.format(
                label + ": 전체 용량 %.2f GB \t/\t 남은 공간 %.2f GB",
                total / 1048576.0, free / 1048576.0));
    }


    /**
     * Must run before deleteFinish, which dismisses this same dialog.
     */
    public void deleteProgress() {
        deletedialog = ProgressDialog.show(NorrariaMainActivity.this, "",
                "삭제중입니다...", true);

    }

    /**
     * Dismisses the progress dialog, clears the checked rows and relists currDirPath, which also
     * resets the selection.
     */
    public void deleteFinish() {
        deletedialog.dismiss();
        fileManagerList.clearChoices();
        fileManaerListAdapter.notifyDataSetChanged();
        FileManagePage(currDirPath);
    }

    /**
     * filesItem includes the ".." row, so in a subfolder the confirmation appears even when the
     * folder is empty. The click handler checks the count again before starting the task.
     */
    private void alldeleteAlert() {
        if(filesItem.size()> 0){
            new AlertDialog.Builder(NorrariaMainActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle("전체 파일 삭제")
                    .setMessage("전체 파일을 삭제하시겠습니까? 다운로드중인 파일은 다운로드를 취소한 후 삭제됩니다.")
                    .setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if(filesItem.size()==0) return;
                            fileDeleteTask f_delete_task = new fileDeleteTask(
                                    NorrariaMainActivity.this, deletedialog, currDirPath, filesItem);
                            f_delete_task.execute();
                        }
                    }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).show();
        }else{
            new AlertDialog.Builder(NorrariaMainActivity.this,R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle("전체 파일 삭제")
                    .setMessage("삭제할 파일이 없습니다.")
                    .setNegativeButton("확 인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).show();
        }

    }

    /**
     * Type 1 shows the cannot-delete message; any other value shows the in-download message.
     */
    public void downingDeleteAlert(int type) {

        if (type == 1) {
            Toast.makeText(this, "파일을 삭제할 수 없습니다.\n파일관리앱을 통해 삭제해주세요.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "다운로드 중이거나 다운로드 태스크에 있는 파일(들)은 삭제할 수 없습니다.", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * FileFTP 주소 처리.
     */

    public void FTPDownService(String url) {
        // Clears lteDownAlert so that this request can raise a new mobile-data prompt. The URL
        // then goes to the service as type 6 together with the current root.
        lteDownAlert = false;

        Intent intent;
        intent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
        intent.setPackage("com.norraria.mobile4v4M");
        intent.putExtra("type", 6);
        intent.putExtra("url", url);
        intent.putExtra("rootPath", StorageUtils.FILE_ROOT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getApplication().startForegroundService(intent);
        else
            getApplication().startService(intent);

    }

    /**
     * Stops the download service outright, with no command sent first.
     */
    public void DownServiceStop()
    {

        Intent intent;
        intent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
        intent.setPackage("com.norraria.mobile4v4M");
        stopService(intent);

    }

    /**
     * 저장 위치(내부/외부 SD 카드) 설정.
     */
    private void setStorageTargetOnService(boolean isExSdCard) {
        // Only sets the root in StorageUtils; no intent is sent to the service here.
        StorageUtils.SetFileRoot(isExSdCard);
    }

    /**
     * Type 12 with lteDownAble true, sent after the user allows mobile data for every download.
     */
    private void reDownload() {
        Intent intent;
        intent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
        intent.setPackage("com.norraria.mobile4v4M");
        intent.putExtra("type", 12);
        intent.putExtra("lteDownAble", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getApplication().startForegroundService(intent);
        else
            getApplication().startService(intent);
    }

    /**
     * Type 24, sent when mobile data is allowed for a single waiting download.
     */
    private void wateTStart() {

        Intent intent;
        intent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
        intent.setPackage("com.norraria.mobile4v4M");
        intent.putExtra("type", 24);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getApplication().startForegroundService(intent);
        else
            getApplication().startService(intent);
    }

    /**
     * 3G/LTE/5G 다운로드 허용 여부 Alert
     */
    public void lteAlertPopup(boolean isAlldown) {
        // Type 22 goes to the service on every call, even when no dialog is shown. The dialog
        // appears only while lteDownAlert is false, and either button leaves it true until a type
        // 13 broadcast or FTPDownService resets it.
        Intent intent;

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        intent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
        intent.setPackage("com.norraria.mobile4v4M");
        intent.putExtra("type", 22);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getApplication().startForegroundService(intent);
        else
            getApplication().startService(intent);

        boolean lteble = prefs.getBoolean("lte3gAble", false);
        String StrDownAlert = "3G/LTE/5G에서 다운로드를 시작합니다.";

        // network Alert Dialog 가 존재하면 제거.
        if (nonNetworkAlert) {
            // nonNetAlertdialog is assigned in the same step that sets nonNetworkAlert, so it
            // exists whenever this branch runs.
            nonNetAlertdialog.cancel();
        }
        if (lteDownAlert == false) {
            lteDownAlert = true;

            // With mobile data already allowed, the message is a notice; otherwise it asks for
            // permission and mentions data charges.
            if (lteble == false) {
                StrDownAlert = "3G/LTE/5G에서 다운로드 차단상태 입니다. \n다운로드를 허용 하시겠습니까? \n(사용중인 데이터 요금제에따라 데이터 통화료가 부가될 수 있습니다.)";
            }

            lteAlertDialog = new AlertDialog.Builder(NorrariaMainActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle("다운 확인")
                    .setMessage(StrDownAlert)
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            lteDownAlert = true;

                            Intent intent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
                            intent.setPackage("com.norraria.mobile4v4M");
                            // Type 31 tells the service the user declined mobile-data downloading.
                            intent.putExtra("type", 31);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                getApplication().startForegroundService(intent);
                            else
                                getApplication().startService(intent);
                            dialog.cancel();
                        }
                    }).setPositiveButton("허용", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Allowing saves lte3gAble so that later prompts use the notice text.
                            // It then resumes all downloads (type 12) or only the waiting one
                            // (type 24).
                            if (lteble == false) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("lte3gAble", true);
                                editor.commit();
                            }
                            lteDownAlert = true;
                            if (isAlldown) {
                                reDownload();
                            } else {
                                wateTStart();
                            }

                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Non Network 처리.
     */
    public void NonNetworkAlertPopup() {

        // 이미 네트워크 에러가 나왔으면 세션 중 오직 한번 만 처리.
        if (nonNetworkAlert == false) {
            // Reset by broadcast type 13, so after a download failure the dialog can appear again.
            nonNetworkAlert = true;
        } else {
            return;
        }

        String StrDownAlert = "네트워크연결이 끊겨 있습니다.";
        nonNetAlertdialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle("네트워크 에러 ")
                .setMessage(StrDownAlert)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * Not Storage 처리.
     */

    public void storageAlert(String url) {

        // 현재 다운로드 task stop
        Intent intent;
        // Type 4 cancels the download for this URL before the dialog explains the reason. The file
        // name in the message comes from TextUtils.getFileName.
        intent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
        intent.setPackage("com.norraria.mobile4v4M");
        intent.putExtra("type", 4);
        intent.putExtra("url", url);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getApplication().startForegroundService(intent);
        else
            getApplication().startService(intent);
        String StrDownAlert = TextUtils.getFileName(url);
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle("저장 용량 부족 ")
                .setMessage("저장 공간이 부족하여 <" + StrDownAlert + "> 을 다운로드 취소합니다. 저장공간을 확보하여 다시 다운로드 하세요.")
                .setPositiveButton("확인 ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * One instance scans one file: it connects on construction, scans once connected, and
     * disconnects when the scan completes.
     */
    public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection _msc = null;
        private File _file;

        public MediaScanner(Context context, File f) {
            _file = f;
            _msc = new MediaScannerConnection(context, this);
            _msc.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            _msc.scanFile(_file.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            _msc.disconnect();
        }
    }

    /**
     * "예" opens inURL + "/apk/apk.php" in whatever app handles the view intent.
     */
    private void versionUpgrade() {
        new AlertDialog.Builder(NorrariaMainActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle("어플 업그레이드 ")
                .setMessage("현재 낮은 버전을 사용하고 계십니다. 업데이트가 필요합니다. 풀버전은 app.service.example에서 다운받으세요.")
                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse(inURL + "/apk/apk.php"));
                        startActivity(myIntent);

                    }
                }).setNegativeButton("아니요", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * "변경함" applies the new storage; "변경 안함" flips the saved choice back. Either way the flag is
     * cleared first.
     */
    private void alterStorageAlert() {
        isDownChkTypeStorageAlter = false;
        AlertDialog.Builder dig = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dig.setTitle("경고");
        dig.setMessage("저장 메모리를 변경하게 되면 다운대기 및 다운중의 모든 파일들은 모두 취소됩니다. 그래도 변경하시겠습니까?");
        dig.setPositiveButton("변경함", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alterStorage();
                dialog.cancel();
            }
        });

        dig.setNegativeButton("변경 안함", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                alterStorageCancel();
                dialog.cancel();
            }
        });
        dig.show();
    }

    private void alterStorage() {

        // Type 44 is sent to the service, then the root is re-read from the saved extenalCard
        // preference.
        Intent intent = new Intent("com.norraria.mDownload.services.IDownloadServiceN");
        intent.setPackage("com.norraria.mobile4v4M");
        intent.putExtra("type", 44);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getApplication().startForegroundService(intent);
        else
            getApplication().startService(intent);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setStorageTargetOnService(prefs.getBoolean("extenalCard", false));
    }

    // 저장메모리 변경 취소로 인한 세팅 되돌림.
    private void alterStorageCancel() {
        // Inverts whatever is stored and applies it. It restores the earlier choice only when the
        // value had been flipped once before this alert.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isExternal = prefs.getBoolean("extenalCard", false);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("extenalCard", !isExternal);
        editor.commit();
        setStorageTargetOnService(!isExternal);
    }

    public void openBrowser(String url) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        myIntent.setData(Uri.parse(url));
        myIntent.addCategory(Intent.CATEGORY_BROWSABLE);

        myIntent.setComponent(null);
        myIntent.setSelector(null);

        startActivity(myIntent);
    }

    /**
     * Passes the value through as the "url" extra of CardActivity.
     */
    public void openPaymentApp(String psid) {
        Intent i = new Intent(NorrariaMainActivity.this, CardActivity.class);
        i.putExtra("url", psid);
        startActivity(i);
    }

    /**
     * The lookup throws NameNotFoundException when the package is absent; that is caught and
     * turned into false.
     */
    public static boolean isPackageInstalled(Context context, String packagename)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Handles only ACTION_VIEW intents. URIs starting with "norraria" carry a result query:
     * "success" calls doPostProcess(), "cancel" calls doCancelProcess(), and anything else,
     * including a missing value, calls doNoteProcess(). Video intents and belrator/ links are
     * handled as in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("===============", "onNewIntent!!");
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData() ;
            Log.e("================uri" , uri.toString()) ;


            if (String.valueOf(uri).startsWith("norraria")) {
                String sResult = uri.getQueryParameter("result");
                if ("success".equals(sResult)) {
                    webViewMain.loadUrl("javascript:doPostProcess();");
                } else if ("cancel".equals(sResult)) {
                    webViewMain.loadUrl("javascript:doCancelProcess();");
                } else {
                    webViewMain.loadUrl("javascript:doNoteProcess();");
                }
            } else {
                if (intent.getType() != null && intent.getType().indexOf("video/") != -1) {
                    PlayerItem play_item = new PlayerItem();
                    String strPlayUrl = intent.getStringExtra("file_path");
                    if (strPlayUrl != null && !strPlayUrl.equals("")) {
                        Log.d("PlayerIntentService", strPlayUrl);
                        if (strPlayUrl.indexOf('/') != -1)
                            play_item.Title = strPlayUrl.substring(strPlayUrl.lastIndexOf('/') + 1, strPlayUrl.length());
                        play_item.setVideoURI(strPlayUrl);
                        Intent serL = new Intent(this, PlayerIntentService.class);
                        serL.setAction("ACTION_PLAY");
                        serL.putExtra("PLAY_ITEM", play_item);
                        startService(serL);
                    }
                } else {
                    if (String.valueOf(uri).toString().contains("belrator/")) {
                        String strUri = String.valueOf(uri).toString();
                        String strCut = "";
                        strCut = strUri.substring(strUri.indexOf("belrator/") + "belrator/".length(), strUri.length());
                        if (!strCut.equals("")) PlayServiceGridFile(strCut);
                    }
                }
            }
        }
        super.onNewIntent(intent);
    }

    public void windowOpen(String url) {
        Intent i = new Intent(this, PopupActivity.class);
        // The URL is split at every "?". Only the text before the first and between the first and
        // second is kept: "a/b.php?x=1" gives url "a/b.php" and data "x=1".
        String[] pts = url.split("[?]");
        if (pts.length > 0) {
            i.putExtra("url", pts[0]);
            if (pts.length > 1) {
                i.putExtra("data", pts[1]);
            }
        }
        // Request code 1 equals INPUT_FILE_REQUEST_CODE, so the popup's result goes through that
        // onActivityResult branch.
        startActivityForResult(i, 1);
    }

    public void windowOpen(String url, String str) {
        // Unlike the one-argument form, the URL is passed whole along with a "kind" extra, and no
        // result is requested.
        Intent i = new Intent(this, PopupActivity.class);
        i.putExtra("url", url);
        i.putExtra("kind", str);
        startActivity(i);
    }

    public void enablingWiFiDisplay(){
        try {
            // Opens the cast settings screen by its action string; any failure shows a
            // not-supported toast.
            Intent intent = new Intent("android.settings.CAST_SETTINGS");
            startActivity(intent);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),"Device not supported",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports a sign-up to AdBrixRm on the ETC channel with the ID as the user_id attribute.
     * Exceptions are only logged.
     */
    public void joinMember(String UserID) {
        try {
            // 유입자(회원 또는 비회원) 식별자
            String id = UserID;
            // 유입 상세 정보
            AdBrixRm.AttrModel attrModel = new AdBrixRm.AttrModel()
                    .setAttrs("user_id", id);

            // 세부 정보
            AdBrixRm.CommonProperties.SignUp param = new AdBrixRm.CommonProperties.SignUp()
                    .setAttrModel(attrModel);
            AdBrixRm.Common.signUp(AdBrixRm.CommonSignUpChannel.ETC, param);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the ID straight to AdBrixRm.login; logoutCheck below is its counterpart.
     */
    public void loginCheck(String UserID) {
        AdBrixRm.login(UserID);
    }

    public void logoutCheck(){
        AdBrixRm.logout();
    }

    /**
     * Cash and PktQuantity must be integer strings. Example: "5000" and "1" record one item at
     * 5000 KRW. A non-numeric value throws NumberFormatException, which is caught, and no purchase
     * is sent.
     */
    public void payment(String orderNumber, String productID, String productName, String Cash, String PktQuantity , String PKT_TP){
        try {
            AdBrixRm.CommerceCategoriesModel cpc = new AdBrixRm.CommerceCategoriesModel().setCategory("모바일 상품");
            AdBrixRm.AttrModel am = new AdBrixRm.AttrModel();
            am.setAttrs("type", PKT_TP);

            AdBrixRm.CommerceProductModel cpm = new AdBrixRm.CommerceProductModel().setProductID(productID).setProductName(productName)
                    .setPrice(Integer.parseInt(Cash)).setQuantity(Integer.parseInt(PktQuantity)).setDiscount(0.0)
                    .setCurrency(AdBrixRm.Currency.KR_KRW).setCategory(cpc).setAttrModel(am);
            ArrayList< AdBrixRm.CommerceProductModel> cdm = new ArrayList<>();
            cdm.add(cpm);

            AdBrixRm.AttrModel asm = new AdBrixRm.AttrModel();
            AdBrixRm.CommonProperties.Purchase cp = new AdBrixRm.CommonProperties.Purchase().setAttrModel(asm);
            AdBrixRm.Common.purchase(orderNumber, cdm, 0.0, 0.0,AdBrixRm.CommercePaymentMethod.MobilePayment,cp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the AdBrixRm event upload count and time intervals to their minimum, so events are sent
     * as often as the library allows.
     */
    public void AdbrixRmInit(){
        AdBrixRm.setEventUploadCountInterval(AdBrixRm.AdBrixEventUploadCountInterval.MIN);
        AdBrixRm.setEventUploadTimeInterval(AdBrixRm.AdBrixEventUploadTimeInterval.MIN);
        Log.d("NorrariaMainActivity", "Adbrix Initialize Setting");
    }

    /**
     * Reads the same debuggable flag that onCreate checks before enabling WebView debugging; a
     * failed lookup gives false.
     */
    public boolean isDebuggable(Context context){
        boolean debuggable = false;
        PackageManager pm = context.getPackageManager();
        try
        {
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // debuggable variable will remain false
        }
        return debuggable;
    }

    /**
     * Collects missing permissions into a space-separated string and splits it for the request.
     * Example: CAMERA and RECORD_AUDIO missing gives two entries after trim and split. When
     * nothing is missing, no request is made.
     */
    public void chatting_CheckPermission() {
        String strAllowPermission = "";
        if (ActivityCompat.checkSelfPermission(NorrariaMainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            strAllowPermission += Manifest.permission.CAMERA + " ";
        }
        if (ActivityCompat.checkSelfPermission(NorrariaMainActivity.this, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            strAllowPermission += Manifest.permission.MODIFY_AUDIO_SETTINGS + " ";
        }
        if (ActivityCompat.checkSelfPermission(NorrariaMainActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            strAllowPermission += Manifest.permission.RECORD_AUDIO + " ";
        }

        if (strAllowPermission != "") {
            ActivityCompat.requestPermissions(NorrariaMainActivity.this, strAllowPermission.trim().split(" "), REQUEST_ID_CHATTING_PERMISSIONS);
        }
    }

    /**
     * clearHistory() here empties the history up to the current page, but the page being left
     * would still be recorded. The flag makes doUpdateVisitedHistory clear once more after the new
     * page commits, so back cannot return to the old page.
     */
    public void Js_Web_Load(final String strUrl) {
        NorrariaMainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                clearHistory = true;
                webViewMain.clearCache(true);
                webViewMain.clearHistory();
                webViewMain.loadUrl(strUrl);
            }
        });
    }

    /**
     * Safe to call from any thread because the toast is posted to the UI thread.
     */
    public void Js_Toast_String(final String strMsg) {
        NorrariaMainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Errors while building or styling the snackbar are swallowed, so a failed message is dropped
     * silently.
     */
    public void Js_Snackbar_String(final String strMsg) {
        NorrariaMainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                try{
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), strMsg
                                    , Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.button_ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {}
                            });
                    View sbView = snackbar.getView();
                    TextView textViewD = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textViewD.setTextColor(Color.WHITE);
                    snackbar.show();
                }catch (Exception e){}
            }
        });
    }

    /**
     * Runs the chatting permission check on the UI thread; any exception is swallowed.
     */
    public void Js_CheckPermissions_Chatting(){
        NorrariaMainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                try{
                    chatting_CheckPermission();
                }catch (Exception e){}
            }
        });
    }

    /**
     * 1 sets the flag; any other value clears it.
     */
    public void detailBackAble(int type) {
        if (type == 1) {
            webBackKeyAble = true;
        } else {
            webBackKeyAble = false;
        }
    }

    /**
     * ViewControl resets this on every screen change and sets it only for the main screen.
     */
    boolean webBackKeyAble = false;
    /**
     * Shared by both views, but doUpdateVisitedHistory and shouldOverrideKeyEvent act on
     * webViewMain whatever view they receive.
     */
    private class myWebViewClient extends FingerWebViewClient {

        myWebViewClient() {
            super(NorrariaMainActivity.this);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (view != null) {
                view.invalidate();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest  request) {
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Consumes the flag set by Js_Web_Load, so the extra clear happens once, on the first
         * history update after that load.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (clearHistory) {
                clearHistory = false;
                webViewMain.clearHistory();
            }
            super.doUpdateVisitedHistory(webViewMain, url, isReload);
        }

        /**
         * A form POST is always sent again, without asking the user.
         */
        @Override
        public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {
            resend.sendToTarget();
        }

        /**
         * http and https return false so the WebView loads them. For redirects it also starts a
         * loadUrl that carries the original URL as Referer. tel: opens the dialer, market: opens
         * the store, and any other scheme goes to callApp.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String strLoadUrl = request.getUrl().toString();
            if( strLoadUrl.startsWith("http://") || strLoadUrl.startsWith("https://") ) {
                Map< String, String > extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", view.getOriginalUrl());
                if(request.isRedirect()) {
                    view.loadUrl(strLoadUrl, extraHeaders);
                }
                return false;
            }else if(strLoadUrl.startsWith("tel:")) {
                Intent telIntent = new Intent(Intent.ACTION_DIAL
                        , Uri.parse(strLoadUrl));
                startActivity(telIntent);
                return true;
            }
            else if(strLoadUrl.startsWith("market:")) {
                final Intent marketIntent = new Intent( Intent.ACTION_VIEW );
                marketIntent.setData( Uri.parse( strLoadUrl ) );
                startActivity(marketIntent);
                return true;
            }else {
                 return callApp(strLoadUrl) ? true : false;
            }
        }

        /**
         * Older string callback. Once the view has history, http(s) links are reloaded with a
         * Referer header and consumed; on the very first page the WebView loads them itself.
         */
        @Override
        public synchronized boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("http://") || url.startsWith("https://")) {
                Map< String, String > extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", view.getOriginalUrl());
                if(view.canGoBack()) {
                    view.loadUrl(url, extraHeaders);
                    return true;
                }else{
                    return false;
                }
            } else if (url.startsWith("tel:")) {
                Intent telIntent = new Intent(Intent.ACTION_DIAL
                        , Uri.parse(url));
                startActivity(telIntent);
                return true;
            } else if (url.startsWith("market:")) {
                final Intent marketIntent = new Intent( Intent.ACTION_VIEW );
                marketIntent.setData( Uri.parse( url ) );
                startActivity(marketIntent);
                return true;
            }else {
                 return callApp(url) ? true : false;
            }
        }

        public boolean callApp(String url){
            Intent intent = null;

            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ex) {
                Log.e("Browser", "Bad URI " + url + ":" + ex.getMessage());
                return false;
            }

            try {
                if( url.startsWith("intent") ){ //Intent 처리
                    if( getPackageManager().resolveActivity(intent, 0) == null ) {
                        String packagename = intent.getPackage();
                        if (packagename != null) {
                            Uri uri = Uri.parse("market://search?q=pname:" + packagename);
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            return true;
                        }
                        return true;
                    }
                    // The browsable category is added and component and selector are cleared, so
                    // the intent is resolved only through its action, data and category.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivityIfNeeded(intent, -1);
                        return true;
                    } catch (ActivityNotFoundException ex) {
                        return false;
                    }
                } else { //Custom URL Scheme 처리
                    Uri uri = Uri.parse(url);
                    intent = new Intent(Intent.ACTION_VIEW, uri );
                    startActivity(intent);
                    return true;
                }
            } catch (ActivityNotFoundException e) {
                Log.e("error ===>", e.getMessage());
                e.printStackTrace();
                return false;
            }
        }
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public synchronized void onPageStarted(WebView view, String url,
                                               Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public synchronized void onPageFinished(WebView view, String url) {
            // Set on every finished load, of either view, because both use this client.
            isPageSetting = true;
            super.onPageFinished(view, url);
        }

        // Network Error 처리.
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Failures of this particular host only mark the page as not main. Every other failure
            // shows a toast and opens the network-error page.
            if (failingUrl.contains("cpoyright.content.example")) {
                currwebPageIsMain = false;
            } else {
                Toast.makeText(NorrariaMainActivity.this, "인터넷 연결이 안됩니다.",
                        Toast.LENGTH_SHORT).show();
                netErrAction();
            }

        }

        /**
         * D-pad left and right move back and forward through the main view's history; all other
         * keys go to the page.
         */
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            int keyCode = event.getKeyCode();

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                if (webViewMain.canGoBack()) {
                    webViewMain.goBack();
                    return true;
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (webViewMain.canGoForward()) {
                    webViewMain.goForward();
                    return true;

                }
            }

            return false;
        }
    }

    public void PlayServicePrepare(String strUrl){
        Intent vintent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
        vintent.setDataAndType(Uri.parse(strUrl), "video/*");
        startActivity(vintent);
    }

    /**
     * Expects base64 of a JSON object whose "data" field is itself a JSON string holding every
     * field read below. A missing field throws JSONException, and any other failure is ignored, so
     * nothing plays.
     */
    public void PlayServiceGridFile(String strBase64TotalData ){
        byte[] decodedBytes = null;
        try {
            // The basic java.util decoder used from API 26 rejects line breaks, which the
            // android.util DEFAULT decoder accepts.
            if( Build.VERSION.SDK_INT >= 26 ) decodedBytes = Base64.getDecoder().decode( strBase64TotalData );
            else decodedBytes = android.util.Base64.decode( strBase64TotalData, android.util.Base64.DEFAULT );
            String strJson = new String(decodedBytes);

            JSONObject jsonObject = new JSONObject(strJson);
            String strBelratorData = jsonObject.getString("data");
            jsonObject = new JSONObject(strBelratorData);

            GridFileInfo _gridFileInfo = new GridFileInfo( this );

            // JSON 데이터 셋팅
            _gridFileInfo.setSite( jsonObject.getString("site") );
            _gridFileInfo.setTitle( jsonObject.getString("title") );
            _gridFileInfo.setServerIP( jsonObject.getString("server"));
            _gridFileInfo.setServerFilename( jsonObject.getString("serverfilename") );
            _gridFileInfo.setUserParams( jsonObject.getString("user_params") );
            _gridFileInfo.setFileHash( jsonObject.getString("hash") );
            _gridFileInfo.setFileIndex( jsonObject.getString("index") );
            // filesize arrives as a string and must parse as a long. The local filename is set to
            // the server filename.
            _gridFileInfo.setFileSize(Long.parseLong(jsonObject.getString("filesize"))); // File Size
            _gridFileInfo.setCaptionFilename(jsonObject.getString("tracklocalfilename"));
            _gridFileInfo.setCaptionURL(jsonObject.getString("track"));
            _gridFileInfo.setMobileURL(jsonObject.getString("mobile_url"));
            _gridFileInfo.setLocalFilename( jsonObject.getString("serverfilename") );

            // play Service 이용위한 설정.
            Intent serL = new Intent(this, PlayerIntentService.class);
            serL.setAction("ACTION_GRID");
            serL.putExtra("GRID_ITEM",  _gridFileInfo);
            startService(serL);  // Grid 데이터 전달

        }catch (JSONException errJson){
            errJson.printStackTrace();
        }catch (Exception e){

        }
    }

    /**
     * Posts the given data as a single "data=" form field through GridWebviewActivity.
     */
    public void PlayServiceWebGrid(String _url, String _data){

        Intent intent = new Intent(this, GridWebviewActivity.class);
        intent.putExtra("PostUrl", _url);
        intent.putExtra("PostData", "data=" + _data);
        Log.d("GridWebviewPostData : ", "data=" + _data);
        startActivity(intent);
    }

    /**
     * The token request's result is not used. Device registration results are ignored too. The
     * identity is sent only when it is neither null nor empty.
     */
    public void gcmSetWebServer(String identyStr) {

        // Get token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {

                    @Override
                    public void onComplete(Task<String> task)
                    {
                    }
                });

        pushManager.setDevice(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject result) {
                switch(code){
                    case "200":
                    case "201":
                    {
                        break;
                    }
                    default:

                        break;
                }
            }

            @Override
            public void onError(String errorcode, String message) {
                switch(errorcode){
                    case "504":
                        break;
                    default:
                        break;
                }
            }
        });


        if (identyStr != null && !identyStr.equals("")) {
            setIdenty(identyStr);
        }
    }

    /**
     * Sends the tag to the push manager and ignores both the result and any error.
     */
    public void setTag(String tagStr) {
        tagStr.trim().length();
        pushManager.setTag(tagStr, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject result) {}

            @Override
            public void onError(String errorcode, String message) {}
        });
    }
    public void removeTag(final String idenString) {
        }
    /**
     * Sends the identity to the push manager; both callbacks do nothing.
     */
    public void setIdenty(String identy) {
        // identy parmas 전송시
        pushManager.setIdentity(identy, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String message, JSONObject result) {

            }

            @Override
            public void onError(String errorcode, String message) {

            }
        });

    }

    public void responseFailed() {

    }
    /**
     * Writes isGcmSet only when the flag is up and the reply is exactly "ok", then lowers the flag
     * so it is written once.
     */
    public void responseCompleted(String msg) {
        if (isGcmSetServer && msg.equals("ok")) {
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isGcmSet", true);
            editor.commit();
            isGcmSetServer = false;
        }
    }

    /**
     * Reads versionName from this package's PackageInfo.
     */
    public String getVersionName() {
        PackageInfo info1 = null;
        try {
            info1 = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("VER",e.toString());
        }
        String version = info1.versionName;
        return version;
    }
  /**
   * "A" downloads the file through DownloadFileAsync with the given message. Any other type opens
   * the URL with a view intent limited to this app's own package.
   */
  public  void setUpgrade(String type , String url , String message){
        if(type.equals("A")){
            new DownloadFileAsync(NorrariaMainActivity.this).execute(url,message);
            Log.d("VER","type A");
        }else{
            Intent url_ver = new Intent(Intent.ACTION_VIEW);
            url_ver.setPackage("com.norraria.mobile4v4M");
            url_ver.setData(Uri.parse(url));
            startActivity(url_ver);
        }
    }

    /**
     * Returns the named cookie for Const.BASESITE as GetCookie reports it.
     */
    String getCookie(String targetCookie) {
        GetCookie targetCookies = new GetCookie();
        return targetCookies.getGetCoookieOfName(Const.BASESITE, targetCookie);
    }

    /**
     * Logs the UID cookie, or a placeholder when it is absent.
     */
    void test() {

        Log.e("----test--", "test");

        if (getCookie("UID") != null) {
            Log.e("----getCookie--", getCookie("UID"));
        } else {
            Log.e("----getCookie--", "no nnnnnnnnnnnnnn");

        }
    }

}
