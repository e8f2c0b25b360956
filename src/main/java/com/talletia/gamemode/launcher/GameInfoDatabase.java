/*
 * Copies a database bundled as a raw resource into the app's files directory as game_info.db and
 * then answers whether a package name is listed in it. The constructor starts the copy on the
 * loader thread through GameModeState, so lookups only work once that task has run and set ready
 * and dbPath. Each lookup opens the copied file, runs one parameterised query against the gameinfo
 * table and closes it again, so no connection is held between calls.
 */
package com.talletia.gamemode.launcher;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.gamemode.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class GameInfoDatabase {
   private Context context;
   private String dbPath;
   /**
    * Starts false and is set only by copyDatabaseToData on the loader thread. isGamePackage
    * returns false while it is false.
    */
   private boolean ready;

   /**
    * Returns at once and does not wait for the copy, so calls made right after construction can
    * see ready as false.
    */
   GameInfoDatabase(Context context) {
      this.context = context.getApplicationContext();
      this.ready = false;
      this.initGameDatabase();
   }

   private void copyDatabaseToData() {
      FileOutputStream fos = null;
      InputStream is = null;
      File file = null;

       try {
           File filesDir = this.context.getFilesDir();
           if (!filesDir.exists()) {
               if (!filesDir.mkdir()) {
                   Log.d("GameStaticGameInfo", "copyDbFileToData fileDir fail!");
               }
           }
           // The copy is skipped whenever a file with this name already exists, so the resource is
           // written at most once while the file stays in place.
           file = new File(filesDir.getAbsolutePath() + "/game_info.db");
           if (!file.exists()) {
               is = this.context.getResources().openRawResource(R.raw.game_info);
               fos = new FileOutputStream(file);
               // Chunk size for the stream copy; read() may return fewer bytes, and only count
               // bytes are written each pass.
               byte[] buffer = new byte[1444];

               int count;
               while ((count = is.read(buffer)) != -1) {
                   fos.write(buffer, 0, count);
               }
               Log.d("GameStaticGameInfo", "copyDbFileToData finished  " + file.getAbsolutePath());
           } else {
               this.ready = true;
               this.dbPath = file.getAbsolutePath();
           }
       } catch (Exception ex) {
           Log.d("GameStaticGameInfo", "copyDbFileToData exception  " + ex.toString());
       } finally {
           // This runs after both branches and after an exception, so ready ends true whether or
           // not the copy completed, and dbPath is set whenever the File object was built.
           this.ready = true;
           if (file != null) {
               this.dbPath = file.getAbsolutePath();
           }
           closeQuietly(is);
           closeQuietly(fos);
       }

   }

   private void initGameDatabase() {
      GameModeState.postToLoaderThread(new Runnable() {
         @Override
         public void run() {
            GameInfoDatabase.this.copyDatabaseToData();
         }
      });
   }

   boolean isReady() {
      synchronized(GameInfoDatabase.class) {
         return this.ready;
      }
   }

   boolean isGamePackage(String pkgName) {
      if (!TextUtils.isEmpty(pkgName) && this.ready) {
          SQLiteDatabase db = null;
          Cursor cursor = null;
          try {
              // The database is opened for each call and closed in finally.
              db = SQLiteDatabase.openOrCreateDatabase(this.dbPath, null);
              // Bound as a query argument, and trimmed so that " com.a.b " matches a row stored as
              // "com.a.b".
              cursor = db.rawQuery("select * from gameinfo where app_identifier =?  ", new String[]{pkgName.trim()});
              // A single matching row is enough; no columns are read.
              if (cursor.moveToFirst()) {
                  return true;
              }
          } catch (Exception e) {
              Log.d("GameStaticGameInfo", "isGamePkg exception  " + e.toString());
          } finally {
              if (db != null) {
                  db.close();
              }
              GameModeState.closeQuietly(cursor);
          }
      } else {
          Log.e("GameStaticGameInfo", "isGamePkg pkgName is null or db is not inited ,can not judge! " + this.ready);
      }
      return false;
   }

   /**
    * A null argument is ignored, and an IOException from close() is logged, not thrown.
    */
   static void closeQuietly(Closeable closeable) {
      if (closeable != null) {
         try {
            closeable.close();
         } catch (IOException e) {
            Log.e("GameStaticGameInfo", "close fail " + e.toString());
         }
      }

   }
}
