/*
 * Caches photo albums in the SQLite table Album for the selected student's school, storing the
 * school id in the student_id column, and writes each album's images through AlbumImagesTable.
 * insertOrUpdate asks checkifRecordExist whether the server id is already stored for this school
 * to choose between insert and update, then saves the images. getAlbumList reads the status-1
 * albums and attaches each album's images from AlbumImagesTable. getMaxTime gives the newest
 * stored update time for the school.
 */
package com.app.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.data.dao.Album;
import com.app.data.dao.AlbumImages;
import com.app.data.dao.GalleryAlbum;
import com.app.network.base.NetworkConfig;
import com.app.utils.DayUtil;
import com.beldetec.app.BeldetecApplication;

import java.util.ArrayList;
import java.util.List;

public class AlbumTable extends DatabaseHelper {

    public static final String TABLE_NAME = "Album";

    public static final String STUDENT_ID = "student_id";
    public static final String TITLE = "title";
    public static final String THUMBNAIL = "Thumbanail";
    public static final String KEY_UPDATEDAT = "updatedAT";
    public static final String STATUS = "status";
    public static final String SERVERID = "server_id";
    public static final String ID = "_id";

    public static final String SCRIPT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS Album ("
            + ID + " integer primary key autoincrement,"
            + STUDENT_ID + " TEXT,"
            + SERVERID + " TEXT,"
            + THUMBNAIL + " TEXT,"
            + STATUS + " TEXT,"
            + KEY_UPDATEDAT + " INTEGER,"
            + TITLE + " TEXT)";


    static final boolean LOG_DEBUG = true;
    static final String TAG = AlbumTable.class.getName();
    private SQLiteDatabase sqLiteDb;
    private Context HCtx = null;
    private DatabaseHelper dbHelper;
    BeldetecApplication.Studentdetails details;

    public AlbumTable(Context ctx) {
        super(ctx);
        this.HCtx = ctx;
        details= BeldetecApplication.selectedStudentDetails;
    }

    public AlbumTable open() throws SQLException {
        dbHelper = new DatabaseHelper(HCtx);
        sqLiteDb = dbHelper.getWritableDatabase();
        return this;
    }

    public void clean() {
        // Requires open() first, since sqLiteDb is set only there; it deletes albums of every
        // school.
        sqLiteDb.delete(TABLE_NAME, null, null);
    }

    @Override
    public void close() {
        dbHelper.close();
    }


    public long insertOrUpdate(Album album) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(STUDENT_ID, details.school_id);
        cv.put(TITLE, album.getTitle());
        cv.put(SERVERID,album.getAlbum_id());
        // The thumbnail is stored as an absolute URL, with NetworkConfig.ImageURL as the prefix.
        cv.put(THUMBNAIL, NetworkConfig.ImageURL+album.getAlbum_thumnail());
        cv.put(KEY_UPDATEDAT, DayUtil.updatedATStringtoInteger(album.getUpdatedAT()));
        cv.put(STATUS,album.getStatus());

        String selection= SERVERID+"=?";
        // Inserts when no row with this server id belongs to the selected school; an album stored
        // only under another school therefore gets a new row for this school.
        if (!checkifRecordExist(album.getAlbum_id()))
        {
           db.insert(TABLE_NAME, null, cv);
        }
        else
        {
            // Updates every row with this server id, whichever school it belongs to.
            db.update(TABLE_NAME,cv,selection,new String[]{album.getAlbum_id()});
        }
        // The album handle is closed before the images are written; each image insert opens and
        // closes its own handle.
        db.close();

        AlbumImagesTable albumImages = new AlbumImagesTable(HCtx);
        // getImagesList must not be null; each image is stored under album.album_id, the same
        // value saved as server_id.
        List<AlbumImages> temp = album.getImagesList();
        for (int i = 0; i < temp.size(); i++) {
            albumImages.insertOrUpdate(temp.get(i),album.album_id);
        }
        // Returns 0 in every case, not a row id.
        return 0;
    }


    /**
     * True only when the first row with this server id belongs to the selected school; with no
     * row, or when that row has another school, it returns false.
     */
    private boolean checkifRecordExist(final String serverId) {

        final String selection = SERVERID+"=?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor idCursor = db.query(TABLE_NAME, null, selection, new String[]{serverId}, null, null, null);
        boolean isExisting = false;
        if (idCursor != null && idCursor.moveToFirst())
        {
            String xStudentid = idCursor.getString(idCursor.getColumnIndexOrThrow(STUDENT_ID));
            if(xStudentid.equalsIgnoreCase(details.school_id)){
                isExisting = true;
            }
        }
        if (idCursor != null)
            idCursor.close();
        return isExisting;
    }

    public long getMaxTime() {
        SQLiteDatabase db = this.getReadableDatabase();
        final String orderBy = KEY_UPDATEDAT + " DESC";
        final String selection = STUDENT_ID+"=?";
        final String[] selectionArgs = new String[]{details.school_id};
        long returnValue = 0;
        Cursor idCursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy);
        if (idCursor != null && idCursor.moveToFirst()) {
            // Runs once: the rows are sorted by updatedAT descending, so the first row holds the
            // maximum; with no rows for the school the result stays 0.
            for (int i = 0; i < 1; i++) {
                idCursor.moveToPosition(i);
                returnValue = idCursor.getLong(idCursor.getColumnIndexOrThrow(KEY_UPDATEDAT));
            }
        }
        if (idCursor != null)
            idCursor.close();
        db.close();
        return returnValue;
    }

    public ArrayList<GalleryAlbum> getAlbumList() {
        ArrayList<GalleryAlbum> temp = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // server_id is TEXT, so ordering is by string; for example, 10 comes before 9.
        final String orderBy = SERVERID + " asc";
        final String selection =  STUDENT_ID + "=?" +" AND "+STATUS+"="+"'" + 1 + "'" ;
        final String[] selectionArgs = new String[]{details.school_id};
        Cursor idCursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, orderBy);
        // One AlbumImagesTable is created at the first row and reused for every album's image
        // lookup.
        AlbumImagesTable albumImages=null;
        if (idCursor != null && idCursor.moveToFirst()) {
            for (int i = 0; i < idCursor.getCount(); i++) {
                idCursor.moveToPosition(i);
                GalleryAlbum acc=null;
                String Title = idCursor.getString(idCursor.getColumnIndexOrThrow(TITLE));
                String albumID = idCursor.getString(idCursor.getColumnIndexOrThrow(SERVERID));
                String Url = idCursor.getString(idCursor.getColumnIndexOrThrow(THUMBNAIL));
                if(albumImages==null){
                    albumImages= new AlbumImagesTable(HCtx);
                }

                try {
                    // Each album carries its list of status-1 images; if construction fails, a
                    // null entry is added at this position.
                    acc = new GalleryAlbum(albumID, Title, Url, albumImages.getImageList(albumID));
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
