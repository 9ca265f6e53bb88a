/*
 * Runs as a started Android service that hands itself to the shared TaxiApplication engine, keeps
 * a push connection alive, and performs HTTP GET requests on background threads whose responses go
 * back to the engine. doStartTaxiPushClient replaces the current PushListener thread, registers
 * the keep-alive receiver and arms a one-shot RTC_WAKEUP alarm. On each alarm the receiver sends a
 * keep-alive on a worker thread and restarts the listener with the same registration data if that
 * fails, then re-arms the alarm ten minutes ahead. The current listener is swapped under the
 * service's monitor, and engine is nulled on destroy, so every callback copies it and checks for
 * null first.
 */
package com.selrofen.yugo.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.selrofen.yugo.TaxiApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TaxiService extends Service
{

    static private final String TAG = "Taxi-eng";

    /**
     * Set in onStart and cleared in onDestroy; listener and HTTP threads read it once into a local
     * so a concurrent destroy cannot null it between check and use.
     */
    private TaxiApplication engine;


    
    // keep alive
    public final static int PUSH_KEEP_ALIVE_INTERVALL = 600000; // 10 minutes
    private final static int PUSH_KEEP_ALIVE = 1;
    private final static boolean USE_ALARM_MANAGER = true;
    /**
     * The same string builds both the IntentFilter and the alarm Intent, which is what routes the
     * alarm broadcast to keepAliveReceiver.
     */
    private final static String PUSH_ALIVE_ACTION = TaxiService.class.getName();
    private MyBroadcastReceiver keepAliveReceiver;
    /**
     * Created lazily and reused, so each AlarmManager.set with it replaces the previously pending
     * alarm instead of adding another.
     */
    private PendingIntent pushKeepAliveAlarmIntent;

    
    /**
     * Replaced and cleared only while holding the service monitor; the receiver reads it without
     * the lock and rechecks under the lock before restarting.
     */
    private PushListener mPushListenerThread;
    
    //
    // Push Listener Thread ------------------------------------------------------------------------------------------------
    //
    
    private class PushListener extends Thread implements TaxiPushClient.TaxiPushListener
    {
        private TaxiPushClient pushClient;
        /**
         * Written from the push client's connection callbacks and read by sendKeepAlive on a
         * keep-alive worker thread; false until the first connected event.
         */
        boolean isConnected;
        
        /**
         * doStartTaxiPushClient passes this object to each replacement listener, so a run of
         * failures across restarts is logged once: the first loss sets it and logs, a second loss
         * after restart finds it true and returns silently, and the next success clears it.
         */
        AtomicBoolean isConnectionFailureReported = new AtomicBoolean();
        final TaxiButtonResponse.AndroidPushRegistrationData pushUserData;
        
        PushListener(TaxiButtonResponse.AndroidPushRegistrationData pushUserData)
        {
            this.pushUserData = pushUserData;
            // The client is given this listener, so its connection events and messages come back
            // to the two handlers below.
            pushClient = new TaxiPushClient(pushUserData, this);
        }

        @Override
        public void handlePushConnectionEvent(boolean connected)
        {
            // A listener stopped on purpose reports nothing and keeps no connection.
            if (isInterrupted())
            {
                // A connection that completes after stopListening has interrupted this thread is
                // dropped at once.
                if (connected) pushClient.disconnect();
                return;
            }
            isConnected = connected;
            if (connected)
            {
                isConnectionFailureReported.set(false);
            }
            else if (isConnectionFailureReported.getAndSet(true))
            {
                return;
            }
            Log.d(TAG, "push " + (connected ? "connected " : "connection lost ") + pushUserData.token);
        }   
        
        @Override
        public void handlePushMessage(String action)
        {
            TaxiApplication app = engine;
            // Messages arriving after the service was destroyed or this listener was stopped are
            // discarded.
            if (app != null && !isInterrupted()) app.doHandlePushMessage(action);
        }

        @Override
        public void run()
        {
            pushClient.connectAndRead();
        }
        
        boolean sendKeepAlive()
        {
            // False both when not connected and when the client reports a failed send; either case
            // makes the receiver restart the listener.
            boolean done = false;
            if (isConnected) done = pushClient.sendKeepAlive();
            return done;
        }

        void stopListening()
        {
            // Interrupting before disconnecting means any callback raised by the disconnect
            // already sees isInterrupted and is ignored.
            interrupt();
            pushClient.disconnect();
        }

    }
    
    //
    //  Broadcast receiver
    //

    private class MyBroadcastReceiver extends BroadcastReceiver{

            @Override
            public void onReceive(Context context, Intent intent)
            {
                final PushListener listener = mPushListenerThread;
                // With no listener the alarm is not re-armed, so the keep-alive chain ends after
                // push is stopped.
                if (listener == null) return;
                // The socket is written off the main thread.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        if (listener.sendKeepAlive()) return;
                        synchronized (TaxiService.this)
                        {
                            // unless stopped or replaced meanwhile
                            if (mPushListenerThread == listener) doStartTaxiPushClient(listener.pushUserData);
                        }
                    }
                }.start();
                // The alarm is one-shot, so each receipt schedules the next one
                // PUSH_KEEP_ALIVE_INTERVALL (600000 ms) from now, whatever the keep-alive outcome.
                startKeepAliveTimer(System.currentTimeMillis());
            }
        
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }
    
    @Override
    public void onDestroy()
    {
        synchronized (this)
        {
            // Clearing the field under the lock makes a keep-alive worker's identity check fail,
            // so it cannot start a new listener after destroy.
            if (mPushListenerThread != null) mPushListenerThread.stopListening();
            mPushListenerThread = null;
            unregisterReceiver();
        }
        // The engine is notified after push and alarm are torn down, then dropped so late HTTP and
        // push callbacks find null and do nothing.
        engine.processServiceDestroyed(); // Call the service destroyed event handler
        engine = null;
        super.onDestroy();
    }
        
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Each start request fetches the shared instance and reports this service to it again.
		TaxiApplication app = TaxiApplication.getInstance(this);
		engine = app;
		engine.processServiceCreated(this); // Call the service created event handler
	}

    	
	// push and timer
	
    
    public void registerReceiver()
    {
        keepAliveReceiver = new MyBroadcastReceiver();
        registerReceiver(keepAliveReceiver, new IntentFilter(PUSH_ALIVE_ACTION));
    }

    public void unregisterReceiver()
    {
        if (keepAliveReceiver != null) unregisterReceiver(keepAliveReceiver);
        keepAliveReceiver = null;
        // Cancels the pending alarm so it cannot fire once the receiver is gone; the PendingIntent
        // itself is kept for reuse.
        if (pushKeepAliveAlarmIntent != null) ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pushKeepAliveAlarmIntent);
    }
    
    
    /**
     * Holds the same monitor as onDestroy and the keep-alive restart; the new listener is
     * installed before the old one is stopped, so the field never holds a stopped listener.
     */
    public synchronized void doStartTaxiPushClient(TaxiButtonResponse.AndroidPushRegistrationData pushUserData)    
    {
        PushListener old = mPushListenerThread;
        mPushListenerThread = new PushListener(pushUserData);
        if (old != null)
        {
            old.stopListening();
            // A lost connection stays reported until one is made again.
            mPushListenerThread.isConnectionFailureReported = old.isConnectionFailureReported;
        }
        mPushListenerThread.start();
        // Registers the receiver only once; later restarts reuse it.
        if (keepAliveReceiver == null) registerReceiver();
        startKeepAliveTimer(System.currentTimeMillis());
    }
    
    
    public void startKeepAliveTimer(long now)
    {
        if (USE_ALARM_MANAGER)
        {
            if (pushKeepAliveAlarmIntent == null)
            {
                Intent alive = new Intent(PUSH_ALIVE_ACTION).setPackage(getPackageName());
                // setPackage limits the broadcast to this app; with request code 0 and the same
                // intent, the same PendingIntent identity is used each time.
                pushKeepAliveAlarmIntent = PendingIntent.getBroadcast(this, 0, alive, PendingIntent.FLAG_IMMUTABLE);
            }
            ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, now + PUSH_KEEP_ALIVE_INTERVALL, pushKeepAliveAlarmIntent);
        }
    }
    
    //
    // Send HTTP request in background thread
    //
    
    public void sendHttpRequest(String serverRequest, int type) 
    {     
        // Each request gets its own thread, so responses can reach the engine in any order.
        HTTPSender httpSender = new HTTPSender(serverRequest, type);
        httpSender.start();
    }
    
    private class HTTPSender extends Thread
    {
        final String serverRequest;
        final int type;
        public HTTPSender(String serverRequest, int type)
        {
            this.serverRequest = serverRequest;
            this.type = type;
        }
        @Override
        public void run() {
            BufferedReader reader = null;
            // This value is what the engine receives when the request or read throws.
            String responsestring = "noresponse";
            try
            {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(); 
                httpget.setURI(new URI(serverRequest));  
                HttpResponse httpresponse = httpClient.execute(httpget);  
                reader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                // Each line is re-terminated with the platform separator, so a body "a\nb" becomes
                // "a\nb\n" on a "\n" system.
                String NL = System.getProperty("line.separator");
                while ((line = reader.readLine()) != null)
                {
                    buffer.append(line + NL);
                }
                reader.close();
                responsestring = buffer.toString();
            }
            catch (Exception ex)
            {
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException ioe)
                    {
                    }
                }
            }
            TaxiApplication app = engine;
            if (app != null)
            {
                // type is passed through unchanged so the engine can tell which request this
                // response answers.
                app.parseHTTPResponse(responsestring, type);
            }
        }
    }

}
