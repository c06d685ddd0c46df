/*
 * Gathers the app's user-facing Korean message texts as string constants in one class. The texts
 * cover a title, loading and download progress, prompts and warnings about downloading over mobile
 * data rather than Wi-Fi, network and server instability, file deletion errors, a duplicate file
 * notice and a reinstall request. The class holds no state or behaviour; callers read the
 * constants directly.
 */
package com.norraria.mobile4v4M;

public class Phrase
{
    static public final String ONDISKTITLE = "케이디스크";
    static public final String ON_DOWNING = "다운로드 중입니다. 종료하시겠습니까?";
    static public final String ON_LOADING = "로딩중입니다...";
    static public final String DWONPREPARE = "다운로드 준비중입니다. 잠시만 기다려 주십시요.";
    /**
     * Several texts contain \n so they break into separate lines wherever they are displayed.
     */
    static public final String LTE_ALTER_WAR_STRING = "3G/LTE/5G에서 다운 하시겠습니까. \n3G/LTE/5G에서 다운로드는 Data요금이 발생합니다. 와이파이로 변경하면 자동으로 다운로드가 계속됩니다.";
    static public final String LTE_ALTER_WAR_STRING2 = "3G/LTE/5G에서 다운로드 차단상태 입니다. \n다운로드를 허용 하시겠습니까? \n(사용중인 데이터 요금제에따라 데이터 통화료가 부가될 수 있습니다.)";
    static public final String LTE_ALTER_WAR_STRING3 = "3G/LTE/5G에서 다운로드를 시작합니다.";
    static public final String WIFIABLED = "와이파이 연결이 되었습니다.";
    static public final String DOWN_READY = "다운로드 대기중입니다.";
    static public final String DOWN_PAUSE = "다운로드 중지";
    static public final String DOWN_PAUSE_STATUS = "다운로드 중지 상태입니다.";
    static public final String DOWN_INSISTE = "다운로드 유지";
    static public final String DOWN_CONTINUE = "다운로드 계속";
    static public final String WIFIDISABLING = "와이파이 신호가 매우 약합니다.";
    static public final String NET_STATUS_INSTABLE = "네트워크 연결이 불안정합니다.";
    static public final String SERVER_CONNECT_INSTABLE = "서버 연결이 불안정합니다. 다시 시도해보세요 ";
    static public final String FILE_DEL_ERROR_WARN  = "파일을 삭제할 수 없습니다.";    
    static public final String FILE_DEL_ERROR_WARN_2  = "파일을 삭제할 수 없습니다.\n파일관리앱을 통해 삭제해주세요.";
    static public final String DOWNING_DEL_ERROR_WARN  = "다운로드 중이거나 다운로드 태스크에 있는 파일(들)은 삭제할 수 없습니다.";
    static public final String DOWNALL_COMPLETE  = "다운로드가 완료되었습니다.";
    /**
     * This constant and NONWIFI share their names with NetStatus codes, but here they are message
     * texts, not integers.
     */
    static public final String NETWORK_STATE_DISCONNECTED = "네트워크연결이 끊겨 있습니다.";
    static public final String NONWIFI = "3G/LTE/5G 상태입니다.";
    static public final String NONWIFI_WAITDOWN = "3G/LTE/5G상태입니다. WIFI로 연결되면 다운로드합니다.";    
    static public final String FILE_IDENTY_ALERT = "같은 파일이 존재합니다. 다운로드를 종료합니다.";    
    static public final String DOWNLOADERROR_EPERM = "케이디스크앱을 삭제후 스토어에서 최신버전을 다운로드하여 재설치 바랍니다."; 
}
