/*
 * Describes one news item both as a JSON record and as a row of the ORMLite table "News". TAG
 * gives the JSON key for each field. DATABASE_FIELD spells out column names that equal the Java
 * field names, which ORMLite uses when @DatabaseField sets no columnName. isReviewed and
 * isCarousel have columns but no JSON key. The class is Serializable through Result, which is how
 * the activities pass an item inside an Intent extra.
 */
package com.pelrolio.newsreader.result;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "News")
public class NewsResult extends Result {

    private static final long serialVersionUID = 2085293518467599473L;

    public interface DATABASE_FIELD {
        public static final String ID = "id";
        public static final String CATEGORY = "category";
        public static final String TYPE = "type";
        public static final String AUTHOR = "author";
        public static final String KEYWORDS = "keywords";
        public static final String TITLE = "title";
        public static final String DIGEST = "digest";
        public static final String LINK = "link";
        public static final String THUMBNAIL = "thumbnail";
        public static final String SORT_TIME = "sortTime";
        public static final String IS_REVIEWED = "isReviewed";
        public static final String IS_CAROUSEL = "isCarousel";
        public static final String COMMENT_ID = "commentId";
    }

    public interface TAG {
        public static final String ID = "NewsID";
        public static final String CATEGORY = "NewsCategory";
        public static final String TYPE = "NewsType";
        public static final String AUTHOR = "Author";
        public static final String KEYWORDS = "Keywords";
        public static final String TITLE = "NewsTitle";
        public static final String DIGEST = "SubHead";
        /**
         * The article link comes from "ContentUrlForiPhone"; both jump intents put this value in
         * their "Link" extra.
         */
        public static final String LINK = "ContentUrlForiPhone";
        public static final String THUMBNAIL = "ImageUrl";
        public static final String SORT_TIME = "SortTime";
        public static final String COMMENT_ID = "CommentsID";
    }

    /**
     * id is the table's primary key, so two items with the same id address the same row.
     */
    @DatabaseField(id = true)
    public long id;
    @DatabaseField
    public int category;
    @DatabaseField
    public int type;
    @DatabaseField
    public String author;
    @DatabaseField
    public String keywords;
    @DatabaseField
    public String title;
    @DatabaseField
    public String digest;
    @DatabaseField
    public String link;
    @DatabaseField
    public String thumbnail;
    @DatabaseField
    public long sortTime;

    @DatabaseField
    public boolean isReviewed;
    @DatabaseField
    public boolean isCarousel;

    /**
     * commentId is kept apart from id: PushReceiver fills it from the push's "ID", and
     * CommentActivity keys both its detail request and its comment panel on it.
     */
    @DatabaseField
    public long commentId;

    @Override
    public String toString() {
        return "NewsResponse [id=" + id + ", category=" + category + ", type=" + type + ", author=" + author
                + ", keywords=" + keywords + ", title=" + title + ", digest=" + digest + ", link=" + link
                + ", thumbnail=" + thumbnail + ", sortTime=" + sortTime + ", isReviewed=" + isReviewed
                + ", isCarousel=" + isCarousel + ", commentId=" + commentId + ", toString()="
                + super.toString() + "]";
    }
}
