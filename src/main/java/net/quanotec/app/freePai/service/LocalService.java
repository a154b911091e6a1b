/*
 * Polls the default feedback conversation in the background and posts a system notification when
 * developer replies arrive. onCreate builds the FeedbackAgent and conversation, then sends message
 * 0 to mHandler; each handled message calls conversation(), which schedules the next message six
 * hours out and then syncs. onDestroy removes pending message 0, which ends the cycle.
 * onStartCommand returns START_STICKY, and binding clients receive a LocalBinder that hands back
 * this service instance.
 */
package net.quanotec.app.freePai.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.StartActivity;

public class LocalService extends Service {

    private static final String TAG = "LocalService";
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private PendingIntent mPendingIntent;
    public FeedbackAgent mAgent;
    private Conversation mConversation;
    private Context mContext;

    /**
     * Returned to every client from onBind; LocalBinder.getService gives callers in this package
     * direct access to the running service.
     */
    private IBinder binder = new LocalBinder();

    MediaPlayer mediaPlayer = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        // Kept so the sync callback can reach system services and string resources after onCreate
        // has returned.
        mContext = getBaseContext();
        mAgent = new FeedbackAgent(mContext);
        mConversation = mAgent.getDefaultConversation();
        // Triggers the first sync right away instead of waiting for the first six-hour delay.
        mHandler.sendEmptyMessage(0);
        super.onCreate();
    }

    /**
     * 不断检查是否有新消息.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            conversation();
        }
    };

    private void conversation() {
        // The next check is queued before syncing, 6 * 60 * 60 * 1000 = 21,600,000 ms (six hours),
        // so the polling continues whatever the sync callback does.
        mHandler.sendEmptyMessageDelayed(0, 6 * 60 * 60 * 1000);

        mConversation.sync(new Conversation.SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> list) {
            }

            @Override
            public void onReceiveDevReply(List<DevReply> list) {

                // A null or empty list posts nothing; otherwise only the last reply in the list is
                // shown.
                if (list != null && list.size() > 0) {
                    DevReply reply = list.get(list.size() - 1);

                    mNotificationManager = (NotificationManager) mContext
                            .getSystemService(NOTIFICATION_SERVICE);

                    mNotification = new Notification(R.drawable.icon,
                            mContext.getString(R.string.has_new_reply),
                            System.currentTimeMillis());

                    // MAIN plus LAUNCHER with RESET_TASK_IF_NEEDED opens the app as a launcher tap
                    // would, and NEW_TASK is needed because a service has no activity task to
                    // start into.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);

                    intent.setClass(mContext, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // refreshes its contents on each reply.
                    mPendingIntent = PendingIntent.getActivity(mContext, 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    mNotification.setLatestEventInfo(
                            mContext.getApplicationContext(),
                            mContext.getString(R.string.has_new_reply),
                            String.format(getString(R.string.new_reply),
                                    reply.getContent()), mPendingIntent);

                    // AUTO_CANCEL removes the notification once it is tapped.
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL
                            | Notification.FLAG_SHOW_LIGHTS;

                    mNotification.defaults =  Notification.DEFAULT_SOUND;

                    // The fixed id 100 makes a newer reply replace the shown notification rather
                    // than add a second one.
                    mNotificationManager.notify(100, mNotification);
                }

            }
        });
    }

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		// START_STICKY asks the system to recreate the service after killing it, so polling
		// resumes.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Clears the queued message 0 so no sync runs after the service is gone.
		mHandler.removeMessages(0);
		super.onDestroy();
	}

    public class LocalBinder extends Binder {
        LocalService getService() {
            return LocalService.this;
        }
    }

}
