/*
 * Hosts the book reader. It loads a book's chapter list, builds one of three page-turning views
 * for the saved flip style, and drives that view through readChapter. Around it, it manages the
 * top and bottom bars, the settings panel, the chapter drawer, themes, night mode and purchase
 * prompts. Data flows from ReaderUtils.getBookList into mCatalogs and book.chaptersList, and
 * initCatalogs then builds the widget and opens currentChapter. The widget reports back through
 * mReadListener, which keeps currentChapter, the chapter seek bar and the read history in step and
 * routes buy, login and auto-buy requests. The startRead flag gates readChapter, so every caller
 * that switches chapters clears it first, and the companion's invoke overloads are the entry
 * points that start the screen.
 */
package app.symezo.com.page.read

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.symezo.com.MainActivity
import app.symezo.com.R
import app.symezo.com.page.base.BaseActivity
import app.symezo.com.page.other.bookdetail.BookChapterListAdapter
import app.symezo.com.page.other.bookdetail.BookChapterListAdapterListener
import app.symezo.com.page.other.login.LoginActivity
import app.symezo.com.page.other.pay.BuyGoldActivity
import app.symezo.com.page.other.pay.DialogNomal
import app.symezo.com.page.read.utils.BuyClickType
import app.symezo.com.page.read.utils.PrefsManager
import app.symezo.com.page.read.utils.ReadListener
import app.symezo.com.page.read.utils.ReadPageHelp
import app.symezo.com.page.read.utils.ReadSettingManager
import app.symezo.com.page.read.utils.ReadTools
import app.symezo.com.page.read.utils.ReaderManager
import app.symezo.com.page.read.utils.ScreenUtils
import app.symezo.com.page.read.utils.ThemeTools
import app.symezo.com.page.read.view.BaseReaderView
import app.symezo.com.page.read.view.MoveReadView
import app.symezo.com.page.read.view.PaperReadView
import app.symezo.com.utils.BookDetailModel
import app.symezo.com.utils.BuySuccessEvent
import app.symezo.com.utils.ChpaterItemBean
import app.symezo.com.utils.LoginSuccessEvent
import app.symezo.com.utils.RvFastScroller
import app.symezo.com.utils.ToastInstance
import app.symezo.com.utils.UserInstance
import app.symezo.com.utils.read.BookUtils
import app.symezo.com.utils.read.ReaderUtils
import app.symezo.com.utils.read.ReaderUtilsChapterListListener

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.zalratec.hailiangxs.page.read.view.readview.OriginReadView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReadActivity : BaseActivity(), View.OnClickListener {


    /**
     * Book being read, taken from the intent or the saved state. loadCatalog fills its
     * chaptersList, and its auto_buy flag is rewritten after buy and auto-buy calls succeed.
     */
    var book: BookDetailModel? = null
    /**
     * One-based chapter number. Zero means use the saved progress, and -1 to -3 count back from
     * the last chapter until initCatalogs resolves them against the catalog size.
     */
    private var currentChapter = 1
    private var mPageWidget: BaseReaderView? = null
    private val mCatalogs = ArrayList<ChpaterItemBean>()
    private var curTheme = -1
    /**
     * Set to the catalog size by initCatalogs. It is the chapter seek bar maximum, the clamp for
     * chapters past the end and the limit for the next-chapter button.
     */
    private var lastChapterIndex = 0
    private var settingIsOpen = false
    private var needRefreshWhileNextResume = false
    internal var isHaveInShelf = false
    private var chapterAdapter: BookChapterListAdapter? = null
    private var receiver: Receiver? = null
    private var mHideReadBar = false
    /**
     * Set by readChapter when a chapter load begins. While it is true, further readChapter calls
     * return at once, and the night button refuses to act while it is false.
     */
    private var startRead = false
    /**
     * Raised before the line seek bar is moved from code, so its listener skips setting the line
     * space for that one callback; the listener clears it again.
     */
    var isCodeChange = false
    /**
     * uploadFontProgress raises this only around its own setProgress call on the font seek bar.
     */
    var isFontChangeForCode = false
    /**
     * Last code passed to onLoadFail. Codes 1 and 2 make the fail screen's button return to
     * MainActivity; other codes leave the button inert.
     */
    private var errorCode = 0

    /**
     * Callbacks from the page widget, handed to each widget constructor in initPagerWidget,
     * through which loading, taps, chapter changes, failures and purchase actions reach the
     * activity.
     */
    private val mReadListener: ReadListener = object : ReadListener {

        override fun onLoading() {
            showLoadingDialog(true)
        }

        override fun onLoadingFinish() {
            dismissLoadingDialog()
        }

        override fun onCenterClick() {
            toggleReadBar()
        }

        override fun onFlip(isNext:Boolean) {


           // A page turn hides the bars only when they are showing, so flipping while they are
           // already hidden does not replay the hide animation.
           if(!mHideReadBar){
            hideReadBar()
           }
        }


        override fun onShowLastPage() {

        }
        override fun pageChange(index:Int) {

        }
        // Called when the widget crosses into another chapter, so currentChapter, the read history
        // and the chapter seek bar follow the pages the user turns.
        override fun onChapterChanged(chapter: Int, page: Int) {
            currentChapter = chapter
            showRefresh()

            val bar = findViewById<SeekBar>(R.id.chapter_seekbar)
            bar.progress = currentChapter
        }

        private fun showRefresh() {

            // Guards the one-based to zero-based lookup: with 30 chapters, chapter 30 reads
            // mCatalogs[29], while chapter 0 or 31 writes nothing.
            if (currentChapter > 0 && currentChapter <= mCatalogs.size) {
                PrefsManager.setBookReadHistory(
                    book!!.book_id,
                    mCatalogs[currentChapter - 1].chapter_name
                )
            }
        }

        override fun onTouchDown() {

        }

        override fun onLoadChapterFail(result: Int) {
            // Each known fail code maps to one toast; any other code shows nothing.
            if (result == ReadPageHelp.READ_FAIL_WHEN_NO_DATA) {
                ToastInstance.showLongMsg("读取内容失败，请检查网络")
            } else if (result == ReadPageHelp.READ_FAIL_WHEN_REACH_END) {
                ToastInstance.showLongMsg("已到最后")

            } else if (result == ReadPageHelp.READ_FAIL_WHEN_REACH_START) {
                ToastInstance.showLongMsg("没有上一页")

            }
        }

        // Routes the button on the widget's buy prompt; any other type does nothing.
        override fun buyClick(type: BuyClickType) {
            when (type) {
                BuyClickType.login -> goLogin()
                BuyClickType.goBuyGold -> goBuyGold()
                BuyClickType.buyChapter -> buyChapterAndDialog()
                else -> {
                }
            }

        }
        override fun autoBuyClick() {
            pageAutoBuyClick()
        }
        override fun onLoadFail(code: Int) {
            // Reported from the thread that fetches the chapter: the view is shown on the UI thread.
            runOnUiThread { showLoadFail(code) }
        }

        // Auto-buy counts as on only when the book's flag is exactly 1; a null book reads as off.
        override fun isOpenAutoBuy(): Boolean {
            return book?.auto_buy == 1
        }
    }

    private fun goBuyGold() {
        BuyGoldActivity(this, "")
    }

    private fun goLogin() {
        LoginActivity(this, "")
    }

    /**
     * Toggles auto-buy behind a loading dialog and redraws the page only when the server call
     * reported success; the dialog is dismissed either way.
     */
    private fun pageAutoBuyClick() {
        showLoadingDialog(true)
        changeAutoBuy(complet = { flag ->
            dismissLoadingDialog()
            if (flag) {
                reloadPage()
            }
        })

    }

    private fun buyChapterAndDialog() {
        buyChapter()
    }

    /**
     * Buys the chapter the widget currently holds, found through its current chapter's walletInfo,
     * and sends 0 when any part of that chain is null. The book's auto-buy flag goes along with
     * the request, and on success the page is redrawn so the bought content replaces the prompt.
     */
    private fun buyChapter() {
        val token = UserInstance.token
        var autoBuy = 0
        if (book?.auto_buy?:0 == 1) {
            autoBuy = 1
        }
        BookUtils.buyBookChapter(
            token,
            book?.book_id ?: 0,
            mPageWidget?.pageLoader?.mCurChapter?.walletInfo?.chapter_id ?: 0,
            autoBuy
        ) { flag ->
            if (flag) {
                reloadPage()
                //更新数据
                if (autoBuy == 1) {
                    book?.auto_buy = 1
                }
            }
        }
    }

    /**
     * Hands the widget the stored font size again, converted to whole dp and back to pixels. Buy
     * success, login success and auto-buy changes all redraw the page this way.
     */
    internal  fun reloadPage() {
        val rs = ReadSettingManager.getInstance()
        var fz = ScreenUtils.pxToDpInt(rs.getReadFontSize())
        mPageWidget?.setFontSize(ScreenUtils.dpToPxInt(fz))
    }

    /**
     * Hides the navigation bar and goes full screen, with dark status icons by day and light ones
     * by night. It is reapplied on resume and after every bar or night mode change, since those
     * calls show or hide the status bar.
     */
    override fun initStatusBar() {
        var isNight = PrefsManager.isNightModel()
        ImmersionBar.with(this)
            .reset()
            .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
            .fullScreen(true)
            .statusBarDarkFont(!isNight)
            .init()
    }
    /**
     * The status bar is set before super.onCreate, and the book and start chapter are read before
     * the layout exists. Any exception while reading the extras is swallowed, leaving book and
     * currentChapter at their current values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initStatusBar()

        try {
            book = intent.getSerializableExtra(BOOK) as BookDetailModel
            if (book == null && savedInstanceState != null) {
                book = savedInstanceState.getSerializable(BOOK) as BookDetailModel
            }
            // Chapter 0 from the intent means resume: the first element of the saved progress for
            // this book becomes the chapter.
            currentChapter = intent.getIntExtra(BOOK_FAST, 0)
            if (currentChapter == 0) {
                currentChapter = ReadSettingManager.getInstance()
                    .getReadProgress(book!!.book_id)[0]
            }
        } catch (ignored: Exception) {
        }
        SPUtils.getInstance().put("cacheTask", false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read)
        // Paired with the unregister in onDestroy; it lets buySuccess and loginSuccess redraw the
        // page after other screens finish.
        EventBus.getDefault().register(this)
        configViews()
        initDatas()
        val drawerLayout = findViewById<DrawerLayout>(R.id.main_drawer_layout)
        // Locked closed so the chapter drawer cannot be swiped open; showChapterList opens it from
        // code once the list has loaded.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        setSetting()
        initBookshelfBtn()
        setMoreSetting()
        // false applies the saved night flag without toggling it, and keeps the saved theme.
        changeNightModel(false, false)

        RvFastScroller.initFastScroller(findViewById<RecyclerView>(R.id.read_chapter_list_view))

        // The fail screen's button goes home only for error codes 1 and 2. FLAG_ACTIVITY_CLEAR_TOP
        // removes the activities stacked above an existing MainActivity.
        val view = findViewById<View>(R.id.llLoadFail)
        view.findViewById<TextView>(R.id.load_btn)
            .setOnClickListener {
                if(errorCode ==1 || errorCode==2 ) {
                    val intent = Intent(this, MainActivity::class.java)
                    intent.flags =Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)

                }
            }
    }

    /**
     * Records the code, shows the fail screen with fixed texts, then colours it for the current
     * theme, which only works once it is visible.
     */
    private fun showLoadFail(code: Int) {
        errorCode = code
        val view = findViewById<View>(R.id.llLoadFail)
        view.findViewById<TextView>(R.id.load_title).setText("书籍已下架")
        view.findViewById<TextView>(R.id.load_btn).setText("回到首页")
        view.visibility = View.VISIBLE
        changeFailTheme()
    }

    /**
     * Returns while the fail screen is hidden, so changeTheme can call it on every theme change
     * without touching an unused view.
     */
    private fun changeFailTheme() {
        val view = findViewById<View>(R.id.llLoadFail)
        if (view.visibility != View.VISIBLE) {
            return
        }
        val ts = ReadSettingManager.getInstance()
        val mTheme = ts.getReadTheme()
        val btnBgId: Int = ThemeTools.getThemeResId(mTheme)
        val fontColor: Int = ThemeTools.getThemeFontColor(mTheme)
        view.findViewById<LinearLayout>(R.id.load_back)
            .setBackgroundColor(ContextCompat.getColor(this, btnBgId))
        view.findViewById<TextView>(R.id.load_title)
            .setTextColor(ContextCompat.getColor(this, fontColor))
        view.findViewById<TextView>(R.id.load_btn)
            .setTextColor(ContextCompat.getColor(this, fontColor))
    }

    /**
     * Starts with the settings panel closed and its tab icon in the closed state, then wires the
     * font, theme and line space controls once, at creation.
     */
    private fun setMoreSetting() {
        val layout = findViewById<FrameLayout>(R.id.other_setting)
        layout.visibility = View.GONE
        setSettingIconIsOpen(false)
        _settingFont()
        _settingTheme()
        _settingLineH()
    }

    private fun _settingLineH() {

        (findViewById<SeekBar>(R.id.read_more_line_seekbar))
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar, progress: Int, fromUser: Boolean) {

                    if (!isCodeChange) {
                        // Progress maps linearly onto the line space ratio in steps of 0.1:
                        // progress 0 gives minLineH, progress 5 gives minLineH + 0.5.
                        var curH: Double = ((progress * 1.0) * 0.1) + ReadTools.minLineH
                        mPageWidget?.setLineSpace(curH.toFloat())
                    }
                    // Cleared after every callback, so one programmatic update skips exactly one
                    // listener call.
                    isCodeChange = false
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {

                }
            })
        (findViewById<ImageView>(R.id.read_more_line_low)).setOnClickListener {

                // Steps 0.1 below the stored ratio. The 0.01 margin lets a value that lands a hair
                // under minLineH through float drift still be applied, while a full step below it
                // is refused.
                var curSpace = ReadSettingManager.getLineSpaceRatio() - 0.1
                if (curSpace < ReadTools.minLineH - 0.01) {
                    ToastInstance.showShortMsg("已是最小行距")
                } else {
                    mPageWidget?.setLineSpace(curSpace.toFloat())
                    _upDataLineHProgress()
                }
        }

        (findViewById<ImageView>(R.id.read_more_line_high)).setOnClickListener {

                var curSpace = ReadSettingManager.getLineSpaceRatio() + 0.1
                // The same 0.01 margin as the minimum, so float drift still lets the maximum be reached.
                if (curSpace > ReadTools.maxLineH + 0.01) {
                    ToastInstance.showShortMsg("已是最大行距")
                } else {
                    mPageWidget?.setLineSpace(curSpace.toFloat())
                    _upDataLineHProgress()
                }
        }
        // Places the thumb for the saved ratio when the panel is first wired.
        _upDataLineHProgress()
    }

    /**
     * Inverse of the listener's mapping. The 0.1 added before toInt lifts results that fall just
     * short of a whole step, such as 2.9999, so a ratio of minLineH + 0.3 lands on progress 3
     * rather than 2.
     */
    private fun _upDataLineHProgress() {
        var program = (((ReadSettingManager.getLineSpaceRatio() - ReadTools.minLineH) * 10) + 0.1)
        isCodeChange = true                                  //由代码更新进度，监听中不再设置行距
        (findViewById<SeekBar>(R.id.read_more_line_seekbar)).setProgress(program.toInt())
    }

    /**
     * Each light colour leaves night mode and black enters it. changeModel toggles night mode
     * without choosing a theme, so the theme saved just before it stays in place.
     */
    private fun _settingTheme() {
        (findViewById<ImageView>(R.id.read_more_them_white)).setOnClickListener {

            changeTheme(ThemeTools.White)
            changeModel(false)
        }
        (findViewById<ImageView>(R.id.read_more_them_yell1)).setOnClickListener {

            changeTheme(ThemeTools.YELLOW1)
            changeModel(false)
        }

        (findViewById<ImageView>(R.id.read_more_them_yell2)).setOnClickListener {

            changeTheme(ThemeTools.YELLOW2)
            changeModel(false)
        }

        (findViewById<ImageView>(R.id.read_more_them_green)).setOnClickListener {

            changeTheme(ThemeTools.Green)
            changeModel(false)
        }

        (findViewById<ImageView>(R.id.read_more_them_black)).setOnClickListener {

            changeTheme(ThemeTools.Black)
            changeModel(true)
        }

        (findViewById<TextView>(R.id.read_more_page_fugai)).setOnClickListener { setShowPageModel(PrefsManager.FLIP_STYLE_Fugai) }
        (findViewById<TextView>(R.id.read_more_page_move)).setOnClickListener { setShowPageModel(PrefsManager.FLIP_STYLE_Move) }
        (findViewById<TextView>(R.id.read_more_page_none)).setOnClickListener { setShowPageModel(PrefsManager.FLIP_STYLE_NONE) }
    }

    /**
     * Hides the bars first. Picking the current style stops there; a new style is saved, and
     * initCatalogs rebuilds the widget from the book's cached chapter list and reopens the current
     * chapter.
     */
    private fun setShowPageModel(model: Int) {
        hideReadBar()
        var old = PrefsManager.getFlipStyle()
        if (old == model) {
            return
        }
        PrefsManager.setFlipStyle(model)
        var cs = book?.chaptersList
        if (cs != null) {
            initCatalogs(cs)
        }
    }

    /**
     * Returns early when the theme is already active; otherwise it saves the theme and repaints
     * the background, the widget and, when visible, the fail screen.
     */
    private fun changeTheme(theme: Int) {
        if (ReadSettingManager.getInstance()
                .getReadTheme() == theme
        ) {
            return
        }
        ReadSettingManager.getInstance()
            .saveReadTheme(theme)
        initTheme()
        changeFailTheme()
    }

    /**
     * The buttons step the font by 1 dp within minFontSize and maxFontSize and then resync the
     * seek bar; the seek bar itself reports through FontSeekBarListener.
     */
    private fun _settingFont() {
        (findViewById<SeekBar>(R.id.read_more_font_seekbar)).setOnSeekBarChangeListener(FontSeekBarListener(this))
        (findViewById<ImageView>(R.id.read_more_font_low)).setOnClickListener {

                var curFont = ReadSettingManager.getInstance().getReadFontSize()
                // Stored sizes are in pixels, so the step is taken in dp: a size of 18 dp becomes
                // 17 dp and is converted back to pixels for the widget.
                val fz: Int = ScreenUtils.pxToDpInt(curFont).minus(1)
                if (fz < ReadTools.minFontSize) {
                    ToastInstance.showShortMsg("已是最小字体")
                } else {
                    mPageWidget?.setFontSize(ScreenUtils.dpToPxInt(fz))
                    uploadFontProgress()
                }
        }
        (findViewById<ImageView>(R.id.read_more_font_high)).setOnClickListener {

                var curFont = ReadSettingManager.getInstance().getReadFontSize()
                val fz: Int = ScreenUtils.pxToDpInt(curFont).plus(1)
                if (fz > ReadTools.maxFontSize) {
                    ToastInstance.showShortMsg("已是最大字体")
                } else {
                    mPageWidget?.setFontSize(ScreenUtils.dpToPxInt(fz))
                    uploadFontProgress()
                }
        }
    }

    /**
     * Seek bar progress counts dp above minFontSize: progress 4 means minFontSize + 4 dp.
     */
    internal  fun barChangeFont(progress: Int, isChange:Boolean = false) {
        var fz = progress + ReadTools.minFontSize
        mPageWidget?.setFontSize(ScreenUtils.dpToPxInt(fz))
    }

    /**
     * Moves the font seek bar to match the stored size, the inverse of barChangeFont. showSetting
     * calls it each time the panel opens.
     */
    private fun uploadFontProgress() {
        val curFont = ReadSettingManager.getInstance().getReadFontSize()
        var fz:Int = ScreenUtils.pxToDpInt(curFont)
        isFontChangeForCode = true                //由代码更新进度，监听中不再设置字号
        (findViewById<SeekBar>(R.id.read_more_font_seekbar))
            .setProgress(fz.minus(ReadTools.minFontSize))
        // setProgress calls the listener at once, or not at all when the progress is unchanged.
        isFontChangeForCode = false
    }

    /**
     * Asks the server whether the book is on the shelf, stores the answer in isHaveInShelf and
     * sets the icon when the reply arrives. Until then the flag stays false and the icon shows the
     * add state.
     */
    private fun initBookshelfBtn() {

        var token = UserInstance.token
        BookUtils.bookIsInBookshelf(
            token,
            book?.book_id ?:0,
            complet = { flag ->
                isHaveInShelf = flag
                (findViewById<ImageView>(R.id.read_bookshelf_btn)).setImageResource(getShelfIcon(isHaveInShelf))
            }
        )
        (findViewById<ImageView>(R.id.read_bookshelf_btn)).setOnClickListener(
            BookshelfClickListener(this))
    }

    /**
     * Wires the basic settings panel, its two theme shortcuts and the more menu in the top bar.
     */
    private fun setSetting() {
        (findViewById<View>(R.id.read_setting)).setOnClickListener(EmptyClickListener)
        (findViewById<View>(R.id.read_setting)).findViewById<TextView>(R.id.read_set_theme_green)
            .setOnClickListener { changeTheme(ThemeTools.Green) }
        (findViewById<View>(R.id.read_setting)).findViewById<TextView>(R.id.read_set_theme_yellow)
            .setOnClickListener { changeTheme(ThemeTools.YELLOW1) }
        (findViewById<ImageView>(R.id.read_top_more)).setOnClickListener(
            MoreMenuClickListener(
                this))
    }

    /**
     * Sends the opposite of the current flag: auto_buy 0 asks to turn it on, anything else asks to
     * turn it off. The local flag and toast change only on success, and the callback always
     * receives the result. Without a login, the login dialog is shown and the callback gets false.
     */
    internal fun changeAutoBuy(complet: ((Boolean) -> Unit)?) {
        if (UserInstance.isLogin()) {
            val token = UserInstance.token
            val auto = (book?.auto_buy ?: 0) == 0
            BookUtils.changeAutoBuy(auto, token, book?.book_id ?: 0) { flag ->
                if (flag) {
                    book?.auto_buy = if (auto) 1 else 0
                    if (auto) {
                        ToastInstance.showShortMsg("打开自动购买")
                    } else {
                        ToastInstance.showShortMsg("关闭自动购买")
                    }
                }
                complet?.invoke(flag)
            }
        } else {
            showLoginDialog()
            complet?.invoke(false)
        }
    }

    /**
     * setCancelable(false) keeps back presses and outside taps from dismissing the dialog.
     */
    internal fun showLoginDialog() {
        val dialog = DialogNomal(this, "登录", "该功能需要登录") {
            goLogin()
        }
        dialog.setCancelable(false)
        dialog.show()
    }


    /**
     * A different book recreates the activity, and onCreate reads the new intent. The same book,
     * compared with equals, only jumps to the requested chapter and hides the bars.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        initStatusBar()
        setIntent(intent)
        val book = intent.getSerializableExtra(BOOK) as BookDetailModel
        if (book != this.book) {
            recreate()
            return
        }
        currentChapter = intent.getIntExtra(BOOK_FAST, 0)
        if (currentChapter == 0) {
            currentChapter = ReadSettingManager.getInstance()
                .getReadProgress(book.book_id)[0]
        } else if (currentChapter < 0) {
            // A negative chapter counts back from the end: with 40 chapters, -1 gives 40 and -3
            // gives 38.
            currentChapter = mCatalogs.size + currentChapter + 1
        }
        // Cleared so readChapter is not blocked by the chapter already open.
        startRead =false
        readChapter(
            currentChapter,
            true
        )
        hideReadBar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        book?.let {
            outState.putSerializable(BOOK, it)
        }
    }

    /**
     * The system back press and the back button both end here, so either way the current chapter
     * is saved before the activity closes.
     */
    override fun finish() {
        book?.let {
            // Progress is saved for any chapter the reader is at, always at page offset 0.
            if (currentChapter > 0) {
                ReadSettingManager.getInstance()
                    .saveReadProgress(it.book_id
                        , currentChapter, 0, 0)
            }
        }
        super.finish()
    }


    /**
     * Taps on the widget container show or hide the bars.
     */
    fun configViews() {

        setOnClickListener()
        (findViewById<FrameLayout>(R.id.flReadWidget)).setOnClickListener {
            toggleReadBar()
        }

    }
    /*-----------------------------------网络初始化----------------------------------------------------*/
    /*-----------------------------------网络初始化----------------------------------------------------*/
    /*-----------------------------------网络初始化----------------------------------------------------*/
    fun initDatas() {
        // The loading dialog stays up until the catalog request reports back; OnError dismisses it
        // along with its toast.
        showLoadingDialog(true)
        curTheme = ReadSettingManager.getInstance().getReadTheme()
        ThemeTools.setBackground(
            findViewById(R.id.rlBookReadRoot),
            curTheme,
            true
        )

        // Exceptions thrown while starting the request, such as a null book in loadCatalog, are
        // swallowed and the dialog stays up.
        try {
            loadCatalog()
        } catch (e: Exception) {

        }
    }

    /**
     * Keeps the screen on only when the preference asks for it; onPause always turns it off.
     * Hidden bars are put back in their hidden position without animation.
     */
    override fun onResume() {
        super.onResume()
        if (PrefsManager.isKeepScreenOn()) {
            ScreenUtils.keepScreenOn(this, true)
        }
        if (mHideReadBar) {
            hideReadBarImmediately()
        }
        if (needRefreshWhileNextResume) {
            needRefreshWhileNextResume = false
            loadCatalog()
        }
        // The current font is loaded again on every resume and handed to FontTypefaceCallback.
        setFont()
        initStatusBar()
    }

    /**
     * Fetches the chapter list, stores it on the book and passes it to initCatalogs, which builds
     * the widget and opens currentChapter.
     */
    private fun loadCatalog() {
        ReaderUtils.getBookList(book!!.book_id, true, object : ReaderUtilsChapterListListener {
            override fun OnSuccess(list: java.util.ArrayList<ChpaterItemBean>) {

                book!!.chaptersList = list
                initCatalogs(list)
            }

            override fun OnError(msg: String) {
                dismissLoadingDialog()
                ToastInstance.showShortMsg(msg)
            }

        })
    }

    private fun setFont() {
        var fp = ReaderManager.getCurrentFont()
        ReaderManager.loadFont(fp, FontTypefaceCallback)
    }

    /*-----------------------------------初始化阅读页面、和触点控制----------------------------------------------------*/
    /*-----------------------------------初始化阅读页面、和触点控制----------------------------------------------------*/
    /*-----------------------------------初始化阅读页面、和触点控制----------------------------------------------------*/

    fun initCatalogs(list: ArrayList<ChpaterItemBean>) {
        // Resolves the start chapter before building the widget: a chapter id passed to invoke
        // comes first, then -1 to -3 count back from the end. An empty list clears the catalog and
        // returns before any widget is built.
        mCatalogs.clear()
        if (list.isEmpty()) {
            return
        }
        mCatalogs.addAll(list)
        // fromChapterId is matched to a list position and then reset, so only the first catalog
        // load after an invoke uses it; an id not found leaves currentChapter unchanged.
        if (fromChapterId != 0) {
            for (i in 0 until list.size) {
                if(fromChapterId  == list[i].chapter_id) {
                    currentChapter = i+1
                    break
                }
            }
            fromChapterId = 0
        }
        if (currentChapter == -1 || currentChapter == -2 || currentChapter == -3) {
            // With 50 chapters, -1 becomes 50, -2 becomes 49 and -3 becomes 48.
            currentChapter += mCatalogs.size + 1
        }
        lastChapterIndex = mCatalogs.size
        startRead = false
        initPagerWidget()

        // A chapter past the end is clamped to the last one. The chapter list is then opened by
        // posting a click on the contents button, so it runs after layout.
        if (currentChapter > lastChapterIndex) {
            this.showReadBar()
            currentChapter = lastChapterIndex
            (findViewById<View>(R.id.llBookReadToc)).post { (findViewById<View>(R.id.llBookReadToc)).performClick() ;
             }
        }
        initSeek()
        readChapter(currentChapter, true)
        // Writes the read history right away, so it does not wait for the widget to report a
        // chapter change.
        if (currentChapter > 0 && currentChapter <= mCatalogs.size) {
            PrefsManager.setBookReadHistory(
                book!!.book_id,
                mCatalogs[currentChapter - 1].chapter_name
            )
        }

    }

    /**
     * Jumps to a page of the current chapter by its index in the widget's page points; an index
     * out of range does nothing.
     */
    private fun jump2Page(page: Int) {

        mPageWidget?.let {
            var allPage = it.getCurrentPagePoint()
            allPage.getOrNull(page)?.let { point ->
                it.jumpToPage(point)
            }
        }
    }


    /**
     * The seek bar's min can only be set from API 26, so on older devices the bar starts at 0.
     */
    private fun initSeek() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById<SeekBar>(R.id.chapter_seekbar).min = 1
        }
        findViewById<SeekBar>(R.id.chapter_seekbar).max = lastChapterIndex
        findViewById<SeekBar>(R.id.chapter_seekbar).progress = currentChapter

        findViewById<SeekBar>(R.id.chapter_seekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // progress - 1 is the zero-based chapter; values past the catalog update nothing.
                if (progress - 1 > mCatalogs.size) {
                    return
                }
                // Below API 26 the thumb can reach 0, so it is pushed back to 1, which fires this
                // listener again.
                if(progress - 1 < 0){
                    findViewById<SeekBar>(R.id.chapter_seekbar).progress = 1
                }
                // Shows the progress itself: progress 12 passes 13, and getPageChangeText prints
                // 13 - 1 = 12 out of lastChapterIndex.
                findViewById<TextView>(R.id.tv_chapter_readed).text =
                    getPageChangeText(progress + 1)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                findViewById<TextView>(R.id.tv_chapter_readed).visibility = View.VISIBLE

            }

            // The chapter opens only when the user lets go, not on each progress step, and
            // startRead is cleared so the jump is not blocked.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                startRead = false
                readChapter(
                    seekBar.progress, false
                )
                findViewById<TextView>(R.id.tv_chapter_readed).visibility = View.GONE
            }
        })



    }

    private fun getPageChangeText(index: Int): String {
        return "第" + (index - 1) + "章/共" + lastChapterIndex + "章"
    }

    /**
     * Builds the widget class for the saved flip style, applies the theme to it and replaces
     * whatever the container held. The battery and time receiver is registered on the first build
     * only and unregistered in onDestroy.
     */
    private fun initPagerWidget() {
        var book = book!!

        var style = PrefsManager.getFlipStyle()

        when (style) {

            PrefsManager.FLIP_STYLE_Fugai -> {
                mPageWidget = PaperReadView(
                    this,
                    book,
                    mReadListener
                )
            }
            PrefsManager.FLIP_STYLE_Move -> {
                mPageWidget = MoveReadView(
                    this,
                    book,
                    mReadListener
                )
            }
            PrefsManager.FLIP_STYLE_NONE -> {
                mPageWidget = OriginReadView(
                    this,
                    book,
                    mReadListener
                )
            }

        }


        initTheme()
        (findViewById<FrameLayout>(R.id.flReadWidget)).removeAllViews()
        (findViewById<FrameLayout>(R.id.flReadWidget)).addView(
            mPageWidget as View
        )
        if (null == receiver) {
            receiver = Receiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
            intentFilter.addAction(Intent.ACTION_TIME_TICK)
            registerReceiver(receiver, intentFilter)
        }
    }

    /**
     * Opens a chapter in the widget from page offsets 0, 0, unless a load has already begun;
     * callers that switch chapters clear startRead first. With isHideMenu the bars hide without
     * animation, otherwise the chapter name is shown as a toast.
     */
    @Synchronized
    fun readChapter(chapter: Int, isHideMenu: Boolean) {
        if (startRead) {
            return
        }
        if (isHideMenu) {
            hideReadBarImmediately()
        }

        startRead = true
        currentChapter = chapter
        var pagesforY = intArrayOf(0,0)

        mPageWidget?.let { widget ->
            widget.init(currentChapter, pagesforY)

            if (!isHideMenu) {
                mCatalogs.getOrNull(chapter-1)?.let {
                    it.chapter_name?.let {
                        ToastInstance.showShortMsg(it)
                    }
                }
            }
        }

    }

    /**
     * The flag is set even when the bar view is not found. The translation runs in a post so the
     * bars have been measured, and each bar is moved by its own height, off the top and bottom
     * edges.
     */
    @Synchronized
    private fun hideReadBarImmediately() {

        mHideReadBar = true
        if (findViewById<View>(R.id.llBookReadTop) == null) {
            return
        }
        (findViewById<View>(R.id.llBookReadTop)).post{
            try {
                if ((findViewById<View>(R.id.llBookReadTop)) != null &&  (findViewById<View>(R.id.llBookReadBottom)) != null){
                    (findViewById<View>(R.id.llBookReadTop)).setTranslationY(-(findViewById<View>(R.id.llBookReadTop)).height.toFloat())
                    (findViewById<View>(R.id.llBookReadBottom)).setTranslationY((findViewById<View>(R.id.llBookReadBottom)).height.toFloat())
                }
                ImmersionBar.hideStatusBar(window)
            }catch (e:Exception){

            }
        }


    }

    /**
     * The animated form of hiding: over 300 ms each bar slides its own height off screen, then the
     * settings panel closes and its tab icon resets. Exceptions from the animation are swallowed
     * so the panel still closes.
     */
    @Synchronized
    private fun hideReadBar() {
        try {
            mHideReadBar = true


            val animTopIn = ObjectAnimator.ofFloat(
                (findViewById<View>(R.id.llBookReadTop)),
                "translationY",
                0f,
                -(findViewById<View>(R.id.llBookReadTop)).height.toFloat()
            )
            val animBottomIn = ObjectAnimator.ofFloat(
                (findViewById<View>(R.id.llBookReadBottom)),
                "translationY",
                0f, (findViewById<View>(R.id.llBookReadBottom)).height.toFloat()
            )
            val s = AnimatorSet().setDuration(300)
            s.play(animTopIn).with(animBottomIn);
            s.start()
            ImmersionBar.hideStatusBar(window)
        }catch (e: Exception){

        }
        _hideBottomUIMenu();
        initStatusBar()
        (findViewById<FrameLayout>(R.id.other_setting)).visibility = View.GONE
        setSettingIconIsOpen(false)
    }

    /**
     * Animates each bar from its current position back to 0, so it works after either way of
     * hiding. bringToFront keeps both bars above the page widget.
     */
    @Synchronized
    private fun showReadBar() {

        try{
            mHideReadBar = false
            (findViewById<View>(R.id.llBookReadBottom)).bringToFront()
            (findViewById<View>(R.id.llBookReadTop)).bringToFront()
            val animTopIn = ObjectAnimator.ofFloat(
                (findViewById<View>(R.id.llBookReadTop)),
                "translationY",
                (findViewById<View>(R.id.llBookReadTop)).translationY,
                0f
            )
            val animBottomIn = ObjectAnimator.ofFloat(
                (findViewById<View>(R.id.llBookReadBottom)),
                "translationY",
                (findViewById<View>(R.id.llBookReadBottom)).translationY,
                0f
            )
            val s = AnimatorSet().setDuration(300)
            s.play(animTopIn).with(animBottomIn)
            s.start()

            ImmersionBar.showStatusBar(window)
        }catch (e: Exception){

        }


        _hideBottomUIMenu()
        initStatusBar()
    }

    /**
     * Center taps from the widget and taps on the widget container both arrive here.
     */
    @Synchronized
    private fun toggleReadBar() {
        if (!mHideReadBar) {
            hideReadBar()
        } else {
            showReadBar()
        }
    }
    private fun setOnClickListener() {

        (findViewById<ImageView>(R.id.ivBack)).setOnClickListener(this)
        (findViewById<LinearLayout>(R.id.tvBookReadSettings)).setOnClickListener(this)
        (findViewById<LinearLayout>(R.id.tvReadNight)).setOnClickListener(this)
        (findViewById<LinearLayout>(R.id.llBookReadToc)).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_upchapter).setOnClickListener(this)
        findViewById<TextView>(R.id.down_upchapter).setOnClickListener(this)
    }
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvReadNight -> {
                // Night mode is refused until a chapter load has started.
                if (!startRead) {
                    ToastInstance.showShortMsg("无数据，暂时无法操作")
                    return
                }
                changeNightModel(true, true)
            }
            R.id.tvBookReadSettings -> {
                showSetting()
            }
            // The chapter list opens only when the book has a non-empty name, and the bars are
            // hidden first.
            R.id.llBookReadToc -> if (!TextUtils.isEmpty(book!!.book_name)) {

                hideReadBar()
                showChapterList()
            }
            R.id.tv_upchapter -> {
                // The chapter buttons stop at chapter 1 and at lastChapterIndex; inside that range
                // they clear startRead so the step is not blocked.
                if (currentChapter <= 1) {

                    ToastInstance.showShortMsg("没有上一章了")



                    return
                }
                startRead =false
                readChapter(currentChapter - 1, false)
            }
            R.id.down_upchapter -> {
                if (currentChapter >= lastChapterIndex) {
                    ToastInstance.showShortMsg("没有下一章了")

                    return
                }
                startRead = false
                readChapter(currentChapter + 1, false)
            }
        }
    }

    /**
     * Toggles night mode only when it differs from the wanted value, and passes false so the theme
     * the user just picked is kept.
     */
    private fun changeModel(pIsnight: Boolean) {
        var isnight = PrefsManager.isNightModel()
        if (pIsnight) {
            if (!isnight) {
                changeNightModel(true, false)
            }
        } else {
            if (isnight) {
                changeNightModel(true, false)
            }
        }
    }

    /**
     * change flips the stored flag first, and isChangeTheme then forces black for night or white
     * for day. Both paths recolour the bars, icons, seek bar thumbs and settings panel from the
     * current night flag. onCreate passes false twice to apply the saved state without altering
     * it.
     */
    private fun changeNightModel(
        change: Boolean,
        isChangeTheme: Boolean = true
    ) {
        if (change) {
            PrefsManager.setNightModel(!PrefsManager.isNightModel())
        }

        var resId = R.mipmap.ic_back_black
        val isNight: Boolean = PrefsManager.isNightModel()
        if (isNight) {
            resId = R.mipmap.ic_back_white
            if (isChangeTheme) {
                changeTheme(ThemeTools.Black)
            }
        } else {
            if (isChangeTheme) {

                changeTheme(ThemeTools.White)
            }
        }
        val barColor = ThemeTools.getbarColor()
        (findViewById<LinearLayout>(R.id.llBookReadBottom))
            .setBackgroundColor(barColor)
        (findViewById<LinearLayout>(R.id.llBookReadTop))
            .setBackgroundColor(barColor)

        var fontColor = ThemeTools.getFontColor()

        (findViewById<ImageView>(R.id.read_bookshelf_btn)).setImageResource(getShelfIcon(isHaveInShelf))

        findViewById<TextView>(R.id.tv_upchapter).setTextColor(fontColor)
        findViewById<TextView>(R.id.down_upchapter).setTextColor(fontColor)

        findViewById<TextView>(R.id.item1_text).setTextColor(fontColor)
        findViewById<TextView>(R.id.item2_text).setTextColor(fontColor)
        findViewById<TextView>(R.id.item3_text).setTextColor(fontColor)

        var list_id = if (isNight) R.mipmap.read_tab_list_night else  R.mipmap.read_tab_list
        findViewById<ImageView>(R.id.item1_image).setImageResource(list_id);
        var theme_id = if (isNight) R.mipmap.read_tab_theme_night else  R.mipmap.read_tab_theme
        findViewById<ImageView>(R.id.item2_image).setImageResource(theme_id)

        changeSettingIconForNight()

        findViewById<ImageView>(R.id.ivBack).setImageResource(resId)

        var top_more_id =
            if (isNight) R.mipmap.read_top_more_nitht else  R.mipmap.read_top_more
        findViewById<ImageView>(R.id.read_top_more).setImageResource(top_more_id);
        var seekBar = findViewById<SeekBar>(R.id.chapter_seekbar)
        seekBar.thumb = getDrawable(ThemeTools.getSeekThumb())
        setSettingTheme()

        initStatusBar()
    }


    /**
     * Picks one of four icons: add or remove, each in a day and a night version, chosen by the
     * shelf state and the night flag.
     */
    internal fun getShelfIcon(isHave : Boolean ): Int {
        if (PrefsManager.isNightModel()) {
            if (isHave) {
                return R.mipmap.shelf_del_night
            } else {
                return R.mipmap.shelf_add_night
            }
        } else {
            if (isHave) {
                return R.mipmap.shelf_del
            } else {
                return R.mipmap.shelf_add
            }
        }

    }

    /**
     * Redraws the settings tab icon in the current mode without changing whether the panel counts
     * as open.
     */
    private fun changeSettingIconForNight() {
        this.setSettingIconIsOpen(settingIsOpen)
    }

    /**
     * Stores the open state so later night mode changes can redraw the matching icon.
     */
    private fun setSettingIconIsOpen(
        isopen: Boolean
    ) {
        settingIsOpen = isopen
        if (PrefsManager.isNightModel()) {
            if (isopen) {
                findViewById<ImageView>(R.id.item3_image).setImageResource(R.mipmap.read_tab_setting_open_night);
            } else {
                findViewById<ImageView>(R.id.item3_image).setImageResource(R.mipmap.read_tab_setting_night);
            }
        } else {
            if (isopen) {
                findViewById<ImageView>(R.id.item3_image).setImageResource(R.mipmap.read_tab_setting_open);
            } else {
                findViewById<ImageView>(R.id.item3_image).setImageResource(R.mipmap.read_tab_setting);
            }
        }
    }

    /**
     * Sets up the adapter and layout manager on the first call only. Each call then reloads the
     * chapter list, marks the current chapter's name and opens the drawer only after the list
     * arrives; on error the drawer stays closed.
     */
    private fun showChapterList() {
        showLoadingDialog(true)
        (findViewById<RelativeLayout>(R.id.main_left_drawer_layout)).setBackgroundColor(
            ThemeTools.getbarColor()
        )

        if (chapterAdapter == null) {
            chapterAdapter = BookChapterListAdapter(this, object: BookChapterListAdapterListener{
                // The adapter index is zero-based and chapters are one-based, so row 0 opens
                // chapter 1.
                override fun itemClick(index: Int){
                    (findViewById<DrawerLayout>(R.id.main_drawer_layout)).closeDrawer((findViewById<RelativeLayout>(R.id.main_left_drawer_layout)))
                    startRead = false
                    readChapter(
                        index + 1, true
                    )
                }
            }
            )

            (findViewById<RecyclerView>(R.id.read_chapter_list_view)).adapter = this@ReadActivity.chapterAdapter
            (findViewById<RecyclerView>(R.id.read_chapter_list_view)).layoutManager = LinearLayoutManager(this@ReadActivity, LinearLayoutManager.VERTICAL,false)
            this@ReadActivity.chapterAdapter?.isInRead = true
        }

        // Taken before the request, so the scroll target follows the chapter open at the moment
        // the list was asked for.
        var currentIndex = getCurrentPostion()
        this@ReadActivity.chapterAdapter?.currentChapterName = book!!.chaptersList?.getOrNull(currentChapter - 1)?.chapter_name ?:""

        ReaderUtils.getBookList(book!!.book_id, true, object : ReaderUtilsChapterListListener{
            override fun OnError(msg: String) {

                dismissLoadingDialog()
                ToastInstance.showShortMsg(msg)
            }

            override fun OnSuccess(list: ArrayList<ChpaterItemBean>) {

                this@ReadActivity.chapterAdapter?.setData(list)
                ((findViewById<RecyclerView>(R.id.read_chapter_list_view)).layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(currentIndex, 0);
                (findViewById<DrawerLayout>(R.id.main_drawer_layout)).openDrawer((findViewById<RelativeLayout>(R.id.main_left_drawer_layout)))
                dismissLoadingDialog()
            }
        })

    }


    private fun showSetting() {
        val layout = findViewById<FrameLayout>(R.id.other_setting)
        layout.visibility = View.VISIBLE
        setSettingIconIsOpen(true)
        uploadFontProgress()
    }

    private fun setSettingTheme() {
        var fontColor = ThemeTools.getFontColor()
        (findViewById<TextView>(R.id.read_more_page_fugai)).setTextColor(fontColor)
        (findViewById<TextView>(R.id.read_more_page_move)).setTextColor(fontColor)
        (findViewById<TextView>(R.id.read_more_page_none)).setTextColor(fontColor)

        var barColor = ThemeTools.getbarColor()
        var detailMoreBg = findViewById<LinearLayout>(R.id.read_set_detail_more)
        if (detailMoreBg != null) {
            detailMoreBg.setBackgroundColor(barColor)
        }


        var seekBar = findViewById<SeekBar>(R.id.read_more_font_seekbar)
        seekBar.thumb = getDrawable(ThemeTools.getSeekThumb())

        var seekBar2 = findViewById<SeekBar>(R.id.read_more_line_seekbar)
        seekBar2.thumb = getDrawable(ThemeTools.getSeekThumb())

        var isNight = PrefsManager.isNightModel()
        if (isNight) {
            (findViewById<ImageView>(R.id.read_more_font_low)).setImageResource(R.mipmap.font_low_nig)
            (findViewById<ImageView>(R.id.read_more_font_high)).setImageResource(R.mipmap.font_high_nig)
            (findViewById<ImageView>(R.id.read_more_line_low)).setImageResource(R.mipmap.line_low_nig)
            (findViewById<ImageView>(R.id.read_more_line_high)).setImageResource(R.mipmap.line_high_nig)
        } else {
            (findViewById<ImageView>(R.id.read_more_font_low)).setImageResource(R.mipmap.font_low_day)
            (findViewById<ImageView>(R.id.read_more_font_high)).setImageResource(R.mipmap.font_high_day)
            (findViewById<ImageView>(R.id.read_more_line_low)).setImageResource(R.mipmap.line_low_day)
            (findViewById<ImageView>(R.id.read_more_line_high)).setImageResource(R.mipmap.line_high_day)
        }


    }

    /**
     * Row scrolled to the top of the chapter list so the current chapter shows a few rows below
     * it: chapter 20 (row 19) scrolls row 12 to the top, and chapters up to 8 give row 0.
     */
    private fun getCurrentPostion(): Int {
        var currentIndex = currentChapter -8
        if(currentIndex <0){
            currentIndex =  0
        }
        return currentIndex
    }

    /**
     * Reads the saved theme, paints the root background and passes the theme to the widget when
     * one exists.
     */
    fun initTheme() {
        curTheme = ReadSettingManager.getInstance()
            .getReadTheme()
        ThemeTools.setBackground(
            findViewById(R.id.rlBookReadRoot),
            curTheme,
            true
        )


        if(mPageWidget != null) {
            mPageWidget!!.setTheme(curTheme)
        }

    }

    override fun onPause() {
        super.onPause()
        ScreenUtils.keepScreenOn(this, false)
    }

    /**
     * unregisterReceiver throws when the receiver was never registered, as when no widget was
     * built; the catch only logs it.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        try {
            unregisterReceiver(receiver)
        } catch (ex: Exception) {
            LogUtils.e("Receiver not registered")
        }
    }

    /**
     * Delivered on the main thread. Both events redraw the page so content unlocked by a purchase
     * or a login shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun buySuccess(event: BuySuccessEvent) {
        reloadPage()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginSuccess(event: LoginSuccessEvent) {
        reloadPage()
    }

    /**
     * Passes battery changes to the widget; other broadcasts are ignored.
     */
    inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (mPageWidget != null && Intent.ACTION_BATTERY_CHANGED == intent.action) {
                val level = intent.getIntExtra("level", 0) //获取当前电量

                // The widget is handed 100 minus the level extra: a level of 80 gives 20, and a
                // missing extra gives 100.
                mPageWidget?.setBattery(100 - level)

            }
        }
    }



    companion object Factory {


        val BOOK = "BOOK"
        val BOOK_FAST = "BOOK_FAST"
        /**
         * Set by the chapterId overload after the activity is started and consumed once by
         * initCatalogs.
         */
        private var fromChapterId = 0
        /**
         * Time of the last accepted launch, shared by every invoke.
         */
        internal var timeEnter : Long =0

        /**
         * chapterId is parsed with toInt, so an id that is not a number throws, after the activity
         * has been started.
         */
        operator fun invoke(context: Context,
                            book: BookDetailModel,
                             mFromSource:String,
                              chapterId: String) {

            invoke(context, book, mFromSource)
            fromChapterId = chapterId.toInt()
        }


        operator fun invoke(context: Context,
                            book: BookDetailModel,
                          mFromSource:String) {
            invoke(context, book, 0, mFromSource)
        }


        /**
         * Ignores a null book and any call within 2000 ms of the last accepted one. A positive
         * chapter is saved as progress before the start, and the context must be an Activity for
         * the transition call.
         */
        operator fun invoke(context: Context,
                            book: BookDetailModel?,
                              currentChapter: Int,
                              mFromSource:String) {

            if (book == null) {
                return
            }
            var curTime = System.currentTimeMillis()                    //避免重复点击打开
            if(curTime - timeEnter<2000){
                return
            }
            timeEnter = System.currentTimeMillis()
            var mCurrentChapter = currentChapter
            // 0 goes through unchanged, so onCreate reads the saved progress; a negative value
            // reaches the activity as a count back from the last chapter.
            if (mCurrentChapter > 0) {
                ReadSettingManager.getInstance().saveReadProgress(book.book_id, mCurrentChapter, 0, 0)
            }
            context.startActivity(
                Intent(context, ReadActivity::class.java)
                    .putExtra(BOOK, book)
                    .putExtra(BOOK_FAST, mCurrentChapter)
            )
            (context as Activity).overridePendingTransition(R.anim.stay_1, R.anim.stay_1)
        }
    }
}
