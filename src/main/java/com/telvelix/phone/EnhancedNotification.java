package com.telvelix.phone;

/**
 * An offer sent by push and shown as a dialog; once answered it is kept in DataStore under its
 * data store name.
 */
public class EnhancedNotification {
    /** The names of the extras that carry the fields. */
    public enum NotificationFields {
        TITLE, DESCRIPTION, SHORT_DESCRIPTION, ACCEPT_BUTTON_LABEL, ACCEPT_BUTTON_URL, CANCEL_BUTTON_LABEL,
        ACCEPT_CALLBACK_URL, IMPRESSION_CALLBACK_URL, DATA_STORE_NAME
    }

    private final String title, description, shortDescription, acceptButtonLabel, acceptButtonURL, cancelButtonLabel,
            acceptCallbackURL, impressionCallbackURL, dataStoreName;
    private final boolean shown;

    public EnhancedNotification(String title, String description, String shortDescription, String acceptButtonLabel,
                                String acceptButtonURL, String cancelButtonLabel, String acceptCallbackURL,
                                String impressionCallbackURL, String dataStoreName, boolean shown) {
        this.title = title;
        this.description = description;
        this.shortDescription = shortDescription;
        this.acceptButtonLabel = acceptButtonLabel;
        this.acceptButtonURL = acceptButtonURL;
        this.cancelButtonLabel = cancelButtonLabel;
        this.acceptCallbackURL = acceptCallbackURL;
        this.impressionCallbackURL = impressionCallbackURL;
        this.dataStoreName = dataStoreName;
        this.shown = shown;
    }

    public String getDataStoreName() {
        return dataStoreName;
    }
}
