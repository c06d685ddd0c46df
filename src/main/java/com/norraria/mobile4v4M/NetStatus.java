/*
 * Turns Android connectivity broadcasts into the small integer codes declared below and hands each
 * one to a single registered listener. The constructor caches the Wi-Fi and connectivity system
 * services, and onReceive queries them on each broadcast, so the object must be built with a
 * Context before it is registered as a receiver. Nothing is reported until
 * setOnChangeNetworkStatusListener has stored a listener. isNetworkAvailable is a separate
 * one-shot check that takes its own ConnectivityManager from the Context it is given instead of
 * using the cached one.
 */
package com.norraria.mobile4v4M;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

public class NetStatus extends BroadcastReceiver
{
    String sMsg = "";
    /**
     * Looked up once in the constructor and read on every broadcast without a null check.
     */
    private WifiManager m_WifiManager = null;
    private ConnectivityManager m_ConnManager = null;
    /**
     * Only one listener is held; null means onReceive returns without doing anything.
     */
    private OnChangeNetworkStatusListener m_OnChangeNetworkStatusListener = null;

    /**
     * Codes passed to OnChanged are all distinct. Codes 0 to 4 mirror WifiManager's radio states
     * when the active network is Wi-Fi. Codes 5 to 10 mirror the NetworkInfo.State of the Wi-Fi
     * network. Code 11 means the active network is of another type. NETWORK_STATE_DISCONNECTED (7)
     * is also sent when there is no active network at all.
     */
    public final static int WIFI_STATE_DISABLED = 0x00;
    public final static int WIFI_STATE_DISABLING = 0x01;
    public final static int WIFI_STATE_ENABLED = 0x02;
    public final static int WIFI_STATE_ENABLING = 0x03;
    public final static int WIFI_STATE_UNKNOWN = 0x04;
    public final static int NETWORK_STATE_CONNECTED = 0x05;
    public final static int NETWORK_STATE_CONNECTING = 0x06;
    public final static int NETWORK_STATE_DISCONNECTED = 0x07;
    public final static int NETWORK_STATE_DISCONNECTING = 0x08;
    public final static int NETWORK_STATE_SUSPENDED = 0x09;
    public final static int NETWORK_STATE_UNKNOWN = 0x0a;
    public final static int NONWIFI = 0x0b;

    public NetStatus(Context context)
    {
        m_WifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        m_ConnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // This early exit comes before the intent is read, so a receiver without a listener makes
        // no service queries.
        if(m_OnChangeNetworkStatusListener == null)
            return;

        String action = intent.getAction();

        // For connectivity broadcasts, the active network decides the code. Wi-Fi sends its radio
        // state code, any other available type sends NONWIFI, and no active network sends
        // NETWORK_STATE_DISCONNECTED. An active network that is present but not available sends
        // nothing.
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            NetworkInfo activeNetwork = m_ConnManager.getActiveNetworkInfo();

            if( null != activeNetwork && true == activeNetwork.isAvailable() )
            {
                if( ConnectivityManager.TYPE_WIFI == activeNetwork.getType() )
                {
                    // Maps WifiManager's five constants one to one onto this class's codes, for
                    // example WifiManager.WIFI_STATE_ENABLED becomes 2. Any other value sends
                    // nothing.
                    switch( m_WifiManager.getWifiState() )
                    {
                        case WifiManager.WIFI_STATE_DISABLED:
                            m_OnChangeNetworkStatusListener.OnChanged(WIFI_STATE_DISABLED);
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            m_OnChangeNetworkStatusListener.OnChanged(WIFI_STATE_DISABLING);
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            m_OnChangeNetworkStatusListener.OnChanged(WIFI_STATE_ENABLED);
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            m_OnChangeNetworkStatusListener.OnChanged(WIFI_STATE_ENABLING);
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            m_OnChangeNetworkStatusListener.OnChanged(WIFI_STATE_UNKNOWN);
                            break;
                    }
                }
                else
                {
                    m_OnChangeNetworkStatusListener.OnChanged(NONWIFI);
                }
            }
            else if( null == activeNetwork)
            {
                m_OnChangeNetworkStatusListener.OnChanged(NETWORK_STATE_DISCONNECTED);
            }
        }
        else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        {
            // Wi-Fi state broadcasts look up the Wi-Fi network itself rather than the active one.
            // Its NetworkInfo.State is reported as codes 5 to 10, and an absent or unavailable
            // Wi-Fi network sends nothing.
            NetworkInfo activeNetwork = m_ConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if(activeNetwork != null && activeNetwork.isAvailable())
            {
                if( activeNetwork.getState() == State.CONNECTED )
                    m_OnChangeNetworkStatusListener.OnChanged(NETWORK_STATE_CONNECTED);
                else if( activeNetwork.getState() == State.CONNECTING )
                    m_OnChangeNetworkStatusListener.OnChanged(NETWORK_STATE_CONNECTING);
                else if( activeNetwork.getState() == State.DISCONNECTED )
                    m_OnChangeNetworkStatusListener.OnChanged(NETWORK_STATE_DISCONNECTED);
                else if( activeNetwork.getState() == State.DISCONNECTING )
                    m_OnChangeNetworkStatusListener.OnChanged(NETWORK_STATE_DISCONNECTING);
                else if( activeNetwork.getState() == State.SUSPENDED )
                    m_OnChangeNetworkStatusListener.OnChanged(NETWORK_STATE_SUSPENDED);
                else if( activeNetwork.getState() == State.UNKNOWN )
                    m_OnChangeNetworkStatusListener.OnChanged(NETWORK_STATE_UNKNOWN);
            }
        }
    }

    /** 네트워크 연결 상태 판단하여 리턴 */
    public boolean isNetworkAvailable(Context pContext)
    {
        // Returns true whenever any active network exists. Unlike onReceive, it does not check
        // isAvailable or the connection state.
        ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = false;

        if( null != activeNetwork)
        {
            isConnected = true;
        }

        return isConnected;
    }

    /** 네트워크 연결 상태 리스너 */
    public interface OnChangeNetworkStatusListener
    {
        /**
         * Called synchronously from onReceive with one code from above, at most once per
         * broadcast.
         */
        public void OnChanged(int nState);
    }

    /** 네트워크 연결 상태 리스너 등록 */
    public void setOnChangeNetworkStatusListener(OnChangeNetworkStatusListener pListener)
    {
        // Replaces any earlier listener; passing null makes onReceive ignore later broadcasts.
        m_OnChangeNetworkStatusListener = pListener;
    }
}
