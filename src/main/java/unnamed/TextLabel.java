/*
 * Word-wraps a fixed text greedily. Words split at single spaces join the current line while it
 * fits the box width; a word that would overflow sends the line to be drawn and starts the next,
 * with lines one font height apart.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game's start instructions, word-wrapped inside the label's box in its style.
 */
public final class TextLabel {
	private static final String TEXT = "LEFT runs, UP jumps, DOWN ducks, FIRE shoots, RIGHT turns"
			+ " to fire right, the right soft key goes back. Shoot the enemies on the roof, jump"
			+ " the gaps between wagons and reach the engine.";
	private int x;
	private int y;
	private int width;
	private int height;
	private Theme style;

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setStyle(Theme style) {
		this.style = style;
	}

	public void paint(Graphics g) {
		g.setClip(x, y, width, height);
		g.setFont(style.font);
		g.setColor(style.color);
		int lineY = y;
		String line = "";
		int start = 0;
		while (start < TEXT.length()) {
			int end = TEXT.indexOf(' ', start);
			if (end < 0) {
				end = TEXT.length();
			}
			String word = TEXT.substring(start, end);
			// A lone word wider than the box still gets a line of its own, cut off by the clip.
			if (line.length() > 0 && style.font.stringWidth(line + " " + word) > width) {
				g.drawString(line, x, lineY, Graphics.TOP | Graphics.LEFT);
				lineY += style.font.getHeight();
				line = word;
			} else {
				line = line.length() == 0 ? word : line + " " + word;
			}
			start = end + 1;
		}
		g.drawString(line, x, lineY, Graphics.TOP | Graphics.LEFT);
	}
}
