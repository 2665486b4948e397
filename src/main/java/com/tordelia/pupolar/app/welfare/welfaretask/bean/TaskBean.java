/*
 * Holds one task record as plain fields with getters and setters. It can turn itself into
 * ContentValues for a database write or into a short text for logs. Nothing here checks values, so
 * whatever is set is stored as given.
 */
package com.tordelia.pupolar.app.welfare.welfaretask.bean;

import android.content.ContentValues;

/**
 * One welfare task, as the server sends it in the task list and as it is kept in the task table.
 * The field names are the JSON keys; toContentValues uses the table's column names.
 */
public class TaskBean {

    /**
     * Written unchanged by toContentValues, so a bean whose id was never set stores 0.
     */
    private int id;
    private String title;
    private String intro;
    private int type;
    private int subtype;
    /**
     * clickUrl and icon are plain strings; nothing here checks or parses them.
     */
    private String clickUrl;
    private String icon;
    private int coin;
    private int limit;
    /**
     * Kept as text, unlike the numeric fields around it.
     */
    private String cumulation;
    /**
     * startTime and endTime stay strings exactly as set; no parsing or comparison is done in this
     * class.
     */
    private String startTime;
    private String endTime;
    /**
     * progress and status default to 0 until set.
     */
    private int progress;
    private int status;
    private String data1;
    private String data2;

    /**
     * The no-argument constructor leaves every number at 0 and every string null until the setters
     * run.
     */
    public TaskBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubtype() {
        return subtype;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getCumulation() {
        return cumulation;
    }

    public void setCumulation(String cumulation) {
        this.cumulation = cumulation;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    /**
     * Every column of the task table, keyed by its column name (limit is stored as limit_number).
     */
    public ContentValues toContentValues() {
        // A null string is put with a null value, so its column receives NULL rather than being
        // left out.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("title", title);
        values.put("intro", intro);
        values.put("type", type);
        values.put("subtype", subtype);
        values.put("clickUrl", clickUrl);
        values.put("icon", icon);
        values.put("coin", coin);
        values.put("limit_number", limit);
        values.put("cumulation", cumulation);
        values.put("startTime", startTime);
        values.put("endTime", endTime);
        values.put("progress", progress);
        values.put("status", status);
        values.put("data1", data1);
        values.put("data2", data2);
        return values;
    }

    @Override
    public String toString() {
        // Leaves out intro, clickUrl, icon, cumulation, the two times, data1 and data2.
        return "TaskBean{id=" + id + ", title='" + title + "', type=" + type + ", subtype=" + subtype
                + ", coin=" + coin + ", limit=" + limit + ", progress=" + progress + ", status=" + status + "}";
    }
}
