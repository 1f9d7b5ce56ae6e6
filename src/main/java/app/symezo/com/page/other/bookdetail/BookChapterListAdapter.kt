/*
 * Lists a book's chapters in a RecyclerView. setData copies the chapters and picks a text color
 * from the reading theme. onBindViewHolder passes each item, the current chapter name and that
 * color to BaseVH.bindData, and a tap reports the row position to the listener.
 */
package app.symezo.com.page.other.bookdetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.symezo.com.R
import app.symezo.com.YueLuApp
import app.symezo.com.page.read.utils.PrefsManager
import app.symezo.com.page.read.utils.ThemeTools
import app.symezo.com.utils.ChpaterItemBean

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_catalog.view.*

class BookChapterListAdapter(
    private val mContext: Context,
    private val listener: BookChapterListAdapterListener,
) :
    RecyclerView.Adapter<BookChapterListAdapter.BaseVH>() {

    // containerView must be non-null because it is force-unwrapped for the ViewHolder.
    // LayoutContainer lets the synthetic item_catalog lookups run against it.
    class BaseVH(override val containerView: View?) :
        RecyclerView.ViewHolder(containerView!!),
        LayoutContainer {

        var textColor: Int = R.color.read_theme_black
        private var mBookCatalog: ChpaterItemBean? = null

        fun bindData(bookCatalog: ChpaterItemBean?, name: String, readColor: Int) {
            if (bookCatalog == null) return
            mBookCatalog = bookCatalog
            containerView?.m_chapter_item?.text = mBookCatalog?.chapter_name
            // Coloring runs only when name has two or more characters. With the default empty
            // name, the text and divider keep the colors from the layout or from an earlier
            // binding.
            if (name.length > 1) {
                // The current chapter is drawn in main_color, and its divider is not recolored.
                if (name == bookCatalog.chapter_name) {
                    containerView?.m_chapter_item?.setTextColor(
                        ContextCompat.getColor(
                            YueLuApp.mContext, R.color.main_color
                        )
                    )
                } else {
                    containerView?.m_chapter_item?.setTextColor(readColor)
                    containerView?.mDiverLine?.setBackgroundColor(readColor)
                }
            }
            val mLockIv = containerView?.mCatalogLockIv
            if (mLockIv != null) {
                // A chapter_unlock of 1 hides the lock icon; any other value, such as 0, shows it.
                if (mBookCatalog != null && bookCatalog.chapter_unlock == 1) {
                    mLockIv.visibility = View.GONE
                } else {
                    mLockIv.visibility = View.VISIBLE
                }
            }
        }
    }

    private val mLayoutInflater: LayoutInflater
    private val mData = ArrayList<ChpaterItemBean>()
    var currentChapterName: String = ""
    var readFontCostomColor: Int = 0
    var isInRead: Boolean = false

    init {
        mLayoutInflater = LayoutInflater.from(mContext)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        val viewHolder: BaseVH = BaseVH(
            mLayoutInflater.inflate(R.layout.item_catalog, parent, false)
        )
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Read at tap time rather than creation time, so a recycled holder reports its
                // current row. It can be RecyclerView.NO_POSITION (-1) during layout changes.
                val position = viewHolder.adapterPosition
                listener.itemClick(position)

            }
        })
        return viewHolder
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bindData(mData[position], currentChapterName, readFontCostomColor)
    }

    fun setData(list: List<ChpaterItemBean>?) {
        // The color is fixed here rather than at bind time, so a theme change shows only after
        // setData is called again.
        readFontCostomColor = ThemeTools.getFontColor()
        // Night mode replaces the theme color only when isInRead is true.
        if (isInRead && PrefsManager.isNightModel()) {
            readFontCostomColor =
                ContextCompat.getColor(YueLuApp.instance(), R.color.read_theme_black_font)
        }
        // The list is copied, so later changes to the caller's list do not appear, and null leaves
        // the adapter empty.
        mData.clear()
        if (list != null) {
            mData.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mData.size
    }
}
