/*
 * An Android Application subclass that, on creation, publishes itself and its application context
 * through static fields, opens two private SharedPreferences files and creates the WeChat and QQ
 * SDK handles from app ids held in string resources. The static accessors return null until
 * onCreate has run. It also tracks chapter visits for one book at a time: addChapterLog records
 * first visits in showChapter and repeat visits in returnChapter, and a change of book id empties
 * both sets.
 */
package app.symezo.com;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import app.symezo.com.utils.FunUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.HashSet;
import java.util.Set;

public class YueLuApp extends Application{

    private static YueLuApp instance;
    public static YueLuApp instance() {
        return instance;
    }

    public static Context mContext;

    public static SharedPreferences mDefaultPref; // 默认设置
    public static SharedPreferences mReaderStylePref; // 阅读样式设置
    private Integer bookid = 0;
    private Set<Integer> showChapter = new HashSet<>();
    private Set<Integer> returnChapter = new HashSet<>();

    public IWXAPI mWxApi;
    public Tencent mTencent;

    public boolean profitLimit = false;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so that instance() is non-null for everything that runs
        // from here on.
        instance = this;
        super.onCreate();

        mContext = getApplicationContext();
        mDefaultPref = mContext.getSharedPreferences("default_config", Context.MODE_PRIVATE);
        mReaderStylePref = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        registerToWX();
        registerQQ();
    }

    private void registerToWX(){
        String wxAppId = FunUtils.INSTANCE.getResourceString(R.string.weixin_appid);
        mWxApi = WXAPIFactory.createWXAPI(this, wxAppId, false);
        mWxApi.registerApp(wxAppId);
    }

    private void registerQQ(){
        mTencent = Tencent.createInstance(FunUtils.INSTANCE.getResourceString(R.string.qq_appid),this);
    }


    public void addChapterLog(Integer bookid , Integer chapterid , Long time){

        // Example: with bookid 7, chapter 3 logged twice leaves showChapter {3} and returnChapter
        // {3}; a later call for book 8 clears both, then adds 3 to showChapter only.
        if(!this.bookid.equals(bookid)){
            this.showChapter.clear();
            this.returnChapter.clear();
            this.bookid = bookid;
        }
        if(showChapter.contains(chapterid)){
            if(!returnChapter.contains(chapterid)){
                returnChapter.add(chapterid);

            }
        }else{
            showChapter.add(chapterid);
        }
    }

    public void statisticsClick(String id,String name){
    }
}
