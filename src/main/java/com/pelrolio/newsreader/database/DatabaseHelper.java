/*
 * SQLite store of NewsResult rows through ORMLite. getInstance keeps one helper per application
 * Context; onCreate creates the table and onUpgrade drops and recreates it. createOrUpdateNews is
 * the write path and keeps a stored read flag, and updateNews saves an existing row.
 * queryForNewsByCategory reads one category back, newest first. The runtime DAO reports database
 * errors as unchecked exceptions, and the methods here wrap SQLException in RuntimeException.
 */
package com.pelrolio.newsreader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelrolio.newsreader.result.NewsResult;

import java.sql.SQLException;
import java.util.List;

/**
 * The news the lists have loaded, kept for showing them offline.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "newsreader.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper sInstance;

    private Context mContext;
    private RuntimeExceptionDao<NewsResult, Long> mNewsDao;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        // The DAO is built once in the constructor and shared by every method.
        mNewsDao = getRuntimeExceptionDao(NewsResult.class);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new DatabaseHelper(application);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, NewsResult.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        try {
            // Any version change discards all cached news. The true argument ignores errors, such
            // as the table not existing.
            TableUtils.dropTable(connectionSource, NewsResult.class, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    /**
     * A news item loaded again keeps the read mark it has in the database.
     */
    public void createOrUpdateNews(NewsResult news) {
        // Looks the row up by id first, because createOrUpdate would otherwise replace isReviewed
        // with the value the fresh download carries.
        NewsResult stored = mNewsDao.queryForId(news.id);
        if (stored != null) {
            news.isReviewed = stored.isReviewed;
        }
        mNewsDao.createOrUpdate(news);
    }

    public void updateNews(NewsResult news) {
        mNewsDao.update(news);
    }

    /**
     * The newest items of the category, carousel items or list items, at most limit of them.
     */
    public List<NewsResult> queryForNewsByCategory(int category, boolean carousel, int limit) {
        try {
            // Sorted by SORT_TIME descending before the limit is applied, so a limit of 20 gives
            // the 20 newest rows matching both conditions.
            return mNewsDao.queryBuilder().orderBy(NewsResult.DATABASE_FIELD.SORT_TIME, false)
                    .limit(Long.valueOf(limit)).where()
                    .eq(NewsResult.DATABASE_FIELD.CATEGORY, new SelectArg(category)).and()
                    .eq(NewsResult.DATABASE_FIELD.IS_CAROUSEL, new SelectArg(carousel)).query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
