/*
 * Cuts a texture into 96 equal glyph cells, read row by row from a pixel offset, one for each
 * character from space up to code 127. drawText then queues one sprite per character into a batch
 * that the caller has already begun.
 */
package graphics;

public class BitmapFont {
	private final Sprite[] glyphs = new Sprite[96];

	public BitmapFont(Texture texture, int offsetX, int offsetY, int glyphsPerRow, int glyphWidth, int glyphHeight) {
		for (int i = 0; i < glyphs.length; i++) {
			int x = offsetX + (i % glyphsPerRow) * glyphWidth;
			int y = offsetY + (i / glyphsPerRow) * glyphHeight;
			glyphs[i] = new Sprite(texture, x, y, glyphWidth, glyphHeight);
		}
	}

	public void drawText(SpriteBatch batch, String text, float x, float y, float width, float height) {
		drawTextStyled(batch, text, x, y, width, height, width);
	}

	// Like drawText, with each glyph width x height and the next one advance further right.
	public void drawTextStyled(SpriteBatch batch, String text, float x, float y, float width, float height, float advance) {
		for (int i = 0; i < text.length(); i++) {
			// Codes outside 32 to 127 are skipped without moving x; for example 'A' (65) uses cell
			// 33.
			int index = text.charAt(i) - 32;
			if (index < 0 || index >= glyphs.length) {
				continue;
			}
			batch.drawSprite(x, y, width, height, glyphs[index]);
			x += advance;
		}
	}
}
