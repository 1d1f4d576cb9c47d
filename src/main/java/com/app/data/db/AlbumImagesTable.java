/*
 * Caches album images in the SQLite table Images. AlbumTable.insertOrUpdate calls insertOrUpdate
 * once per image with the owning album's server id; each call upserts the image on its image id
 * and stores its full URL. getImageList returns the status-1 images of one album, and AlbumTable
 * uses it to build gallery albums. Both of these methods open and close their own handle, while
 * clean and close need open() to have run first.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.data.dao.AlbumImages;
import com.app.network.base.NetworkConfig;
import com.app.utils.DayUtil;
import com.beldetec.app.BeldetecApplication;

import java.util.ArrayList;

public class AlbumImagesTable extends DatabaseHelper {

    public static final String TABLE_NAME = "Images";

    public static final String STUDENT_ID = "student_id";
    public static final String TITLE = "title";
    public static final String PATH= "path";
    public static final String KEY_UPDATEDAT = "updatedAT";
    public static final String STATUS = "status";
    public static final String IMAGEID = "image_id";
    public static final String ID = "_id";
    public static final String ALBUMID = "album_id";

    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS Images ("
            + ID + " INTEGER PRIMARY KEY ,"
            + STUDENT_ID + " TEXT,"
            + IMAGEID + " TEXT,"
            + ALBUMID + " TEXT,"
            + PATH + " TEXT,"
            + STATUS + " TEXT,"
            + KEY_UPDATEDAT + " INTEGER,"
            + TITLE + " TEXT)";


    static final boolean LOG_DEBUG = true;
    static final String TAG = AlbumImagesTable.class.getName();
    private SQLiteDatabase sqLiteDb;
    private Context HCtx = null;
    private DatabaseHelper dbHelper;
    BeldetecApplication.Studentdetails details;

    public AlbumImagesTable(Context ctx) {
        super(ctx);
        this.HCtx = ctx;
        details= BeldetecApplication.selectedStudentDetails;
    }

    public AlbumImagesTable open() throws SQLException {
        dbHelper = new DatabaseHelper(HCtx);
        sqLiteDb = dbHelper.getWritableDatabase();
        // Keeps the writable handle in sqLiteDb, which clean uses and which is set only here.
        return this;
    }

    public void clean() {
        // Deletes every image row for all albums and students.
        sqLiteDb.delete(TABLE_NAME, null, null);
    }

    @Override
    public void close() {
        dbHelper.close();
    }


    public long insertOrUpdate(AlbumImages images, String albumID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Rows carry the selected student's id, but getImageList filters only by album id and
        // status.
        cv.put(STUDENT_ID, details.student_id);
        cv.put(TITLE, images.getImage_caption());
        cv.put(ALBUMID,albumID);
        // The image id is the primary key, so CONFLICT_REPLACE overwrites an image that is sent
        // again instead of duplicating it.
        cv.put(ID,images.getImage_id());
        // Stores an absolute URL by prefixing NetworkConfig.ImageURL to the path from the server,
        // so readers use PATH as is.
        cv.put(PATH, NetworkConfig.ImageURL+images.getImage_url());
        cv.put(STATUS,images.getStatus());
        // The update time is stored as an integer through the same DayUtil conversion the other
        // tables use.
        cv.put(KEY_UPDATEDAT, DayUtil.updatedATStringtoInteger(images.getUpdatedAT()));
        long rowId = db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return rowId;
    }


    public ArrayList<AlbumImages> getImageList(String Id) {
        ArrayList<AlbumImages> temp = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Images come back in ascending primary key order, which is image id order.
        final String orderBy = ID + " asc";
        // Returns only rows for this album whose status is 1; the album id is bound as an
        // argument, and the status is written inline.
        final String selection =  ALBUMID + "=?" +" AND "+STATUS+"="+"'" + 1 + "'" ;
        final String[] selectionArgs = new String[]{Id};
        Cursor idCursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy);
        if (idCursor != null && idCursor.moveToFirst()) {
            for (int i = 0; i < idCursor.getCount(); i++) {
               idCursor.moveToPosition(i);
                AlbumImages acc=null;
                String Title = idCursor.getString(idCursor.getColumnIndexOrThrow(TITLE));
                String  Path = idCursor.getString(idCursor.getColumnIndexOrThrow(PATH));
                try {
                    // If construction throws, acc stays null, and the null is still added, so
                    // callers can receive null entries.
                    acc = new AlbumImages(Title, Path);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                temp.add(i, acc);
            }
        }
        if (idCursor != null)
            idCursor.close();
        db.close();

        return temp;
    }

}
