/*
 * Plain holder for one catalogue stream, filled by StreamDatabase.getFavorites from the streams
 * columns of the same names, every value kept as text.
 */
package app.streamlist.model;

public class StreamRecord {
    public String num;
    public String name;
    public String streamType;
    public String streamId;
    public String streamIcon;
    public String rating;
    public String rating5Based;
    public String added;
    public String categoryId;
    public String containerExtension;
    public String customSid;
    public String directSource;
}
