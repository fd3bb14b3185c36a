/*
 * Answer holding a success flag plus the numbers to call and to text. The numbers are strings, so
 * formatting such as a leading plus is kept.
 */
package com.talvonex.www.crystalcenter.models;

public class ContactUsItems {

    private boolean IsSucceeded;
    private String ContactCallNumber;
    private String ContactSmsNumber;

    public boolean getIsSucceeded() {
        return IsSucceeded;
    }

    public String getContactCallNumber() {
        return ContactCallNumber;
    }

    public String getContactSmsNumber() {
        return ContactSmsNumber;
    }
}
