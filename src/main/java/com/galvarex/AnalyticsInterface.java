/*
 * Routes analytics calls from one process-wide object to one provider chosen at runtime. Each
 * Initialise method loads a provider class by name through reflection, creates it and calls its
 * Init method with that provider's settings. The created object becomes mImpl, which every later
 * call shares. StartSession, EndSession and the Event methods forward to mImpl when it is set and
 * otherwise only log. The Kontagent path also keeps a reflected method, so
 * KontagentEventWithJSONArg can reach a call that AnalyticsProvider does not declare. CleanUp
 * drops the shared instance, so the next GetInstance starts with no provider.
 */
package com.galvarex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class AnalyticsInterface
{
    /**
     * Reflected KontagentEventWithJSONArg of the Kontagent provider class. It is set only by
     * InitialiseKontagent, and KontagentEventWithJSONArg does nothing but log while it is null.
     */
    private Method kontagentMethod;
    /**
     * Current provider, null until an Initialise call creates one. Each creation replaces the
     * previous provider, so the last Initialise to create one wins.
     */
    private AnalyticsProvider mImpl;

    /**
     * Created lazily by GetInstance and reset to null by CleanUp.
     */
    static private AnalyticsInterface mInstance = null;

    public static AnalyticsInterface GetInstance() {
        Logger.msg("AnalyticsInterface:GetInstance");

        if ( mInstance == null )
        {
            mInstance = new AnalyticsInterface();
        }

        return mInstance;
    }

    
    public void InitialiseAmazon(String accountId, String appId, String cognitoIdentityPool, String unauthenticatedRole, String authenticatedRole) {
        try {
            
            // Because the class is looked up by name, this file has no compile-time dependency on
            // it. When the class is absent, ClassNotFoundException is logged and mImpl keeps
            // whatever it held.
            Class<?> providerClass = Class.forName("com.galvarex.AmazonAnalyticsProvider");
            
            Method[] classMethods = providerClass.getDeclaredMethods();
            
            // Takes the first declared method named Init, in the order getDeclaredMethods returns
            // them. If there is none, no instance is created and mImpl is unchanged.
            for (Method method : classMethods) {
                if (method.getName().equals("Init")) {
                    // mImpl is assigned before Init runs, so an Init that throws still leaves this
                    // new provider in mImpl even though its Init did not complete.
                    mImpl = (AnalyticsProvider) providerClass.newInstance();
                    method.invoke(mImpl, accountId, appId, cognitoIdentityPool, unauthenticatedRole, authenticatedRole);
                    break;
                }
            }
            
        } catch (ClassNotFoundException x) {
            Logger.msg( "Amazon Analytics class not found");
            x.printStackTrace();

        } catch (InvocationTargetException x) {

            // The exception wraps whatever Init threw. Only the cause's message is logged, and
            // nothing is rethrown to the caller.
            Throwable cause = x.getCause();
            Logger.msg("invocation failed: " + cause.getMessage());
        } catch (IllegalAccessException x) {
            x.printStackTrace();
        } catch (InstantiationException x) {
            Logger.msg( "Amazon Analytics class could not be instantiated");
            x.printStackTrace();
        }    	
    }
    
    public void InitialiseApsalar(String appkey, String secret) {
        try {
            
            Class<?> providerClass = Class.forName("com.galvarex.ApsalarAnalyticsProvider");
            
            Method[] classMethods = providerClass.getDeclaredMethods();
            
            for (Method method : classMethods) {
                if (method.getName().equals("Init")) {
                    mImpl = (AnalyticsProvider) providerClass.newInstance();
                    method.invoke(mImpl, appkey, secret);
                    break;
                }
            }
            
        } catch (ClassNotFoundException x) {
            Logger.msg( "Apsalar class not found");
            x.printStackTrace();

        } catch (InvocationTargetException x) {

            Throwable cause = x.getCause();
            Logger.msg("invocation failed: " + cause.getMessage());
        } catch (IllegalAccessException x) {
            x.printStackTrace();
        } catch (InstantiationException x) {
            Logger.msg( "Apsalar class could not be instantiated");
            x.printStackTrace();
        }    	
    }
    
    public void InitialiseKontagent(String api_key, boolean test_mode, String revenue_event_name) {
        try {
            
            Class<?> providerClass = Class.forName("com.galvarex.KontagentAnalyticsProvider");
            
            Method[] classMethods = providerClass.getDeclaredMethods();
            
            Method init = null;
            
            // Unlike the other two loaders, this scan does not stop early, so it can find both
            // Init and KontagentEventWithJSONArg. If several methods share a name, the last one in
            // array order is kept.
            for (Method method : classMethods) {
                if (method.getName().equals("Init")) {
                    init = method;
                }

                if (method.getName().equals("KontagentEventWithJSONArg")) {
                	// The method is stored in the field even when no Init is found and no instance
                	// is created.
                	kontagentMethod = method;
                }
            }
            
            // A provider is created only when both methods were found; otherwise mImpl stays as it
            // was.
            if ( init != null && kontagentMethod != null )
            {            
                mImpl = (AnalyticsProvider) providerClass.newInstance();
                init.invoke(mImpl, api_key, test_mode, revenue_event_name);
            }

            
        } catch (ClassNotFoundException x) {
            Logger.msg( "Kontagent class not found");
            x.printStackTrace();

        } catch (InvocationTargetException x) {

            Throwable cause = x.getCause();
            Logger.msg("invocation failed: " + cause.getMessage());
        } catch (IllegalAccessException x) {
            x.printStackTrace();
        } catch (InstantiationException x) {
            Logger.msg( "Kontagent class could not be instantiated");
            x.printStackTrace();
        }    	
    }

    
    public void StartSession()
    {
        Logger.msg("AnalyticsInterface:StartSession");
    	// Every forwarding method has this shape. Without a provider the call is logged and
    	// dropped, so events sent before a successful Initialise are lost.
    	if ( mImpl!=null )
    	{
    		mImpl.StartSession();
    	}
    	else {
    		Logger.msg("No Analytics Implementation");
    	}
    }
    
    public void EndSession()
    {
        Logger.msg("AnalyticsInterface:EndSession");
    	if ( mImpl!=null )
    	{
    		mImpl.EndSession();
    	}
    	else {
    		Logger.msg("No Analytics Implementation");
    	}
    }


    public void Event ( String event_name )
    {
        Logger.msg("AnalyticsInterface:Event: " + event_name );

    	if ( mImpl!=null )
    	{
    		mImpl.Event( event_name );
    	}
    	else {
    		Logger.msg("No Analytics Implementation");
    	}
    }


    public void EventWithIntArg ( String event_name, String key, int value )
    {
        Logger.msg("AnalyticsInterface:EventWithIntArg: " + event_name + ", " + key + ", " + value );

    	if ( mImpl!=null )
    	{
    		mImpl.EventWithIntArg( event_name, key, value );
    	}
    	else {
    		Logger.msg("No Analytics Implementation");
    	}
    }


    public void EventWithFloatArg ( String event_name, String key, float value )
    {
        Logger.msg("AnalyticsInterface:EventWithFloatArg: " + event_name + ", " + key + ", " + value );

    	if ( mImpl!=null )
    	{
    		mImpl.EventWithFloatArg( event_name, key, value );
    	}
    	else {
    		Logger.msg("No Analytics Implementation");
    	}
    }

    public void EventWithStringArg ( String event_name, String key, String value )
    {
        Logger.msg("AnalyticsInterface:EventWithStringArg: " + event_name + ", " + key + ", " + value );

    	if ( mImpl!=null )
    	{
    		mImpl.EventWithStringArg( event_name, key, value );
    	}
    	else {
    		Logger.msg("No Analytics Implementation");
    	}
    }

    public void EventWithJSONArg ( String event_name, JSONObject params )
    {
        // Logs only the number of keys in params, not their values.
        Logger.msg("AnalyticsInterface:EventWithJSONArg: " + event_name + ", " + params.length() );

    	if ( mImpl!=null )
    	{
    		mImpl.EventWithJSONArg( event_name, params );
    	}
    	else {
    		Logger.msg("No Analytics Implementation");
    	}
    }

    /**
     * Reaches the Kontagent-only call through the reflected method, because AnalyticsProvider has
     * no such call. value and level are boxed to Integer for invoke.
     */
    public void KontagentEventWithJSONArg( String event_name, JSONObject params, String optional_category, int value, int level )
    {
        Logger.msg("AnalyticsInterface:KontagentEventEventWithJSONArg: " + optional_category + "/" + event_name + ", v=" + value + ", l=" + level + ", " + params.length() );

    	// If either the provider or the reflected method is missing, the same no-implementation
    	// message is logged.
    	if ( mImpl!=null && kontagentMethod != null )
    	{
            try {
                kontagentMethod.invoke(mImpl, event_name, params, optional_category, value, level);
            } catch (InvocationTargetException x) {
            	
                Throwable cause = x.getCause();
                Logger.msg("invocation failed: " + cause.getMessage());
            } catch (IllegalAccessException x) {
                x.printStackTrace();
            }
    	}
    	else {
    		Logger.msg("No Analytics Implementation");
    	}
    }
    
    /**
     * Only the static reference is cleared; mImpl is neither ended nor released. Callers that
     * still hold the old instance keep using its provider.
     */
    public static void CleanUp()
    {
        Logger.msg("AnalyticsInterface: CleanUp");

    	mInstance = null;
    }
}
