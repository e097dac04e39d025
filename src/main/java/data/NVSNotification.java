/*
 * Stores a notification's title, body, content, type, timestamp and read flag in Realm through
 * plain accessors. Commons.saveNotification creates these, and CommonsTest reads the timestamp
 * back with Commons.displayDateFormat, so the stored text follows that format.
 */
package data;

import io.realm.RealmObject;

/**
 * Realm-persisted push notification. New ones are stored unread.
 */
public class NVSNotification extends RealmObject {

    private String title;
    private String body;
    private String content;
    /**
     * Kept as text, not a date; sorting or comparing needs a parse with Commons.displayDateFormat
     * first.
     */
    private String timestamp;
    private String type;
    /**
     * A Java boolean field starts false, so an instance is unread until setRead(true) runs.
     */
    private boolean read;

    public NVSNotification() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
