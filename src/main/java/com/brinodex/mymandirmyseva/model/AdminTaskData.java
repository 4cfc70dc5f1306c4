package com.brinodex.mymandirmyseva.model;

import java.io.Serializable;

/**
 * One task row from DBHelper, arguments in the table's column order. Serializable because it is
 * passed to AddTaskActivity as an intent extra.
 */
public class AdminTaskData implements Serializable {
    int id;
    int priority;
    String title;
    String description;
    int completed;
    String date;

    public AdminTaskData(int id, int priority, String title, String description, int completed, String date) {
        this.id = id;
        this.priority = priority;
        this.title = title;
        this.description = description;
        this.completed = completed;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getCompleted() {
        return completed;
    }

    public String getDate() {
        return date;
    }
}
