/*
 * Lists the admin's tasks from the local database in a slide-and-drag list. A row can be swiped to
 * reveal a Delete button, dragged to reorder, tapped to edit, or marked completed through its
 * checkbox. onResume reloads the list through getTaskData, so changes made in AddTaskActivity show
 * on return, and the delete and completion dialogs reload it after writing to DBHelper. While a
 * drag runs, entries move within taskArrayList, and the drop writes every task's index back to the
 * database as its priority.
 */
package com.brinodex.mymandirmyseva.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.R;
import com.brinodex.mymandirmyseva.adapter.AdminTaskAdapter;
import com.brinodex.mymandirmyseva.api.APIServer;
import com.brinodex.mymandirmyseva.database.DBHelper;
import com.brinodex.mymandirmyseva.interfac.CheckboxClick;
import com.brinodex.mymandirmyseva.model.AdminTaskData;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;

public class AdminTaskActivity extends BaseActivity implements View.OnClickListener, CheckboxClick {
    Context context;
    AdminTaskAdapter adminTaskAdapter;
    ImageView btn_back, btn_add;
    TextView txt_msg, txt_msg_des;
    APIServer apiServer;
    /**
     * The list the adapter displays; its order is the order saved as priority.
     */
    ArrayList<AdminTaskData> taskArrayList = new ArrayList<>();
    SlideAndDragListView lv_task;
    ImageView img_no_item;
    DBHelper dbHelper;
    /**
     * Holds the task picked up when a drag starts, until it is dropped.
     */
    AdminTaskData taskData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_task);

        initialize();
        setView();
        setData();
        setLitionar();
        setColor();
    }

    private void initialize() {
        context = this;
        Utility.statusBarColor(this);
        apiServer = new APIServer(context);
        dbHelper = new DBHelper(context);
    }

    private void setView() {
        lv_task = findViewById(R.id.lv_task);
        btn_add = findViewById(R.id.btn_add);
        btn_back = findViewById(R.id.btn_back);
        txt_msg = findViewById(R.id.txt_msg);
        img_no_item = findViewById(R.id.img_no_item);
        txt_msg_des = findViewById(R.id.txt_msg_des);
    }

    private void setData() {
        Menu menu = new Menu(true, 0);
        // getDimension returns pixels: the width is given in pixels, and the text size, divided by
        // density, in sp. For example, 180 px at density 2 gives 90.
        MenuItem deleteItem = new MenuItem.Builder().setWidth((int) getResources().getDimension(R.dimen._90sdp)).setBackground(new ColorDrawable(Color.TRANSPARENT)).setText("Delete").setTextColor(context.getResources().getColor(R.color.saffron)).setDirection(MenuItem.DIRECTION_RIGHT).setTextSize((int) (getResources().getDimension(R.dimen._14sdp) / getResources().getDisplayMetrics().density)).build();
        // The single Delete item is button position 0 on the right side, which onMenuItemClick
        // matches.
        menu.addItem(deleteItem);
        lv_task.setMenu(menu);
        // Passing this as the CheckboxClick makes checkbox taps call checkCompleted here.
        adminTaskAdapter = new AdminTaskAdapter(context, taskArrayList, this);
        lv_task.setAdapter(adminTaskAdapter);

    }

    private void setLitionar() {
        lv_task.setOnDragDropListener(new SlideAndDragListView.OnDragDropListener() {
            @Override
            public void onDragViewStart(int position) {
                taskData = taskArrayList.get(position);
            }

            @Override
            public void onDragDropViewMoved(int fromPosition, int toPosition) {
                // Each step of a drag moves one entry, so the list follows the on-screen order.
                // Dragging from 0 to 2 arrives as a move from 0 to 1 and then from 1 to 2, turning
                // [A, B, C] into [B, C, A].
                AdminTaskData adminTaskData = taskArrayList.remove(fromPosition);
                taskArrayList.add(toPosition, adminTaskData);
            }

            @Override
            public void onDragViewDown(int position) {
                // On drop, the task saved at drag start is written at the final slot, where the
                // moves above have already placed it, and then the whole order is stored.
                taskArrayList.set(position, taskData);
                saveTaskPriority();
            }
        });

        btn_back.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        lv_task.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
                switch (direction) {
                    case MenuItem.DIRECTION_RIGHT:
                        switch (buttonPosition) {
                            case 0:
                                deleteData(itemPosition);
                                // The database row is deleted only after Yes is pressed in the
                                // dialog, and the list then reloads; the row stays until then.
                                return Menu.ITEM_NOTHING;
                        }
                    default:
                        return Menu.ITEM_NOTHING;
                }
            }
        });
        lv_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens edit mode: isAdd is false and the tapped AdminTaskData is passed under
                // "id".
                Intent intent = new Intent(context, AddTaskActivity.class);
                intent.putExtra("isAdd", false);
                intent.putExtra("id", taskArrayList.get(position));
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            }
        });
    }

    // Stores the current list order as each task's priority
    public void saveTaskPriority() {
        // Priority equals list index, so three tasks get 0, 1 and 2; one database update runs per
        // task.
        for (int i = 0; i < taskArrayList.size(); i++) {
            dbHelper.updateTaskPriority(taskArrayList.get(i).getId(), i);
        }
    }

    private void setColor() {
        // Tints both toolbar icons white.
        btn_add.setColorFilter(context.getResources().getColor(R.color.white));
        btn_back.setColorFilter(context.getResources().getColor(R.color.white));
    }

    public void deleteData(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.Alert));
        builder.setMessage(context.getResources().getString(R.string.AreyouSureRemoveTask));
        builder.setPositiveButton(context.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The id is looked up when Yes is pressed, from the task at position at that
                // moment, and the list is then reloaded from the database.
                dbHelper.deleteTask(taskArrayList.get(position).getId());
                getTaskData();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        if (v == btn_back) {
            onBackPressed();
        } else if (v == btn_add) {
            Intent intent = new Intent(context, AddTaskActivity.class);
            intent.putExtra("isAdd", true);
            // With isAdd true, AddTaskActivity opens for a new task, and no task is passed.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        Utility.gotoBack(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up tasks added or edited in AddTaskActivity when this screen comes
        // back.
        getTaskData();
    }

    public void getTaskData() {
        // Cleared and refilled in place, which keeps the same list object that was passed to the
        // adapter.
        taskArrayList.clear();
        taskArrayList.addAll(dbHelper.selectTaskList());
        adminTaskAdapter.notifyDataSetChanged();
        // With no tasks, the empty-state image and both messages are shown.
        if (taskArrayList.size() == 0) {
            img_no_item.setVisibility(View.VISIBLE);
            txt_msg.setVisibility(View.VISIBLE);
            txt_msg_des.setVisibility(View.VISIBLE);
            img_no_item.setImageResource(R.drawable.ic_no_history);
            txt_msg.setText(context.getResources().getString(R.string.msg_task_not_found));
            txt_msg_des.setText(context.getResources().getString(R.string.msg_task_not_found_des));
        } else {
            img_no_item.setVisibility(View.GONE);
            txt_msg.setVisibility(View.GONE);
            txt_msg_des.setVisibility(View.GONE);

            // Completed tasks form the non-draggable footer of the list
            int completedcount = 0;
            for (AdminTaskData taskData : taskArrayList) {
                if (taskData.getCompleted() == 1) {
                    completedcount = completedcount + 1;
                }
            }
            // For example, 5 tasks with 2 completed keep the last 2 rows from being dragged.
            lv_task.setNotDragFooterCount(completedcount);
        }
    }

    public void insertTaskData() {
        // Empties the in-memory list and redraws the adapter; the database is not touched.
        taskArrayList.clear();
        for (int i = 0; i < 21; i++) {
        }
        adminTaskAdapter.notifyDataSetChanged();
    }

    @Override
    public void checkCompleted(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.Alert));
        builder.setMessage(context.getResources().getString(R.string.AreyouSureCompleteTask));
        builder.setPositiveButton(context.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Marks the task at position as completed in the database after Yes is pressed,
                // then reloads so the completed count and footer are worked out again.
                dbHelper.updateTaskCompleted(taskArrayList.get(position).getId());
                getTaskData();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
