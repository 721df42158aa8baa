/*
 * Draws a vertically scrolling text menu with a caption, word-wrapped items, images shown above
 * and below only while rows are hidden there, and a two-part footer. Item arrays carry the caption
 * first: extractTitle splits it off, and recalcLayout wraps the rest to the width and works out
 * how many rows fit and how far to shift them to centre them. Navigation moves cursor and
 * topIndex, the first visible row, so the cursor stays inside the visible window. Set size, bounds
 * and fonts before the items, since layout is recomputed only when items, font or edge images
 * change.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ScrollMenu {

	public ScrollMenu(String s) {
		initDefaults();
		caption = s;
	}

	/**
	 * setItems first makes as[0] the caption; the assignment after it replaces that with s, so
	 * as[0] is never shown.
	 */
	public ScrollMenu(String s, String as[]) {
		initDefaults();
		setItems(as);
		caption = s;
	}

	public ScrollMenu(String as[], Image image, Image image1) {
		initDefaults();
		topImage = image;
		bottomImage = image1;
		lastCursor = 0;
		setItems(as);
	}

	/**
	 * setBounds(0, 0) gives the full 128 by 128 area; setFont's recalcLayout returns early here
	 * because items is still null.
	 */
	private void initDefaults() {
		topIndex = 0;
		cursor = 0;
		verticalOffset = 0;
		setBounds(0, 0);
		setFont(Font.getDefaultFont());
	}

	/**
	 * Changes the area without rewrapping or recounting rows, so call it before setItems or
	 * setFont.
	 */
	public void setSize(int i, int j) {
		width = i;
		height = j;
		spacing = MARGIN;
		paddingY = DEFAULT_PADDING;
	}

	/**
	 * Only negative arguments count, as insets on each side: setBounds(-10, -6) gives x 10, y 6,
	 * width 108, height 116 and paddingY -2.
	 */
	public void setBounds(int i, int j) {
		x = 0;
		y = 0;
		if (i < 0)
			x = i * -1;
		if (j < 0)
			y = j * -1;
		width = DEFAULT_WIDTH - x * 2;
		height = DEFAULT_HEIGHT - y * 2;
		spacing = MARGIN;
		paddingY = DEFAULT_PADDING - y;
	}

	public void setFont(Font font1) {
		titleFont = font1;
		itemFont = font1;
		footerFont = font1;
		recalcLayout();
	}

	public void setColors(int i, int j, int k) {
		normalColor = i;
		defaultColor = j;
		selectedColor = k;
	}

	public void setCustomSpacing(int i) {
		customSpacing = i;
	}

	/**
	 * Restores the cursor last recorded by retreat, advance or setCursor, for instance after
	 * setItems reset cursor but left lastCursor alone.
	 */
	public void commitCursor() {
		cursor = lastCursor;
	}

	public void setCaptions(String s, String s1) {
		footerTitle = s;
		footer = s1;
	}

	public void setImages(Image aimage[]) {
		images = new Image[aimage.length];
		System.arraycopy(aimage, 0, images, 0, aimage.length);
	}

	/**
	 * Null or empty arrays keep the current items; otherwise the view resets to the top with
	 * highlighting on and paging off (pageStart -1).
	 */
	public void setItems(String as[]) {
		if (as == null || as.length == 0)
			return;
		if (items != null) {
			items = null;
			System.gc();
		}
		items = extractTitle(as);
		recalcLayout();
		topIndex = 0;
		cursor = 0;
		highlightMode = 0;
		pageStart = -1;
	}

	/**
	 * i indexes the wrapped lines and must be valid for them.
	 */
	public void setItemsAt(String as[], int i) {
		if (as == null || as.length == 0)
			return;
		if (items != null) {
			items = null;
			System.gc();
		}
		items = extractTitle(as);
		recalcLayout();
		topIndex = i;
		cursor = i;
		highlightMode = 0;
		pageStart = -1;
	}

	/**
	 * The index counts wrapped lines, and the new text is stored without rewrapping.
	 */
	public void setItem(int i, String s) {
		if (i < 0 || i > getItemCount() - 1)
			return;
		items[i] = s;
	}

	public void setTopBottomImages(Image image, Image image1) {
		topImage = image;
		bottomImage = image1;
		recalcLayout();
	}

	public void setIcon(Image image) {
		iconImage = image;
	}

	public void moveUp() {
		if (items == null)
			return;
		if (topIndex == 0) {
			return;
		} else {
			topIndex--;
			return;
		}
	}

	public void moveDown() {
		if (items == null)
			return;
		// Stops once the last item is in view, when topIndex reaches items.length - visibleCount.
		if (topIndex >= items.length - visibleCount) {
			return;
		} else {
			topIndex++;
			return;
		}
	}

	// moves the cursor up; a non-zero argument wraps from the first item to the last
	public void retreat(int i) {
		// Without wrap, the cursor stops at the first item; on the top visible row with rows
		// above, window and cursor move up together.
		if (i == 0)
			if (items == null)
				return;
			else if (cursor == 0 && topIndex == 0) {
				return;
			} else if (cursor == topIndex && topIndex > 0) {
				topIndex--;
				cursor--;
				lastCursor = cursor;
				return;
			} else {
				// Cursor 0 with topIndex above 0 reaches -1 here, so the window scrolls up and the
				// cursor goes back to 0.
				cursor--;
				if (cursor < 0 && topIndex > 0) {
					topIndex--;
					cursor = 0;
				}
				lastCursor = cursor;
				return;
			}
		if (items == null)
			return;
		// Wrap to the last item: with 10 items and visibleCount 4, topIndex becomes 6 and cursor
		// 9; topIndex is clamped to 0 when all rows fit.
		if (cursor == 0 && topIndex == 0) {
			topIndex = items.length - visibleCount;
			if (topIndex < 0)
				topIndex = 0;
			cursor = items.length - 1;
			lastCursor = cursor;
			return;
		}
		if (cursor == topIndex && topIndex > 0) {
			topIndex--;
			cursor--;
			lastCursor = cursor;
		} else {
			cursor--;
			if (cursor < 0 && topIndex > 0) {
				topIndex--;
				cursor = 0;
			}
			lastCursor = cursor;
		}
	}

	// moves the cursor down; a non-zero argument wraps from the last item to the first
	public void advance(int i) {
		// Without wrap the cursor stops at the last item; with visibleCount 4 and topIndex 0,
		// moving from 3 to 4 makes topIndex 1.
		if (i == 0)
			if (items == null)
				return;
			else if (cursor >= items.length - 1) {
				return;
			} else {
				cursor++;
				if (cursor - topIndex > visibleCount - 1)
					topIndex++;
				lastCursor = cursor;
				return;
			}
		if (items == null)
			return;
		cursor++;
		// Stepping past the last item wraps to the first and scrolls back to the top.
		if (cursor > items.length - 1) {
			topIndex = 0;
			cursor = 0;
			lastCursor = cursor;
			return;
		}
		if (cursor - topIndex <= visibleCount - 1) {
			lastCursor = cursor;
			return;
		}
		if (cursor - topIndex > visibleCount - 1)
			topIndex++;
		lastCursor = cursor;
	}

	public void prevPage() {
		if (pageStart == 0) {
			return;
		} else {
			pageStart -= pageSize;
			topIndex = pageStart;
			return;
		}
	}

	/**
	 * Stops only when pageStart equals pageSize, so after setPage(0, 5) the first call reaches 5
	 * and later calls stay there.
	 */
	public void nextPage() {
		if (pageStart == pageSize) {
			return;
		} else {
			pageStart += pageSize;
			topIndex = pageStart;
			return;
		}
	}

	public int getItemCount() {
		int i = 0;
		if (items != null)
			i = items.length;
		return i;
	}

	public void setCursor(int i) {
		if (i < 0 || i > getItemCount())
			return;
		cursor = i;
		lastCursor = cursor;
	}

	public int getCursor() {
		return cursor;
	}

	public void setHighlight(int i) {
		highlightMode = i;
	}

	/**
	 * A pageStart of 0 or more makes paintItems stop after pageSize rows.
	 */
	public void setPage(int i, int j) {
		pageStart = i;
		pageSize = j;
	}

	public void setShadowed(boolean flag) {
		shadowed = flag;
	}

	public void paint(Graphics g) {
		paintTitle(g);
		paintItems(g);
		paintFooter(g);
	}

	public void paintTitle(Graphics g) {

		if (caption == null)
			return;

		g.setFont(titleFont);

		// Subtraction binds before the shift, so the caption is centred in width; black outline,
		// white text.
		drawText(g, caption, x
				+ (width - titleFont.stringWidth(caption) >> 1), y + paddingY
				+ (titleFont.getHeight() >> 1), Graphics.TOP
				| Graphics.LEFT, 0, 0xFFFFFF, shadowed);
	}

	public void paintFooter(Graphics g) {

		// k is the room taken by the icon; the footer title goes after it, and the footer is
		// right-aligned 2 pixels from the edge.
		int k = 0;
		g.setFont(footerFont);
		if (footerTitle != null) {
			if (iconImage != null) {
				g.drawImage(iconImage, x + 2, y
						+ (height - 2 - footerFont.getHeight() / 2),
						Graphics.VCENTER | Graphics.LEFT);
				k += iconImage.getWidth();
			}
			drawText(g, footerTitle, x + k + 2, y
					+ (height - 2 - footerFont.getHeight()), Graphics.TOP
					| Graphics.LEFT, 0, 0xFFFF00, shadowed);
		}
		if (footer != null) {
			drawText(g, footer, x + (width - 2 - footerFont.stringWidth(footer)),
					y + (height - 2 - footerFont.getHeight()),
					Graphics.TOP | Graphics.LEFT, 0, 0xFFFF00, shadowed);
		}
	}

	public void paintItems(Graphics g) {
		if (items == null) {
			return;
		}
		// k is the y offset of the next row: below the title, padding and the centring offset.
		int k = (paddingY * 2 + titleFont.getHeight()) + verticalOffset;
		int l = customSpacing != 0 ? spacing : MARGIN;
		// The top image appears only when rows are hidden above, but its space is always reserved,
		// so row positions don't shift.
		if (topImage != null) {
			if (topIndex > 0)
				g.drawImage(topImage, x + (width - topImage.getWidth() >> 1), y
						+ k, Graphics.TOP
						| Graphics.LEFT);
			k += topImage.getHeight() + l;
		}
		// i1 is the y limit below the last visible row; l2 counts rows used, from 1.
		int i1 = k + (itemFont.getHeight() + l) * visibleCount;
		int l2 = 1;
		int j2 = topIndex;
		g.setFont(itemFont);
		do {
			if (j2 >= items.length)
				break;
			anchorFor(g, alignment);
			boolean flag = false;
			int i = defaultColor;
			// The selected row gets an outline in selectedColor, drawn even when shadowing is off;
			// its text stays normalColor like every row.
			if (highlightMode >= 0 && j2 == cursor) {
				i = selectedColor;
				flag = true;
			}
			// an item "@Img:<n>" shows images[n] instead of text
			if (items[j2].length() > IMAGE_PREFIX.length()
					&& items[j2].substring(0, IMAGE_PREFIX.length()).equals(
							IMAGE_PREFIX)) {
				int k2 = Integer.parseInt(items[j2]
						.substring(IMAGE_PREFIX.length()));
				if (images != null) {
					if (images.length > k2) {
						// An image takes whole rows, at least one: with 14-pixel rows a 30-pixel
						// image needs 2 rows plus 2 pixels, so 3 rows or 42 pixels, and is centred
						// in them.
						int j1 = images[k2].getHeight()
								/ (itemFont.getHeight() + l);
						int k1 = images[k2].getHeight()
								% (itemFont.getHeight() + l);
						if (j1 <= 0)
							j1 = 1;
						else if (k1 > 0)
							j1++;
						int l1 = (itemFont.getHeight() + l) * j1;
						// Drawn only if it fits above i1, though its rows are still counted.
						if (i1 >= k + images[k2].getHeight())
							g.drawImage(
									images[k2],
									x + (width - images[k2].getWidth() >> 1),
									y
											+ k
											+ (itemFont.getHeight() >> 1)
											+ (l1 - images[k2].getHeight() >> 1),
									Graphics.TOP | Graphics.LEFT);
						k += l1;
						l2 += j1 - 1;
						// When the image fills the remaining rows, k jumps to i1 so the bottom
						// image lands below the window.
						if (visibleCount <= l2) {
							k = i1;
							break;
						}
					} else {
						k += itemFont.getHeight() + l;
						if (l2 == visibleCount)
							break;
					}
				} else {
					k += itemFont.getHeight() + l;
					if (l2 == visibleCount)
						break;
				}
			} else {
				drawText(g, items[j2], x
						+ (width - itemFont.stringWidth(items[j2]) >> 1), y
						+ k + (itemFont.getHeight() >> 1), Graphics.TOP
						| Graphics.LEFT, i, normalColor, flag || shadowed);
				k += itemFont.getHeight() + l;
				if (l2 == visibleCount)
					break;
				// With paging on, no more than pageSize rows are drawn.
				if (pageStart >= 0 && l2 == pageSize)
					break;
			}
			j2++;
			l2++;
		} while (true);
		// Shown only while rows remain below the window.
		if (bottomImage != null)
			if (topIndex < items.length - visibleCount)
				g.drawImage(bottomImage, x
						+ (width - bottomImage.getWidth() >> 1), y + k,
						Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * i 3 with {"Level", "L"} gives {"Level", "L01", "L02", "L03"}; numbers from 10 up get no
	 * zero.
	 */
	public String[] appendNumbers(String as[], int i) {

		String as1[] = new String[i + 1];
		as1[0] = as[0].toString();
		String s = "";
		for (int j = 0; j < i; j++) {
			if (j + 1 < 10) {
				s = (new StringBuffer()).append("0")
						.append(Integer.toString(j + 1)).toString();
			} else {
				s = Integer.toString(j + 1);
			}
			as1[j + 1] = (new StringBuffer()).append(as[1]).append(s)
					.toString();
		}
		return as1;
	}

	/**
	 * Needs at least nine labels. Values go on labels 2 to 4 and 6 to 8, zero-padded to seven
	 * characters, so 345 becomes "0000345". A longer value throws in substring, and entries past
	 * index 8 stay null.
	 */
	public String[] formatItems(String as[], int ai[], int ai1[]) {
		String as1[] = new String[as.length];
		String s = "0000000";
		int i = 0;
		as1[0] = as[0].toString();
		as1[1] = as[1].toString();
		as1[5] = as[5].toString();
		for (int j = 0; j < 3; j++) {
			String s1 = Integer.toString(ai[j]);
			i = s1.length();
			as1[j + 2] = (new StringBuffer()).append(as[j + 2])
					.append(s.substring(i)).append(s1).toString();
		}

		for (int k = 0; k < 3; k++) {
			String s2 = Integer.toString(ai1[k]);
			i = s2.length();
			as1[k + 6] = (new StringBuffer()).append(as[k + 6])
					.append(s.substring(i)).append(s2).toString();
		}

		return as1;
	}

	private void drawText(Graphics g, String s, int i, int j, int k, int l,
			int i1, boolean flag) {
		// Six copies one pixel off in colour l form the outline; the main text in i1 is drawn
		// last, over them.
		if (flag) {
			g.setColor(l);
			g.drawString(s, i - 1, j, k);
			g.drawString(s, i, j - 1, k);
			g.drawString(s, i - 1, j - 1, k);
			g.drawString(s, i + 1, j, k);
			g.drawString(s, i, j + 1, k);
			g.drawString(s, i + 1, j + 1, k);
		}
		g.setColor(i1);
		g.drawString(s, i, j, k);
	}

	private int anchorFor(Graphics g, char c) {
		int i;
		if (alignment == 'C')
			i = Graphics.TOP | Graphics.HCENTER;
		else if (alignment == 'L')
			i = Graphics.TOP | Graphics.LEFT;
		else if (alignment == 'R')
			i = Graphics.TOP | Graphics.RIGHT;
		else
			i = Graphics.TOP | Graphics.LEFT;
		return i;
	}

	/**
	 * n rows need n*j + (n-1)*k pixels: i 100, j 12, k 2 gives 102 / 14 = 7 rows using 96 pixels.
	 */
	private int pageCount(int i, int j, int k) {
		return (i + k) / (j + k);
	}

	private void recalcLayout() {
		if (items == null)
			return;
		// Items become wrapped lines, so cursor, setItem and "@Img:" entries all count lines.
		String as[] = wrapText(items, itemFont);
		items = null;
		System.gc();
		items = as;
		int i = 0;
		int j = 0;
		int k = customSpacing != 0 ? spacing : MARGIN;
		// j is the space between the title block and the footer line; i is the space the edge
		// images and their gaps take.
		j = (height - (titleFont.getHeight() + paddingY * 2))
				- (footerFont.getHeight() + 2);
		if (topImage != null)
			i += topImage.getHeight() + k;
		if (bottomImage != null)
			i += bottomImage.getHeight() + k;
		visibleCount = pageCount(j - i, itemFont.getHeight(), k);
		// Half the unused height: with height 128, 12-pixel fonts, padding 4 and no images, j is
		// 94 and 6 rows use 82, so the offset is 6.
		verticalOffset = j
				- (i
						+ (visibleCount * itemFont.getHeight() + (visibleCount - 1) * k)) >> 1;
	}

	/**
	 * Grows each prefix until it is wider than width, then cuts after its last space, or one
	 * character short if there is none; an empty item yields no lines.
	 */
	private String[] wrapText(String as[], Font font1) {
		Vector vector = new Vector();
		Vector vector1 = new Vector();
		int i = 0;
		for (int k = 0; k < as.length; k++) {
			int j = 0;
			String s = as[k].toString();
			vector1.removeAllElements();
			while (s.length() > 0) {
				j = 0;
				i = 0;
				do {
					if (j >= s.length())
						break;
					if (font1.stringWidth(s.substring(0, j)) > width)
						break;
					j++;
				} while (true);
				if (font1.stringWidth(s.substring(0, j)) <= width) {
					i = j;
				} else {
					int l = s.substring(0, j).lastIndexOf(' ');
					if (l == -1)
						i = j - 1;
					else
						i = l + 1;
				}
				vector1.addElement(s.substring(0, i).trim());
				s = s.substring(i, s.length());
			}
			for (int i1 = 0; i1 < vector1.size(); i1++)
				vector.addElement(vector1.elementAt(i1));

		}

		String as1[] = new String[vector.size()];
		for (int l1 = 0; l1 < as1.length; l1++)
			as1[l1] = (String) vector.elementAt(l1);

		return as1;
	}

	/**
	 * A one-entry array leaves an empty but non-null item list.
	 */
	private String[] extractTitle(String as[]) {
		Vector vector = new Vector();
		caption = "";
		for (int i = 0; i < as.length; i++) {
			String s = as[i].toString();
			if (i == 0)
				caption = s;
			else
				vector.addElement(s);
		}

		String as1[] = new String[vector.size()];
		vector.copyInto(as1);
		return as1;
	}

	private int x;

	private int y;

	private int visibleCount;

	private int verticalOffset;

	private Image topImage;

	private Image bottomImage;

	private Image iconImage;

	private Image images[];

	private static String IMAGE_PREFIX = "@Img:";

	private Font titleFont;

	private Font itemFont;

	private Font footerFont;

	private String footerTitle;

	private String footer;

	private String caption;

	private String items[];

	private int normalColor;

	private int defaultColor;

	private int selectedColor;

	private char alignment;

	private int highlightMode;

	private int pageStart;

	private int pageSize;

	private int customSpacing = 0;

	public static final int DEFAULT_WIDTH = 128;

	public static final int DEFAULT_HEIGHT = 128;

	private int width;

	private int height;

	private int paddingY;

	public static final int DEFAULT_PADDING = 4;

	public static final int SCROLL_STEP = 2;

	public static final int MARGIN = 2;

	public static final int BORDER = 2;

	private int spacing;

	private int topIndex;

	private int cursor;

	private int lastCursor;

	private boolean shadowed;

	{
		// Instance initialisers run before each constructor body, so every menu starts outlined
		// until setShadowed(false).
		shadowed = true;
	}
}
