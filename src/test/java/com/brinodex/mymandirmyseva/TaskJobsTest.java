/*
 * Drives the admin task screens under Robolectric with clicks and raw touch events, and checks
 * both the titles the list shows and the rows DBHelper returns. Each test builds AdminTaskActivity
 * into the field tasks, and the helpers work on it. form() pauses tasks while an add or edit
 * screen is open, and save() resumes it once the success dialog is confirmed, so form must follow
 * a click that started AddTaskActivity and save must follow form. Every helper advances the main
 * looper's clock, so posted callbacks, dialogs and long presses have run before the next
 * assertion.
 */
package com.brinodex.mymandirmyseva;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brinodex.mymandirmyseva.activity.AddTaskActivity;
import com.brinodex.mymandirmyseva.activity.AdminMainActivity;
import com.brinodex.mymandirmyseva.activity.AdminTaskActivity;
import com.brinodex.mymandirmyseva.database.DBHelper;
import com.brinodex.mymandirmyseva.model.AdminTaskData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * J23: the admin's tasks, kept in the device's database, added and edited in AddTaskActivity and
 * reordered (long press and drag), ticked and deleted (swipe, then confirm) in AdminTaskActivity.
 */
public class TaskJobsTest extends BackendTestSupport {

    /**
     * Shared by the tests and by form/save; each test must assign it before calling either helper.
     */
    private ActivityController<AdminTaskActivity> tasks;

    @Test
    public void j23TasksAddEditReorderCompleteAndDelete() {
        AdminMainActivity home = open(AdminMainActivity.class, signIn("9000000001"));
        home.findViewById(R.id.btn_task).performClick();
        // The activity is built from the intent the home button started, so it gets the same
        // extras the app sent.
        tasks = Robolectric.buildActivity(AdminTaskActivity.class, waitForStart(AdminTaskActivity.class)).setup();
        AdminTaskActivity screen = tasks.get();
        assertEquals(context.getString(R.string.msg_task_not_found), ((TextView) screen.findViewById(R.id.txt_msg)).getText().toString());
        // Each btn_add click starts AddTaskActivity with isAdd true, which form(true) asserts.
        for (String title : asList("Sweep hall", "Fill lamps", "Order flowers")) {
            screen.findViewById(R.id.btn_add).performClick();
            save(form(true), title, title + " today", R.string.TaskAddedSuccessfully);
        }
        ListView rows = screen.findViewById(R.id.lv_task);
        // Added as Sweep, Fill, Order, the tasks show in reverse order, so the last one added is
        // on top.
        assertEquals(asList("Order flowers", "Fill lamps", "Sweep hall"), shown(rows));

        // Row 1 is "Fill lamps"; clicking it opens the form in edit mode, already filled with that
        // task's title.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        AddTaskActivity edit = form(false);
        assertEquals("Fill lamps", ((EditText) edit.findViewById(R.id.edt_title)).getText().toString());
        save(edit, "Fill oil lamps", "Before aarti", R.string.TaskEditSuccessfully);
        assertEquals(asList("Order flowers", "Fill oil lamps", "Sweep hall"), shown(rows));

        // Dragging "Sweep hall" from row 2 onto row 0 moves it to the top and shifts the other two
        // down, in the list and in the stored order alike.
        drag(rows, 2, 0);
        assertEquals(asList("Sweep hall", "Order flowers", "Fill oil lamps"), shown(rows));
        assertEquals(asList("Sweep hall", "Order flowers", "Fill oil lamps"), stored(0));
        // Index 2 of the stored list is now "Fill oil lamps"; its edited description must survive
        // the reorder.
        assertEquals("Before aarti", new DBHelper(context).selectTaskList().get(2).getDescription());

        // Ticking the top row asks for confirmation; after Yes the task drops to the bottom, is
        // stored as completed and is drawn struck through.
        rows.getChildAt(0).findViewById(R.id.checkbox).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Order flowers", "Fill oil lamps", "Sweep hall"), shown(rows));
        assertEquals(asList("Sweep hall"), stored(1));
        assertTrue((title(rows, 2).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // Deletes "Order flowers", leaving "Fill oil lamps" as the only open task.
        swipeOpen(rows, 0);
        tapDelete(rows, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("Fill oil lamps", "Sweep hall"), shown(rows));
        assertEquals(asList("Fill oil lamps"), stored(0));
    }

    /**
     * Ticked tasks stay below the open ones and cannot be picked up, ticked again or have a row
     * dropped among them; No keeps a row; once the ticked task is deleted the last open task drags again.
     */
    @Test
    public void tickedTasksStayBelowTheOpenOnes() {
        DBHelper db = new DBHelper(context);
        db.insertTask(0, "Sweep hall", "Daily", 0);
        db.insertTask(1, "Fill lamps", "Daily", 0);
        db.insertTask(2, "Order flowers", "Weekly", 0);
        // This ticks "Order flowers", which the checks on row 2 below rely on.
        db.updateTaskCompleted(3);
        tasks = Robolectric.buildActivity(AdminTaskActivity.class).setup();
        ListView rows = tasks.get().findViewById(R.id.lv_task);
        assertEquals(asList("Sweep hall", "Fill lamps", "Order flowers"), shown(rows));

        drag(rows, 0, 2);
        drag(rows, 2, 0);
        assertEquals(asList("Sweep hall", "Fill lamps", "Order flowers"), shown(rows));
        // An unchanged dialog count after clicking the ticked row's checkbox shows that no
        // confirmation was opened.
        int dialogs = ShadowDialog.getShownDialogs().size();
        rows.getChildAt(2).findViewById(R.id.checkbox).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        swipeOpen(rows, 0);
        tapDelete(rows, 0);
        // No must leave all three rows both in the database and on screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, db.selectTaskList().size());
        assertEquals(asList("Sweep hall", "Fill lamps", "Order flowers"), shown(rows));

        // Deleting the ticked row 2 frees the list, so the drag of row 1 to the top that follows
        // is recorded in the list and in the database.
        swipeOpen(rows, 2);
        tapDelete(rows, 2);
        answer(DialogInterface.BUTTON_POSITIVE);
        drag(rows, 1, 0);
        assertEquals(asList("Fill lamps", "Sweep hall"), shown(rows));
        assertEquals(asList("Fill lamps", "Sweep hall"), stored(0));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the AddTaskActivity the task list started, with the list paused behind it. */
    private AddTaskActivity form(boolean add) {
        // isAdd defaults to true when the extra is missing, so an edit intent passes form(false)
        // only if it carries isAdd=false.
        Intent intent = waitForStart(AddTaskActivity.class);
        assertEquals(add, intent.getBooleanExtra("isAdd", true));
        // The list is paused while the form covers it, as it would be on a device.
        tasks.pause();
        return open(AddTaskActivity.class, intent);
    }

    /** Saves the form, confirms the success message and returns to the task list. */
    private void save(AddTaskActivity form, String title, String description, int message) {
        ((EditText) form.findViewById(R.id.edt_title)).setText(title);
        ((EditText) form.findViewById(R.id.edt_description)).setText(description);
        form.findViewById(R.id.btn_save).performClick();
        // AlertDialog puts its message in the platform's android.R.id.message view.
        TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(message), shown.getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        // Resuming then idling lets the list refresh before callers read its rows.
        tasks.resume();
        idle(0);
    }

    /**
     * The cast assumes the latest dialog is an androidx AlertDialog, and it fails if it is not.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }

    /** Titles of the open (completed 0) or ticked (1) tasks in the database, in list order. */
    private List<String> stored(int completed) {
        List<String> out = new ArrayList<>();
        for (AdminTaskData task : new DBHelper(context).selectTaskList()) {
            if (task.getCompleted() == completed) out.add(task.getTitle());
        }
        return out;
    }

    private static TextView title(ListView rows, int i) {
        // getChildAt counts only the views laid out from the first visible row; the few short rows
        // in these tests all fit.
        return rows.getChildAt(i).findViewById(R.id.txt_title);
    }

    private static List<String> shown(ListView rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) out.add(title(rows, i).getText().toString());
        return out;
    }

    /** Long-presses row from and moves the finger onto row to before letting go. */
    private void drag(ListView rows, int from, int to) {
        float x = rows.getWidth() / 2f;
        touch(rows, MotionEvent.ACTION_DOWN, x, middle(rows, from));
        // Holding still past the long-press timeout starts the drag; a timeout of T gives T + 120
        // ms of clock before the move.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        // A single move straight to the target row's middle, then lifting there, is the whole
        // drop.
        touch(rows, MotionEvent.ACTION_MOVE, x, middle(rows, to));
        touch(rows, MotionEvent.ACTION_UP, x, middle(rows, to));
    }

    /** Swipes the row to the left, past half its menu, and lets go. */
    private void swipeOpen(ListView rows, int row) {
        // On a 480 px wide list the finger starts at x 470, moves to 350 and then to 230, and
        // lifts at 230.
        float x = rows.getWidth() - 10, y = middle(rows, row);
        touch(rows, MotionEvent.ACTION_DOWN, x, y);
        touch(rows, MotionEvent.ACTION_MOVE, x - rows.getWidth() / 4f, y);
        touch(rows, MotionEvent.ACTION_MOVE, x - rows.getWidth() / 2f, y);
        touch(rows, MotionEvent.ACTION_UP, x - rows.getWidth() / 2f, y);
        // Advances the clock 320 ms, so what the swipe posted has run before the tap.
        idle(300);
    }

    /** Taps the Delete button the swipe uncovered at the row's right edge. */
    private void tapDelete(ListView rows, int row) {
        // Same x as the swipe's start, 10 px in from the right edge, where the uncovered Delete
        // button sits.
        float x = rows.getWidth() - 10, y = middle(rows, row);
        touch(rows, MotionEvent.ACTION_DOWN, x, y);
        touch(rows, MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    private static float middle(ListView rows, int row) {
        View child = rows.getChildAt(row);
        // getTop is relative to the ListView, which is the coordinate space touch() dispatches in;
        // a row with top 100 and height 60 gives y 130.
        return child.getTop() + child.getHeight() / 2f;
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, since each event is created fresh; the looper clock
        // moved on between events through idle().
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycling is done only after dispatch has returned, so the event is not used after it
        // goes back to the pool.
        event.recycle();
        idle(0);
    }

    private void idle(long millis) {
        // The extra 20 ms means even idle(0) moves the clock forward, so callbacks posted with no
        // delay run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 20));
    }
}
