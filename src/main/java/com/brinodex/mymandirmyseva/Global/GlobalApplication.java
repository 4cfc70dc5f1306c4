/*
 * Sets up process-wide services before any activity runs. It initializes the default Firebase app
 * and the shared Universal Image Loader singleton, whose configuration sets the threads, the
 * memory and disk cache rules and the queue order for image loads. It also holds static fields
 * that any class can read or overwrite, holding keys, ids and settings for the whole process.
 */
package com.brinodex.mymandirmyseva.Global;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.json.JSONArray;

public class GlobalApplication extends Application {

    /**
     * Starts as null. It is a single static array shared by every caller in the process.
     */
    public static JSONArray jsonArrayRequestCategory;

    //Keys
    public static String start_time="";
    /**
     * These are plain mutable statics. Any class can overwrite them, and they reset to their
     * initial values when the process is recreated.
     */
    public static String end_time="";
    public static String veh_unq_id="";
    public static String auth="simplerestapi";
    public static String client="frontend-client";
    public static String CategoryList="CategoryList";
    public static int RESULT_LOCATION=2030;
    public static int MESSAGE_PAGINATION=5;

    public static String NotiData="";
    /**
     * Only these ids and preference names are final, so they stay the same for the life of the
     * process.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SHARED_PREF = "ah_firebase";

    @Override
    public void onCreate() {
        super.onCreate();
        // FirebaseInstanceId needs the default app; its own init provider is not merged here.
        FirebaseApp.initializeApp(this);

        // Loader threads run at priority MIN_PRIORITY + 2 = 3, just above the lowest. Only one
        // decoded size per image is kept in memory, and disk cache files are named by an MD5 of
        // the image URI. The disk cache is limited to 50 × 1024 × 1024 = 52,428,800 bytes, and
        // LIFO makes the most recently queued request load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.MIN_PRIORITY + 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();

        // Initializing here, in Application.onCreate, means the singleton is ready before any
        // screen asks it to load an image.
        ImageLoader.getInstance().init(config);
    }

}
