/*
 * Builds one Retrofit client over a shared OkHttpClient and exposes each server call from
 * NetManagerService as an RxJava Observable that runs the request on the IO scheduler and delivers
 * the result on the Android main thread. instance() lazily creates the shared NetManager. Its
 * client adds a disk cache in the app cache directory, 20-second timeouts, a WebView User-Agent
 * header and a limit on concurrent requests. getChapterSync is the one blocking path. It runs the
 * raw Call form of the chapter endpoint on the caller's thread and parses the JSON with Gson
 * itself.
 */
package app.symezo.com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;

import app.symezo.com.YueLuApp;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NetManager
{
    /**
     * This is volatile so a thread that reads a non-null reference outside the lock also sees a
     * fully constructed NetManager.
     */
    private static volatile NetManager instance;
    private NetManagerService service;
    private Map<String, Method> mMethodMap;

    /**
     * Double-checked locking. The outer null check skips the lock once the object exists, and the
     * inner check stops two threads that both saw null from building two clients.
     */
    public static NetManager instance()
    {
        if (instance == null)
        {
            synchronized (NetManager.class)
            {
                if (instance == null)
                {
                    instance = new NetManager(getOkHttpClient());
                }
            }
        }
        return instance;
    }

    public boolean isConnectedNet(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Returns false both when no network is active (info is null) and when one exists but is
        // not connected.
        if (info != null && info.isConnected()) { return true; }
        return false;
    }

    private NetworkInfo getActiveNetworkInfo(Context context)
    {
        // May return null when no network is active.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }

    public NetManager(OkHttpClient client)
    {
        // The service paths begin with "/", so Retrofit resolves them from the host root. Any path
        // added to this base URL would be ignored. The yuelu.api.url setting points it elsewhere.
        String baseUrl = System.getProperty("yuelu.api.url", "https://api.reader.example");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        // Each public method of NetManagerService is keyed by its name alone.
        mMethodMap = new HashMap<>();
        Method[] methods = NetManagerService.class.getMethods();
        for (Method method : methods)
        {
            mMethodMap.put(method.getName(), method);
        }
        // The Retrofit proxy turns each call on service into an HTTP request to baseUrl, built
        // from the annotations in NetManagerService. Gson decodes the bodies and the RxJava
        // adapter returns Observables.
        service = retrofit.create(NetManagerService.class);
    }

    private static OkHttpClient getOkHttpClient()
    {
        // The cache holds 1024 * 1024 * 4 = 4,194,304 bytes. YueLuApp.instance() must already
        // exist, because both the cache directory and the User-Agent come from it. The dispatcher
        // is then capped at three requests running at once, and further calls wait in its queue.
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(new Cache(YueLuApp.instance().getCacheDir(), 1024 * 1024 * 4))
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new Interceptor()
                {
                    @Override
                    public Response intercept(Chain chain) throws IOException
                    {
                        Request.Builder builder = chain.request().newBuilder();
                        // Removing the header first leaves the request with a single User-Agent
                        // value, because addHeader would otherwise append a second one.
                        builder.removeHeader("User-Agent");
                        //用 WebView 默认的 User-Agent 替换请求头
                        builder.addHeader("User-Agent",

                                WebSettings.getDefaultUserAgent(YueLuApp.instance()));
                        // The interceptor runs for every request this client sends, including the
                        // synchronous chapter fetch.
                        return chain.proceed(builder.build());
                    }
                })
                .build();
        //并发访问数目
        client.dispatcher()
                .setMaxRequests(3);
        return client;
    }

    /**
     * As with every Observable method below, nothing is sent until a subscriber subscribes. The
     * request then runs on the IO scheduler and the result arrives on the main thread, where
     * subscribers may update views.
     */
    public Observable<BaseBean> iphoneCodeGet(String phone)
    {
        return service.iphoneCodeGet(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The verify value is the code the server sent after iphoneCodeGet.
     */
    public Observable<LoginBean> phoneLogin(String phone, String verify)
    {
        return service.phoneLogin(phone, verify)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<LoginBean> wechatLogin(String code)
    {
        return service.wechatLogin(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseBean> tokenVerify(String token)
    {
        return service.tokenVerify(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<LoginBean> qqLogin(String unionid, String nickname, String figureurl)
    {
        return service.qqLogin(unionid, nickname, figureurl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<ChapterListBean> getBookList(String token, String bookId)
    {
        return service.getBookList(token, bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BookDetailBean> getBookDetail(String token, String bookId)
    {
        // The service method takes bookId before token, so the arguments are swapped here to match
        // it.
        return service.getBookDetail(bookId, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BookChapterContentBean> getBookContent(String token, String bookId, String chapterId)
    {
        return service.getBookContent(token, bookId, chapterId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BuyGoldBean> getGoldList(String token)
    {
        return service.getGoldList(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<WechatBuyBean> wechatBuy(String token, String payLevelId, String bookId)
    {
        return service.wechatBuy(token, payLevelId, bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AlipayBuyBean> alipayBuy(String token, String payLevelId, String bookId)
    {
        return service.alipayBuy(token, payLevelId, bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<UserGoldBean> getUserGold(String token)
    {
        return service.getUserGold(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BookshelfModels> getUserBookshelf(String token)
    {
        return service.getUserBookshelf(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * book_save is sent exactly as given; the service documents 0 as removing the book and 1 as
     * adding it.
     */
    public Observable<BookshelfModels> editeBookshelf(String token, String bookId, String book_save)
    {
        return service.editeBookshelf(token, bookId, book_save)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<BaseBean> changeAutoBuy(String token, String bookId, String autoBuy)
    {
        return service.changeAutoBuy(token, bookId, autoBuy)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * auto_buy is sent with the purchase, in the same form changeAutoBuy uses.
     */
    public Observable<BaseBean> buyChapter(String token, String bookId, String chapter_id, String auto_buy)
    {
        return service.buyChapter(token, bookId, chapter_id, auto_buy)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 获取正文章节内容，同步
     */
    public BookChapterContentBean getChapterSync(String token, final String bookId,
                                                 String chapterId)
    {
        try
        {
            // This goes through the shared instance's service rather than this object's. execute()
            // blocks the calling thread, so the caller must be off the main thread.
            Call<ResponseBody> call = instance().service.getBookContentCall(token, bookId, chapterId);
            // A non-success HTTP response has a null body, which throws here and ends in the catch
            // block.
            String res = call.execute().body().string();
            Gson gson = new Gson();

            // Gson returns null for an empty body string, so an empty reply also yields null.
            return gson.fromJson(res, BookChapterContentBean.class);
        }
        catch (Exception e)
        {
            // Any network, HTTP or JSON failure is only logged, so callers must treat a null
            // result as failure.
            LogUtils.e(e.getMessage());
        }
        return null;
    }
}
