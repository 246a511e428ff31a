package com.zenbetra.meetin.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.zenbetra.meetin.MeetInApplication;

public class JniUtil {

    /**
     * Loads libName from the lib folder under the app data directory. Returns false when the
     * application or its info is unavailable, or when load throws an Exception or a link error.
     */
    public static boolean jniLoadFromDataDir(String libName){
        boolean ok = false;
        Application app = MeetInApplication.getContext();
        if(app == null){
        	return false;
        }
        ApplicationInfo appInfo = app.getApplicationInfo();
        if(appInfo == null){
        	return false;
        }
        try {
            System.load(appInfo.dataDir + "/lib/" + libName);
            ok = true;
        } catch (Exception | UnsatisfiedLinkError e) {

        }

        return ok;
    }

    public static boolean jniLoadFromNativeLibDir(String libName){
        boolean ok = false;
        // nativeLibraryDir exists only from API 9 on, so older devices always get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        	Application app = MeetInApplication.getContext();
        	if(app == null){
        		return false;
        	}
			ApplicationInfo appInfo = app.getApplicationInfo();
			if(appInfo == null){
				return false;
			}
            String nativeLibraryDir = appInfo.nativeLibraryDir;
            try {
                System.load(nativeLibraryDir + "/" + libName);
                ok = true;
            } catch (Exception | UnsatisfiedLinkError e) {

            }
        }
        return ok;
    }

}
