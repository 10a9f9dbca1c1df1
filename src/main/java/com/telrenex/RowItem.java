/*
 * Mutable holder for the values of one list row; ListViewAdapter reads it through the getters and
 * activity code can change it through the setters.
 */
package com.telrenex;

public class RowItem {


    private String tnName;
    private String tnMonthStar;
    private String tnDate;
    private String rowId;
    /**
     * In ListViewAdapter, 1 marks a row with reminders shown as a bell; any other value is treated
     * as a drawable resource id.
     */
    private int imageId;
    /**
     * Reminder dates joined by "~", each laid out with the year at 0-3, the month at 5-6 and the
     * day at 8-9.
     */
    private String reminderdate;
    /**
     * ListViewAdapter compares this with "Y" (details available) and "D" (deletable), so it should
     * not be null.
     */
    private String hasdata;
    private String category;
    /**
     * Prefix joined with "_natchathiram" and "_natchathiram_details" to form the table names used
     * when deleting.
     */
    private String tblPrefix;

    /**
     * The argument order differs from the field order: the icon id comes first, and the row id
     * follows the date.
     */
    public RowItem(int iconId, String tNName, String tNMonthStar, String tNDate, String rId, String rDate, String stHasdata, String stcategory, String strtablePrefix) {
        imageId = iconId;
        tnName = tNName;
        tnMonthStar = tNMonthStar;
        tnDate = tNDate;
        rowId = rId;
        reminderdate = rDate;
        hasdata = stHasdata;
        category = stcategory;
        tblPrefix = strtablePrefix;
    }

    public String getTnName() {
        return tnName;
    }

    public String getTnMonthStar() {
        return tnMonthStar;
    }

    public String getTnDate() {
        return tnDate;
    }

    public String getRowId() {
        return rowId;
    }

    public int getImageId() {
        return imageId;
    }

    public String getReminderdate() {
        return reminderdate;
    }

    public String getHasdata() {
        return hasdata;
    }

    public String getCategory() {
        return category;
    }

//*****  Setter for fields ******

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setTnName(String tnName) {
        this.tnName = tnName;
    }

    public void setTnMonthStar(String tnMonthStar) {
        this.tnMonthStar = tnMonthStar;
    }

    public void setTnDate(String tnDate) {
        this.tnDate = tnDate;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public void setReminderdate(String reminderdate) {
        this.reminderdate = reminderdate;
    }

    public void setHasdata(String hasdata) {
        this.hasdata = hasdata;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTblPrefix() {
        return tblPrefix;
    }

    public void setTblPrefix(String tblPrefix) {
        this.tblPrefix = tblPrefix;
    }
}
