package com.brinodex.mymandirmyseva.Global;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.brinodex.mymandirmyseva.BuildConfig;
import com.brinodex.mymandirmyseva.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: dialogs, navigation, keyboard, dates, files and device
 * details. Every Context passed in is an Activity where the helper needs one (status bar,
 * navigation).
 */
public class Utility {

    /**
     * The server's date-time fields (createdAt, updatedAt, date, completedDate, reopen date).
     */
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * An event's date and time, as the app sends them and the server returns them.
     */
    private static final String EVENT_DATE = "d-M-yyyy";
    private static final String EVENT_TIME = "hh:mm a";

    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.show();
        return pd;
    }

    /**
     * Accepts null and a dialog that is already dismissed.
     */
    public static void dismissProgressDialog(ProgressDialog pd) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    public static void errDialog(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.Alert));
        builder.setMessage(message);
        builder.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void statusBarColor(Context context) {
        ((Activity) context).getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.saffron));
    }

    public static void hideSoftKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSOftKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Starts the screen; the current one stays open.
     */
    public static void gotoNext(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Finishes the current screen.
     */
    public static void gotoBack(Context context) {
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public static DisplayImageOptions getUserProfileOption() {
        return imageOptions(R.drawable.ic_profile);
    }

    public static DisplayImageOptions getAttachmentOption() {
        return imageOptions(R.drawable.ic_image);
    }

    /**
     * Shows the placeholder while loading, for an empty URI and on failure; caches in memory and
     * on disk.
     */
    private static DisplayImageOptions imageOptions(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Rewrites a date from one pattern to another. A value that does not parse, "" included, is
     * returned as it came.
     */
    private static String convertDate(String date, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.ENGLISH).format(new SimpleDateFormat(from, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * "2025-03-05 18:05:00" gives "05 Mar 2025, 06:05 PM".
     */
    public static String getDateTripDisplay(String date) {
        return convertDate(date, SERVER_DATE_TIME, "dd MMM yyyy, hh:mm a");
    }

    /**
     * "2025-03-05 18:05:00" gives "05 Mar 2025", and "" gives "".
     */
    public static String getDateTripDisplay2(String date) {
        return convertDate(date, SERVER_DATE_TIME, "dd MMM yyyy");
    }

    /**
     * An event date "5-3-2025" gives "05-03-2025". The edit screen sends the shown text back as
     * the event date, so the result must stay in the d-M-yyyy form the server takes.
     */
    public static String getDateDisplay2(String date) {
        return convertDate(date, EVENT_DATE, "dd-MM-yyyy");
    }

    /**
     * An event date "5-3-2025" gives "05 Mar 2025".
     */
    public static String getDateEventDisplay(String date) {
        return convertDate(date, EVENT_DATE, "dd MMM yyyy");
    }

    /**
     * An event time "6:05 pm" gives "06:05 PM": the hh:mm AM form the server takes, since the
     * edit screen sends the shown text back.
     */
    public static String getTimeDisplay(String time) {
        return convertDate(time, EVENT_TIME, EVENT_TIME);
    }

    /**
     * Now as shown in the task list, e.g. "05 Mar 2025, 06:05 PM".
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date());
    }

    /**
     * Now as "2025-03-05 18:05:00", which sorts as text in time order.
     */
    public static String getModifytDateTime() {
        return new SimpleDateFormat(SERVER_DATE_TIME, Locale.ENGLISH).format(new Date());
    }

    /**
     * The app's external files folder, or its internal files folder when external storage is not
     * available. Both exist once returned.
     */
    public static File getAppFolder(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    /**
     * The part after the last "/".
     */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The path of the local copy of url, else url itself. The event screens download into a
     * temple_name folder (under Documents from Android 11), the request screens into the app
     * folder; both are looked in, by the file name taken from url.
     */
    public static String checkFileExist(Context context, String url) {
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), context.getString(R.string.temple_name));
        } else {
            dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.temple_name));
        }
        File file = new File(dir, getFileName(url));
        if (!file.exists()) {
            file = new File(getAppFolder(context), getFileName(url));
        }
        return file.exists() ? file.getPath() : url;
    }

    /**
     * Opens the file in another app through GenericFileProvider, whose authority is the package
     * name plus ".provider", typed by its extension.
     */
    public static void openFile(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        String name = file.getName();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Sizes a ListView to the sum of its rows and dividers, so it shows every row inside a
     * scrolling parent.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Before the first layout the width is 0, and rows are then measured without a width limit.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /**
     * Shows the view and grows it from 0 to targetHeight.
     */
    public static void expand(final View view, int targetHeight) {
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        heightAnimator(view, 0, targetHeight).start();
    }

    /**
     * Shrinks the view to 0 and then makes it GONE.
     */
    public static void collapse(final View view) {
        ValueAnimator animator = heightAnimator(view, view.getHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Moves the view's height from one value to the other over 300 ms.
     */
    private static ValueAnimator heightAnimator(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.setDuration(300);
        return animator;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
