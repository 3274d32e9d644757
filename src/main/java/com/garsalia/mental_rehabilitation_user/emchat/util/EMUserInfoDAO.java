/*
 * Stores chat contacts' nickname and avatar in a local SQLite table keyed by id. save writes or
 * overwrites one row, and getUser reads a row back into an EaseUser. Each call opens the database
 * through the shared helper and closes it before returning.
 */
package com.garsalia.mental_rehabilitation_user.emchat.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * 聊天对象（医生、本人）的昵称和头像，保存在本地数据库
 */
public class EMUserInfoDAO {

    private static final String DB_NAME = "em_user_info.db";
    private static final String TABLE = "em_user_info";

    private final SQLiteOpenHelper mHelper;

    public EMUserInfoDAO(Context context) {
        // Database version 1: the table is created on first open and the upgrade hook is empty, so
        // raising the version alone leaves an existing table unchanged.
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE
                        + " (id TEXT PRIMARY KEY, nickname TEXT, avatar TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * 保存昵称和头像，已有的同一ID会被替换
     */
    public void save(String id, String nickname, String avatarUrl) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // id is the primary key, so saving an id that already exists replaces its whole row; the
        // values are bound as arguments, not joined into the SQL text.
        db.execSQL("INSERT OR REPLACE INTO " + TABLE + " (id, nickname, avatar) VALUES (?, ?, ?)",
                new Object[]{id, nickname, avatarUrl});
        db.close();
    }

    /**
     * 按ID读取，没有保存过时返回null
     */
    public EaseUser getUser(String id) {
        if (id == null) {
            return null;
        }
        SQLiteDatabase db = mHelper.getReadableDatabase();
        EaseUser user = null;
        try (Cursor cursor = db.rawQuery("SELECT nickname, avatar FROM " + TABLE + " WHERE id = ?",
                new String[]{id})) {
            // With no matching row, user stays null; otherwise column 0 is the nickname and column
            // 1 the avatar, following the SELECT order.
            if (cursor.moveToFirst()) {
                user = new EaseUser(id);
                user.setNickname(cursor.getString(0));
                user.setAvatar(cursor.getString(1));
            }
        }
        db.close();
        return user;
    }
}
