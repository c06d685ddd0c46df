/*
 * Forwards a play request to PlayerActivity: copies the action and its matching serializable extra
 * into an explicit activity intent, starts that intent, then stops itself.
 */
package kr.co.belrator.lib.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Takes a play request (ACTION_PLAY with a PlayerItem, ACTION_GRID with a GridFileInfo) and opens
 * PlayerActivity with the same action and item.
 */
public class PlayerIntentService extends Service {

    /**
     * The same action and extra names are read back by PlayerActivity.
     */
    public static final String ACTION_PLAY = "ACTION_PLAY";
    public static final String ACTION_GRID = "ACTION_GRID";
    public static final String PLAY_ITEM = "PLAY_ITEM";
    public static final String GRID_ITEM = "GRID_ITEM";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts nothing, but the service still stops.
        if (intent != null) {
            String action = intent.getAction();
            LogUtils.i("PlayerIntentService", "onStartCommand", action);

            Intent player = new Intent(this, PlayerActivity.class);
            player.setAction(action);
            // A service has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            player.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any other action starts nothing.
            if (ACTION_PLAY.equals(action)) {
                player.putExtra(PLAY_ITEM, intent.getSerializableExtra(PLAY_ITEM));
                startActivity(player);
            } else if (ACTION_GRID.equals(action)) {
                player.putExtra(GRID_ITEM, intent.getSerializableExtra(GRID_ITEM));
                startActivity(player);
            }
        }
        // stopSelf(startId) stops only if this is the latest start request. START_NOT_STICKY keeps
        // a killed service from restarting without a new request.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
