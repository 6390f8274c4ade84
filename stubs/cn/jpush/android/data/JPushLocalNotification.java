/*
 * Stand-in for JPush's JPushLocalNotification (cn.jpush.android.data.JPushLocalNotification): a
 * notification that the device shows by itself at broadcastTime.
 */
package cn.jpush.android.data;

public class JPushLocalNotification {

    private long builderId;
    private String content;
    private String title;
    private long notificationId;
    /** Epoch milliseconds. */
    private long broadcastTime;
    /** A JSON object as text. */
    private String extras;

    public long getBuilderId() {
        return builderId;
    }

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
