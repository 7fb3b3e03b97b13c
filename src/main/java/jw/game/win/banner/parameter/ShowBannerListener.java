/*
 * Callback pair a banner calls when it is hidden or displayed.
 */
package jw.game.win.banner.parameter;

public interface ShowBannerListener {

	public void BannerHide();
	public void Bannerdisplay();
	
}
