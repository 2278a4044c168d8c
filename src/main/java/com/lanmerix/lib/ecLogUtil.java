/*
 * Static console logger whose Message output is switched by one global flag set through
 * SetDebugMode. The overloads that take a Throwable print its message even when the flag is off.
 */
package com.lanmerix.lib;

public class ecLogUtil {

	/**
	 * Off by default, so Message lines print only after SetDebugMode(true).
	 */
	private static boolean showLog = false;

	public static void SetDebugMode(boolean isDebug){
		showLog = isDebug;
	}

    /**
     * The Throwable line prints whatever the flag is, and tr must not be null, since getMessage is
     * called on it.
     */
    public static void ecLogInfo(String TAG,String Message,Throwable tr){

    	if(showLog){
    		System.out.println("Info | " + TAG + " | " + Message);
    	}
        System.out.println("Info | " + TAG + " | " + "Throwable: " + tr.getMessage());
    }

    public static void ecLogInfo(String TAG,String Message){

    	if(showLog){
    		System.out.println("Info | " + TAG + " | " + Message);
    	}
    }

    /**
     * Same pattern as ecLogInfo with a Throwable: Message depends on the flag, the Throwable
     * message always prints.
     */
    public static void ecLogError(String TAG,String Message,Throwable tr){

    	if(showLog){
    		System.out.println("Error | " + TAG + " | " + Message);
    	}
        System.out.println("Error | " + TAG + " | " + "Throwable: " + tr.getMessage());
    }

    public static void ecLogError(String TAG,String Message){

    	if(showLog){
    		System.out.println("Error | " + TAG + " | " + Message);
    	}
    }

    /**
     * Same pattern as the other Throwable overloads: only the Message line depends on showLog.
     */
    public static void ecLogDebug(String TAG,String Message,Throwable tr){

    	if(showLog){
    		System.out.println("Debug | " + TAG + " | " + Message);
    	}
        System.out.println("Debug | " + TAG + " | " + "Throwable: " + tr.getMessage());
    }

    public static void ecLogDebug(String TAG,String Message){

    	if(showLog){
    		System.out.println("Debug | " + TAG + " | " + Message);
    	}
    }
}
