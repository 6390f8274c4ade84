/*
 * Stand-in for JPush's JPushMessage (cn.jpush.android.api.JPushMessage): the result of a tag
 * operation, matched to its call by the sequence the call was given.
 */
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {

    private final int sequence;
    private final int errorCode;
    private final Set<String> tags;
    private final String checkTag;
    private final boolean tagCheckStateResult;

    JPushMessage(int sequence, int errorCode, Set<String> tags, String checkTag, boolean tagCheckStateResult) {
        this.sequence = sequence;
        this.errorCode = errorCode;
        this.tags = tags;
        this.checkTag = checkTag;
        this.tagCheckStateResult = tagCheckStateResult;
    }

    public int getSequence() {
        return sequence;
    }

    /** 0 on success. */
    public int getErrorCode() {
        return errorCode;
    }

    /** The tags the device has after the operation. */
    public Set<String> getTags() {
        return tags;
    }

    /** The tag asked about by checkTagBindState. */
    public String getCheckTag() {
        return checkTag;
    }

    /** Whether the tag asked about is bound to the device. */
    public boolean getTagCheckStateResult() {
        return tagCheckStateResult;
    }
}
