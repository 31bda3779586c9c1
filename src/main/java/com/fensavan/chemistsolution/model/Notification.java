/*
 * Holds one stored push notification as plain fields, each with a getter and a setter. Nothing is
 * checked or derived here, so whatever DatabaseHandler or a caller sets is returned unchanged.
 */
package com.fensavan.chemistsolution.model;

/**
 * A stored push notification, one row of DatabaseHandler's table.
 */
public class Notification {
    /**
     * The row's id; 0 when built with the no-argument constructor and never set.
     */
    private int mNotificationId;
    private String mNotificationTitle;
    private String mNotificationMessage;
    private String mNotificationImageUrl;
    private String mNotificationDeepLinkUrl;
    private String mNotificationCreatedAt;

    /**
     * Leaves every text field null and the id 0, for filling through the setters one value at a
     * time.
     */
    public Notification() {
    }

    /**
     * Takes the values in the order the fields are declared: id, title, message, image URL, link,
     * then arrival time.
     */
    public Notification(int id, String title, String message, String imageUrl,
                        String deepLinkUrl, String createdAt) {
        mNotificationId = id;
        mNotificationTitle = title;
        mNotificationMessage = message;
        mNotificationImageUrl = imageUrl;
        mNotificationDeepLinkUrl = deepLinkUrl;
        mNotificationCreatedAt = createdAt;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public void setNotificationId(int id) {
        mNotificationId = id;
    }

    public String getNotificationTitle() {
        return mNotificationTitle;
    }

    public void setNotificationTitle(String title) {
        mNotificationTitle = title;
    }

    public String getNotificationMessage() {
        return mNotificationMessage;
    }

    public void setNotificationMessage(String message) {
        mNotificationMessage = message;
    }

    public String getNotificationImageUrl() {
        return mNotificationImageUrl;
    }

    public void setNotificationImageUrl(String imageUrl) {
        mNotificationImageUrl = imageUrl;
    }

    /**
     * "" when the notification carries no link.
     */
    public String getNotificationDeepLinkUrl() {
        // Returns exactly what was set, so a caller testing for "no link" must handle null as well
        // as "".
        return mNotificationDeepLinkUrl;
    }

    public void setNotificationDeepLinkUrl(String deepLinkUrl) {
        mNotificationDeepLinkUrl = deepLinkUrl;
    }

    /**
     * When it arrived, in the stored time format (Utils.getCurrentTime).
     */
    public String getNotificationCreatedAt() {
        // Returned unparsed; Utils.getNotificationFormattedDate turns it into display text and
        // shows it unchanged if it does not parse.
        return mNotificationCreatedAt;
    }

    public void setNotificationCreatedAt(String createdAt) {
        mNotificationCreatedAt = createdAt;
    }
}
