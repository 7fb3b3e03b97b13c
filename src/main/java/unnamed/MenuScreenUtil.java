/*
 * Derives the layout sizes and offsets from the screen width and height, and serves bitmaps cut
 * and scaled from packed asset tables. The constructor picks asset packs by width. It then runs
 * initLayout, initMenuList and initPositions in that order, because the latter two read fields the
 * first one sets. Bitmaps are decoded lazily by the get methods and loadChessBitmaps, cached in
 * arrays, and decoded again if a cached one was recycled. Menu hit areas go into menuList and
 * board grid coordinates into the position arrays.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 管理屏幕分辨率相关信息
 */
public class MenuScreenUtil {
	/**
	 * Most sizes scale against a 320-pixel-wide reference, such as width*150/320; the worked
	 * numbers below assume a 480 by 800 screen.
	 */
	private int screenWidth, screenHeight, qiziTextWidth, qiziTextHeight, xStep, yStep, menuWidth, menuHeight, menuTextWidth,
			menuTextHeight, logoWidth, logoHeight, soundWidth, soundHeight, turnOffWidth, turnOffHeight, buttonTextHeight, buttonTextWidth,
			qipanWidth, qipanHeight, noteWidth, noteHeight,gameOverNoteWidth, gameOverNoteHeight;
	public int qiziTextXOffset, qiziTextYOffset, menuTextXOffset, menuTextYOffset, buttonWidth, buttonHeight, buttonTextXOffset, buttonTextYOffset, qiziWidth, buttonStartX,
			buttonStartY, qipanXOffset, qipanYOffset, qipanMargin, bgWidth, qiziSpace, menuStartOffset, noteXOffset, noteYOffset, noteYBase,
			gameOverNoteXOffset, gameOverNoteYOffset;
	private int menuXOffset, menuYOffset, menuYSpace;
	private double logoXOffset, logoYOffset, soundXOffset, soundYOffset, turnOffXOffset, turnOffYOffset;
	public ArrayList<Hitbox> menuList;
	/**
	 * These caches are filled by the getters; a null or recycled slot triggers a fresh decode.
	 */
	private Bitmap[] menuBitmap, buttonBitmap, otherBitmap;
	public Bitmap[] chessBitmap;
	public int[] qiziXPositions, qiziYPositions, buttonXPositions, buttonYPositions;
	/**
	 * These tables come from .pak assets keyed by image file name, and their values are cast to
	 * byte[] when decoded.
	 */
	HashMap chessMap, menuMap, pubMap;

	public MenuScreenUtil(AssetManager am, int width, int height) {
		//加载资源素材图片
		AssetTableReader atr = new AssetTableReader();
		pubMap = atr.loadTable(am, "pub.pak");
		// The branches cover every width: up to 320 uses the 32 packs, 321 to 480 the 48 packs,
		// wider the 60 packs; a 480-wide screen gets menu48 and chess48.
		if (width <= 320) {
			menuMap = atr.loadTable(am, "menu32.pak");
			chessMap = atr.loadTable(am, "chess32.pak");
		} else if (width > 320 && width <= 480) {
			menuMap = atr.loadTable(am, "menu48.pak");
			chessMap = atr.loadTable(am, "chess48.pak");
		} else if (width > 480) {
			menuMap = atr.loadTable(am, "menu60.pak");
			chessMap = atr.loadTable(am, "chess60.pak");
		}
		menuList = new ArrayList();
		// Nine columns and ten rows of board points, plus four buttons; the arrays must exist
		// before initPositions fills them.
		qiziXPositions = new int[9];
		qiziYPositions = new int[10];
		buttonXPositions = new int[4];
		buttonYPositions = new int[4];
		screenWidth = width;
		screenHeight = height;
		// The order matters, because initMenuList and initPositions read offsets computed here.
		initLayout();
		initMenuList();
		initPositions();
		// 位图按需加载
		menuBitmap = new Bitmap[13];
		otherBitmap = new Bitmap[7];
		buttonBitmap = new Bitmap[11];
	}
	
 
	 
	protected void initLayout() {
		// 获得棋盘布局参数
		// 这两个是基数
		xStep = screenWidth / 12;
		// At 480 by 800, xStep is 40 and yStep is 50; the button and icon sizes are multiples of
		// xStep.
		yStep = screenHeight / 16;

		// 菜单界面元素宽高
		menuWidth = screenWidth * 150 / 320;
		menuHeight = screenWidth * 50 / 320;
		// 菜单之间的间隔
		menuYSpace = 2;
		// logo的宽高
		logoWidth = screenWidth * 180 / 320;
		logoHeight = screenWidth * 90 / 320;
		// logo的偏移量
		logoXOffset = (screenWidth - logoWidth) / 2;
		// The integer division happens before widening to double: (400 - (225 + 4 + 135)) / 2 =
		// 18.
		logoYOffset = (screenHeight / 2 - (menuHeight * 3 + menuYSpace * 2 + logoHeight)) / 2 + 0;
		// 纠正默认会出现<0的情况
		logoYOffset = logoYOffset < 0 ? 0 : logoYOffset;
		// 菜单文字宽高
		menuTextWidth = screenWidth * 112 / 320;
		menuTextHeight = screenWidth * 28 / 320;
		// 菜单文字纠偏量
		menuTextXOffset = (menuWidth - menuTextWidth) / 2;
		menuTextYOffset = (menuHeight - menuTextHeight) / 2;
		// 菜单偏移量,菜单y轴默认放在屏幕一半的位置垂直居中
		menuXOffset = (screenWidth - menuWidth) / 2;
		// 默认在屏幕中央
		menuYOffset = (int) (screenHeight / 2 - (menuHeight * 2.5 + menuYSpace * 2));
		// 如果小于logo高度就下移到logo高度
		menuYOffset = menuYOffset < logoHeight ? logoHeight : menuYOffset;
		// 宽高
		soundWidth = (int) (xStep * 1.5);
		soundHeight = soundWidth;
		// 偏移量
		soundXOffset = 0.5 * xStep;
		soundYOffset = screenHeight - yStep * 2;
		// 退出按钮的宽高
		turnOffWidth = (int) (xStep * 1.5);
		turnOffHeight = turnOffWidth;
		// 退出按钮偏移量
		turnOffXOffset = xStep * 10;
		turnOffYOffset = soundYOffset;

		// 按钮文字宽高
		buttonTextHeight = (int) (xStep * 0.9);
		buttonTextWidth = (int) (xStep * 0.9);
		// 按钮的宽高
		buttonWidth = (int) (xStep * 2.5);
		buttonHeight = (int) (xStep * 1.8);
		// 按钮文字的纠偏量
		buttonTextXOffset = (buttonWidth - buttonTextWidth * 2) / 2;
		buttonTextYOffset = (buttonHeight - buttonTextHeight) / 2;
		// 按钮偏移量
		buttonStartX = (screenWidth - buttonWidth * 4) / 2;
		buttonStartY = screenHeight - buttonHeight - 3;
		// 棋子的宽高
		qiziWidth = screenWidth/9;
		// 文字进行适当缩小
		qiziTextWidth = qiziWidth *60/72;
		qiziTextHeight = qiziTextWidth;
		// 纠偏量
		qiziTextXOffset = (qiziWidth - qiziTextWidth) / 2;
		qiziTextYOffset = qiziTextXOffset;
		// 提示信息定为3个棋子单位宽,1个棋子单位高
		noteWidth = (qiziWidth * 3);
		noteHeight = qiziWidth;
		noteXOffset = (screenWidth - noteWidth) / 2;
		// 上移六分之一棋子距离
		noteYOffset = (screenHeight - noteHeight) / 2 - qiziWidth/6;
		// 棋盘是图片本身有边框所以，会大几分之一棋子宽
		qipanWidth = (screenWidth - qiziWidth);
		// 480 - 53 = 427, and the margin is (int)(427*0.046) = 19, giving a board image of 446 by
		// 499 that includes its drawn border.
		qipanMargin = (int) (qipanWidth * 0.046);
		qipanWidth += qipanMargin;
		qipanHeight = (screenWidth + qipanMargin);
		// 棋盘偏移量,被向右下偏移了0.5棋子单位，所以要修正一下
		qipanXOffset = qiziWidth / 2 - qipanMargin / 2;
		// (800 - 499)/2 - 9 = 141.
		qipanYOffset = (screenHeight - qipanHeight) / 2 - qipanMargin / 2;
		// 如果最下面的位置超出了按钮所在的位置就不居中，而是居上
		qipanYOffset = (qipanYOffset + qipanHeight + qiziWidth / 2 > buttonStartY) ? screenHeight - qipanHeight - qiziWidth / 2 - buttonHeight - 20
				: qipanYOffset;
		// 背景图宽度
		bgWidth = screenWidth;
		qiziSpace = qiziWidth * 10;
		menuStartOffset = 0;
		// 此提示信息所在的Y轴起始点
		noteYBase = qipanYOffset - qiziWidth / 2;
		// 游戏结束的提示信息。
		gameOverNoteWidth = screenWidth;
		// 比正常的提示信息高
		gameOverNoteHeight = (int) (screenWidth / 5.5);
		// 放在屏幕中央
		gameOverNoteXOffset = 0;
		// 480/5.5 = 87.27 truncates to a height of 87.
		gameOverNoteYOffset = (screenHeight - gameOverNoteHeight) / 2;
	}

	/**
	 * 载入棋子bitmap.
	 * 
	 * @param style
	 *            0为普通模式
	 * @param isFlip
	 *            1为翻转180
	 */
	public void loadChessBitmaps(int style, int isFlip) {

		// Only the first call does any work, so a different style or isFlip passed later is
		// ignored while chessBitmap is set.
		if (chessBitmap == null) {
			chessBitmap = new Bitmap[17];
			Bitmap textBitmap = null;
			if (style == 0) {
				// 普通模式的棋子文字及棋子背景
				textBitmap = decodeScaledBitmap((byte[]) chessMap.get("normal_text.png"), qiziTextWidth * 7, qiziTextHeight * 2);
				chessBitmap[16] = decodeScaledBitmap((byte[]) chessMap.get("normal_blank.png"), qiziWidth, qiziWidth);
				chessBitmap[15] = decodeScaledBitmap((byte[]) chessMap.get("normal_red.png"), qiziWidth, qiziWidth);
			} else {
				textBitmap = decodeScaledBitmap((byte[]) chessMap.get("modren_text.png"), qiziTextWidth * 7, qiziTextHeight * 2);
				chessBitmap[16] = decodeScaledBitmap((byte[]) chessMap.get("modren_blank.png"), qiziWidth, qiziWidth);
				chessBitmap[15] = decodeScaledBitmap((byte[]) chessMap.get("modren_red.png"), qiziWidth, qiziWidth);
			}

			// 获取红棋子
			for (int i = 0; i < 7; i++) {
				// Red faces go to slots 8 to 14 and black faces to 1 to 7; slot 0 stays null, 15
				// holds the red background and 16 the blank one.
				chessBitmap[i + 8] = Bitmap.createBitmap(textBitmap, qiziTextWidth * i, 0, qiziTextWidth, qiziTextHeight);
			}
			// 获取黑棋子
			if (isFlip == 1) {
				Matrix m = new Matrix();
				int cropWidth = textBitmap.getWidth() / 7;
				// qiziWidth / cropWidth is integer division done before the float cast; 53 / 44
				// gives 1, so the matrix then only rotates by 180 degrees.
				float w1 = (float) (qiziWidth / cropWidth);
				m.postScale(w1, w1);
				m.postRotate(180);
				Bitmap tempBitmap = null;
				for (int i = 0; i < 7; i++) {
					tempBitmap = Bitmap.createBitmap(textBitmap, qiziTextWidth * i, qiziTextHeight, qiziTextWidth, qiziTextHeight);
					chessBitmap[i + 1] = Bitmap.createBitmap(tempBitmap, 0, 0, qiziTextWidth, qiziTextHeight, m, true);
				}
			} else {
				for (int i = 0; i < 7; i++) {
					// 取黑棋位图切割
					chessBitmap[i + 1] = Bitmap.createBitmap(textBitmap, qiziTextWidth * i, qiziTextHeight, qiziTextWidth, qiziTextHeight);
				}
			}

		}
	}


	//图片分辨率缩放与适配
	public Bitmap decodeScaledBitmap(byte[] pic, int targetWidth, int targetHeight) {

		// A name missing from the table yields null from the map, and pic.length then throws
		// NullPointerException; scaling stretches to the exact target size and ignores aspect
		// ratio.
		Bitmap pictureTemp = BitmapFactory.decodeByteArray(pic, 0, pic.length);
		pictureTemp = Bitmap.createScaledBitmap(pictureTemp, targetWidth, targetHeight, true);

		return pictureTemp;
	}

	/**
	 * 初始化元素列表，如果列表中已有至少2个元素就说明已经初始化过了,不必再次初始化
	 */
	protected void initMenuList() {
		// This guard keeps a second call from adding the boxes twice.
		if (menuList.size() < 2) {
			int x, y;
			for (int i = 0; i < 6; i++) {
				// y轴位置=menu的(偏移量+1个menu的高度+1个间隔)
				y = menuYOffset + (menuHeight * i) + (menuYSpace * i);
				// Each box gets its index followed by x, x plus width, y and y plus height.
				menuList.add(new Hitbox(i, menuXOffset, menuXOffset + menuWidth, y, y + menuHeight));

			}
			// 把其它的3个加进去
			x = (int) (turnOffXOffset);
			y = (int) (turnOffYOffset);
			menuList.add(new Hitbox(6, x, x + turnOffWidth, y, y + turnOffHeight));
			x = (int) (soundXOffset);
			y = (int) (soundYOffset);
			menuList.add(new Hitbox(7, x, x + soundWidth, y, y + soundHeight));
			// logo的热区
			x = (int) (logoXOffset);
			y = (int) (logoYOffset);
			menuList.add(new Hitbox(8, x, x + logoWidth, y, y + logoHeight));
		}
	}

	public int getGameOverNoteWidth() {
		return gameOverNoteWidth;
	}

	public int getGameOverNoteHeight() {
		return gameOverNoteHeight;
	}

	@Override
	public String toString() {
		return "MenuScreenUtil [width=" + screenWidth + ", height=" + screenHeight + ", qiziWidth=" + qiziWidth + ", qiziTextWidth=" + qiziTextWidth
				+ ", qiziTextHeight=" + qiziTextHeight + ", qiziTextXOffset=" + qiziTextXOffset + ", qiziTextYOffset=" + qiziTextYOffset + ", xStep=" + xStep
				+ ", yStep=" + yStep + ", menuWidth=" + menuWidth + ", menuHeight=" + menuHeight + ", menuTextWidth=" + menuTextWidth + ", menuTextHeight="
				+ menuTextHeight + ", menuTextXOffset=" + menuTextXOffset + ", menuTextYOffset=" + menuTextYOffset + ", logoWidth=" + logoWidth + ", logoHeight="
				+ logoHeight + ", soundWidth=" + soundWidth + ", soundHeight=" + soundHeight + ", trunOffWidth=" + turnOffWidth + ", trunOffHeight=" + turnOffHeight
				+ ", logoXOffset=" + logoXOffset + ", logoYOffset=" + logoYOffset + ", menuXOffset=" + menuXOffset + ", menuYOffset=" + menuYOffset
				+ ", menuYSpace=" + menuYSpace + ", soundXOffset=" + soundXOffset + ", soundYOffset=" + soundYOffset + ", turnOffXOffset=" + turnOffXOffset
				+ ", turnOffYOffset=" + turnOffYOffset + ", buttonWidth=" + buttonWidth + ", buttonHeight=" + buttonHeight + ", buttonTextHeight=" + buttonTextHeight
				+ ", buttonTextWidth=" + buttonTextWidth + ", buttonTextXOffset=" + buttonTextXOffset + ", buttonTextYOffset=" + buttonTextYOffset + ", qipanWidth="
				+ qipanWidth + ", qipanHeight=" + qipanHeight + ", qipanXOffset=" + qipanXOffset + ", qipanYOffset=" + qipanYOffset + ", noteWidth=" + noteWidth
				+ ", noteHeight=" + noteHeight + ", noteXOffset=" + noteXOffset + ", noteYOffset=" + noteYOffset + ", gameOverNoteWidth=" + gameOverNoteWidth
				+ ", gameOverNoteHeight=" + gameOverNoteHeight + ", gameOverNoteXOffset=" + gameOverNoteXOffset + ", gameOverNoteYOffset=" + gameOverNoteYOffset
				+ ", menuList=" + menuList + ", menuBitmap=" + Arrays.toString(menuBitmap) + ", buttonBitmap=" + Arrays.toString(buttonBitmap) + ", chessBitmap="
				+ Arrays.toString(chessBitmap) + ", otherBitmap=" + Arrays.toString(otherBitmap) + ", qiziXPostion=" + Arrays.toString(qiziXPositions)
				+ ", qiziYPostion=" + Arrays.toString(qiziYPositions) + ", buttonXPostion=" + Arrays.toString(buttonXPositions) + ", buttonYPostion="
				+ Arrays.toString(buttonYPositions) + ", menuMap=" + menuMap + ", chessMap=" + chessMap + ", pubMap=" + pubMap + "]";
	}

	// 计算棋子坐标及4个按钮的位置
	protected void initPositions() {
		for (int i = 0; i < 10; i++) {
			// Row 0 at 480 by 800 is 0 + 141 - 26 + 9 = 124, and each following row is one piece
			// width lower.
			qiziYPositions[i] = qiziWidth*i + menuYSpace * 0 + qipanYOffset - qiziWidth/2+ qipanMargin / 2;
		}
		// This centres the nine columns: (480 - 477)/2 = 1.
		int mOffset = (screenWidth - qiziWidth * 9) / 2;
		for (int i = 0; i < 9; i++) {
			qiziXPositions[i] = qiziWidth *i + mOffset;
		}
		for (int i = 0; i < 4; i++) {
			// At width 480 the buttons start at X 40, 140, 240 and 340.
			buttonXPositions[i] = buttonStartX + buttonWidth * i;
			buttonYPositions[i] = buttonStartY;
		}
	}

	// otherBitmap：0棋盘、2背景、3和4走法指示点、5和6提示信息
	public Bitmap getOtherBitmap(int i) {
		// Only the upper bound is checked, so a negative index throws
		// ArrayIndexOutOfBoundsException; index 1 has no case and returns null.
		if (i >= otherBitmap.length) {
			return null;
		} else {
			if (otherBitmap[i] == null || otherBitmap[i].isRecycled()) {
				switch (i) {
				case 0:
					otherBitmap[0] = decodeScaledBitmap((byte[]) pubMap.get("qipan.png"), qipanWidth, qipanHeight);
					break;
				case 2:
					otherBitmap[2] = decodeScaledBitmap((byte[]) pubMap.get("bg.png"), screenWidth, screenHeight);
					break;
				case 3:
					otherBitmap[3] = decodeScaledBitmap((byte[]) pubMap.get("move.png"), qiziWidth, qiziWidth);
					break;
				case 4:
					// Same image as slot 3, three pixels smaller on each side.
					otherBitmap[4] = decodeScaledBitmap((byte[]) pubMap.get("move.png"), qiziWidth - 3, qiziWidth - 3);
					break;
				case 5:
					otherBitmap[5] = decodeScaledBitmap((byte[]) chessMap.get("please_move.png"), noteWidth, noteHeight);
					break;
				case 6:
					otherBitmap[6] = decodeScaledBitmap((byte[]) chessMap.get("thinkging.png"), noteWidth, noteHeight);
					break;
				}

				return otherBitmap[i];
			} else {
				return otherBitmap[i];
			}
		}
	}

	public Bitmap getButtonBitmap(int i) {
		if (i >= buttonBitmap.length) {
			return null;
		} else {
			// Any missing or recycled slot rebuilds all eleven: ten slices, each two text widths
			// wide, from the strip, plus the background at index 10.
			if (buttonBitmap[i] == null || buttonBitmap[i].isRecycled()) {
				Bitmap tmp = decodeScaledBitmap((byte[]) chessMap.get("button_text.png"), buttonTextWidth * 10 * 2, buttonTextHeight);
				for (int j = 0; j < 10; j++) {
					buttonBitmap[j] = Bitmap.createBitmap(tmp, j * buttonTextWidth * 2, 0, buttonTextWidth * 2, buttonTextHeight);
				}
				tmp.recycle();
				buttonBitmap[10] = decodeScaledBitmap((byte[]) pubMap.get("button.png"), buttonWidth, buttonHeight);
				return buttonBitmap[i];
			} else {
				return buttonBitmap[i];
			}
		}
	}

	public Bitmap getMenuBitmap(int i) {
		if (i >= menuBitmap.length) {
			return null;
		} else {
			if (menuBitmap[i] == null || menuBitmap[i].isRecycled()) {
				// Asking for any index from 0 to 5 rebuilds all six text slices.
				if (i < 6) {
					// 因为菜单提示6个文字总是一次同时使用的，所以把它的每个元素保存到menuBitmap0-5上
					Bitmap temp = decodeScaledBitmap((byte[]) menuMap.get("menu_text.png"), menuTextWidth * 6, menuTextHeight);
					for (int j = 0; j < 6; j++) {
						menuBitmap[j] = Bitmap.createBitmap(temp, menuTextWidth * j, 0, menuTextWidth, menuTextHeight);
					}
					temp.recycle();
				} else {
					switch (i) {
					// Cases 6, 7 and 8 have no break, so asking for 6 decodes slots 6 through 9
					// and asking for 8 decodes 8 and 9; index 12 has no case and returns null.
					case 6:
						menuBitmap[6] = decodeScaledBitmap((byte[]) pubMap.get("exit.png"), turnOffWidth, turnOffHeight);
					case 7:
						menuBitmap[7] = decodeScaledBitmap((byte[]) pubMap.get("sound_off.png"), soundWidth, soundHeight);
					case 8:
						menuBitmap[8] = decodeScaledBitmap((byte[]) pubMap.get("sound_on.png"), soundWidth, soundHeight);
					case 9:
						menuBitmap[9] = decodeScaledBitmap((byte[]) menuMap.get("logo.png"), logoWidth, logoHeight);
						break;
					case 10:
						menuBitmap[10] = decodeScaledBitmap((byte[]) menuMap.get("menu.png"), menuWidth, menuHeight);
						break;
					case 11:
						menuBitmap[11] = decodeScaledBitmap((byte[]) menuMap.get("beijing.jpg"), screenWidth, screenHeight);
						break;
					}
				}
				return menuBitmap[i];
			} else {
				return menuBitmap[i];
			}
		}
	}
}
