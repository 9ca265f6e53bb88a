package com.selrofen.yugo.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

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

    private TaxiApplication engine;


    
    // keep alive
    public final static int PUSH_KEEP_ALIVE_INTERVALL = 600000; // 10 minutes
    private final static int PUSH_KEEP_ALIVE = 1;
    private final static boolean USE_ALARM_MANAGER = true;
    private final static String PUSH_ALIVE_ACTION = TaxiService.class.getName();
    private MyBroadcastReceiver keepAliveReceiver;
    private PendingIntent pushKeepAliveAlarmIntent;

    
    private PushListener mPushListenerThread;
    
    //
    // Push Listener Thread ------------------------------------------------------------------------------------------------
    //
    
    private class PushListener extends Thread implements TaxiPushClient.TaxiPushListener
    {
        private TaxiPushClient pushClient;
        boolean isConnected;
        
        AtomicBoolean isConnectionFailureReported = new AtomicBoolean();
        
        PushListener(TaxiButtonResponse.AndroidPushRegistrationData pushUserData)
        {
        }

        @Override
        public void handlePushConnectionEvent(boolean connected)
        {
        }   
        
        @Override
        public void handlePushMessage(String action)
        {
        }

        @Override
        public void run()
        {
        }
        
        boolean sendKeepAlive()
        {
            boolean done = false;
            return done;
        }

    }
    
    //
    //  Broadcast receiver
    //

    private class MyBroadcastReceiver extends BroadcastReceiver{

            @Override
            public void onReceive(Context context, Intent intent)
            {
            }
        
    }

    int dummy = Dummy();

    static int Dummy(){return 4;}
    
    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null means clients cannot bind; the service is only used through start
        // commands.
        return null;
    }
    
    @Override
    public void onDestroy()
    {
        // The engine is notified before its reference is dropped, because the clear is what stops
        // pending HTTP callbacks.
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
		// This runs on every start command, so processServiceCreated can be reported more than
		// once for one service instance.
		TaxiApplication app = TaxiApplication.getInstance(this);
		engine = app;
		engine.processServiceCreated(this); // Call the service created event handler
	}

    	
	// push and timer
	
    
    public void registerReceiver()
    {
    }

    public void unregisterReceiver()
    {
    }
    
    
    public void doStartTaxiPushClient(TaxiButtonResponse.AndroidPushRegistrationData pushUserData)    
    {
    }
    
    
    public void startKeepAliveTimer(long now)
    {
    }
    
    //
    // Send HTTP request in background thread
    //
    
    public void sendHttpRequest(String serverRequest, int type) 
    {     
        // Each request runs on its own thread; the caller never waits, and responses can reach the
        // engine in any order.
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
            // Any failure, including a malformed URI or a network error, leaves this value, so the
            // engine is always called back with either the body or "noresponse".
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
                String NL = System.getProperty("line.separator");
                while ((line = reader.readLine()) != null)
                {
                    // Every line, the last one included, ends with the platform separator, so a
                    // body "a" without a trailing newline comes back as "a\n".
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
                // This covers an exception after the reader was opened; closing a BufferedReader
                // that is already closed has no effect.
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
            // onDestroy clears engine, so a request still running after the service is destroyed
            // drops its result here.
            if (engine != null)
            {
                engine.parseHTTPResponse(responsestring, type);
            }
        }
    }

}
