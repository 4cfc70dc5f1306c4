/*
 * Shows one event, received as a JSON string in the "data" intent extra, first as a read-only view
 * and then as an edit form that is sent back to the server. setData fills the fields and fills
 * mapManager and mapStaff from the event's own arrays. It then fetches the temple's full manager
 * and staff lists, and marks each person who is already on the event. The edit icon has two roles:
 * the first tap enables the form, and later taps validate it and submit through editEvent or
 * addEventWithDocument. Which call is used depends on whether PickiT has put a newly picked file
 * path into file. Tapping the file name opens that picked file or the event's existing media,
 * downloading the media first when it is remote.
 */
package com.brinodex.mymandirmyseva.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.EventStaffManagerAdapter;
import com.brinodex.mymandirmyseva.adapter.MultiSelectDialogAdapter;
import com.brinodex.mymandirmyseva.api.APIResponse;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.model.IdModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The edit mode has no separate flag: edt_title.isEnabled() is checked wherever view and edit
 * behaviour differ.
 */
public class AdminViewEditEventActivity extends BaseActivity implements View.OnClickListener, PickiTCallbacks {
    ImageView btn_back;
    Context context;
    LinearLayout llAttachment, ll_parent;
    TextView txt_date, txt_time, txt_manager, txt_staff, txtSelectFile, txtFileName;
    ImageView imgvEdit;
    EditText edt_title, edt_location, edt_description;

    APIServer apiServer;
    ProgressDialog pd;
    /**
     * Holds every manager returned by the server, each with a selection flag; the multi-select
     * dialog reads these flags back when OK is tapped.
     */
    ArrayList<IdModel> managerList = new ArrayList<>();
    ArrayList<IdModel> staffList = new ArrayList<>();
    /**
     * Form fields sent with the request, keyed "manager[0]", "manager[1]" and so on, with member
     * ids as values. The indices are always rewritten from 0, so the keys stay contiguous.
     */
    Map<String, String> mapManager = new HashMap<String, String>();
    Map<String, String> mapStaff = new HashMap<String, String>();
    /**
     * Holds the event's original manager and staff entries. They mark the preselected people in
     * the fetched lists and fill the view-mode dialog. Choices made in customDialog do not update
     * them; those choices only change the maps.
     */
    JSONArray managerArray, staffArray;
    /**
     * Sent with every permission request and compared in onRequestPermissionsResult, so only this
     * screen's storage request is handled there.
     */
    private int REQUEST_CODE_PERMISSIONS = 1001;
    private int SELECT_FILE = 1004;
    private final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Local path of a newly picked attachment, filled by PickiTonCompleteListener. While it is
     * empty, the event is saved without media, and tapping the file name falls back to the
     * existing server media.
     */
    String file = "";
    /**
     * The parsed event from the intent; its "uniqid" and "media" values are read again when saving
     * and when opening the attachment.
     */
    JSONObject jsonObject;
    /**
     * Turns a picked content URI into a file path and reports the result through the PickiT
     * callbacks below. Any temporary copy it makes is deleted on back navigation and on a final
     * destroy.
     */
    PickiT pickiT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setView has to run before setData and setLitionar, because both use the view fields it
        // looks up. initialize has to come first as well, because it sets context and apiServer,
        // which setData's network calls need.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_edit_event);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();

    }

    private void setColor() {

    }

    private void initialize() {
        context = this;
        Utility.statusBarColor(AdminViewEditEventActivity.this);
        apiServer = new APIServer(context);

    }

    private void setView() {
        txt_date = (TextView) findViewById(R.id.txt_date);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_manager = (TextView) findViewById(R.id.txt_manager);
        txt_staff = (TextView) findViewById(R.id.txt_staff);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        edt_title = (EditText) findViewById(R.id.edt_title);
        edt_location = (EditText) findViewById(R.id.edt_location);
        edt_description = (EditText) findViewById(R.id.edt_description);
        imgvEdit = (ImageView) findViewById(R.id.imgvEdit);
        txtSelectFile = (TextView) findViewById(R.id.txtSelectFile);
        txtFileName = (TextView) findViewById(R.id.txtFileName);
        llAttachment = (LinearLayout) findViewById(R.id.llAttachment);

    }

    /**
     * Runs once at start-up. It requests storage permission if missing, puts the form into
     * read-only mode, copies the event JSON into the widgets and selection maps, and then starts
     * both list requests.
     */
    private void setData() {
        pickiT = new PickiT(this, this,this);
        // The permission is requested here at launch, not only on demand. If the user denies it,
        // onRequestPermissionsResult closes the screen.
        if (!allPermissionsGranted()) {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }
        setDisable();
        imgvEdit.setVisibility(View.VISIBLE);
        llAttachment.setVisibility(View.VISIBLE);
        String data = getIntent().getStringExtra("data");
        try {
            jsonObject = new JSONObject(data);
            edt_title.setText(jsonObject.getString("title"));
            edt_description.setText(jsonObject.getString("description"));
            edt_location.setText(jsonObject.getString("location"));

            // An event without media shows "-". The txtFileName click handler checks for that text
            // to decide that there is nothing to open.
            if (jsonObject.getString("media").equals("")) {
                txtFileName.setText("-");
            } else {
                txtFileName.setText(Utility.getFileName(jsonObject.getString("media")));
            }
            txt_date.setText(Utility.getDateDisplay2(jsonObject.getString("date")));
            txt_time.setText(Utility.getTimeDisplay(jsonObject.getString("time")));


            staffArray = jsonObject.getJSONArray("staffArray");
            // Only counts above one use the plural string, so both 0 and 1 take the singular form.
            // For example, 3 staff gives "3 " followed by the StaffsSelected text, and 1 gives "1
            // " followed by StaffSelected.
            if (staffArray.length() > 1) {
                txt_staff.setText(staffArray.length() + " " + context.getString(R.string.StaffsSelected));
            } else {
                txt_staff.setText(staffArray.length() + " " + context.getString(R.string.StaffSelected));
            }
            // The map is cleared and then refilled by position, so staff at array positions 0 and
            // 1 become "staff[0]" and "staff[1]". Saving without opening the picker therefore
            // resubmits the original members.
            mapStaff.clear();
            for (int i = 0; i < staffArray.length(); i++) {
                mapStaff.put("staff" + "[" + i + "]", staffArray.getJSONObject(i).getString("id"));
            }

            managerArray = jsonObject.getJSONArray("managerArray");
            if (managerArray.length() > 1) {
                txt_manager.setText(managerArray.length() + " " + context.getString(R.string.ManagersSelected));
            } else {
                txt_manager.setText(managerArray.length() + " " + context.getString(R.string.ManagerSelected));
            }
            mapManager.clear();
            for (int i = 0; i < managerArray.length(); i++) {
                mapManager.put("manager" + "[" + i + "]", managerArray.getJSONObject(i).getString("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both lists are fetched only when a network is available. When offline they stay empty,
        // and the picker dialogs then show the no-record message.
        if (Utility.isNetworkAvailable(context)) {
            managerList();
            staffList();
        } else {
            Utility.errDialog(context.getString(R.string.network), context);
        }
    }

    /**
     * Every clickable view is routed to this activity's single onClick, which tells the views
     * apart by reference.
     */
    private void setLitionar() {
        txt_date.setOnClickListener(this);
        txt_time.setOnClickListener(this);
        imgvEdit.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        txt_staff.setOnClickListener(this);
        txt_manager.setOnClickListener(this);
        txtSelectFile.setOnClickListener(this);
        txtFileName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The first tap switches to edit mode. From then on the form stays enabled, and every
        // further tap validates and submits it.
        if (v == imgvEdit) {
            if (edt_title.isEnabled()) {
                checkValidation();
            } else {
                setEnable();
            }
        } else if (v == txt_date) {
            if (edt_title.isEnabled()) {
                setDate();
            }
        } else if (v == txt_time) {
            if (edt_title.isEnabled()) {
                setTime();
            }
        } else if (v == btn_back) {
            onBackPressed();
        } else if (v == txt_manager) {
            if (edt_title.isEnabled()) {
                customDialog(context.getResources().getString(R.string.select_manager), txt_manager, managerList);
            } else {
                setStaffManagerViewDialog(context.getString(R.string.managers), managerArray);
            }
        } else if (v == txt_staff) {
            if (edt_title.isEnabled()) {
                customDialog(context.getResources().getString(R.string.select_staff), txt_staff, staffList);
            } else {
                setStaffManagerViewDialog(context.getString(R.string.staffs), staffArray);
            }
        } else if (v == txtSelectFile) {
            if (edt_title.isEnabled()) {
                if (allPermissionsGranted()) {
                    selectFile();
                } else {
                    ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                }
            }
        } else if (v == txtFileName) {
            // A file picked in this session takes priority over the stored media. The stored media
            // is opened only when nothing new was picked and the label is not "-".
            if (!file.equals("")) {
                Utility.openFile(context, new File(file));
            } else if (!txtFileName.getText().equals("-")) {
                try {
                    if (allPermissionsGranted()) {
                        String filePath = Utility.checkFileExist(context, jsonObject.getString("media"));
                        // The resolved media path is treated as remote when it begins with "http",
                        // and is downloaded before being opened. Any other value is opened
                        // directly as a local file.
                        if (filePath.startsWith("http")) {
                            downloadData(filePath);
                        } else {
                            Utility.openFile(context, new File(filePath));
                        }
                    } else {
                        ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void selectFile() {
        String[] mimeTypes = {"image/*", // .jpg, .png, etc.
                "application/msword", // .doc
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
                "application/vnd.ms-powerpoint", // .ppt
                "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
                "application/vnd.ms-excel", // .xls
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx
                "text/plain", // .txt
                "application/pdf"}; // .pdf

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(Intent.createChooser(intent, "Choose a file"), SELECT_FILE);
    }

    /**
     * The picker opens on today's date, not on the event's stored date.
     */
    private void setDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Create a DatePickerDialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear counts from zero and is written without zero padding, so day
                        // 5 of month index 2 becomes "5-3-" followed by the year.
                        txt_date.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, year, month, day);
        // Setting the minimum one second in the past blocks earlier days while keeping today
        // selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }


    private void setTime() {
        // Set the Calendar to the current time
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Create a TimePickerDialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Format the selected time as 12-hour clock
                        int hour = hourOfDay;
                        // Converts the picker's 24-hour value to a 12-hour label. For example, 0
                        // becomes 12 AM, 12 stays 12 PM, and 13 becomes 1 PM, so 13:05 is shown as
                        // "01:05 PM".
                        boolean isPM = hour >= 12;
                        if (hour == 12 || hour == 0) {
                            hour = 12;
                        } else {
                            hour %= 12;
                        }
                        String time = String.format("%02d:%02d %s", hour, minute, isPM ? "PM" : "AM");
                        txt_time.setText(time);
                    }
                }, hourOfDay, minute, false);
        // Set the title of the dialog
        timePickerDialog.setTitle("Select Time");
        // Show the dialog
        timePickerDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The temporary file is kept during a configuration change such as rotation, so the path
        // in file still points to an existing copy afterwards.
        if (!isChangingConfigurations()) {
            pickiT.deleteTemporaryFile(this);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Utility.hideSoftKeyboard(edt_title, context);
        pickiT.deleteTemporaryFile(AdminViewEditEventActivity.this);
        Utility.gotoBack(context);
    }

    /**
     * Every check runs without stopping early, so each empty field shows its own error at the same
     * time. Nothing is sent unless all of them pass.
     */
    private void checkValidation() {
        Boolean cancel = false;

        if (edt_title.getText().length() == 0) {
            cancel = true;
            edt_title.setError(context.getResources().getString(R.string.PleaseEnterTitle));
        }
        if (txt_date.getText().length() == 0) {
            cancel = true;
            txt_date.setError(context.getResources().getString(R.string.PleaseEnterDate));
        }
        if (txt_time.getText().length() == 0) {
            cancel = true;
            txt_time.setError(context.getResources().getString(R.string.PleaseEnterTime));
        }
        if (edt_location.getText().length() == 0) {
            cancel = true;
            edt_location.setError(context.getResources().getString(R.string.PleaseEnterLocation));
        }

        if (edt_description.getText().length() == 0) {
            cancel = true;
            edt_description.setError(context.getResources().getString(R.string.PleaseEnterDescription));
        }
        // The manager and staff labels start with a count set in setData, so they are empty only
        // after customDialog was confirmed with nothing selected.
        if (txt_manager.getText().length() == 0) {
            cancel = true;
            txt_manager.setError(context.getResources().getString(R.string.PleaseSelectManager));
        }
        if (txt_staff.getText().length() == 0) {
            cancel = true;
            txt_staff.setError(context.getResources().getString(R.string.PleaseSelectStaff));
        }
        if (!cancel) {
            Utility.hideSoftKeyboard(edt_title, context);
            // An empty file path means no new attachment was chosen, so the plain edit call is
            // used. Otherwise the path is uploaded together with the edited fields.
            if (file.equals("")) {
                editEvent();
            } else {
                addEventWithDocument();
            }
        }
    }

    /**
     * Switches the icon to the check mark and unlocks the text fields. Titles and locations become
     * single-line, and the description is capped at two lines while editing.
     */
    private void setEnable() {
        imgvEdit.setImageResource(R.drawable.ic_true);
        edt_title.setEnabled(true);
        edt_description.setEnabled(true);
        edt_location.setEnabled(true);

        edt_title.setSingleLine(true);
        edt_location.setSingleLine(true);
        edt_description.setMaxLines(2);

        txtSelectFile.setVisibility(View.VISIBLE);
    }

    /**
     * In view mode the fields are read-only, and the line limits are raised so the full title,
     * location and a description of up to 100 lines can be read.
     */
    private void setDisable() {
        imgvEdit.setImageResource(R.drawable.ic_edit);
        edt_title.setEnabled(false);
        edt_description.setEnabled(false);
        edt_location.setEnabled(false);

        edt_title.setSingleLine(false);
        edt_location.setSingleLine(false);
        edt_description.setMaxLines(100);

        // INVISIBLE keeps the select-file control's space in the layout, so the form does not
        // shift when edit mode shows it.
        txtSelectFile.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends the event's uniqid with the current text of every field, the stored templeId and
     * userId, and both selection maps, with a progress dialog shown during the call.
     */
    private void editEvent() {
        pd = Utility.showProgressDialog(context);
        try {
            apiServer.editEvent(new APIResponse() {
                @Override
                public void onSuccess(JSONObject response) {
                    Utility.dismissProgressDialog(pd);
                    try {
                        if (response.getString("type").equalsIgnoreCase("success")) {
                            // The success dialog cannot be cancelled, so the user has to press OK,
                            // which closes this screen. On any other outcome the form stays in
                            // edit mode and can be submitted again.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getResources().getString(R.string.Success));
                            builder.setCancelable(false);
                            builder.setMessage(response.getString("message"));
                            builder.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Utility.gotoBack(context);
                                }
                            });
                            builder.show();
                        } else {
                            Utility.errDialog(response.getString("message"), context);
                        }
                    } catch (JSONException e) {
                        Utility.dismissProgressDialog(pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message) {
                    Utility.dismissProgressDialog(pd);
                    Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
                }
            }, jsonObject.getString("uniqid"), edt_title.getText().toString(), txt_date.getText().toString(), txt_time.getText().toString(), edt_location.getText().toString(), edt_description.getText().toString(), MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "userId").toString(), mapManager, mapStaff);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like editEvent but sends the request through editEventWithMedia, which also receives
     * the picked file's local path. Its success and error handling is the same, including leaving
     * the screen after a successful save.
     */
    private void addEventWithDocument() {
        pd = Utility.showProgressDialog(context);
        try {
            apiServer.editEventWithMedia(new APIResponse() {
                @Override
                public void onSuccess(JSONObject response) {
                    Utility.dismissProgressDialog(pd);
                    try {
                        if (response.getString("type").equalsIgnoreCase("success")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getResources().getString(R.string.Success));
                            builder.setCancelable(false);
                            builder.setMessage(response.getString("message"));
                            builder.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Utility.gotoBack(context);
                                }
                            });
                            builder.show();
                        } else {
                            Utility.errDialog(response.getString("message"), context);
                        }
                    } catch (JSONException e) {
                        Utility.dismissProgressDialog(pd);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message) {
                    Utility.dismissProgressDialog(pd);
                    Utility.errDialog(context.getResources().getString(R.string.msg_error), context);
                }
            }, jsonObject.getString("uniqid"), edt_title.getText().toString(), txt_date.getText().toString(), txt_time.getText().toString(), edt_location.getText().toString(), edt_description.getText().toString(), MyPreference.getPreferenceValue(context, "templeId").toString(), MyPreference.getPreferenceValue(context, "userId").toString(), mapManager, mapStaff, file);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Manager API
     * */
    public void managerList() {
        // Fetches the temple's managers and marks each one whose id is found in managerArray. For
        // example, server ids a, b, c with event manager b gives flags false, true, false. The
        // comparison needs managerArray, which setData parses before making this call.
        apiServer.managerList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    // The list is cleared before the response type is checked, so a non-success
                    // reply leaves the picker with no entries.
                    managerList.clear();
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        JSONArray array = response.getJSONArray("data");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                boolean isSelect = false;
                                for (int j = 0; j < managerArray.length(); j++) {
                                    if (array.getJSONObject(i).getString("id").equals(managerArray.getJSONObject(j).getString("id"))) {
                                        isSelect = true;
                                        break;
                                    }
                                }
                                managerList.add(new IdModel(array.getJSONObject(i), isSelect));
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored. managerList then stays empty, and the picker dialog shows the
            // no-record message.
            @Override
            public void onFailure(String message) {

            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }

    /*
     * Staff API
     * */
    public void staffList() {
        // Builds staffList in the same way as managerList, using staffArray to decide which
        // entries start selected.
        apiServer.staffList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject response) {
                Utility.dismissProgressDialog(pd);
                try {
                    staffList.clear();
                    if (response.getString("type").equalsIgnoreCase("success")) {
                        JSONArray array = response.getJSONArray("data");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                boolean isSelect = false;
                                for (int j = 0; j < staffArray.length(); j++) {
                                    if (array.getJSONObject(i).getString("id").equals(staffArray.getJSONObject(j).getString("id"))) {
                                        isSelect = true;
                                        break;
                                    }
                                }
                                staffList.add(new IdModel(array.getJSONObject(i), isSelect));
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {

            }
        }, MyPreference.getPreferenceValue(context, "templeId").toString());
    }

    /**
     * Shows a multi-select list over the shared list passed in, so selection flags persist between
     * openings. The title string passed in decides which map OK rebuilds: the manager title
     * rebuilds mapManager, and any other title rebuilds mapStaff.
     */
    public void customDialog(String strTitle, TextView textView, ArrayList<IdModel> list) {
        Dialog dialog = new Dialog(context, R.style.category_dialog);
        dialog.setContentView(R.layout.custom_multi_select_dialog);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_title);
        TextView txt_msg = (TextView) dialog.findViewById(R.id.txt_msg);
        ImageView imgvOk = (ImageView) dialog.findViewById(R.id.imgv_ok);
        ListView lvDialogItem = (ListView) dialog.findViewById(R.id.lv_dialog_item);

        txtTitle.setText(strTitle);
        MultiSelectDialogAdapter adapter = new MultiSelectDialogAdapter(context, list);
        lvDialogItem.setAdapter(adapter);
        dialog.setCancelable(true);
        // An empty list leaves the ListView blank and shows the no-record message instead.
        if (list.size() == 0) {
            txt_msg.setText(context.getResources().getString(R.string.NoRecordFound));
        }

        imgvOk.setColorFilter(context.getResources().getColor(R.color.saffron));

        imgvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier validation error on the label before its text is replaced.
                textView.setError(null);
                try {
                    String data = "";
                    if (strTitle.equals(AdminViewEditEventActivity.this.context.getString(R.string.select_manager))) {
                        mapManager.clear();
                        int index = 0;
                        // Only selected items get keys, and their indices are renumbered from
                        // zero. Selected items at list positions 1 and 4 become "manager[0]" and
                        // "manager[1]".
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).isSelect()) {
                                mapManager.put("manager" + "[" + index + "]", list.get(i).getJsonObject().getString("id"));

                                // The label becomes the selected names joined by ", ", such as
                                // "first last, first last". With no selection it becomes empty,
                                // and checkValidation then rejects the form.
                                if (data.equals("")) {
                                    data = list.get(i).getJsonObject().getString("first_name") + " " + list.get(i).getJsonObject().getString("last_name");
                                } else {
                                    data = data + ", " + list.get(i).getJsonObject().getString("first_name") + " " + list.get(i).getJsonObject().getString("last_name");
                                }
                                index++;
                            }
                        }
                    } else {
                        mapStaff.clear();
                        int index = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).isSelect()) {
                                mapStaff.put("staff" + "[" + index + "]", list.get(i).getJsonObject().getString("id"));
                                if (data.equals("")) {
                                    data = list.get(i).getJsonObject().getString("first_name") + " " + list.get(i).getJsonObject().getString("last_name");
                                } else {
                                    data = data + ", " + list.get(i).getJsonObject().getString("first_name") + " " + list.get(i).getJsonObject().getString("last_name");
                                }
                                index++;
                            }
                        }
                    }
                    textView.setText(data);
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        dialog.show();
    }

    /**
     * Opens a read-only dialog listing the given entries, shown full-width at the bottom of the
     * window. Entries that cannot be read as JSON objects are left out.
     */
    public void setStaffManagerViewDialog(String title, JSONArray array) {
        Dialog dialog = new Dialog(context, R.style.success_dialog);
        dialog.setContentView(R.layout.dialog_view_manager_staff);
        dialog.setCancelable(true);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // Width and gravity are set on the window after the content view, so the dialog spans the
        // screen and sits at the bottom.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ListView lv_attachment = (ListView) dialog.findViewById(R.id.lv_attachment);
        EventStaffManagerAdapter eventStaffManagerAdapter = new EventStaffManagerAdapter(context, list);
        lv_attachment.setAdapter(eventStaffManagerAdapter);

        dialog.show();
    }

    /**
     * Returns false at the first required permission that has not been granted.
     */
    private boolean allPermissionsGranted() {
        // From Android 13 the legacy storage permission is never granted, and none is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return true;
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the storage permission is still missing after the user answers, the screen shows a
        // toast and closes. This also happens when the request came from the start-up check in
        // setData.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (!allPermissionsGranted()) {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying data is passed to PickiT as the selected file. A cancelled chooser
        // usually returns no data, so nothing changes.
        if (data != null) {
            pickiT.getPath(data.getData(), Build.VERSION.SDK_INT);
        }
    }

    @Override
    public void PickiTonStartListener() {
    }

    @Override
    public void PickiTonProgressUpdate(int progress) {
    }

    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
        // The path is kept only when PickiT reports success. A failed pick leaves the earlier
        // choice and label as they were.
        if (wasSuccessful) {
            File file1 = new File(path);
            file = path;
            txtFileName.setText(file1.getName());
        }
    }

    @Override
    public void PickiTonMultipleCompleteListener(ArrayList<String> paths, boolean wasSuccessful, String Reason) {
    }

    @Override
    public void PickiTonUriReturned() {
    }

    /**
     * Saves the remote file into a folder named after the temple_name string: under public
     * Documents on Android 11 and later, and under the storage root on earlier versions. When the
     * download finishes, the file is opened.
     */
    private void downloadData(final String Url) {
        File fileTemp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            fileTemp = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + context.getString(R.string.temple_name));
        } else {
            fileTemp = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.temple_name));
        }

        // If the folder is missing and cannot be created, the download is abandoned with an error
        // toast before any request is made.
        if (!fileTemp.exists()) {
            if (!fileTemp.mkdirs()) {
                fileTemp = null;
            }
        }
        if (fileTemp == null) {
            Toast.makeText(context, context.getString(R.string.DownloadError), Toast.LENGTH_SHORT).show();
            return;
        }

        final String pathTemp = fileTemp.getPath();

        Toast.makeText(context, context.getString(R.string.Downloading), Toast.LENGTH_LONG).show();
        pd = Utility.showProgressDialog(context);

        // Utility.getFileName(Url) names the saved file here and is called again on completion to
        // rebuild its path, so both calls must give the same result for the file to open.
        AndroidNetworking.download(Url, fileTemp.getPath(), Utility.getFileName(Url))
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The progress dialog shown before the download is dismissed in both the
                        // complete and the error callback, so it never stays on screen after the
                        // request ends.
                        Utility.dismissProgressDialog(pd);
                        Toast.makeText(context, context.getString(R.string.DownloadComplete), Toast.LENGTH_SHORT).show();
                        Utility.openFile(context, new File(pathTemp + "/" + Utility.getFileName(Url)));
                    }

                    @Override
                    public void onError(ANError anError) {
                        Utility.dismissProgressDialog(pd);
                        Toast.makeText(context, context.getString(R.string.DownloadError), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
