/*
 * One-method callback contract whose onLoadMore is run when more items should be loaded.
 */
package app.loadmore;

/**
 * 加载更多接口
 */
public interface LoadMoreListener {
	public void onLoadMore();
}
