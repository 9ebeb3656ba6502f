/*
 * A 20-pixel square button whose text label and tooltip name the role while its face is drawn by
 * hand. extractContents draws the default sprite and then, depending on edit, either a diagonal
 * stroke of small squares or a glyph read from per-row bitmasks, greyed out when the button is
 * inactive.
 */
package ngl.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

final class ShareRoleButton extends Button {
    private final boolean edit;
    ShareRoleButton(int x, int y, boolean edit, Button.OnPress press) {
        super(x,y,20,20,Component.literal(edit ? "Editor" : "Observador"),press,DEFAULT_NARRATION);
        this.edit = edit;
        setTooltip(Tooltip.create(Component.literal(edit ? "Editor: puede modificar el waypoint" : "Observador: sólo puede verlo")));
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractDefaultSprite(graphics);
        // Drawing starts 3 px inside the button, and the colour dims to grey when inactive.
        int x = getX() + 3, y = getY() + 3, color = active ? 0xFFF0EAD8 : 0xFF777777;
        if (edit) {
            // Six 3×3 squares step 2 px right and 2 px up each, forming a diagonal from the lower
            // left; the next fill adds a square at its lower end.
            for (int i = 0; i < 6; i++) graphics.fill(x + 2 + i * 2, y + 10 - i * 2, x + 5 + i * 2, y + 13 - i * 2, color);
            graphics.fill(x, y + 12, x + 3, y + 15, color);
        } else {
            // eye glyph: one bitmask of 9 pixels per row
            int[] rows = {56, 198, 403, 198, 56};
            // Bit col of each row decides whether that column is filled, and each set bit becomes
            // a 2×2 block, so nine columns span 18 px inside the 20 px button.
            for (int row = 0; row < rows.length; row++) for (int col = 0; col < 9; col++) if ((rows[row] & (1 << col)) != 0) graphics.fill(getX() + 1 + col * 2, getY() + 5 + row * 2, getX() + 3 + col * 2, getY() + 7 + row * 2, color);
        }
    }
}
