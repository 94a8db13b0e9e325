/*
 * Holds one static Room database file named iap_event_db. init builds it from the application
 * context, and getDataBase returns it afterwards; getDataBase returns null until init has run, and
 * calling init again replaces the instance.
 */
package com.drarania.purchase.event.compare;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {IapEventEntity.class}, version = 1, exportSchema = true)
public abstract class IapEventDatabase extends RoomDatabase {

    private static volatile IapEventDatabase sDataBase;

    public static IapEventDatabase init(Context context) {
        sDataBase = Room.databaseBuilder(context.getApplicationContext(), IapEventDatabase.class, "iap_event_db").build();
        return sDataBase;
    }

    public static IapEventDatabase getDataBase() {
        return sDataBase;
    }

    public abstract IapEventDao getDao();
}
