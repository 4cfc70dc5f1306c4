/*
 * Keeps a local SQLite table of tasks, each with a priority, title, description, completed flag,
 * creation time and modification time. The table is created on first open, and onUpgrade does
 * nothing. All methods share the db field, which is opened when the helper is built; insertTask
 * and selectTaskList reassign it before use. selectTaskList returns open tasks by ascending
 * priority, followed by completed tasks by latest modification. The insert and update methods
 * swallow exceptions and return -1.
 */
package com.brinodex.mymandirmyseva.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brinodex.mymandirmyseva.Global.Utility;
import com.brinodex.mymandirmyseva.model.AdminTaskData;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    public static final String KEY_ID = "id";
    public static final String KEY_TASK_PRIO = "task_priority";
    public static final String KEY_TASK_TITLE = "task_title";
    public static final String KEY_TASK_DESC = "task_description";
    public static final String KEY_COMPLETED = "task_completed";
    private static final String KEY_CREATED_DATE = "created_date";
    /**
     * Only updateTaskCompleted sets this column, so open tasks keep a null modify date.
     */
    public static final String KEY_MODIFY_DATE = "task_modify_date";


    /**
     * onUpgrade is empty, so raising this number would call it without changing the table.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "db_music";
    private static final String TABLE_TASK = "tbl_task";


    String CREATE_TABLE_TASK = "CREATE TABLE IF NOT EXISTS " + TABLE_TASK + "("
            + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_TASK_PRIO + " INTEGER,"
            + KEY_TASK_TITLE + " TEXT,"
            + KEY_TASK_DESC + " TEXT,"
            + KEY_COMPLETED + " INTEGER,"
            + KEY_CREATED_DATE + " TEXT,"
            + KEY_MODIFY_DATE + " DATETIME" + ");";

    /**
     * Field initializers run after the superclass constructor, so the helper is already configured
     * when this opens the database; the connection is then shared by every method.
     */
    SQLiteDatabase db = this.getWritableDatabase();


    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this statement run without error when the table is already present.
        db.execSQL(CREATE_TABLE_TASK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**************** Database Manage Tasks ****************/
    public int insertTask(int taskProirity, String taskTitle, String taskDesc, int completed){
        // Stays -1 if the insert fails or throws.
        int item_id = -1;
        db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(DBHelper.KEY_TASK_PRIO, taskProirity);
            values.put(DBHelper.KEY_TASK_TITLE, taskTitle);
            values.put(DBHelper.KEY_TASK_DESC, taskDesc);
            values.put(DBHelper.KEY_COMPLETED, completed);
            // The modify date is left unset here.
            values.put(DBHelper.KEY_CREATED_DATE, Utility.getCurrentDateTime());

            long item_rec = db.insert(DBHelper.TABLE_TASK, null, values);

            if (item_rec == -1) {
                item_id = -1;
            } else {
                // The new id is read back as the highest id in the table; with AUTOINCREMENT this
                // is the row just inserted, provided no other insert ran in between.
                Cursor cursor = db.rawQuery("select * from tbl_task ORDER BY id DESC LIMIT 1;", null);
                while (cursor.moveToNext()) {
                    item_id = cursor.getInt(cursor.getColumnIndex(DBHelper.KEY_ID));
                }
                cursor.close();
            }

        }catch (Exception e){
        }
        return  item_id;
    }

    public int updateTaskPriority(int taskId, int taskProirity){
        int resp = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(DBHelper.KEY_TASK_PRIO, taskProirity);
            // Returns the number of rows changed: 0 when no task has that id, or -1 on an
            // exception.
            resp = db.update(
                    DBHelper.TABLE_TASK, values,
                    DBHelper.KEY_ID + " = '" + taskId + "'", null);

        }catch (Exception e){
        }
        return  resp;
    }

    public int updateTaskCompleted(int taskId){
        int resp = -1;
        try {
            ContentValues values = new ContentValues();
            // Marks the task done and stamps the modify date, which orders completed tasks in
            // selectTaskList.
            values.put(DBHelper.KEY_COMPLETED, 1);
            values.put(DBHelper.KEY_MODIFY_DATE, Utility.getModifytDateTime());
            resp = db.update(
                    DBHelper.TABLE_TASK, values,
                    DBHelper.KEY_ID + " = '" + taskId + "'", null);

        }catch (Exception e){
        }
        return  resp;
    }

    public int updateTaskDetail(int taskId, String taskTitle, String taskDesc){
        int resp = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(DBHelper.KEY_TASK_TITLE, taskTitle);
            values.put(DBHelper.KEY_TASK_DESC, taskDesc);
            resp = db.update(
                    DBHelper.TABLE_TASK, values,
                    DBHelper.KEY_ID + " = '" + taskId + "'", null);

        }catch (Exception e){
        }
        return  resp;
    }

    /**
     * Shifts every task's priority up by one, so priorities 0, 1, 2 become 1, 2, 3; the return
     * value is -1 whether or not it succeeds.
     */
    public int updateAllTaskPriority(){
        try {
            db.execSQL("UPDATE " + DBHelper.TABLE_TASK + " SET " + DBHelper.KEY_TASK_PRIO + " = "
                    + DBHelper.KEY_TASK_PRIO + " +1");
        }catch (Exception e){
        }
        return  -1;
    }

    public ArrayList<AdminTaskData> selectTaskList(){
        ArrayList<AdminTaskData> arrItems = new ArrayList<>();
        db = this.getReadableDatabase();
        try{
            //Uncompleted records..
            Cursor cursor = db.rawQuery("select * from "+ DBHelper.TABLE_TASK + " WHERE "+ DBHelper.KEY_COMPLETED +" =0 ORDER BY "
                    + DBHelper.KEY_TASK_PRIO +" ASC", null);
            while (cursor.moveToNext()){
                arrItems.add(new AdminTaskData(
                        cursor.getInt(cursor.getColumnIndex(DBHelper.KEY_ID)),
                        cursor.getInt(cursor.getColumnIndex(DBHelper.KEY_TASK_PRIO)),
                        ""+cursor.getString(cursor.getColumnIndex(DBHelper.KEY_TASK_TITLE)),
                        ""+cursor.getString(cursor.getColumnIndex(DBHelper.KEY_TASK_DESC)),
                        cursor.getInt(cursor.getColumnIndex(DBHelper.KEY_COMPLETED)),
                        ""+cursor.getString(cursor.getColumnIndex(DBHelper.KEY_CREATED_DATE))
                ));
            }
            cursor.close();

            //Completed records..
            Cursor cursor1 = db.rawQuery("select * from "+ DBHelper.TABLE_TASK + " WHERE "+ DBHelper.KEY_COMPLETED +" =1 ORDER BY "
                    + DBHelper.KEY_MODIFY_DATE +" DESC", null);
            while (cursor1.moveToNext()){
                arrItems.add(new AdminTaskData(
                        cursor1.getInt(cursor1.getColumnIndex(DBHelper.KEY_ID)),
                        cursor1.getInt(cursor1.getColumnIndex(DBHelper.KEY_TASK_PRIO)),
                        ""+cursor1.getString(cursor1.getColumnIndex(DBHelper.KEY_TASK_TITLE)),
                        ""+cursor1.getString(cursor1.getColumnIndex(DBHelper.KEY_TASK_DESC)),
                        cursor1.getInt(cursor1.getColumnIndex(DBHelper.KEY_COMPLETED)),
                        ""+cursor1.getString(cursor1.getColumnIndex(DBHelper.KEY_CREATED_DATE))
                ));
            }
            cursor1.close();

        }catch (Exception e){
        }
        return arrItems;
    }

    /**
     * Returns the number of rows deleted; unlike the update methods, this method does not catch
     * exceptions.
     */
    public int deleteTask(int taskId){
        return db.delete(
                DBHelper.TABLE_TASK,DBHelper.KEY_ID + " = '"+taskId+"'",null);
    }

    public void deleteTaskTable(){
        // Removes every row but keeps the table; AUTOINCREMENT ids continue from the last value
        // used instead of restarting.
        db.execSQL("delete from "+ DBHelper.TABLE_TASK);
    }
}
