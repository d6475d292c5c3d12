package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A font and a colour to draw text with.
 */
public final class Theme {
	/** The style of the game's start instructions. */
	static final Theme labelStyle = new Theme(
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF);
	final Font font;
	final int color;

	/**
	 * Private, so labelStyle is the only style there is.
	 */
	private Theme(Font font, int color) {
		this.font = font;
		this.color = color;
	}
}
