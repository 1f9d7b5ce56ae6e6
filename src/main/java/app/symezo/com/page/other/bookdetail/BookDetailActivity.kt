/*
 * A book detail screen that shows a book's web page, keeps its chapter list in a side drawer and
 * starts the reader at a chosen chapter. The companion invoke builds the intent, and onCreate
 * reads bookid, title and isBack back out of it. onCreate then sets url, webView and refresh and
 * calls _initData. The title bar's right button calls showChapterList, which builds the adapter
 * once, fetches the chapters, stores them and opens the drawer. Tapping a chapter looks it up by
 * position, and goReader then fetches the book details before it opens the reader.
 */
package app.symezo.com.page.other.bookdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.symezo.com.R
import app.symezo.com.page.base.BaseWebActivity
import app.symezo.com.page.read.ReadActivity
import app.symezo.com.utils.BookDetailModel
import app.symezo.com.utils.ChpaterItemBean
import app.symezo.com.utils.RvFastScroller
import app.symezo.com.utils.ToastInstance
import app.symezo.com.utils.read.ReaderUtils
import app.symezo.com.utils.read.ReaderUtilsBookDetailListener
import app.symezo.com.utils.read.ReaderUtilsChapterListListener
import app.symezo.com.view.ProgressWebView
import app.symezo.com.view.TitleView
import com.blankj.utilcode.util.KeyboardUtils

class BookDetailActivity : BaseWebActivity() {


    /**
     * Built on the first showChapterList call and reused after that, so the list view's adapter
     * and layout manager are set only once.
     */
    var chapterListAdapter: BookChapterListAdapter? = null
    /**
     * Zero means the intent carried no id, and onCreate replaces it with a default.
     */
    var bookid = 0
    /**
     * Replaced with each fetched list. Item clicks look up chapters in it by position, so it has
     * to match the data the adapter was given.
     */
    var chapterList = arrayListOf<ChpaterItemBean>()


    companion object {
        // Lets callers write BookDetailActivity(context, id, name) to start this screen, with
        // isBack false unless they pass it.
        operator fun invoke(context: Context, bookid: Int, bookName: String, isReadBack: Boolean = false) {

            val intent = Intent(context, BookDetailActivity::class.java)
            intent.putExtra("bookid", bookid)
            intent.putExtra("title", bookName)
            intent.putExtra("isBack", isReadBack)
            context.startActivity(intent)

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_detail)

        RvFastScroller.initFastScroller(findViewById<RecyclerView>(R.id.detail_chapter_list_view))

        addAction()


        var title = intent.getStringExtra("title")

        findViewById<TitleView>(R.id.web_title).setTitle(title)

        bookid = intent.getIntExtra("bookid", 0)

        //未传入书籍 id 时使用默认书籍
        if (bookid == 0) {
            bookid = 70715
        }

        // The id is joined straight onto the path, so the page shown always follows bookid after
        // the default has been applied.
        url = "https://app.symezo.com/bookdetail/" + bookid

        webView = findViewById<ProgressWebView>(R.id.m_webview_activity)
        refresh = findViewById(R.id.mRefresh_detail)

        this._initData()

        // This is read after _initData, so that call still sees the earlier value of isReadBack.
        isReadBack = intent.getBooleanExtra("isBack", false)
    }

    private fun addAction() {

        findViewById<TitleView>(R.id.web_title).setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClick() {
                KeyboardUtils.hideSoftInput(this@BookDetailActivity)
                this@BookDetailActivity.finish()
            }
        })

        findViewById<TitleView>(R.id.web_title).setOnClickRightListener(BookDetailRightClickListener(this))

        // Locked closed so a swipe cannot open the chapter drawer, while openDrawer in
        // showChapterList can still open it from code.
        findViewById<DrawerLayout>(R.id.main_drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

    }

    /**
     * Posting to the list view runs showChapterList later on the UI thread instead of inside the
     * caller.
     */
    fun showList() {
        this.findViewById<RecyclerView>(R.id.detail_chapter_list_view).post {
            this.showChapterList()
        }
    }

    override fun onResume() {
        super.onResume()

        // The first resume comes right after onCreate and is skipped; every later return to the
        // screen reloads the web view.
        if (isFirst) {
            isFirst = false
        } else {
            webView?.reload()
        }

    }

    var isFirst = true


    //显示目录
    internal fun showChapterList() {
        val context = this
        // Both fetch callbacks dismiss this dialog, so a success or an error each closes it.
        showLoadingDialog(true)

        if (chapterListAdapter == null) {
            chapterListAdapter = BookChapterListAdapter(context, object : BookChapterListAdapterListener {
                override fun itemClick(index: Int) {

                    this@BookDetailActivity.findViewById<DrawerLayout>(R.id.main_drawer_layout).closeDrawer(this@BookDetailActivity.findViewById<android.widget.RelativeLayout>(R.id.main_right_drawer_layout))

                    // getOrNull gives null for a position outside the stored list, and the tap
                    // then does nothing.
                    var chapter = chapterList.getOrNull(index)
                    if (chapter != null) {


                        // Joining with an empty string turns the chapter id into the string that
                        // goReader expects.
                        this@BookDetailActivity.goReader("" + chapter.chapter_id)
                    }


                }
            })
            findViewById<RecyclerView>(R.id.detail_chapter_list_view).adapter = chapterListAdapter
            findViewById<RecyclerView>(R.id.detail_chapter_list_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

            findViewById<RecyclerView>(R.id.detail_chapter_list_view).bringToFront()
        }

        ReaderUtils.getBookList(bookid, true, object : ReaderUtilsChapterListListener {
            override fun OnSuccess(list: java.util.ArrayList<ChpaterItemBean>) {

                chapterListAdapter?.setData(list)

                // Stored after the adapter gets the list, so later taps look up the same data that
                // is on screen.
                chapterList = list

                dismissLoadingDialog()

                // The drawer opens only after a successful fetch.
                findViewById<DrawerLayout>(R.id.main_drawer_layout).openDrawer(findViewById<RelativeLayout>(R.id.main_right_drawer_layout))

            }

            override fun OnError(msg: String) {
                // On failure the dialog closes, the drawer stays as it was and no message is
                // shown.
                dismissLoadingDialog()
            }
        })

    }


    private fun goReader(chapterId: String) {

        val context = this

        // The book details are fetched again on each chapter tap; nothing from an earlier fetch is
        // reused.
        ReaderUtils.getBookDetail(bookid, object : ReaderUtilsBookDetailListener {
            override fun OnSuccess(model: BookDetailModel) {
                ReadActivity(context, model, mFromSource = "", chapterId = chapterId)
            }

            override fun OnError(msg: String) {
                // An empty error message shows no toast.
                if (msg.isNotEmpty()) {
                    ToastInstance.showShortMsg(msg)
                }

            }
        })

    }

}
