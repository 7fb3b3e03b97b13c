package jw.game.win.banner.parameter;

/**
 * Each constant carries a fixed numeric code that differs from its declaration order. Use
 * getCode(), not ordinal(), wherever the number matters.
 */
public enum BannerEventType {

	/** 显示了一条广告条 */
	SHOW(0),
	/** 显示了一条通知栏广告 */
	SHOWDETAILS(2),
	/** 点击直接下载游戏 */
	CLICK(1),
	/**自动轮播*/
	AUTOSHOW(100),
	/** 点击通知栏广告打开广告窗口 */
	NOTIFY_SHOW(4),
	/** 点击游戏内部图标广告打开广告窗口 */
	PROGRAM_SHOW(5),
	/** 显示通知栏广告 */
	NOTIFY_SHOWDETAILS(6),
	PROGRAMSHOW(7),
	/** 广告窗口点击了跳过按钮 */
	NOTIFY_CLICK_SKIP(21),
	/** 广告窗口点击了跳过按钮 */
	PROGRAM_CLICK_SKIP(22),
	/** 广告窗口点击了直接下载图片 */
	NOTIFY_CLICK_IMAGE(23),
	/** 广告窗口点击了直接下载图片 */
	PROGRAM_CLICK_IMAGE(24),
	/** 广告窗口点击了电话链接 */
	NOTIFY_CLICK_TEL(25),
	/** 广告窗口点击了电话链接 */
	PROGRAM_CLICK_TEL(26),
	/** 广告窗口点击了短信链接 */
	NOTIFY_CLICK_SMS(27),
	/** 广告窗口点击了短信链接 */
	PROGRAM_CLICK_SMS(28),
	/** 广告窗口点击了邮件链接 */
	NOTIFY_CLICK_EMAIL(29),
	/** 广告窗口点击了邮件链接 */
	PROGRAM_CLICK_EMAIL(30),
	/** 广告窗口点击了地图链接 */
	NOTIFY_CLICK_MAP(31),
	/** 广告窗口点击了地图链接 */
	PROGRAM_CLICK_MAP(32),
	/** 广告窗口点击了播放视频链接 */
	NOTIFY_CLICK_VIDEO(33),
	/** 广告窗口点击了播放视频链接 */
	PROGRAM_CLICK_VIDEO(34),
	/** 广告窗口点击了下载链接或超链接 */
	NOTIFY_CLICK_DOWNLOAD(35),
	/** 广告窗口点击了下载链接或超链接 */
	PROGRAM_CLICK_DOWNLOAD(36);

	/**
	 * Codes are not contiguous: 0 to 7 are events, 21 to 36 are window clicks in NOTIFY/PROGRAM
	 * pairs, and AUTOSHOW is 100.
	 */
	private final int code;

	private BannerEventType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}
}
