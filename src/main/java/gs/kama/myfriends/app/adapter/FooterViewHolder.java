package gs.kama.myfriends.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import gs.kama.myfriends.app.R;

/**
 * Loading footer row of a {@link HeaderRecyclerViewAdapter}: full loading height while the adapter
 * shows its footer, otherwise collapsed to 1 px and gone.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

    private final HeaderRecyclerViewAdapter<?, ?, ?, ?> mAdapter;
    private final int mLoadingViewHeight;

    public FooterViewHolder(HeaderRecyclerViewAdapter<?, ?, ?, ?> adapter, View itemView) {
        super(itemView);
        mAdapter = adapter;
        mLoadingViewHeight = itemView.getResources().getDimensionPixelSize(R.dimen.loading_view_height);
    }

    public void bind() {
        boolean showFooter = mAdapter.isShowFooter();
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.height = showFooter ? mLoadingViewHeight : 1;
        itemView.setLayoutParams(layoutParams);
        itemView.setVisibility(showFooter ? View.VISIBLE : View.GONE);
    }
}
