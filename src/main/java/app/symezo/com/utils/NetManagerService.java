/*
 * Declares the server API for Retrofit, with one endpoint path per method. GET methods send their
 * arguments as URL query parameters, and @FormUrlEncoded POST methods send them as form fields in
 * the body. Most calls carry the session token as an ordinary parameter, not a header. Every
 * method returns an RxJava Observable of a Gson-decoded bean, except getBookContentCall, which
 * returns a raw Call for the blocking chapter fetch.
 */
package app.symezo.com.utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface NetManagerService
{
    /**
     * Requests a verification code for the phone number; phoneLogin later sends that code as
     * verify.
     */
    @POST("/user/send_msg")
    @FormUrlEncoded
    Observable<BaseBean> iphoneCodeGet(@Field("phone") String phone);

    @POST("/user/login")
    @FormUrlEncoded
    Observable<LoginBean> phoneLogin(@Field("phone") String phone,
                                     @Field("verify") String verify);

    @GET("/user_wx/callback")
    Observable<LoginBean> wechatLogin(@Query("code") String code);

    /**
     * Checks a token by requesting the user record; only the BaseBean fields code and msg are
     * decoded from the reply.
     */
    @GET("/user/user")
    Observable<BaseBean> tokenVerify(@Query("token") String token);

    @POST("/user_qq/login")
    @FormUrlEncoded
    Observable<LoginBean> qqLogin(@Field("unionid") String unionid,
                                  @Field("nickname") String nickname,
                                  @Field("figureurl") String figureurl);

    /**
     * Returns the chapter list of one book as seen by the token's user.
     */
    @GET("/ub/chapters")
    Observable<ChapterListBean> getBookList(@Query("token") String token,
                                            @Query("book_id") String bookId);

    /**
     * Parameter order here is book_id then token, unlike the neighbouring book calls, and
     * NetManager swaps its arguments to match.
     */
    @GET("/book/book")
    Observable<BookDetailBean> getBookDetail(@Query("book_id") String bookId,
                                             @Query("token") String token);

    @GET("/ub/chapter")
    Observable<BookChapterContentBean> getBookContent(@Query("token") String token,
                                                      @Query("book_id") String bookId,
                                                      @Query("chapter_id") String chapterId);
    /**
     * Same endpoint as getBookContent, but the body comes back unparsed so the caller can execute
     * it synchronously and decode it with Gson.
     */
    @GET("/ub/chapter")
    Call<ResponseBody> getBookContentCall(@Query("token") String token,
                                      @Query("book_id") String bookId,
                                      @Query("chapter_id") String chapterId);

    /**
     * 获取充值档次信息
     */
    @GET("/pay/block")
    Observable<BuyGoldBean> getGoldList(@Query("token") String token);

    /**
     * 请求微信支付
     */
    @POST("/pay_wx/build")
    @FormUrlEncoded
    Observable<WechatBuyBean> wechatBuy(@Field("token") String token,
                                        @Field("pay_level_id") String payLevelId,
                                        @Field("book_id") String bookId);

    /**
     * 请求支付宝支付
     */
    @POST("/pay_ali/build")
    @FormUrlEncoded
    Observable<AlipayBuyBean> alipayBuy(@Field("token") String token,
                                        @Field("pay_level_id") String payLevelId,
                                        @Field("book_id") String bookId);

    /**
     * 获取用户余额
     */
    @GET("/user/assets")
    Observable<UserGoldBean> getUserGold(@Query("token") String token);

    /**
     * 获取用户已收藏书籍列表
     */
    @GET("/ub/bookshelf")
    Observable<BookshelfModels> getUserBookshelf(@Query("token") String token);

    /**
     * 编辑书架
     *
     * @param book_save 0取消收藏，1加入收藏
     */
    @POST("/ub/bookshelf_deal")
    @FormUrlEncoded
    Observable<BookshelfModels> editeBookshelf(@Field("token") String token,
                                               @Field("book_id") String bookId,
                                               @Field("book_save") String book_save);

    /**
     * 更改自动购买状态
     *
     * @param autoBuy 0 不自动购买，1 自动购买
     */
    @POST("/ub/auto_buy_deal")
    @FormUrlEncoded
    Observable<BaseBean> changeAutoBuy(@Field("token") String token,
                                       @Field("book_id") String bookId,
                                       @Field("auto_buy") String autoBuy);

    /**
     * 购买某一单独章节
     */
    @POST("/ub/buy_chapter")
    @FormUrlEncoded
    Observable<BaseBean> buyChapter(@Field("token") String token,
                                    @Field("book_id") String bookId,
                                    @Field("chapter_id") String chapter_id,
                                    @Field("auto_buy") String auto_buy);
}
