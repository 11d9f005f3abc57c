/*
 * Keeps the app's login data in a local SQLite database that DataBaseImpl opens, spread over
 * baseUserTable, QQTable, SINATable and mehomeUserIconTable. The save methods write rows. The two
 * third-party save methods also set a flag column in baseUserTable when that table's first row has
 * a telephone. The saveUserAfter methods copy a nickname and token from a third-party table into a
 * new baseUserTable row, so the matching third-party save must run first. The getters read the
 * first row a query returns, except ifLogined, which reads the last. Every method gets and closes
 * its own database handle.
 */
package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanbetro.tv.Carcam.framework.presenter.model.IUserDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.model.MehomeUser;

/**
 * 用户数据帮助类:和登录有关的操作
 */
public class UserDataHelper implements IUserDataHelper {

    private String TAG = "userDataBase";
    /**
     * Helper used by most methods; getMehomeUser and getUserTelephone build a separate
     * DataBaseImpl from ctx instead.
     */
    private DataBaseImpl db = null;
    /**
     * Kept so getMehomeUser and getUserTelephone can build their own DataBaseImpl.
     */
    private Context ctx;

    public UserDataHelper(Context ctx){
        this.db = new DataBaseImpl(ctx);
        this.ctx = ctx;
    }
    /**
     * 保存用户数据到baseUserTable中
     * @param nickname              nickname为注册时填写的用户名
     * @param pwd                   pwd为用户密码
     * @param telephone             telephone用户的电话号码
     */
    @Override
    public void saveUser(String nickname,String pwd, String telephone)throws Exception {

        Log.e(TAG, "saveUser: "+nickname);
        SQLiteDatabase sql = this.db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("nickname",nickname);
        cv.put("password",pwd);
        cv.put("telephone",telephone);
        // A registered user starts with all three flag columns set to "no"; saveUserQQ and
        // saveUserWeibo later change ifQQ and ifSina.
        cv.put("ifQQ","no");
        cv.put("ifSina","no");
        cv.put("ifWechat","no");
        // Nothing checks for an existing row, so each call adds another row to baseUserTable.
        sql.insert("baseUserTable", null, cv);
        sql.close();
        Log.e(TAG, "saveUser 成功");
    }

    /**
     * 保存QQ授权后的用户数据
     * @param openid
     * @param token
     * @param expires
     * @param nickname
     * @param img_url
     */
    @Override
    public void saveUserQQ(String openid, String token, String expires, String nickname, String img_url) {
        SQLiteDatabase sql = this.db.getWritableDatabase();


        /**
         * 关于基本用户数据的更新
         */
        Cursor c = sql.query("baseUserTable", null, null, null, null, null, null);
        ContentValues cv = new ContentValues();
        // Only the first row's telephone is checked, but the update below has a null where clause
        // and so sets ifQQ on every row of baseUserTable.
        if(c.moveToFirst()){
            String tele = c.getString(c.getColumnIndex("telephone"));
            if(tele != null){
                cv.put("ifQQ","yes");
                sql.update("baseUserTable",cv,null,null);
                Log.d(TAG, "用户基本数据库更新完毕");
            }else{
                Log.d(TAG, "基本用户数据的表格不存在?!");
            }
        }
        // Clearing is needed because cv is reused; otherwise ifQQ would go into the QQTable insert
        // as an extra column.
        cv.clear();

        /**
         * 关于QQ用户数据的存储
         */
        cv.put("openid",openid);
        cv.put("access_token",token);
        cv.put("expires_in",expires);
        cv.put("nickName",nickname);
        cv.put("profile_image_url",img_url);
        // The QQTable insert runs whether or not baseUserTable had a row, so QQ data is stored
        // even before a phone number exists.
        sql.insert("QQTable",null,cv);
        c.close();
        sql.close();
        Log.d(TAG, "qq数据库创建并关闭");

    }

    /**
     * 保存weibo授权后的用户数据
     * @param uid
     * @param token
     * @param expires
     * @param nickname
     * @param img_url
     */
    @Override
    public void saveUserWeibo(String uid, String token, String expires, String nickname, String img_url) {
        SQLiteDatabase sql = this.db.getWritableDatabase();

        /**
         * 关于基本用户数据的更新
         */
        Cursor c = sql.query("baseUserTable", null, null, null, null, null, null);
        ContentValues cv = new ContentValues();
        // Same as the QQ path: the first row gates the update, and the update touches every row
        // because the where clause is null.
        if(c.moveToFirst()){
            String tele = c.getString(c.getColumnIndex("telephone"));
            if(tele != null){
                cv.put("ifSina","yes");
                sql.update("baseUserTable",cv,null,null);
                Log.d(TAG, "用户基本数据库更新完毕");
            }else{
                Log.d(TAG, "基本用户数据的表格不存在?!");
            }
        }
        // Clears the ifSina value so only the SINATable columns go into the insert below.
        cv.clear();

        /**
         * 关于新浪微博用户数据的存储
         */
        cv.put("uid",uid);
        cv.put("token",token);
        cv.put("expiresTime",expires);
        cv.put("nickName",nickname);
        cv.put("profile_image_url",img_url);
        // Each call adds a SINATable row; the readers below use only the first row the query
        // returns.
        sql.insert("SINATable",null,cv);
        c.close();
        sql.close();
        Log.d(TAG, "weibo数据库创建并关闭");
    }

    /**
     * 保存wechat授权后的用户数据
     */
    @Override
    public void saveUserWechat() {

    }

    /**
     * 检查baseUserTable最后一条记录是否带有电话号码
     * @return 返回是否登录
     */
    @Override
    public boolean ifLogined(){
        SQLiteDatabase sql = this.db.getReadableDatabase();
        boolean logined = false;
        Cursor c = sql.query("baseUserTable", null, null, null, null, null, null);//select * from baseUserTable
        // Looks at the last row, while the other readers use the first. With an empty table the
        // method returns false.
        if(c.moveToLast()){
            String tele = c.getString(c.getColumnIndex("telephone"));
            // A row whose telephone is null counts as not logged in, so a user saved without a
            // phone number gives false.
            if(tele != null) {
                Log.d(TAG, "具有用户的登录信息");
                sql.close();
                logined = true;
            }else{
                Log.d(TAG, "没有用户的登录数据");
                sql.close();
                logined = false;
            }
        }else{
            c.close();
            sql.close();
        }
        return logined;
    }

    /**
     * 在微博授权后保存用户信息到baseUserTable中
     * @param telephone
     */
    @Override
    public void saveUserAfterWeiboAuth(String telephone) {
        SQLiteDatabase sql = this.db.getWritableDatabase();
        // Needs SINATable to hold at least one row, so saveUserWeibo must have run before this
        // call.
        Cursor c = sql.query("SINATable",null,null,null,null,null,null);
        c.moveToFirst();
        String nickName = c.getString(c.getColumnIndex("nickName"));
        String pwd = c.getString(c.getColumnIndex("token"));
        ContentValues cv = new ContentValues();
        cv.put("nickname",nickName);
        // The password column gets the stored token value, and ifSina is set to "yes" directly
        // below.
        cv.put("password",pwd);
        cv.put("telephone",telephone);
        cv.put("ifQQ","no");
        cv.put("ifSina","yes");
        cv.put("ifWechat","no");
        sql.insert("baseUserTable",null,cv);
        c.close();
        sql.close();
        Log.d(TAG, "微博授权后保存用户电话号码成功");

    }

    /**
     * 在qq授权后保存用户信息到baseUserTable中
     * @param telephone
     */
    @Override
    public void saveUserAfterQQAuth(String telephone) {
        SQLiteDatabase sql = this.db.getWritableDatabase();
        Cursor c = sql.query("QQTable", null, null, null, null, null, null);
        // Needs QQTable to hold a row written by saveUserQQ; the nickname and access_token of the
        // first row are copied.
        c.moveToFirst();
        String nickname = c.getString(c.getColumnIndex("nickName"));
        String pwd = c.getString(c.getColumnIndex("access_token"));
        ContentValues cv = new ContentValues();
        cv.put("nickname",nickname);
        cv.put("password",pwd);
        cv.put("telephone",telephone);
        // Only ifQQ is "yes" for this row, which marks it as created after QQ authorization.
        cv.put("ifQQ","yes");
        cv.put("ifSina","no");
        cv.put("ifWechat","no");
        sql.insert("baseUserTable",null,cv);
        c.close();
        sql.close();
        Log.d(TAG, "QQ授权后保存用户电话号码成功");

    }

    /**
     * 获得微博用户的头像和名称
     * @return 返回MehomeUser实例
     */
    @Override
    public MehomeUser getWeiboUserProfile() {
        MehomeUser u = new MehomeUser();
        u.setLogin_type("weibo");
        SQLiteDatabase sql = this.db.getReadableDatabase();
        Cursor c = sql.query("SINATable", null, null, null, null, null, null);
        // Reads the first SINATable row, so the table must not be empty when this is called.
        c.moveToFirst();
        String nickname = c.getString(c.getColumnIndex("nickName"));
        String image_url = c.getString(c.getColumnIndex("profile_image_url"));
        u.setUserName(nickname);
        u.setImage_url(image_url);
        c.close();
        sql.close();
        return u;
    }

    /**
     * 获得QQ用户的头像和名称
     * @return 返回MehomeUser实例
     */
    @Override
    public MehomeUser getQQUserProfile() {
        MehomeUser u = new MehomeUser();
        u.setLogin_type("qq");
        SQLiteDatabase sql = this.db.getReadableDatabase();
        Cursor c = sql.query("QQTable", null, null, null, null, null, null);
        // Reads the first QQTable row; login_type "qq" was set above so callers can tell the
        // source.
        c.moveToFirst();
        String nickname = c.getString(c.getColumnIndex("nickName"));
        String img_url = c.getString(c.getColumnIndex("profile_image_url"));
        u.setUserName(nickname);
        u.setImage_url(img_url);
        c.close();
        sql.close();
        return u;
    }

    /**
     * 获得mehome注册用户的昵称
     * @return nickname
     */
    @Override
    public String getMehomeNickName(){
        SQLiteDatabase sql = this.db.getReadableDatabase();
        Cursor c = sql.query("baseUserTable", null, null, null, null, null, null);
        // Reads the first baseUserTable row, so at least one user must have been saved.
        c.moveToFirst();
        String name = c.getString(c.getColumnIndex("nickname"));
        c.close();
        sql.close();
        return name;
    }

    /**
     * 获得qq用户的昵称
     * @return nickname
     */
    @Override
    public String getQQNickName(){
        SQLiteDatabase sql = this.db.getReadableDatabase();
        Cursor c = sql.query("QQTable",null,null,null,null,null,null);
        c.moveToFirst();
        String name = c.getString(c.getColumnIndex("nickName"));
        c.close();
        sql.close();
        return name;
    }

    /**
     * 获得weibo用户的昵称
     * @return nickname
     */
    @Override
    public String getWeiboNickName(){
        SQLiteDatabase sql = this.db.getReadableDatabase();
        Cursor c = sql.query("SINATable",null,null,null,null,null,null);
        c.moveToFirst();
        String nickname = c.getString(c.getColumnIndex("nickName"));
        c.close();
        sql.close();
        return nickname;
    }

    /**
     * 获得自己登录的用户
     * @return null表示当前表格中的信息为空表格，说明没有登录数据
     */
    @Override
    public MehomeUser getMehomeUser() {
        MehomeUser u = null;
        DataBaseImpl dataBase = new DataBaseImpl(ctx);
        SQLiteDatabase sql = dataBase.getReadableDatabase();
        Cursor c = sql.query("baseUserTable", null, null, null, null, null, null);
        // An empty baseUserTable leaves u null, which callers treat as no login data.
        if(c.moveToFirst()){
            u = new MehomeUser();
            u.setLogin_type("mehome");
            String name = c.getString(c.getColumnIndex("nickname"));
            u.setUserName(name);
            // The icon row is looked up by id 1, the only id saveUserIcon writes. With no icon row
            // the image URL stays unset.
            Cursor c1 = sql.query("mehomeUserIconTable", null, "id = 1", null, null, null, null);
            // If several rows matched, the loop would leave the last one's URL on the user.
            while(c1.moveToNext()){
                String url_icon = c1.getString(c1.getColumnIndex("icon_url"));
                u.setImage_url(url_icon);
            }
            c.close();
            c1.close();
            sql.close();
        }
        return u;
    }

    /**
     * 保存登录用户的头像url
     * @param icon_url
     */
    @Override
    public void saveUserIcon(String icon_url) {
        SQLiteDatabase sql = this.db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("icon_url",icon_url);
        // A fixed id of 1 keeps a single icon row.
        cv.put("id",1);
        // Delete then insert replaces the icon. For example, saving "a" and then "b" leaves one
        // row with icon_url "b".
        sql.delete("mehomeUserIconTable", "id = 1", null);
        sql.insert("mehomeUserIconTable",null,cv);
        Log.d(TAG, "保存用户头像url : "+icon_url);
        sql.close();

    }

    /**
     * 获得登录用户头像url
     * @return 头像url，没有时返回null
     */
    @Override
    public String getMehomeIconUrl() {
        SQLiteDatabase sql = this.db.getReadableDatabase();
        Cursor c = sql.query("mehomeUserIconTable", null, "id=1", null, null, null, null);
        String url = null;
        // An empty table or a missing id 1 row leaves url null.
        if(c.moveToFirst()){
            url = c.getString(c.getColumnIndex("icon_url"));
        }
        if(url != null){
            sql.close();
        }else{
            c.close();
            sql.close();
            url = null;
        }
        return url;
    }

    /**
     * 获得用户的电话号码
     * @return telephone
     */
    @Override
    public String getUserTelephone() {
        DataBaseImpl dataBase = new DataBaseImpl(ctx);
        SQLiteDatabase sql = dataBase.getReadableDatabase();
        Cursor c = sql.query("baseUserTable", null, null, null, null, null, null);
        String telephone;
        // Returns the first row's telephone, which may itself be null, or null when the table is
        // empty.
        if(c.moveToFirst()){
            telephone = c.getString(c.getColumnIndex("telephone"));
            sql.close();
            // Logs only whether a telephone is set, not the number.
            Log.e(TAG, telephone == null?"telephone is null":"telephone is set");
            return telephone;
        }else{
            c.close();
            sql.close();
            return null;
        }
    }

    /**
     * 删除数据库中的所有数据
     */
    @Override
    public void deleteAll() {
        SQLiteDatabase sql = this.db.getWritableDatabase();
        // Clears the rows of all four tables but keeps the tables. Afterwards ifLogined returns
        // false and getMehomeUser returns null.
        sql.delete("baseUserTable",null,null);
        sql.delete("QQTable",null,null);
        sql.delete("SINATable",null,null);
        sql.delete("mehomeUserIconTable",null,null);
        sql.close();
    }

}
