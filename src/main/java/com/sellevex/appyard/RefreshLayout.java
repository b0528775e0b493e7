/*
 * Defers setRefreshing calls made before the first measure pass. Only the latest requested state
 * is kept, and it is applied once onMeasure has run; after that, every call goes straight to
 * SwipeRefreshLayout.
 */
package com.sellevex.appyard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RefreshLayout extends SwipeRefreshLayout
{
    private boolean mMeasured = false;
    private boolean mPreMeasureRefreshing = false;

    public RefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!mMeasured)
        {
            mMeasured = true;
            // Replays the stored state. Because mMeasured is already true at this point, the call
            // reaches the superclass.
            setRefreshing(mPreMeasureRefreshing);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing)
    {
        if (mMeasured)
            super.setRefreshing(refreshing);
        else
            mPreMeasureRefreshing = refreshing;
    }
}
