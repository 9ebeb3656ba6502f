/*
 * Supplies colours and buttons that follow the profile's visual style: 0 is fixed classic, 1 is
 * fixed parchment, and 2 reads custom colours from the profile. Every getter reads the profile on
 * each call, so a style change shows on the next draw. Button height is the exception, fixed when
 * built. terrain recolours map pixels for the non-classic styles, and the builder produces buttons
 * that pick their drawing per frame.
 */
package ngl.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** Apariencias intercambiables de NGL. El estilo clásico reproduce los controles del juego. */
public final class Theme {
    private Theme() {}

    /**
     * With no client instance the style is 0, and every style-0 branch returns before calling p(),
     * so no null profile is dereferenced.
     */
    private static Profile p() { return NglClient.INSTANCE == null ? null : NglClient.INSTANCE.profile; }
    public static int style() { return p() == null ? 0 : p().visualStyle; }
    public static int panel() { return style() == 0 ? 0xff22201a : style()==1 ? 0xffd7c49a : p().themePanel; }
    public static int mapBackground() { return style() == 0 ? 0xff1b232b : panel(); }
    public static int border() { return style() == 0 ? 0xff506370 : style()==1 ? 0xff806641 : p().themeBorder; }
    public static int text() { return style() == 0 ? 0xffeddfb8 : style()==1 ? 0xff392b1b : p().themeText; }

    /** Pasa el color del terreno a tonos de pergamino; el agua se conserva en tonos azulados. */
    public static int terrain(int c) {
        // 0 passes through unchanged. The classic style, and the custom style with the warm map
        // off, keep natural colours.
        if (c == 0 || style() == 0 || (style()==2 && !p().themeWarmMap)) return c;
        // Brightness weighted 0.3 red, 0.6 green, 0.1 blue.
        int r=c>>16&255, g=c>>8&255, b=c&255, light=(r*3+g*6+b)/10;
        // Bluish pixels become a blue-grey of the same brightness, e.g. 0x3f76e4 gives light 112
        // and RGB 67, 89, 112.
        if (b > r*1.2 && b > g*1.1) return 0xff000000|(light*3/5<<16)|(light*4/5<<8)|light;
        // Everything else becomes warm parchment, e.g. light 100 gives RGB 122, 105, 75.
        return 0xff000000|(Math.min(255,light*11/10+12)<<16)|(Math.min(255,light+5)<<8)|Math.min(255,light*3/4);
    }

    public static Builder button(Component label, Button.OnPress action) { return new Builder(label, action); }

    public static final class Builder {
        private final Component label;
        private final Button.OnPress action;
        /**
         * Defaults to 150×20 at 0,0 until bounds is called.
         */
        private int x, y, w = 150, h = 20;
        private Tooltip tooltip;
        Builder(Component label, Button.OnPress action) { this.label = label; this.action = action; }
        public Builder bounds(int x, int y, int w, int h) { this.x=x; this.y=y; this.w=w; this.h=h; return this; }
        public Builder tooltip(Tooltip tooltip) { this.tooltip=tooltip; return this; }
        public Button build() {
            // The custom style scales height by themeButtonSize. The offset below keeps the button
            // centred in its slot, e.g. 20 at 0.8 gives 16, moved down 2.
            int height = style() == 2 ? (int)Math.round(h * p().themeButtonSize) : h;
            Styled b = new Styled(x, y + (h-height)/2, w, height, label, action);
            b.setTooltip(tooltip);
            return b;
        }
    }

    private static final class Styled extends Button {
        Styled(int x, int y, int w, int h, Component label, OnPress action) { super(x, y, w, h, label, action, DEFAULT_NARRATION); }
        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float t) {
            if (style() == 0) {
                extractDefaultSprite(g);
                extractDefaultLabel(g.textRendererForWidget(this, GuiGraphicsExtractor.HoveredTextEffects.NONE));
                return;
            }
            // Filling the full rectangle and then an inset one leaves a 1-pixel frame.
            int edge = isHoveredOrFocused() ? text() : border();
            int fill = style() == 1 ? 0xffc4aa79 : p().themeButton;
            g.fill(getX(), getY(), getRight(), getBottom(), edge);
            g.fill(getX()+1, getY()+1, getRight()-1, getBottom()-1, active ? fill : panel());
            Font f = Minecraft.getInstance().font;
            // The label is cut to the width minus 8 pixels and centred vertically on an 8-pixel
            // text height.
            g.centeredText(f, f.plainSubstrByWidth(getMessage().getString(), Math.max(1, getWidth()-8)), getX()+getWidth()/2, getY()+(getHeight()-8)/2, active ? text() : border());
        }
    }
}
