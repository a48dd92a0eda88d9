package ui.pull;

/**
 * 下拉加载更多接口
 */
public interface PullCheck {

	/**
	 * 返回是否从顶部下拉
	 */
	public boolean canPullDown();

	/**
	 * 返回是否从底部上拉
	 */
	public boolean canPullUp();

}
