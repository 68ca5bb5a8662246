/*
 * Binds an activity to BackgroundAudioService and exchanges Messages with it, passing the
 * service's replies back to the activity through the callbacks declared here. Each command is a
 * Message whose what code the service reads. Every command carries replyTo set to the adapter's
 * own messenger, so replies come back to IncomingHandler. IncomingHandler maps each reply's what
 * to a PlayerEvent and routes it to onErrorMessage or onMessage. Commands only reach the service
 * once bindService has run and the connection has arrived, which onConnected signals;
 * unbindService ends that link.
 */
package rthk.news.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.fragment.app.Fragment;

import rthk.news.util.AppUtils;

/**
 * The adapter calls onConnected after it has registered with the service, and calls the other two
 * methods once for each reply message.
 */
public interface AudioServiceListener {
    void onErrorMessage(Message msg);
    void onMessage(Message msg);
    void onConnected();


    /**
     * Owns the ServiceConnection and both messengers, so one adapter instance serves one binding
     * from bind to unbind.
     */
    class BgAudioServiceAdapter {

        private Activity activity = null;
        private Fragment fragment = null;
        private AudioServiceListener callback = null;

        private Messenger serviceMessenger = null;
        /**
         * Handler() takes the Looper of the thread running this field initializer, so the adapter
         * must be constructed on a thread that has one, such as the main thread.
         */
        private Messenger replyMessenger = new Messenger(new IncomingHandler());

        private boolean bound = false; // indicates whether activity is bound to AudioService

        /**
         * The intersection bound guarantees the activity also implements the listener.
         */
        public <BackgroundAudioServiceAdaptiveActivity extends Activity & AudioServiceListener>
        BgAudioServiceAdapter(BackgroundAudioServiceAdaptiveActivity activity) {
            this.activity = activity;
            // The same object is used as the Context for binding and as the receiver of every
            // callback.
            callback = activity;
        }

        // Registers this activity with AudioService
        // (so we can receive messages from AudioService)
        private void registerClient() {
            try {
                Message msg = Message.obtain(null, 0);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends what 1 with the same replyTo used when registering; it is only called from
         * unbindService while bound is true.
         */
        private void unregisterClient() {
            try {
                Message msg = Message.obtain(null, 1);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private ServiceConnection connection = new ServiceConnection() {

            // Communicate with service via messenger
            @Override
            public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
                AppUtils.log("BgAudioServiceAdapter", "onServiceConnected " + this);
                serviceMessenger = new Messenger(serviceBinder);  // facilitate sending messages to service
                registerClient();                           // register activity (so can receive messages)
                // bound is set only after registration, so unbindService sends an unregister
                // message only for a client that was registered; onConnected runs last so the
                // listener can already send commands from it.
                bound = true;
                callback.onConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                AppUtils.log("BgAudioServiceAdapter", "onServiceDisconnected " + this);
                // The binding itself stays in place, and if the service comes back the system
                // calls onServiceConnected again, which creates a new messenger and registers
                // anew.
                serviceMessenger = null;
                bound = false;
            }
        };

        public void bindService() {
            if (activity != null) {
                // BIND_AUTO_CREATE starts the service if it is not running, but the connection
                // arrives later, so commands sent straight after this call still find
                // serviceMessenger null.
                Intent intent = new Intent(activity, BackgroundAudioService.class);
                activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                AppUtils.log("BgAudioServiceAdapter", "activity bindService " + activity);
            }
            if (fragment != null) {
                Intent intent = new Intent(fragment.getActivity(), BackgroundAudioService.class);
                fragment.getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
                AppUtils.log("BgAudioServiceAdapter", "fragment bindService " + fragment);
            }
        }

        public void unbindService() {
            if (activity != null) {
                if (bound) {
                    unregisterClient();                    // unregister activity
                    bound = false;
                }
                // Also before the connection arrived, so that it never arrives.
                activity.unbindService(connection);
                AppUtils.log("BgAudioServiceAdapter", "activity unbindService " + activity);
                // Clearing the reference makes a repeated call do nothing and stops bindService
                // from binding again.
                activity = null;
            }
            if (fragment != null) {
                if (bound) {
                    unregisterClient();                    // unregister activity
                    bound = false;
                }
                // Also before the connection arrived, so that it never arrives.
                fragment.getActivity().unbindService(connection);
                AppUtils.log("BgAudioServiceAdapter", "fragment unbindService " + fragment);
                fragment = null;
            }
        }

        public void addProgressListener() {
            // There is no null check here: before the connection arrives, send on a null messenger
            // throws a NullPointerException, which the catch prints, and the command is dropped.
            try {
                Message msg = Message.obtain(null, 5);  // generate message for AudioService
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Request current status of audio service
        public void requestAudioServiceStatus() {
            AppUtils.log("BgAudioServiceAdapter", "requestAudioServiceStatus");
            // The status is not returned; it arrives later as a reply in IncomingHandler, and
            // nothing is sent while unconnected.
            try {
                Message msg = Message.obtain(null, 10);  // generate message for AudioService
                msg.replyTo = replyMessenger;
                if (serviceMessenger != null) {
                    serviceMessenger.send(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void pauseAudio() {
            try {
                Message msg = Message.obtain(null, 3);  // generate message for AudioService
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setAudioInfo(BackgroundAudioService.StreamInfo info) {
            try {
                Message msg = Message.obtain(null, 2);
                Bundle msgBundle = new Bundle();
                // StreamInfo is stored with putSerializable, so it must be Serializable to be
                // carried to the service.
                msgBundle.putSerializable("info", info);
                msg.setData(msgBundle);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void stopAudio() {
            try {
                Message msg = Message.obtain(null, 8);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void resumeAudio() {
            try {
                Message msg = Message.obtain(null, 4);  // generate message for AudioService
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setPlaybackPosition(int position) {
            try {
                // The position travels in arg1; arg2 is fixed at 0.
                Message msg = Message.obtain(null, 7, position, 0);  // generate message for AudioService
                msg.replyTo = replyMessenger;
                if (serviceMessenger != null) {
                    serviceMessenger.send(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void removeProgressListener() {
            try {
                Message msg = Message.obtain(null, 6);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class IncomingHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The reply's what must be a valid ordinal of PlayerEvent, because it indexes
                // values() directly. For example, what 0 selects the first declared constant.
                BackgroundAudioService.PlayerEvent evt = BackgroundAudioService.PlayerEvent.values()[msg.what];
                switch (evt) {
                    case EXCEPTION:
                        callback.onErrorMessage(msg);
                        break;
                    default:
                        callback.onMessage(msg);
                        break;
                }
            }
        }

    }
}
