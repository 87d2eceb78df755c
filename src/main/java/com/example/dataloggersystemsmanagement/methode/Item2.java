/*
 * Bundles a name, an int active value and a message string behind getter and setter pairs; active
 * is package-private, so classes in this package can also read and set it directly.
 */
package com.example.dataloggersystemsmanagement.methode;

public class Item2 {
    private  String txtName;
    int active;
    private  String txtMessage;

    public Item2(String txtName, int isActive, String txtMessage) {
        this.txtName = txtName;
        this.active = isActive;
        this.txtMessage = txtMessage;
    }

    public String getTxtName() {
        return txtName;
    }

    public void setTxtName(String txtName) {
        this.txtName = txtName;
    }

    public int getactive() {
        return active;
    }

    public void setactive(int active) {
        this.active =active;
    }

    public String getTxtMessage() {
        return txtMessage;
    }

    public void setTxtMessage(String txtMessage) {
        this.txtMessage = txtMessage;
    }
}
