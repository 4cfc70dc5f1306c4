/*
 * Collects the details of a new event: title, date, time, location, description, and the managers
 * and staff chosen from lists. It then submits them through APIServer, with an attached document
 * if one was picked. On creation it asks for storage permission where needed and fetches the
 * manager and staff lists for the stored temple id. customDialog lets the user tick entries and
 * turns the ticked ids into indexed form keys in mapManager or mapStaff. A picked file is resolved
 * by PickiT into a local path held in file, and that path decides whether checkValidation sends
 * the plain or the media request.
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
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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

import com.hbisoft.pickit.PickiT;
import com.hbisoft.pickit.PickiTCallbacks;
import com.brinodex.mymandirmyseva.Global.MyPreference;
import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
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

public class AddEventActivity extends BaseActivity implements View.OnClickListener, PickiTCallbacks {

    TextView txt_date,txt_time,txt_add_event,txt_manager,txt_staff,txtSelectFile,txtFileName;
    ImageView btn_back;
    EditText edt_title,edt_location,edt_description;
    Context context;
    APIServer apiServer;
    ProgressDialog pd;
    LinearLayout ll_parent;

    //Permisson Tracker
    private int REQUEST_CODE_PERMISSIONS = 1001,SELECT_FILE=1004;
    /**
     * Turns a picked content URI into a file path and reports the result through the
     * PickiTonCompleteListener callbacks. onBackPressed and onDestroy use it, so it must exist
     * from onCreate onward.
     */
    PickiT pickiT;

    /**
     * Each row wraps one JSON record from the server with a selection flag that starts false.
     * customDialog reads isSelect() on these same objects, so ticks stay in place between openings
     * of the dialog.
     */
    ArrayList<IdModel> managerList=new ArrayList<>();
    ArrayList<IdModel> staffList=new ArrayList<>();

    /**
     * Hold keys such as "manager[0]" or "staff[1]" mapped to id strings. Each press of OK in
     * customDialog rebuilds its map, and the maps are sent as-is with the event.
     */
    Map<String, String> mapManager=new HashMap<>();
    Map<String, String> mapStaff=new HashMap<>();

    /**
     * Only the legacy write permission is listed. allPermissionsGranted treats it as held on
     * Android 13 and later.
     */
    private final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * An empty string means no attachment. A successful pick replaces it with the resolved path,
     * and checkValidation compares against "" to choose the request.
     */
    String file="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);

        // The order is required: initialize creates context and apiServer, which setData uses, and
        // setView must find the views before setLitionar attaches listeners to them.
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context=this;
        Utility.statusBarColor(AddEventActivity.this);
        apiServer=new APIServer(context);
    }

    private void setView() {
        txt_date=(TextView)findViewById(R.id.txt_date);
        txt_time=(TextView)findViewById(R.id.txt_time);
        txt_add_event=(TextView)findViewById(R.id.txt_add_event);
        txt_manager=(TextView)findViewById(R.id.txt_manager);
        txt_staff=(TextView)findViewById(R.id.txt_staff);
        btn_back=(ImageView) findViewById(R.id.btn_back);
        ll_parent=(LinearLayout) findViewById(R.id.ll_parent);
        edt_title=(EditText) findViewById(R.id.edt_title);
        edt_location=(EditText) findViewById(R.id.edt_location);
        edt_description=(EditText) findViewById(R.id.edt_description);
        txtSelectFile=(TextView) findViewById(R.id.txtSelectFile);
        txtFileName=(TextView) findViewById(R.id.txtFileName);
    }

    private void setData() {

        // Created before anything else here so that it is never null when back or destroy handling
        // calls deleteTemporaryFile.
        pickiT=new PickiT(this, this, this);
        // Asked on open so the file button works later. A refusal reaches
        // onRequestPermissionsResult, which closes the screen.
        if(!allPermissionsGranted()){
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS,
                    REQUEST_CODE_PERMISSIONS);
        }

        // Without a network the lists stay empty, so both selection dialogs show the NoRecordFound
        // message.
        if (Utility.isNetworkAvailable(context)) {
            managerList();
            staffList();
        } else {
            Utility.errDialog(context.getString(R.string.network),context);
        }
    }

    private void setLitionar() {
        txt_date.setOnClickListener(this);
        txt_time.setOnClickListener(this);
        txt_add_event.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        txt_staff.setOnClickListener(this);
        txt_manager.setOnClickListener(this);
        txtSelectFile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view and tells them apart by comparing references.
        if(v==txt_add_event){
            checkValidation();
        }else if(v==txt_date){
            setDate();
        }else if(v==txt_time){
            setTime();
        }else if(v==btn_back){
            onBackPressed();
        }else if(v==txt_manager){
            customDialog(context.getResources().getString(R.string.select_manager),txt_manager,managerList);
        }else if(v==txt_staff){
            customDialog(context.getResources().getString(R.string.select_staff),txt_staff,staffList);
        }else if(v==txtSelectFile){
            // Without the permission the button only asks for it again. A second refusal also
            // finishes the activity.
            if(allPermissionsGranted()){
                selectFile();
            }else{
                ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS,
                        REQUEST_CODE_PERMISSIONS);
            }
        }
    }

    private void selectFile() {
        String[] mimeTypes =
                {
                        "image/*",//Image
                        "application/msword",//Doc
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",//Docx
                        "application/vnd.ms-powerpoint",//PPS
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation",//PPSX
                        "application/vnd.ms-excel",//Xls
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",//Xlsx
                        "text/plain",//TXT
                        "application/pdf"//Pdf
                };
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(Intent.createChooser(intent,"Choose a file"), SELECT_FILE);
    }

    private void setDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // Written as day-month-year without zero padding. The picker's month is 0-based,
                // so i1 = 0 (January) is shown as 1. This text is sent to the server exactly as
                // shown.
                txt_date.setText( i2+ "-" + (i1 + 1) + "-" + i );
            }
        }, year, month, day);
        // Subtracting one second from now keeps today selectable while blocking earlier days.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();

    }

    private void setTime() {
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        // The picker opens at the current time, and the final false argument puts it in 12-hour
        // mode.
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        // Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(context,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Convert to 12-hour format
                        int convertedHour = hourOfDay % 12;
                        // To show 12 instead of 0
                        convertedHour = (convertedHour == 0) ? 12 : convertedHour;
                        // Determine if it's AM or PM
                        String amPm = (hourOfDay >= 12) ? "PM" : "AM";
                        // Worked examples: hourOfDay 0 and minute 5 give 0 % 12 = 0, shown as 12,
                        // so the text is "12:05 AM". 13:30 gives "01:30 PM". The padded string is
                        // what the event request sends.
                        txt_time.setText(String.format("%02d:%02d %s", convertedHour, minute, amPm));
                    }
                }, mHour, mMinute, false);

        // Set the title of the dialog
        timePickerDialog.setTitle("Select Time");

        // Show the TimePickerDialog
        timePickerDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * True when every entry in REQUIRED_PERMISSIONS is currently held, and always from Android 13.
     */
    private boolean allPermissionsGranted(){
        // From Android 13 the legacy storage permission is never granted, and none is needed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) return true;
        // Returns false at the first permission not held. With a single entry, this means that one
        // permission decides the result.
        for(String permission: REQUIRED_PERMISSIONS){
            if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's request code is handled. Any missing permission ends the activity, so
        // before Android 13 the screen cannot be used without storage access.
        if(requestCode == REQUEST_CODE_PERMISSIONS){
            if(!allPermissionsGranted()){
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard and removes any temporary copy PickiT made. It then leaves through
        // Utility.gotoBack instead of the default back handling.
        Utility.hideSoftKeyboard(edt_title,context);
        pickiT.deleteTemporaryFile(this);
        Utility.gotoBack(context);
    }

    @Override
    public void onDestroy() {
        // During a configuration change, such as rotation, the activity is recreated rather than
        // closed, so the temporary copy is kept.
        if(!isChangingConfigurations()){
            pickiT.deleteTemporaryFile(this);
        }
        super.onDestroy();
    }

    private void checkValidation(){

        // Every field is checked rather than stopping at the first empty one, so all the errors
        // show at once.
        Boolean cancel = false;

        if(edt_title.getText().length()==0){
            edt_title.setError(context.getResources().getString(R.string.PleaseEnterTitle));
            cancel = true;
        }

        // Date and time are filled only by the pickers, so empty text means the user never picked
        // a value.
        if(txt_date.getText().length()==0){
            txt_date.setError(context.getResources().getString(R.string.PleaseEnterDate));
            cancel = true;
        }

        if(txt_time.getText().length()==0){
            txt_time.setError(context.getResources().getString(R.string.PleaseEnterTime));
            cancel = true;
        }

        if(edt_location.getText().length()==0){
            edt_location.setError(context.getResources().getString(R.string.PleaseEnterLocation));
            cancel = true;
        }

        if(edt_description.getText().length()==0){
            edt_description.setError(context.getResources().getString(R.string.PleaseEnterDescription));
            cancel = true;
        }

        // customDialog writes these texts. Pressing OK with nothing ticked sets empty text, which
        // makes this check fail.
        if(txt_manager.getText().length()==0){
            txt_manager.setError(context.getResources().getString(R.string.PleaseSelectManager));
            cancel = true;
        }

        if(txt_staff.getText().length()==0){
            txt_staff.setError(context.getResources().getString(R.string.PleaseSelectStaff));
            cancel = true;
        }

        if(!cancel){
            Utility.hideSoftKeyboard(edt_title,context);
            // An empty path sends the plain request. Otherwise the media request also carries the
            // file path.
            if(file.equals("")){
                addEvent();
            }else{
                addEventWithDocument();
            }

        }
    }

    private void addEvent() {
        // pd is dismissed in both callbacks. On the JSON-error path it is dismissed twice.
        pd=Utility.showProgressDialog(context);
        // templeId and userId are read from MyPreference and have toString() called on them, so
        // both must already be stored. The response needs "type" and "message": success shows a
        // dialog that cannot be cancelled and whose OK leaves the screen, and any other type shows
        // the server's message.
        apiServer.addEvent(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Utility.dismissProgressDialog(pd);
                try{
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle(context.getResources().getString(R.string.Success));
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder
                                .setMessage(jsonObject.getString("message"))
                                .setPositiveButton(context.getResources().getString(R.string.Ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                Utility.gotoBack(context);
                                            }
                                        });
                        alertDialogBuilder.show();
                    } else {
                        Utility.errDialog(jsonObject.getString("message"),context);
                    }
                }catch(JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error),context);
            }
        },edt_title.getText().toString(),txt_date.getText().toString(),txt_time.getText().toString(),edt_location.getText().toString(),edt_description.getText().toString(),MyPreference.getPreferenceValue(context,"templeId").toString(),MyPreference.getPreferenceValue(context,"userId").toString(),mapManager,mapStaff);
    }

    private void addEventWithDocument() {
        pd=Utility.showProgressDialog(context);
        // Same flow and response handling as addEvent, with the picked path added as the last
        // argument.
        apiServer.addEventWithMedia(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Utility.dismissProgressDialog(pd);
                try{
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle(context.getResources().getString(R.string.Success));
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder
                                .setMessage(jsonObject.getString("message"))
                                .setPositiveButton(context.getResources().getString(R.string.Ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                Utility.gotoBack(context);
                                            }
                                        });
                        alertDialogBuilder.show();
                    } else {
                        Utility.errDialog(jsonObject.getString("message"),context);
                    }
                }catch(JSONException e) {
                    Utility.dismissProgressDialog(pd);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Utility.dismissProgressDialog(pd);
                Utility.errDialog(context.getResources().getString(R.string.msg_error),context);
            }
        },edt_title.getText().toString(),txt_date.getText().toString(),txt_time.getText().toString(),edt_location.getText().toString(),edt_description.getText().toString(),MyPreference.getPreferenceValue(context,"templeId").toString(),MyPreference.getPreferenceValue(context,"userId").toString(),mapManager,mapStaff,file);
    }

    public void managerList(){
        apiServer.managerList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Utility.dismissProgressDialog(pd);
                try{
                    // Cleared before filling so repeated calls do not add duplicates. A
                    // non-success type, or a failure callback, leaves the list empty or unchanged.
                    managerList.clear();
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        if(jsonArray.length()>0){
                            for(int i=0;i<jsonArray.length();i++){
                                managerList.add(new IdModel(jsonArray.getJSONObject(i),false));
                            }
                        }
                    }
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        },MyPreference.getPreferenceValue(context,"templeId").toString());
    }

    /**
     * Mirrors managerList, filling staffList from the same kind of response for the same temple
     * id.
     */
    public void staffList(){
        apiServer.staffList(new APIResponse() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Utility.dismissProgressDialog(pd);
                try{
                    staffList.clear();
                    if (jsonObject.getString("type").equalsIgnoreCase("success")) {
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        if(jsonArray.length()>0){
                            for(int i=0;i<jsonArray.length();i++){
                                staffList.add(new IdModel(jsonArray.getJSONObject(i),false));
                            }
                        }
                    }
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        },MyPreference.getPreferenceValue(context,"templeId").toString());
    }

    public void customDialog(final String title, final TextView textView, final ArrayList<IdModel> list){
        // Shows the given list in a multi-select dialog. Pressing OK writes the ticked rows into
        // the matching map and the given TextView. Back or an outside touch closes it without
        // changing either.
        final Dialog dialog = new Dialog(context,R.style.category_dialog);
        dialog.setContentView(R.layout.custom_multi_select_dialog);
        TextView txt_title=(TextView)dialog.findViewById(R.id.txt_title);
        TextView txt_msg=(TextView)dialog.findViewById(R.id.txt_msg);
        ImageView imgv_ok=(ImageView)dialog.findViewById(R.id.imgv_ok);
        ListView lv_dialog_item=(ListView)dialog.findViewById(R.id.lv_dialog_item);

        txt_title.setText(title);
        lv_dialog_item.setAdapter(new MultiSelectDialogAdapter(context,list));
        dialog.setCancelable(true);

        // An empty list still opens the dialog but shows the NoRecordFound message.
        if(list.size()==0){
            txt_msg.setText(context.getResources().getString(R.string.NoRecordFound));
        }

        imgv_ok.setColorFilter(context.getResources().getColor(R.color.txt_green));

        imgv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears any earlier validation error, because the user has now made a choice.
                textView.setError(null);

                try {
                    String valueString="";

                     // The target is chosen by the title string: the select_manager text fills
                     // mapManager, and any other title fills mapStaff.
                     if(title.equals(context.getString(R.string.select_manager))){
                        mapManager.clear();
                        // a counts only ticked rows, so keys stay contiguous. If rows 1 and 3 of
                        // four are ticked, manager[0] is row 1's id and manager[1] is row 3's id,
                        // and the text reads "First Last, First Last".
                        int a=0;
                        for(int i=0;i<list.size();i++){
                            if(list.get(i).isSelect()){
                                mapManager.put("manager["+a+"]",list.get(i).getJsonObject().getString("id"));
                                if(valueString.equals("")){
                                    valueString=list.get(i).getJsonObject().getString("first_name")+" "+list.get(i).getJsonObject().getString("last_name");
                                }else{
                                    valueString=valueString+", "+list.get(i).getJsonObject().getString("first_name")+" "+list.get(i).getJsonObject().getString("last_name");
                                }
                                a++;
                            }
                        }
                    }else{
                         mapStaff.clear();
                         int a=0;
                         for(int i=0;i<list.size();i++){
                             if(list.get(i).isSelect()){
                                 mapStaff.put("staff["+a+"]",list.get(i).getJsonObject().getString("id"));
                                 if(valueString.equals("")){
                                     valueString=list.get(i).getJsonObject().getString("first_name")+" "+list.get(i).getJsonObject().getString("last_name");
                                 }else{
                                     valueString=valueString+", "+list.get(i).getJsonObject().getString("first_name")+" "+list.get(i).getJsonObject().getString("last_name");
                                 }
                                 a++;
                             }
                         }
                    }

                    // On a JSONException the dialog stays open and the text is left as it was,
                    // though the map may already hold some entries.
                    textView.setText(valueString);
                    dialog.dismiss();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        //now that the dialog is set up, it's time to show it
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns null data and is ignored. The request code is not checked, so
        // any result with data goes to PickiT.
        if (data != null) {

            pickiT.getPath(data.getData(), Build.VERSION.SDK_INT);
        }
    }

    /**
     * These callbacks are required by PickiTCallbacks, and only PickiTonCompleteListener does
     * anything.
     */
    @Override
    public void PickiTonStartListener() {

    }

    @Override
    public void PickiTonProgressUpdate(int progress) {

    }

    @Override
    public void PickiTonCompleteListener(String path, boolean wasDriveFile, boolean wasUnknownProvider, boolean wasSuccessful, String Reason) {
        // A failed resolution leaves the previous file and its displayed name unchanged. A success
        // shows only the file's name, not the full path.
        if (wasSuccessful) {
            File file1=new File(path);
            file=path;
            txtFileName.setText(file1.getName());
        }
    }

    @Override
    public void PickiTonMultipleCompleteListener(ArrayList<String> paths, boolean wasSuccessful, String Reason) {

    }

    @Override
    public void PickiTonUriReturned() {

    }

    private void setColor() {
    }

}
