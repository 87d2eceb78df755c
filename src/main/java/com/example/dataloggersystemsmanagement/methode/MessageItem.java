/*
 * Carries four strings, a name, message text, date and time, set together by the constructor and
 * changeable one at a time through setters; nothing is parsed, so date and time keep whatever text
 * the caller passed.
 */
package com.example.dataloggersystemsmanagement.methode;

public class MessageItem {
    private  String txtname;
    private  String txtmessage;
    private  String txtdate;
    private  String txttime;
    public MessageItem(String txtname, String txtmessage,String txtdate,String txttime) {
        this.txtname = txtname;
        this.txtmessage = txtmessage;
        this.txtdate =txtdate;
        this.txttime=txttime;

    }
    public String getTxtname() {
        return txtname;
    }
    public void setTxtname(String txtname) {
        this.txtname = txtname;
    }
    /**
     * The accessor pair is spelled getTxtMessage and setTxtMessage, with a capital M, unlike the
     * field txtmessage.
     */
    public String getTxtMessage() {
        return txtmessage;
    }
    public void setTxtMessage(String txtMessage) {
        this.txtmessage = txtMessage;
    }

    public String getTxtdate() {
        return txtdate;
    }
    public void setTxtdate(String txtdate) {
        this.txtdate =txtdate;
    }
    public String getTxttime() {
        return txttime;
    }
    public void setTxttime(String txttime) {
        this.txttime=txttime;
    }
}
