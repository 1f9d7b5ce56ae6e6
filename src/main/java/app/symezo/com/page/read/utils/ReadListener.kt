package app.symezo.com.page.read.utils

/**
 * Callbacks the reading view raises to its host. Only isOpenAutoBuy returns a value, so the host
 * owns the auto-buy setting.
 */
interface ReadListener {
    /**
     * 加载错误
     */
    fun onLoadFail(code: Int)

    /**
     * 章节加载失败
     */
    fun onLoadChapterFail(result: Int)

    /**
     * 是否打开自动购买
     */
    fun isOpenAutoBuy(): Boolean

    /**
     * 点击自动购买
     */
    fun autoBuyClick()

    /**
     * 当加载结束
     */
    fun onLoadingFinish()

    /**
     * 点击购买
     */
    fun buyClick(type: BuyClickType)

    /**
     * 当翻页动画结束
     * @param isNext 是下一页  false 为上一页
     */
    fun onFlip(isNext: Boolean)

    /**
     * 当显示最后一页
     */
    fun onShowLastPage()

    /**
     * 当开始加载
     */
    fun onLoading()

    /**
     * 当点击中间按钮
     */
    fun onCenterClick()

    /**
     * 当切换章节或者页码
     * @param chapter 章节
     * @param page 页码
     */
    fun onChapterChanged(chapter: Int, page: Int)

    /**
     * 当开始点击
     */
    fun onTouchDown()

    /**
     * 当页面被改变
     */
    fun pageChange(index: Int)
}
