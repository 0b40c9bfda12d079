/*
 * Receives analytics calls from other processes through a Messenger. onBind hands out a binder
 * backed by a Handler on the PatchTouchCoordinator looper, and handleMessage maps each message
 * code to the matching AnalyticsFacade call on that thread. Events arrive as EventMessage
 * parcelables under the key_event bundle key, while page and user ids arrive as bundle strings.
 */
package com.renvozo.library.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.library.analytics.thread.PatchTouchCoordinator;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsService extends Service implements Handler.Callback {
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate runs before onBind, so the handler already exists when the Messenger wraps it.
        Messenger msg = new Messenger(handler);
        return msg.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Messages are handled on the coordinator's looper rather than the main thread, so facade
        // calls made from here run on the same thread as work posted to PatchTouchCoordinator.
        Looper looper = PatchTouchCoordinator.getInstance().getLooper();
        handler = new Handler(looper, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 0 to 3 relay lifecycle signals, 4 logs an event, 5 and 6 mark page start and end,
        // and 7 sets the user id. Codes 31 and 32 mark event start and end, 33 sends pending data,
        // and unknown codes are ignored.
        switch (msg.what) {
            case 0:
                AnalyticsFacade.onResume();
                break;
            case 1:
                AnalyticsFacade.onPause();
                break;
            case 2:
                AnalyticsFacade.onStop();
                break;
            case 3:
                AnalyticsFacade.onAppBackground();
                break;
            case 4:
                // The bundle needs a class loader that can find EventMessage before it unparcels
                // the value; otherwise getParcelable cannot recreate it.
                msg.getData().setClassLoader(EventMessage.class.getClassLoader());
                EventMessage em = msg.getData().getParcelable("key_event");
                if (null != em) {
                    AnalyticsFacade.logEventWithParams(em.eventId, em.eventType, em.params);
                }
                break;
            case 5:
                AnalyticsFacade.onPageStart(msg.getData().getString("key_page_id"));
                break;
            case 6:
                AnalyticsFacade.onPageEnd(msg.getData().getString("key_page_id"));
                break;
            case 7:
                AnalyticsFacade.setUserId(msg.getData().getString("key_user_id"));
                break;
            case 31:
                AnalyticsFacade.onEventStart(null != msg.obj ? (String)msg.obj : null);
                break;
            case 32:
                AnalyticsFacade.onEventEnd(null != msg.obj ? (String)msg.obj : null);
                break;
            case 33:
                AnalyticsFacade.sync();
                break;
            default:
                break;
        }
        return false;
    }

    public static class EventMessage implements Parcelable {

        public String eventId;
        public EventType eventType;
        public Map<String, String> params;

        public EventMessage() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them: id, type, then map.
         * Changing one side alone corrupts the read.
         */
        protected EventMessage(Parcel in) {
            eventId = in.readString();
            eventType = in.readParcelable(EventType.class.getClassLoader());
            // The map is created before readMap because readMap fills an existing map rather than
            // returning a new one.
            params = new HashMap<>();
            in.readMap(params, HashMap.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(eventId);
            dest.writeParcelable(eventType, 0);
            dest.writeMap(params);
        }

        public static final Parcelable.Creator<EventMessage> CREATOR = new Parcelable.Creator<EventMessage>() {
            @Override
            public EventMessage createFromParcel(Parcel in) {
                return new EventMessage(in);
            }

            @Override
            public EventMessage[] newArray(int size) {
                return new EventMessage[size];
            }
        };
    }
}
