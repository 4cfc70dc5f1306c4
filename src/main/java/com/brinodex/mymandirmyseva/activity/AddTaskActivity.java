/*
 * Shows a form for creating a new task or editing an existing one, and saves it through the local
 * database helper. onCreate runs its setup steps in a fixed order: the helper is created first,
 * views are bound before setData fills them, and listeners are attached last. The "isAdd" intent
 * extra picks the mode. Save runs validation, then addTask writes to the database and shows a
 * success dialog whose OK button leaves the screen.
 */
package com.brinodex.mymandirmyseva.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.database.DBHelper;
import com.brinodex.mymandirmyseva.model.AdminTaskData;

public class AddTaskActivity extends BaseActivity implements View.OnClickListener {

    Context context;
    ImageView btn_save;
    TextView txt_title;
    ImageView btn_back;
    LinearLayout ll_parent;
    EditText edt_title;
    EditText edt_description;
    /**
     * Set only in edit mode, from the "id" extra. In add mode it stays null and addTask never
     * reads it.
     */
    AdminTaskData adminTaskData;
    boolean isAdd;
    DBHelper dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);
        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = this;
        Utility.statusBarColor(this);
        dbHelper = new DBHelper(context);
    }

    private void setView() {
        btn_save = (ImageView) findViewById(R.id.btn_save);
        txt_title = (TextView) findViewById(R.id.txt_title);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        edt_title = (EditText) findViewById(R.id.edt_title);
        edt_description = (EditText) findViewById(R.id.edt_description);
    }

    private void setData() {
        // A missing extra defaults to true, so starting the screen without extras opens it in add
        // mode.
        isAdd = getIntent().getBooleanExtra("isAdd", true);
        if (isAdd) {
            txt_title.setText(context.getResources().getString(R.string.AddTask));
        } else {
            // Edit mode expects the "id" extra to hold a serialized AdminTaskData. Without it the
            // cast yields null and the getter calls on the next lines throw.
            adminTaskData = (AdminTaskData) getIntent().getSerializableExtra("id");
            txt_title.setText(context.getResources().getString(R.string.EditTask));
            edt_title.setText(adminTaskData.getTitle());
            edt_description.setText(adminTaskData.getDescription());
        }
    }

    private void setLitionar() {
        btn_save.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_save) {
            checkValidation();
        } else if (v == btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        Utility.hideSoftKeyboard(edt_title, context);
        Utility.gotoBack(context);
    }

    private void setColor() {
    }

    public void setSuccessDialog() {
    }

    private void checkValidation() {
        Boolean isCancel = false;

        // Both fields are checked separately, so each empty field gets its own error at the same
        // time. Only zero length fails, so text made only of spaces passes.
        if (edt_title.getText().length() == 0) {
            isCancel = true;
            edt_title.setError(context.getResources().getString(R.string.PleaseEnterTitle));
        }
        if (edt_description.getText().length() == 0) {
            isCancel = true;
            edt_description.setError(context.getResources().getString(R.string.PleaseEnterDescription));
        }

        if (!isCancel) {
            Utility.hideSoftKeyboard(edt_description, context);
            addTask();
        }
    }

    private void addTask() {
        String msgSuccess = "";
        if (isAdd) {
            msgSuccess = context.getResources().getString(R.string.TaskAddedSuccessfully);
            dbHelper.updateAllTaskPriority();
            // A new task is stored with zero as the first and last arguments, and
            // updateAllTaskPriority is always called before the insert.
            dbHelper.insertTask(0, edt_title.getText().toString(), edt_description.getText().toString(), 0);
        } else {
            msgSuccess = context.getResources().getString(R.string.TaskEditSuccessfully);
            // Editing passes the record id taken from the incoming AdminTaskData together with the
            // current title and description text.
            dbHelper.updateTaskDetail(adminTaskData.getId(), edt_title.getText().toString(), edt_description.getText().toString());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.Success));
        // The dialog cannot be dismissed by the back key or an outside tap, so its OK button is
        // the only way out, and that button always leaves the screen.
        builder.setCancelable(false);
        builder.setMessage(msgSuccess);
        builder.setPositiveButton(context.getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Utility.gotoBack(context);
            }
        });
        builder.show();
    }
}
