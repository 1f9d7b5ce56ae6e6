/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout, looking up its title,
 * left and right texts and icons, bottom line and two clickable side regions, then applying
 * whichever TitleView XML attributes are set. Each attribute is applied only when present, so
 * unset ones keep the layout's defaults. Taps on the two side regions go through onClick to
 * whichever callback interface has been registered, and the public setters change the child views
 * directly after construction.
 */
package app.symezo.com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.symezo.com.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TitleView extends RelativeLayout implements View.OnClickListener {
    private TextView mTitleTv, mLeftTv, mRightTv;
    private ImageView mLeftIv, mRightIv;
    private OnClickLeftListener mOnClickLeftListener;
    private OnClickRightListener mOnClickRightListener;
    private View viewLine;
    private View rectLeft, rectRight;
    /**
     * Matches exactly four whole-number dp values, comma-separated with no spaces and anchored at
     * both ends: "8dp,4dp,8dp,4dp" yields groups 8, 4, 8, 4, while "8.5dp,4dp,8dp,4dp" or "8dp,
     * 4dp,8dp,4dp" does not match.
     */
    private final static Pattern pattern = Pattern.compile("^([0-9]+)dp,([0-9]+)dp,([0-9]+)dp,([0-9]+)dp$");

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so init runs once per instance whether the view comes from code
     * or from XML.
     */
    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // Attaching with true makes this view the parent of the inflated children, which is why
        // the findViewById calls below can find them right away.
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true);
        mTitleTv = findViewById(R.id.tv_title_content);
        mLeftIv = findViewById(R.id.iv_title_left);
        mLeftTv = findViewById(R.id.tv_title_left);
        mRightIv = findViewById(R.id.iv_title_right);
        mRightTv = findViewById(R.id.tv_title_right);
        viewLine = findViewById(R.id.viewLine);
        rectLeft = findViewById(R.id.rectLeft);
        rectRight = findViewById(R.id.rectRight);
        // When built from code there are no attributes, so the children keep their layout defaults
        // and only the click listeners are wired.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
            //标题文字
            if (array.hasValue(R.styleable.TitleView_title_text)) {
                String titleTxt = array.getString(R.styleable.TitleView_title_text);
                mTitleTv.setText(titleTxt);
            }
            //右边文字
            if (array.hasValue(R.styleable.TitleView_title_rightText)) {
                String rightTxt = array.getString(R.styleable.TitleView_title_rightText);
                mRightTv.setText(rightTxt);
            }
            //左边图标
            if (array.hasValue(R.styleable.TitleView_title_leftIcon)) {
                int leftId = array.getResourceId(R.styleable.TitleView_title_leftIcon, 0);
                setLeftSrc(leftId);
            }
            //左边图标内边距，格式如 "8dp,8dp,8dp,8dp"
            if (array.hasValue(R.styleable.TitleView_title_leftIconPadding)) {
                try {
                    String leftPaddingStr = array.getString(R.styleable.TitleView_title_leftIconPadding);
                    Matcher matcher = pattern.matcher(leftPaddingStr);
                    // If the string does not match, the padding is left unchanged; an exception
                    // while reading or parsing it, such as a null string, is caught below with the
                    // same outcome.
                    if (matcher.find()) {
                        // Each group passes through dpToPx; at density 2.0, "8dp,4dp,8dp,4dp"
                        // becomes 16, 8, 16, 8 pixels.
                        int pdLeft = dpToPx(Float.valueOf(matcher.group(1)));
                        int pdTop = dpToPx(Float.valueOf(matcher.group(2)));
                        int pdRight = dpToPx(Float.valueOf(matcher.group(3)));
                        int pdBottom = dpToPx(Float.valueOf(matcher.group(4)));
                        mLeftIv.setPadding(pdLeft, pdTop, pdRight, pdBottom);
                    }
                } catch (Exception e) {

                }
            }
            //右边图标
            if (array.hasValue(R.styleable.TitleView_title_rightIcon)) {
                int rightId = array.getResourceId(R.styleable.TitleView_title_rightIcon, 0);
                mRightIv.setImageResource(rightId);
            }
            //标题文字颜色
            if (array.hasValue(R.styleable.TitleView_title_textColor)) {
                int titleColor = array.getColor(R.styleable.TitleView_title_textColor, getResources().getColor(R.color._333333));
                mTitleTv.setTextColor(titleColor);
            }
            //右边文字颜色
            if (array.hasValue(R.styleable.TitleView_title_rightTextColor)) {
                int rightTxtColor = array.getColor(R.styleable.TitleView_title_rightTextColor, getResources().getColor(R.color._333333));
                mRightTv.setTextColor(rightTxtColor);
            }

            //设置底部线条是否显示
            if (array.hasValue(R.styleable.TitleView_title_showLine)) {
                boolean showLine = array.getBoolean(R.styleable.TitleView_title_showLine, false);
                viewLine.setVisibility(showLine ? VISIBLE : GONE);
            }
            //回收资源
            array.recycle();
        }
        // Listeners sit on the rectLeft and rectRight regions rather than on the icons or texts,
        // so a tap anywhere inside either region counts.
        rectLeft.setOnClickListener(this);
        rectRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // If no listener is registered for the tapped region, the tap does nothing.
        switch (v.getId()) {
            case R.id.rectLeft:
                if (mOnClickLeftListener != null) mOnClickLeftListener.onClick();
                break;
            case R.id.rectRight:
                if (mOnClickRightListener != null) mOnClickRightListener.onClick();
                break;
        }
    }

    
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    
    public String getTitle() {
        return mTitleTv.getText().toString();
    }

    
    /**
     * Hands out the title TextView itself, so callers can change properties that the setters here
     * do not cover.
     */
    public TextView getContentView() {
        return mTitleTv;
    }

    
    public void setLeftContent(String leftContent) {
        mLeftTv.setText(leftContent);
    }

    
    public void setRightContent(String rightContent) {
        mRightTv.setText(rightContent);
    }

    
    public void setRightTextColor(int resourceId) {
        mRightTv.setTextColor(resourceId);
    }

    
    public void showRightTxt(boolean show) {
        mRightTv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    
    public void setLeftSrc(int resourceId) {
        mLeftIv.setImageResource(resourceId);
    }

    
    /**
     * The int goes straight to setVisibility, so callers must pass VISIBLE, INVISIBLE or GONE.
     */
    public void setLeftVisiable(int resourceId) {
        mLeftIv.setVisibility(resourceId);
    }

    
    public void setRightSrc(int resourceId) {
        mRightIv.setImageResource(resourceId);
    }

    
    public void setShowLine(boolean show) {
        viewLine.setVisibility(show ? VISIBLE : GONE);
    }

    
    /**
     * Only one left listener is kept: a new call replaces the previous one, and passing null turns
     * the callback off.
     */
    public void setOnClickLeftListener(OnClickLeftListener onClickLeftListener) {
        this.mOnClickLeftListener = onClickLeftListener;
    }

    
    public void setOnClickRightListener(OnClickRightListener onClickRightListener) {
        this.mOnClickRightListener = onClickRightListener;
    }

    
    public interface OnClickLeftListener {
        void onClick();
    }

    
    public interface OnClickRightListener {
        void onClick();
    }

    /**
     * dp转 px
     */
    private int dpToPx(float dpVal) {
        // The cast comes after multiplying, so fractions are dropped: 3dp at density 1.5 gives
        // 4.5, stored as 4.
        return (int) (dpVal * getContext().getResources().getDisplayMetrics().density);
    }
}
