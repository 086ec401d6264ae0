/*
 * Stores chat messages as rows of the chat_content table and reads them back as ChatEntity
 * objects. initValue turns an entity into column values for every insert and full update, and
 * initAllEntity rebuilds an entity from a cursor row for every query. Rows are keyed by ownerid
 * plus mesid, and almost every query filters on ownerid and orders by the date column, which holds
 * epoch milliseconds. Inserts, date updates and deletes also change the shared
 * CCPApplication.mChatEntities list, so that in-memory copy stays in step with the table. All
 * callers share one instance from getInstance.
 */
package com.jh.ccp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.PictrueInfo;
import com.jh.ccp.database.DBHelper;
import com.jh.ccp.message.CCPCrashHandler;
import com.jh.ccp.utils.StringUtils;
import com.jh.common.utils.DateUtils;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatContentDao {

    /**
     * Lazily created singleton. The Context passed on the first getInstance call is the one kept
     * for the life of the process.
     */
    private static ChatContentDao instance;
    /**
     * Database holder. Inserts from the list overload, and all updates and deletes, go straight
     * through its mDB handle.
     */
    private DBHelper helper;

    private ChatContentDao(Context context){
        helper = DBHelper.getInstance(context);
        mBaseDao = new BaseDao(context);
        mContext = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static ChatContentDao getInstance(Context context){
        if(instance == null){
            instance = new ChatContentDao(context);
        }

        return instance;
    }


    /**
     * Pattern used by updateChatDate to parse its incoming date string, down to milliseconds.
     */
    private String dateFormat="yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * sqlWhere, sql, selectionArgs and whereArgs are shared fields that each call overwrites; the
     * methods that use them are synchronized, so two threads on the singleton can't replace each
     * other's SQL or arguments.
     */
    private String sqlWhere = "";
    private String sql="";
    private String[] selectionArgs = null;
    private String[] whereArgs = null;
    /**
     * Used for single inserts and for every raw query in this class.
     */
    private BaseDao mBaseDao = null;
    private Context mContext = null;

    /**
     * Only text messages are appended to the in-memory list, and only when that list already holds
     * entries. An empty list stays empty, so it is not filled from here.
     */
    public void addChatContent(List<ChatEntity> chatEntitys){

        if(CCPApplication.mChatEntities.size() != 0){

            for(int i=0 ;i<chatEntitys.size();i++){
                ChatEntity chatEntity = chatEntitys.get(i);
                int filetype = chatEntity.getFiletype();
                if(filetype == Constants.MES_TEXT){
                    CCPApplication.mChatEntities.add(chatEntity);
                }
            }
        }
        // All rows go in under one transaction. If any insert throws, setTransactionSuccessful is
        // skipped, so endTransaction rolls back every row in this batch. The entries already
        // appended to the in-memory list stay there.
        helper.mDB.beginTransaction();
        try{


            for(ChatEntity chatEntity : chatEntitys){
                helper.mDB.insert("chat_content", null, initValue(chatEntity));
            }

            helper.mDB.setTransactionSuccessful();

        }catch(Exception e ){
            e.printStackTrace();
            // Failures are recorded through the crash handler with device info and the tag
            // "addChatContent" instead of being rethrown to the caller.
            CCPCrashHandler.getInstance().getDeviceInfo(mContext);
            CCPCrashHandler.getInstance().saveCrashLogToFile(e, "addChatContent");
        }
        helper.mDB.endTransaction();
    }

    /**
     * Returns true only when the insert yields a row id other than -1. An exception is swallowed
     * and reported as false. As in the list overload, text messages reach the in-memory list only
     * when it is already non-empty.
     */
    public boolean addChatContent(ChatEntity chatEntity){
        boolean result = false;

        if(CCPApplication.mChatEntities.size() != 0){
            int filetype = chatEntity.getFiletype();
            if(filetype == Constants.MES_TEXT){
                CCPApplication.mChatEntities.add(chatEntity);
            }
        }

        try{
            long id = mBaseDao.insert("chat_content", null, initValue(chatEntity));

            if(id != -1){
                result = true;
            }

        }catch(Exception e){
            result =false;
        }

        return result;
    }

    /**
     * A fileType of -1 drops the filetype filter and returns every message of the conversation.
     * Results are newest first, and an empty list is returned when nothing matches.
     */
    public synchronized List<ChatEntity> getChatEntitys(String ownerid,String chatid,int fileType){
        List<ChatEntity> chatEntities = new ArrayList<ChatEntity>();
        if(fileType != -1){
            sqlWhere = String.format(" and %s = ? and %s = ? and %s = ? order by %s desc", "ownerid","chatid","filetype","date");
            selectionArgs = new String[]{ownerid,chatid,String.valueOf(fileType)};
        }else{
            sqlWhere = String.format(" and %s = ? and %s = ?  order by %s desc", "ownerid","chatid","date");
            selectionArgs = new String[]{ownerid,chatid};
        }

        sql = String.format(" select * from %s where 1=1  %s ","chat_content",sqlWhere);
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);


        if(cursor != null){
            while (cursor.moveToNext()){
                ChatEntity chatEntity = initAllEntity(cursor);
                chatEntities.add(chatEntity);
            }
            cursor.close();
        }

        return chatEntities;
    }

    /**
     * Returns the gallery entries of a conversation, newest first. Plain image rows are returned
     * as stored, and each image-text row is expanded into several image entries.
     */
    public synchronized List<ChatEntity> getImageChatEntitys(String ownerid,String chatid){
        List<ChatEntity> chatEntities = new ArrayList<ChatEntity>();
        sqlWhere = String.format(" and %s = ? and %s = ? and %s in(?,?) order by %s desc", "ownerid","chatid","filetype","date");
        selectionArgs = new String[]{ownerid,chatid,String.valueOf(Constants.MES_IMAGE),String.valueOf(Constants.MES_PICTXT)};

        sql = String.format(" select * from %s where 1=1 %s ","chat_content",sqlWhere);

        try {
            Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                int filetype = cursor.getInt(cursor.getColumnIndex("filetype"));

                // image-text messages are split into one image entry per picture
                if (Constants.MES_PICTXT == filetype) {
                    String picTxt = cursor.getString(cursor.getColumnIndex("content"));
                    List<String> imageUrl = StringUtils.changePicTxt(picTxt);
                    // The loop walks the picture list from the end, so a row with three pictures
                    // yields entries with index 2, 1, 0 in that order. Each copy keeps the row's
                    // ids and dates but is recast as MES_IMAGE. Its content becomes a PictrueInfo
                    // JSON whose url and thumbnail are both the picture URL.
                    for (int j = imageUrl.size() - 1; j >= 0; j--) {
                        String url = imageUrl.get(j);
                        PictrueInfo pictrueInfo = new PictrueInfo();
                        pictrueInfo.setUrl(url);
                        pictrueInfo.setThumbnail(url);
                        String content = GsonUtil.format(pictrueInfo);
                        ChatEntity chatEntity = initAllEntity(cursor, content);
                        chatEntity.setLocalpath(url);
                        chatEntity.setIndex(j);
                        chatEntity.setThumbnail(url);
                        chatEntity.setFiletype(Constants.MES_IMAGE);
                        chatEntities.add(chatEntity);
                    }

                } else {
                    ChatEntity chatEntity = initAllEntity(cursor);
                    chatEntities.add(chatEntity);
                }

            }

            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return chatEntities;
    }

    /**
     * Same as getChatEntitys but across every conversation of the owner, for one file type only.
     */
    public synchronized List<ChatEntity> getMineAllChatEntitys(String ownerid,int fileType){
        List<ChatEntity> chatEntities = new ArrayList<ChatEntity>();
        sqlWhere = String.format(" and %s = ? and %s = ? order by %s desc", "ownerid","filetype","date");
        selectionArgs = new String[]{ownerid,String.valueOf(fileType)};

        sql = String.format(" select * from %s where 1=1 %s ","chat_content",sqlWhere);
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);

        if(cursor != null){
            while (cursor.moveToNext()){
                ChatEntity chatEntity = initAllEntity(cursor);
                chatEntities.add(chatEntity);
            }
            cursor.close();
        }

        return chatEntities;
    }


    /**
     * Picks the newest row by date whose filetype is zero or more, so rows with a negative
     * filetype are never returned as the last message. Returns null when the conversation has no
     * such row.
     */
    public synchronized ChatEntity getLastChatEntity(String ownerid,String chatid){
        ChatEntity chatEntity = null;
        sqlWhere = String.format(" and %s = ? and %s = ? and %s >=0 order by %s desc", "ownerid","chatid", "filetype","date");
        sql = helper.selectSql("chat_content",sqlWhere);

        selectionArgs = new String[]{ownerid,chatid};
        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);


        if(cursor != null ){
            if(cursor.moveToNext()){
                chatEntity = initAllEntity(cursor);
            }
            cursor.close();
        }

        return chatEntity;
    }

    //根据messageid，查询聊天内容
    public synchronized ChatEntity getChatEntityToMsgId(String ownerid,String messageid){

        ChatEntity chatEntity = null;
        sqlWhere = String.format(" and %s = ? and %s = ? ", "ownerid","mesid");
        sql = helper.selectSql("chat_content",sqlWhere);

        selectionArgs = new String[]{ownerid,messageid};
        Cursor cursor = mBaseDao.rawQuery(sql,selectionArgs);

        if(cursor != null){
            if(cursor.moveToFirst()){
                chatEntity = initAllEntity(cursor);
            }
            cursor.close();
        }

        return chatEntity;
    }

    /**
     * 判断消息是否已经插入过聊天内容库
     * @param ownerId
     * @param messageId
     * @return
     */
    public synchronized boolean isExistChat(String ownerId,String messageId){

        boolean isAdd = false;
        sqlWhere = String.format(" and %s = ? and %s = ? ", "ownerid","mesid");
        sql = helper.selectSql("chat_content",sqlWhere);

        selectionArgs = new String[]{ownerId,messageId};
        try {
            Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isAdd  = true;
                }
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isAdd;
    }


    /**
     * The page value is bound straight into OFFSET as a row count. For example, 30 skips the 30
     * newest rows and returns at most the next 15.
     */
    public synchronized List<ChatEntity> findChatContents(String ownerid ,String chatid,int page){
        List<ChatEntity> chatEntities = new ArrayList<ChatEntity>();
        sqlWhere = String.format("and %s = ? and %s =? order by %s desc limit 15 Offset ?","ownerid","chatid","date");
        sql = helper.selectSql("chat_content",sqlWhere);

        selectionArgs = new String[]{ownerid,chatid,String.valueOf(page)};

        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
        if(cursor != null){
            while (cursor.moveToNext()){
                ChatEntity entity = initAllEntity(cursor);
                chatEntities.add(entity);
            }
            cursor.close();
        }
        return chatEntities;
    }

    /**
     * When direction is true, it returns up to 15 rows dated at or before the given date, newest
     * first. When it is false, it returns up to 15 rows at or after it, oldest first. Rows with
     * equal dates are ordered by localtime in the same direction.
     */
    public synchronized List<ChatEntity> findChatContents(String ownerid ,String chatid,String date,boolean direction){
        String strOrder = "";
        if(direction){
            strOrder =String.format(" %s <= ?  order by %s desc , %s desc", "date","date","localtime");
        }else{
            strOrder =String.format(" %s >= ?  order by %s , %s ", "date","date","localtime");
        }
        List<ChatEntity> chatEntities = new ArrayList<ChatEntity>();
        sqlWhere = String.format("and %s = ? and %s =? and  %s limit 15 Offset 0","ownerid","chatid", strOrder);
        sql = helper.selectSql("chat_content",sqlWhere);

        // The date column holds the millisecond values written by initValue, so the bound date is
        // compared against those counts.
        selectionArgs = new String[]{ownerid,chatid,date};

        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
        if(cursor != null){
            while (cursor.moveToNext()){
                ChatEntity entity = initAllEntity(cursor);
                chatEntities.add(entity);
            }
            cursor.close();
        }
        return chatEntities;
    }

    /**
     * This differs from findChatContents only in the false direction. There the 15-row limit is
     * dropped, and every row from the date onward is returned, oldest first.
     */
    public synchronized List<ChatEntity> findSearchChatContents(String ownerid ,String chatid,String date,boolean direction){
        List<ChatEntity> chatEntities = new ArrayList<ChatEntity>();
        if(direction){
            String strOrder =  String.format(" %s <= ?  order by %s desc , %s desc", "date","date","localtime");
            sqlWhere = String.format("and %s = ? and %s =? and  %s limit 15 Offset 0","ownerid","chatid", strOrder);
        }else{
            String strOrder =String.format(" %s >= ?  order by %s , %s ", "date","date","localtime");
            sqlWhere = String.format("and %s = ? and %s =? and  %s ","ownerid","chatid", strOrder);
        }
        sql = helper.selectSql("chat_content",sqlWhere);

        selectionArgs = new String[]{ownerid,chatid,date};

        Cursor cursor = mBaseDao.rawQuery(sql, selectionArgs);
        if(cursor != null){
            while (cursor.moveToNext()){
                ChatEntity entity = initAllEntity(cursor);
                chatEntities.add(entity);
            }
            cursor.close();
        }
        return chatEntities;
    }


    /**
     * Both dates are stored as epoch milliseconds. getDate and getLocalDate are dereferenced, so
     * both must be set before any insert or full update.
     */
    private ContentValues initValue(ChatEntity chatEntity){

        ContentValues values = new ContentValues();
        values.put("ownerid", chatEntity.getOwnerid());
        values.put("chatid", chatEntity.getChatid());
        values.put("chattype", chatEntity.getChattype());
        values.put("fromid",chatEntity.getFromid());
        values.put("content",chatEntity.getContent());
        values.put("date",chatEntity.getDate().getTime());
        values.put("localtime",chatEntity.getLocalDate().getTime());
        values.put("filetype",chatEntity.getFiletype());
        values.put("duration",chatEntity.getDuration());
        values.put("totalsize",chatEntity.getTotalsize());
        values.put("progress",chatEntity.getProgress());
        values.put("thumbnail",chatEntity.getThumbnail());
        values.put("localpath",chatEntity.getLocalpath());
        values.put("mesid",chatEntity.getMessageid());
        values.put("issend", chatEntity.getIssend());
        values.put("isread", chatEntity.getIsread());
        values.put("isfail", chatEntity.getIsfail());
        return values;
    }

    /**
     * The content argument replaces the stored content column. getImageChatEntitys uses this to
     * give each split picture its own JSON. Every other column is copied from the current cursor
     * row by name.
     */
    private ChatEntity initAllEntity(Cursor cursor,String content) {
        ChatEntity chatEntity = new ChatEntity();
        chatEntity.setMessageid(cursor.getString(cursor.getColumnIndex("mesid")));
        chatEntity.setOwnerid(cursor.getString(cursor.getColumnIndex("ownerid")));
        chatEntity.setChatid(cursor.getString(cursor.getColumnIndex("chatid")));
        chatEntity.setFromid(cursor.getString(cursor.getColumnIndex("fromid")));
        chatEntity.setContent(content);
        chatEntity.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
        chatEntity.setLocalpath(cursor.getString(cursor.getColumnIndex("localpath")));
        chatEntity.setChattype(cursor.getInt(cursor.getColumnIndex("chattype")));
        chatEntity.setFiletype(cursor.getInt(cursor.getColumnIndex("filetype")));
        chatEntity.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        chatEntity.setTotalsize(cursor.getInt(cursor.getColumnIndex("totalsize")));
        chatEntity.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
        chatEntity.setIsfail(cursor.getInt(cursor.getColumnIndex("isfail")));
        chatEntity.setIssend(cursor.getInt(cursor.getColumnIndex("issend")));
        chatEntity.setIsread(cursor.getInt(cursor.getColumnIndex("isread")));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        chatEntity.setDate(new Date(date));
        long localDate = cursor.getLong(cursor.getColumnIndex("localtime"));
        chatEntity.setLocalDate(new Date(localDate));
        return chatEntity;
    }

    private ChatEntity initAllEntity(Cursor cursor){
        String content = cursor.getString(cursor.getColumnIndex("content"));
        return  initAllEntity(cursor,content);
    }

    /**
     * Fills only chatid, content and date. The cursor must include those three columns, and every
     * other field keeps the ChatEntity default.
     */
    public ChatEntity initEntity(Cursor cursor){

        ChatEntity chatEntity = new ChatEntity();
        chatEntity.setChatid(cursor.getString(cursor.getColumnIndex("chatid")));
        chatEntity.setContent(cursor.getString(cursor.getColumnIndex("content")));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        chatEntity.setDate(new Date(date));
        return chatEntity;
    }

    /**
     * Overwrites every column of the row matched by owner and message id with the entity's current
     * values. If no row matches, nothing changes and nothing is inserted. Errors are only printed.
     */
    public synchronized void updateChatContent(ChatEntity chatEntity){
        try{
            whereArgs =  new String[]{chatEntity.getOwnerid(),chatEntity.getMessageid()};
            helper.mDB.update("chat_content", initValue(chatEntity), "ownerid=? and mesid=?", whereArgs);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Changes just the isfail flag and leaves the rest of the row as it is.
     */
    public synchronized void updateChatSendState(ChatEntity chatEntity){
        ContentValues values = new ContentValues();
        values.put("isfail", chatEntity.getIsfail());
        whereArgs =  new String[]{chatEntity.getOwnerid(),chatEntity.getMessageid()};
        try{
            helper.mDB.update("chat_content", values, "ownerid=? and mesid=?", whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each of these partial updates writes only the media fields it lists, keyed like
     * updateChatContent. A missing row is left alone.
     */
    public synchronized void updateAudioInfo(ChatEntity chatEntity){
        ContentValues values = new ContentValues();
        values.put("localpath", chatEntity.getLocalpath());
        values.put("duration", chatEntity.getDuration());
        whereArgs =  new String[]{chatEntity.getOwnerid(),chatEntity.getMessageid()};
        try{
            helper.mDB.update("chat_content", values, "ownerid=? and mesid=?", whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void updatePictrueInfo(ChatEntity chatEntity){
        ContentValues values = new ContentValues();
        values.put("localpath", chatEntity.getLocalpath());
        values.put("thumbnail", chatEntity.getThumbnail());
        whereArgs =  new String[]{chatEntity.getOwnerid(),chatEntity.getMessageid()};
        try{
            helper.mDB.update("chat_content", values, "ownerid=? and mesid=?", whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized void updateVideoInfo(ChatEntity chatEntity){
        ContentValues values = new ContentValues();
        values.put("localpath", chatEntity.getLocalpath());
        values.put("thumbnail", chatEntity.getThumbnail());
        values.put("duration", chatEntity.getDuration());
        values.put("totalsize",chatEntity.getTotalsize());
        try{
            whereArgs =  new String[]{chatEntity.getOwnerid(),chatEntity.getMessageid()};
            helper.mDB.update("chat_content", values, "ownerid=? and mesid=?", whereArgs);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The cached entity and the table row are both given the new date. The cache is searched by
     * message id, and only the first match is changed.
     */
    public synchronized void updateChatDate(String messageid,String chatDate ){
        // The string must match the dateFormat pattern, such as 2000-01-02 03:04:05.678, because the
        // parsed Date is dereferenced when the row is updated.
        Date date = DateUtils.dealString2Date(chatDate, dateFormat);

        if(CCPApplication.mChatEntities.size() != 0){
            for(int i=0;i< CCPApplication.mChatEntities.size();i++){
                ChatEntity chatEntity = CCPApplication.mChatEntities.get(i);
                String id = chatEntity.getMessageid();
                if(id.equals(messageid)){
                    chatEntity.setDate(date);
                    break;
                }
            }
        }


        ContentValues values = new ContentValues();
        values.put("date",date.getTime());
        // The row is looked up under the currently signed-in user rather than an owner passed in
        // by the caller.
        String ownerid = OrgUserInfoDTO.getInstance().getUserId();
        whereArgs =  new String[]{ownerid,messageid};
        try{
            helper.mDB.update("chat_content", values, "ownerid=? and mesid=?", whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Marks one message of the current user with the given read flag. The date and other columns
     * are kept.
     */
    public synchronized void updateChatState(String messageid,int isRead){
        ContentValues values = new ContentValues();
        values.put("isread", isRead);
        String ownerid = OrgUserInfoDTO.getInstance().getUserId();
        whereArgs =  new String[]{ownerid,messageid};
        try {
            helper.mDB.update("chat_content", values, "ownerid=? and mesid=?", whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    //更新所有消息状态为失败
    public synchronized void updateAllMessageState(String ownerid){
        ContentValues values = new ContentValues();
        values.put("isfail", Constants.MES_FAIL);
        whereArgs =  new String[]{ownerid,String.valueOf(0)};
        try{
            int result = helper.mDB.update("chat_content", values, String.format(" %s = ? and %s = ?","ownerid","isfail"), whereArgs);
            Log.w("updateAllMessageState","updateAllMessageState"+result);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //删除和某人的所有聊天记录
    public synchronized void deletChatContents(String ownerid,String chatid){

        if(CCPApplication.mChatEntities.size() != 0){
            // Matches are gathered first and removed in a second loop. Removing while indexing
            // forward would shift the list and skip the entry right after each removed one.
            List<ChatEntity> tempChatEntity = new ArrayList<ChatEntity>();
            for(int i=0;i< CCPApplication.mChatEntities.size();i++){
                ChatEntity chatEntity = CCPApplication.mChatEntities.get(i);
                String ownerId = chatEntity.getOwnerid();
                String chatId = chatEntity.getChatid();
                if(ownerId.equals(ownerid) && chatId.equals(chatid)){
                    tempChatEntity.add(chatEntity);
                }
            }

            for(int j=0;j< tempChatEntity.size();j++){
                ChatEntity chatEntity =tempChatEntity.get(j);
                CCPApplication.mChatEntities.remove(chatEntity);
            }
        }

        try{
            whereArgs =  new String[]{ownerid,chatid};
            helper.mDB.delete("chat_content", "ownerid=? and chatid=?", whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //清空所有聊天记录
    public synchronized void deletChatContents(String ownerid){

        if(CCPApplication.mChatEntities.size() != 0){
            CCPApplication.mChatEntities.clear();
        }

        whereArgs =  new String[]{ownerid};
        try{
            helper.mDB.delete("chat_content", "ownerid=?" , whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 删除某一条聊天记录
    public synchronized void deletChatContent(String messageid){
        if(CCPApplication.mChatEntities.size() != 0){
            for(int i=0;i< CCPApplication.mChatEntities.size();i++){
                ChatEntity chatEntity = CCPApplication.mChatEntities.get(i);
                String id = chatEntity.getMessageid();
                if(id.equals(messageid)){
                    CCPApplication.mChatEntities.remove(i);
                    break;
                }
            }
        }

        String ownerid = OrgUserInfoDTO.getInstance().getUserId();
        whereArgs =  new String[]{ownerid,messageid};
        try{
            helper.mDB.delete("chat_content", "ownerid=? and mesid=?", whereArgs);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * True when at least one received, unread audio message from fromid in this conversation has a
     * date exactly equal to currentLongTime in milliseconds. A row one millisecond off is not
     * counted.
     */
    public synchronized boolean findUReadAudio(String ownerid,String chatid,String fromid,long currentLongTime){
        boolean flag = false;
        sqlWhere = String.format("and %s = ? and %s = ? and %s = ? and %s = ? and %s =? and %s = ? and %s = ? ","ownerid", "chatid","fromid","date","filetype","isread","issend");

        sql="select count(*) from chat_content where 1=1 " + sqlWhere;

        selectionArgs = new String[]{ownerid,chatid,fromid,String.valueOf(currentLongTime),String.valueOf(Constants.MES_AUDIO),String.valueOf(Constants.MES_UNREAD),String.valueOf(Constants.MES_RECIVE)};

        Cursor cursor = mBaseDao.rawQuery(sql,selectionArgs);
        if(cursor != null && cursor.moveToNext()){
            // count(*) always gives one row, so column 0 holds the match count, and zero means no
            // such message.
            int result = cursor.getInt(0);
            if(result>0){
                flag = true;
            }

            cursor.close();
        }
        return flag;
    }
}
