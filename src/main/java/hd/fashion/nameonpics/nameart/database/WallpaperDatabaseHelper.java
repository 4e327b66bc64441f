/*
 * Stores category lists, wallpaper image data, status entries, favourites and saved image paths in
 * an on-device SQLite database with six tables. Each save method first runs a private existence
 * query, then inserts a row when nothing matches or updates the matching row otherwise. The save
 * therefore acts as an upsert keyed by the same columns that query checks. The get methods build
 * SELECT statements with values quoted by DatabaseUtils.sqlEscapeString and copy cursor columns
 * back onto the data objects. Each read or write method opens the database itself and closes it on
 * its normal path, so no connection is held between calls and no call order is required.
 */
package hd.fashion.nameonpics.nameart.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.StatusCategoryData;
import com.android.objects.StatusData;
import com.android.objects.WallpaperCategoryData;
import com.android.objects.WallpaperData;

import com.google.gson.Gson;
import hd.fashion.nameonpics.nameart.utils.Logger;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper calls onCreate when the database file does not exist yet, and onUpgrade when
 * the stored version is lower than DATABASE_VERSION. Both run inside the first getReadableDatabase
 * or getWritableDatabase call, not in the constructor.
 */
public class WallpaperDatabaseHelper extends SQLiteOpenHelper {

    private String tag = WallpaperDatabaseHelper.class.getSimpleName();
    /**
     * Raising this number makes onUpgrade drop and recreate all six tables the next time the
     * database opens, which deletes every stored row, favourites included.
     */
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "Example_Studio";

    /**
     * Only records the name and version; the file is created or upgraded lazily on the first
     * database call. A null factory means SQLite uses its default cursor.
     */
    public WallpaperDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Directory_Walls has an auto-incrementing id and no unique constraint on category_id plus
        // image_path, so duplicate paths are kept out only by the isDirectoryDataExists check in
        // saveDirectoryData.
        db.execSQL("CREATE TABLE Directory_Walls(id INTEGER PRIMARY KEY AUTOINCREMENT,category_id TEXT,image_path TEXT)");
        // category_id is the integer primary key here, so at most one row exists per category id
        // whatever its parent_id. total_count is stored as text and parsed back in
        // getWallpaperCategoryTotalCount.
        db.execSQL("CREATE TABLE Ideas_Category(category_id INTEGER PRIMARY KEY,category_slug TEXT,category_name TEXT,category_image_url TEXT,total_count TEXT,parent_id TEXT)");
        // The item id alone is the primary key, while the existence checks also match category_id
        // and parent_id. An id already stored under another category makes the insert fail and
        // return -1 instead of adding a second row. Shayari_Walls below follows the same pattern
        // with story_id.
        db.execSQL("CREATE TABLE Ideas_Images(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,category_id TEXT,parent_id TEXT,width TEXT,height TEXT)");
        db.execSQL("CREATE TABLE Shayari_Category(id INTEGER PRIMARY KEY,name TEXT,category_image_url TEXT,parent_id TEXT)");
        db.execSQL("CREATE TABLE Shayari_Walls(story_id INTEGER PRIMARY KEY,category_id TEXT,parent_id TEXT,title TEXT,image TEXT,short_description TEXT,description TEXT,shayari_category TEXT)");
        // Favourites are copies of status rows without category or parent columns. clearAll leaves
        // this table alone, so favourites survive a clear but not an upgrade.
        db.execSQL("CREATE TABLE Shayari_Favourite(story_id INTEGER PRIMARY KEY,title TEXT,image TEXT,short_description TEXT,description TEXT,shayari_category TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration happens: whatever oldVersion is, every table is dropped and onCreate
        // rebuilds them empty. IF EXISTS keeps each drop from failing when a table is absent.
        Logger.d(tag, "onUpgrade:oldVersion:" + oldVersion);
        Logger.d(tag, "onUpgrade:newVersion:" + newVersion);
        db.execSQL("DROP TABLE IF EXISTS Ideas_Category");
        db.execSQL("DROP TABLE IF EXISTS Ideas_Images");
        db.execSQL("DROP TABLE IF EXISTS Shayari_Favourite");
        db.execSQL("DROP TABLE IF EXISTS Shayari_Category");
        db.execSQL("DROP TABLE IF EXISTS Shayari_Walls");
        db.execSQL("DROP TABLE IF EXISTS Directory_Walls");
        // Must run after the drops, since CREATE TABLE fails on a table that still exists.
        onCreate(db);
    }

    public void clearAll() {
        // Empties five tables in one opening of the database and keeps the schema.
        // Shayari_Favourite is not touched. A null where clause makes delete remove every row.
        SQLiteDatabase db = this.getReadableDatabase();
        // Delete All Rows
        db.delete("Ideas_Category", null, null);
        db.delete("Ideas_Images", null, null);
        db.delete("Shayari_Category", null, null);
        db.delete("Shayari_Walls", null, null);
        db.delete("Directory_Walls", null, null);
        db.close();
    }

    /**
     * Adds a row only when the exact category_id and image_path pair is not stored yet. Calling
     * twice with the same values keeps a single row. Errors inside the try are logged, not
     * rethrown.
     */
    public void saveDirectoryData(String category_id, String image_path) {

        Logger.d(tag, "category_id::" + category_id);
        Logger.d(tag, "image_path::" + image_path);

        // The check opens and closes the database itself, so the write below reopens it. The check
        // and the write do not share a transaction.
        boolean isData = isDirectoryDataExists(category_id, image_path);

        if (!isData) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("category_id", category_id);
                values.put("image_path", image_path);
                // insert returns the new row id, or -1 when SQLite rejects the row, for example on
                // a primary key clash.
                long queryResult = db.insert("Directory_Walls", null, values);
                if (queryResult != -1) {
                    Logger.d(tag, "saveDirectoryData inserted");
                } else {
                    Logger.d(tag, "saveDirectoryData failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    public void saveWallpaperCategoryData(WallpaperCategoryData data, String parent_id) {
        // Gson serialises the object only for this debug log; it has no effect on what is stored.
        Logger.d(tag, "saveWallpaperCategoryData::" + new Gson().toJson(data, WallpaperCategoryData.class));
        // Upserts by category_id alone. parent_id is not part of the match, so saving an existing
        // category under a new parent moves the row to that parent. total_count is not written
        // here: an update keeps any earlier count, and an insert leaves it null.
        boolean isData = isWallpaperCategoryDataExists(data);
        if (!isData) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("category_id", data.category_id);
                values.put("category_name", data.category_name);
                values.put("parent_id", parent_id);
                long queryResult = db.insert("Ideas_Category", null, values);
                if (queryResult != -1) {
                    Logger.d(tag, "saveWallpaperCategoryData inserted");
                } else {
                    Logger.d(tag, "saveWallpaperCategoryData failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("category_name", data.category_name);
                values.put("parent_id", parent_id);
                // updating row
                int queryResult = db.update("Ideas_Category", values, "category_id = ?", new String[]{String.valueOf(data.category_id)});
                // update returns the number of rows it changed; 0 means no row matched
                // category_id.
                if (queryResult != 0) {
                    Logger.d(tag, "saveWallpaperCategoryData updated");
                } else {
                    Logger.d(tag, "saveWallpaperCategoryData failed to update");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Matches on category_id and parent_id together, unlike saveWallpaperCategoryData. Example:
     * with a row for category 5 under parent 1, the call (5, 1, "24") sets total_count to 24. The
     * call (5, 2, "24") finds no match and tries an insert, which returns -1 because 5 is already
     * the primary key. A successful insert here stores no category_name.
     */
    public void updateWallpaperCategoryDataTotalCount(String category_id, String parent_id, String total_count) {
        boolean isData = isWallpaperCategoryTotalCountExists(category_id, parent_id);
        if (!isData) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("category_id", category_id);
                values.put("parent_id", parent_id);
                values.put("total_count", total_count);
                long queryResult = db.insert("Ideas_Category", null, values);
                if (queryResult != -1) {
                    Logger.d(tag, "updateWallpaperCategoryDataTotalCount inserted");
                } else {
                    Logger.d(tag, "updateWallpaperCategoryDataTotalCount failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("total_count", total_count);
                int queryResult = db.update("Ideas_Category", values, "category_id = ? AND parent_id = ?", new String[]{category_id, parent_id});
                if (queryResult != 0) {
                    Logger.d(tag, "updateWallpaperCategoryDataTotalCount updated");
                } else {
                    Logger.d(tag, "updateWallpaperCategoryDataTotalCount failed to update");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Upserts one image keyed by id, category_id and parent_id; an update rewrites only name,
     * hash, width and height. Example: id 7 under category 3 and parent 1 is updated when that
     * triple exists, otherwise inserted. The insert returns -1 if id 7 is already stored under
     * category 4.
     */
    public void saveImageData(WallpaperData data, String category_id, String parent_id) {

        boolean isData = isImageDataExists(data, category_id, parent_id);

        if (!isData) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("id", data.id);
                values.put("name", data.name);
                values.put("hash", data.hash);
                values.put("width", data.width);
                values.put("height", data.height);
                values.put("category_id", category_id);
                values.put("parent_id", parent_id);
                long queryResult = db.insert("Ideas_Images", null, values);
                if (queryResult != -1) {
                    Logger.d(tag, "saveImageData inserted");
                } else {
                    Logger.d(tag, "saveImageData failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", data.name);
                values.put("hash", data.hash);
                values.put("width", data.width);
                values.put("height", data.height);
                // updating row
                int queryResult = db.update("Ideas_Images", values, "id = ? AND  category_id = ? AND parent_id = ?", new String[]{String.valueOf(data.id), category_id, parent_id});
                if (queryResult != 0) {
                    Logger.d(tag, "saveImageData updated");
                } else {
                    Logger.d(tag, "saveImageData failed to update");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Follows the same upsert pattern as saveWallpaperCategoryData, keyed by id alone. The update
     * rewrites name and parent_id, so the row follows the latest parent passed in.
     * category_image_url is never written by this method.
     */
    public void saveStatusCategoryData(StatusCategoryData data, String parent_id) {
        Logger.d(tag, "saveStatusCategoryData::" + new Gson().toJson(data, StatusCategoryData.class));
        boolean isData = isStatusCategoryDataExists(data);
        if (!isData) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("id", data.id);
                values.put("name", data.name);
                values.put("parent_id", parent_id);
                long queryResult = db.insert("Shayari_Category", null, values);
                if (queryResult != -1) {
                    Logger.d(tag, "saveStatusCategoryData inserted");
                } else {
                    Logger.d(tag, "saveStatusCategoryData failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("name", data.name);
                values.put("parent_id", parent_id);
                // updating row
                int queryResult = db.update("Shayari_Category", values, "id = ?", new String[]{String.valueOf(data.id)});
                if (queryResult != 0) {
                    Logger.d(tag, "saveStatusCategoryData updated");
                } else {
                    Logger.d(tag, "saveStatusCategoryData failed to update");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Keyed by story_id, category_id and parent_id. On update the key columns stay as they were
     * and the four text fields are rewritten. The shayari_category column is set on neither path.
     */
    public void saveStatusData(StatusData data, String category_id, String parent_id) {
        Logger.d(tag, "saveStatusData::" + new Gson().toJson(data, StatusData.class));
        boolean isData = isStatusDataExists(data, category_id, parent_id);
        if (!isData) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("story_id", data.story_id);
                values.put("title", data.title);
                values.put("image", data.image);
                values.put("short_description", data.short_description);
                values.put("description", data.description);
                values.put("category_id", category_id);
                values.put("parent_id", parent_id);
                long queryResult = db.insert("Shayari_Walls", null, values);
                if (queryResult != -1) {
                    Logger.d(tag, "saveStatusData inserted");
                } else {
                    Logger.d(tag, "saveStatusData failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("title", data.title);
                values.put("image", data.image);
                values.put("short_description", data.short_description);
                values.put("description", data.description);
                // updating row
                int queryResult = db.update("Shayari_Walls", values, "story_id = ? AND  category_id = ? AND parent_id = ?", new String[]{String.valueOf(data.story_id), category_id, parent_id});
                if (queryResult != 0) {
                    Logger.d(tag, "saveStatusData updated");
                } else {
                    Logger.d(tag, "saveStatusData failed to update");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Keyed by story_id alone. The same story saved from two categories keeps one favourite row,
     * holding the text of the latest save.
     */
    public void saveStatusFavouriteData(StatusData data) {
        Logger.d(tag, "saveStatusFavouriteData::" + new Gson().toJson(data, StatusData.class));
        boolean isData = isStatusFavouriteDataExists(data);
        if (!isData) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("story_id", data.story_id);
                values.put("title", data.title);
                values.put("image", data.image);
                values.put("short_description", data.short_description);
                values.put("description", data.description);
                long queryResult = db.insert("Shayari_Favourite", null, values);
                if (queryResult != -1) {
                    Logger.d(tag, "saveStatusFavouriteData inserted");
                } else {
                    Logger.d(tag, "saveStatusFavouriteData failed to insert");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.e(e);
            }
        } else {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("title", data.title);
                values.put("image", data.image);
                values.put("short_description", data.short_description);
                values.put("description", data.description);
                // updating row
                int queryResult = db.update("Shayari_Favourite", values, "story_id = ?", new String[]{String.valueOf(data.story_id)});
                if (queryResult != 0) {
                    Logger.d(tag, "saveStatusFavouriteData updated");
                } else {
                    Logger.d(tag, "saveStatusFavouriteData failed to update");
                }
                db.close(); // Closing database connection
            } catch (Exception e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Deletes by story_id. When no row matches, nothing is removed and no error is raised.
     * Exceptions are logged and swallowed, so the caller gets no signal either way.
     */
    public void removeStatusFavourite(StatusData data) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("Shayari_Favourite", "story_id = ?", new String[]{String.valueOf(data.story_id)});
            db.close(); // Closing database connection
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Returns the stored paths for one category in whatever order SQLite yields, since the query
     * has no ORDER BY. The list is empty when nothing matches or when the query throws.
     */
    public ArrayList<String> getDirectoryImagePaths(String category_id) {
        ArrayList<String> imagePaths = new ArrayList<>();
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM Directory_Walls where category_id=" + DatabaseUtils.sqlEscapeString(category_id);

            Logger.d(tag, "selectQuery:" + selectQuery);

            SQLiteDatabase db = this.getWritableDatabase();
            // The value is already inlined and quoted by sqlEscapeString, so the selection
            // arguments are empty.
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            Logger.d(tag, "cursor:" + cursor.getCount());

            // moveToFirst returns false on an empty cursor, which skips the do-while entirely.
            if (cursor.moveToFirst()) {
                do {
                    String image_path = cursor.getString(cursor.getColumnIndex("image_path"));
                    // Null or empty paths are skipped, so the returned list can be shorter than
                    // the cursor count logged above.
                    if (image_path != null && image_path.length() != 0) {
                        imagePaths.add(image_path);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // closing connection
            db.close();
        } catch (Exception e) {
            Logger.e(e);
        }
        Logger.d(tag, "imagePaths:" + imagePaths.size());
        return imagePaths;
    }

    /**
     * Lists categories under one parent sorted by name, filling only category_id and
     * category_name; the count comes separately from getWallpaperCategoryTotalCount. Rows inserted
     * by updateWallpaperCategoryDataTotalCount carry a null name and sort first, because SQLite
     * places NULL before text in ascending order.
     */
    public ArrayList<WallpaperCategoryData> getWallpaperCategories(String parent_id) {
        ArrayList<WallpaperCategoryData> categories = new ArrayList<>();
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM Ideas_Category where parent_id=" + DatabaseUtils.sqlEscapeString(parent_id) +
                    " ORDER BY category_name ASC";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            if (cursor.moveToFirst()) {
                do {
                    WallpaperCategoryData categoryData = new WallpaperCategoryData();
                    categoryData.category_id = cursor.getString(cursor.getColumnIndex("category_id"));
                    categoryData.category_name = cursor.getString(cursor.getColumnIndex("category_name"));
                    categories.add(categoryData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // closing connection
            db.close();
        } catch (Exception e) {
            Logger.e(e);
        }

        return categories;
    }

    /**
     * Same shape as getWallpaperCategories but for Shayari_Category, sorted by name, and parent_id
     * is also copied back onto each result.
     */
    public ArrayList<StatusCategoryData> getStatusCategories(String parent_id) {
        ArrayList<StatusCategoryData> categories = new ArrayList<>();
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM Shayari_Category where parent_id=" + DatabaseUtils.sqlEscapeString(parent_id) +
                    " ORDER BY name ASC";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            if (cursor.moveToFirst()) {
                do {
                    StatusCategoryData categoryData = new StatusCategoryData();
                    categoryData.id = cursor.getString(cursor.getColumnIndex("id"));
                    categoryData.name = cursor.getString(cursor.getColumnIndex("name"));
                    categoryData.parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
                    categories.add(categoryData);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // closing connection
            db.close();
        } catch (Exception e) {
            Logger.e(e);
        }
        return categories;
    }

    /**
     * Returns the images stored for one category and parent, sorted by name. Only id, name, hash,
     * width and height are filled; category_id and parent_id are not set on the results.
     */
    public ArrayList<WallpaperData> getWallpapers(String category_id, String parent_id) {
        ArrayList<WallpaperData> wallpapers = new ArrayList<>();
        try {
            //Select All Query
            String selectQuery = "SELECT  * FROM Ideas_Images where parent_id=" + DatabaseUtils.sqlEscapeString(parent_id) +
                    " AND category_id = " + DatabaseUtils.sqlEscapeString(category_id) +
                    " ORDER BY name ASC";
            Logger.d(tag, "selectQuery:" + selectQuery);
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            if (cursor.moveToFirst()) {
                do {
                    WallpaperData data = new WallpaperData();
                    data.id = cursor.getString(cursor.getColumnIndex("id"));
                    data.name = cursor.getString(cursor.getColumnIndex("name"));
                    data.hash = cursor.getString(cursor.getColumnIndex("hash"));
                    data.width = cursor.getString(cursor.getColumnIndex("width"));
                    data.height = cursor.getString(cursor.getColumnIndex("height"));
                    wallpapers.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // closing connection
            db.close();
        } catch (Exception e) {
            Logger.e(e);
        }
        return wallpapers;
    }

    /**
     * Returns the status rows for one category and parent, sorted by title. is_favourite is set to
     * true on every result and Shayari_Favourite is not read here. isStatusFavouriteDataExists
     * answers that question per story.
     */
    public ArrayList<StatusData> getStatuses(String category_id, String parent_id) {
        ArrayList<StatusData> statusDataArrayList = new ArrayList<>();
        try {
            //Select All Query
            String selectQuery = "SELECT  * FROM Shayari_Walls where parent_id=" + DatabaseUtils.sqlEscapeString(parent_id) +
                    " AND category_id = " + DatabaseUtils.sqlEscapeString(category_id) +
                    " ORDER BY title ASC";
            Logger.d(tag, "selectQuery:" + selectQuery);
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            Logger.d(tag, "cursor:" + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    StatusData data = new StatusData();
                    data.story_id = cursor.getString(cursor.getColumnIndex("story_id"));
                    data.title = cursor.getString(cursor.getColumnIndex("title"));
                    data.image = cursor.getString(cursor.getColumnIndex("image"));
                    data.short_description = cursor.getString(cursor.getColumnIndex("short_description"));
                    data.description = cursor.getString(cursor.getColumnIndex("description"));
                    data.is_favourite = true;
                    statusDataArrayList.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // closing connection
            db.close();
        } catch (Exception e) {
            Logger.e(e);
        }
        Logger.d(tag, "statusDataArrayList:" + statusDataArrayList.size());
        return statusDataArrayList;
    }

    /**
     * Reads every favourite with no filter and no ORDER BY, so row order is whatever SQLite
     * returns. Each result gets is_favourite true since it comes from the favourites table. Null
     * selection arguments are fine because the query has no placeholders.
     */
    public ArrayList<StatusData> getFavouriteStatuses() {
        //Select All Query
        String selectQuery = "SELECT  * FROM Shayari_Favourite";
        ArrayList<StatusData> statusDataArrayList = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    StatusData data = new StatusData();
                    data.story_id = cursor.getString(cursor.getColumnIndex("story_id"));
                    data.title = cursor.getString(cursor.getColumnIndex("title"));
                    data.image = cursor.getString(cursor.getColumnIndex("image"));
                    data.short_description = cursor.getString(cursor.getColumnIndex("short_description"));
                    data.description = cursor.getString(cursor.getColumnIndex("description"));
                    data.is_favourite = true;
                    statusDataArrayList.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // closing connection
            db.close();
        } catch (Exception e) {
            Logger.e(e);
        }
        return statusDataArrayList;
    }

    /**
     * Returns 0 when no row matches, when total_count is null or empty, or when the query or the
     * parse throws. Example: a stored "24" gives 24, while a row inserted only by
     * saveWallpaperCategoryData has a null count and gives 0.
     */
    public int getWallpaperCategoryTotalCount(String category_id, String parent_id) {
        int totalCount = 0;

        try {
            String selectQuery = "SELECT total_count  FROM Ideas_Category where category_id=" + DatabaseUtils.sqlEscapeString(category_id) +
                    " AND parent_id = " + DatabaseUtils.sqlEscapeString(parent_id);

            Logger.d(tag, "selectQuery:" + selectQuery);

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            Logger.d(tag, "cursor:" + cursor.getCount());

            // Starting empty means that when no row matches, the length check below fails and
            // totalCount stays 0.
            String count = "";

            if (cursor.moveToFirst()) {
                // The loop keeps the last row's value. With category_id as primary key, at most
                // one row can match.
                do {
                    count = cursor.getString(cursor.getColumnIndex("total_count"));
                    Logger.d(tag, "total_count:" + count);
                } while (cursor.moveToNext());
            }

            cursor.close();

            if(count!=null&&count.length()!=0) {
                // A non-numeric count throws NumberFormatException, which the catch logs, and
                // totalCount stays 0.
                totalCount = Integer.parseInt(count);
            }
            // closing connection
            db.close();
        } catch (Exception e) {
            Logger.e(e);
        }
        Logger.d(tag, "count:" + totalCount);
        return totalCount;
    }

    /**
     * True when at least one Directory_Walls row has both the given category_id and image_path.
     * getWritableDatabase sits outside the try, so a failure to open reaches the caller. A query
     * failure is logged and reported as false.
     */
    private boolean isDirectoryDataExists(String category_id, String image_path) {

        SQLiteDatabase db = this.getWritableDatabase();

        boolean res = false;

        try {

            String query = "SELECT  * FROM Directory_Walls where category_id=" + DatabaseUtils.sqlEscapeString(category_id) + " AND image_path = " + DatabaseUtils.sqlEscapeString(image_path);
            Logger.d(tag, "isDirectoryDataExists:" + query);

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0){
                Logger.d(tag, "isDirectoryDataExists Count:" + cursor.getCount());
                res = true;
            }
            cursor.close();

        } catch (Exception e) {
            Logger.e(e);
        }

        db.close();

        return res;
    }

    /**
     * Checks by category_id only, the same key saveWallpaperCategoryData updates by. A query error
     * reads as false and sends the caller to the insert branch.
     */
    private boolean isWallpaperCategoryDataExists(WallpaperCategoryData data) {

        SQLiteDatabase db = this.getWritableDatabase();

        boolean res = false;

        try {

            String query = "SELECT category_id  FROM Ideas_Category where category_id=" + DatabaseUtils.sqlEscapeString(data.category_id);
            Logger.d(tag, "isWallpaperCategoryDataExists:" + query);

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0){
                Logger.d(tag, "isWallpaperCategoryDataExists Count:" + cursor.getCount());
                res = true;
            }
            cursor.close();

        } catch (Exception e) {
            Logger.e(e);
        }

        db.close();

        return res;
    }

    /**
     * Matches category_id together with parent_id, the pair updateWallpaperCategoryDataTotalCount
     * updates by. A row for the same category under another parent counts as absent.
     */
    private boolean isWallpaperCategoryTotalCountExists(String category_id, String parent_id) {

        SQLiteDatabase db = this.getWritableDatabase();

        boolean res = false;

        try {

            String query = "SELECT total_count  FROM Ideas_Category where category_id=" + DatabaseUtils.sqlEscapeString(category_id) +
                    " AND parent_id = " + DatabaseUtils.sqlEscapeString(parent_id);
            Logger.d(tag, "isWallpaperCategoryDataTotalCountExists:" + query);

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0){
                Logger.d(tag, "isWallpaperCategoryDataTotalCountExists Count:" + cursor.getCount());
                res = true;
            }
            cursor.close();

        } catch (Exception e) {
            Logger.e(e);
        }

        db.close();

        return res;
    }

    /**
     * Public, unlike the other existence checks; it returns true when Shayari_Favourite holds the
     * story_id. Each call opens and closes the database.
     */
    public boolean isStatusFavouriteDataExists(StatusData data) {

        SQLiteDatabase db = this.getWritableDatabase();

        boolean res = false;

        try {

            String query = "SELECT story_id  FROM Shayari_Favourite where story_id=" + DatabaseUtils.sqlEscapeString(data.story_id);
            Logger.d(tag, "isStatusFavouriteDataExists:" + query);

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0){
                Logger.d(tag, "isStatusFavouriteDataExists Count:" + cursor.getCount());
                res = true;
            }
            cursor.close();

        } catch (Exception e) {
            Logger.e(e);
        }

        db.close();

        return res;
    }

    /**
     * Checks Shayari_Category by id alone, the same key saveStatusCategoryData uses for its
     * update.
     */
    private boolean isStatusCategoryDataExists(StatusCategoryData data) {

        SQLiteDatabase db = this.getWritableDatabase();

        boolean res = false;

        try {

            String query = "SELECT id  FROM Shayari_Category where id=" + DatabaseUtils.sqlEscapeString(data.id);
            Logger.d(tag, "isStatusCategoryDataExists:" + query);

            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0){
                Logger.d(tag, "isStatusCategoryDataExists Count:" + cursor.getCount());
                res = true;
            }
            cursor.close();

        } catch (Exception e) {
            Logger.e(e);
        }

        db.close();

        return res;
    }

    /**
     * Matches all three of id, category_id and parent_id. A false result makes saveImageData
     * insert, and that insert can still fail when the id is stored under another category.
     */
    private boolean isImageDataExists(WallpaperData data, String category_id, String parent_id) {

        SQLiteDatabase db = this.getWritableDatabase();

        boolean res = false;

        try {

            String query = "SELECT id  FROM Ideas_Images where id = " + DatabaseUtils.sqlEscapeString(data.id) +
                    " AND category_id = " + DatabaseUtils.sqlEscapeString(category_id) +
                    " AND parent_id = " + DatabaseUtils.sqlEscapeString(parent_id);
            Logger.d(tag, "isImageDataExists:" + query);

            Cursor cursor = db.rawQuery(query, new String[]{});

            if (cursor != null && cursor.getCount() > 0){
                Logger.d(tag, "isImageDataExists Count:" + cursor.getCount());
                res = true;
            }
            cursor.close();

        } catch (Exception e) {
            Logger.e(e);
        }

        db.close();

        return res;
    }

    /**
     * Same three-column match for Shayari_Walls using story_id; saveStatusData uses the result to
     * choose between insert and update.
     */
    private boolean isStatusDataExists(StatusData data, String category_id, String parent_id) {

        SQLiteDatabase db = this.getWritableDatabase();

        boolean res = false;

        try {

            String query = "SELECT story_id  FROM Shayari_Walls where story_id = " + DatabaseUtils.sqlEscapeString(data.story_id) +
                    " AND category_id = " + DatabaseUtils.sqlEscapeString(category_id) +
                    " AND parent_id = " + DatabaseUtils.sqlEscapeString(parent_id);
            Logger.d(tag, "isStatusDataExists:" + query);

            Cursor cursor = db.rawQuery(query, new String[]{});

            if (cursor != null && cursor.getCount() > 0){
                Logger.d(tag, "isStatusDataExists Count:" + cursor.getCount());
                res = true;
            }
            cursor.close();

        } catch (Exception e) {
            Logger.e(e);
        }

        db.close();

        return res;
    }
}
