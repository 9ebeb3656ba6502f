/*
 * Edits one HSV channel of a shared color with a slider whose track is painted as that channel's
 * gradient. Several controls can share one State, each bound to channel 0 (hue), 1 (saturation) or
 * 2 (value). Moving a slider stores its channel in the State and passes the recombined RGB to the
 * State's callback. The other sliders read the updated State when they next draw their tracks.
 */
package ngl.client;

import java.awt.Color;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/** Compact HSV slider: the track itself shows the channel's color scale. */
final class ColorControl extends AbstractSliderButton {
  private final State state; private final int channel;

  /**
   * Holds the three channels as floats in 0..1, split from a packed RGB int whose alpha byte is
   * ignored.
   */
  static final class State {
    float h, s, v; final IntConsumer change;
    State(int color, IntConsumer change) { float[] hsv = Color.RGBtoHSB(color >> 16 & 255, color >> 8 & 255, color & 255, null); h = hsv[0]; s = hsv[1]; v = hsv[2]; this.change = change; }
  }

  ColorControl(int x, int y, int w, State state, int channel) {
    // The slider starts at the State's current value for this channel, so its handle matches the
    // starting color.
    super(x, y, w, 20, Component.empty(),
        channel == 0 ? state.h : channel == 1 ? state.s : state.v);
    this.state = state; this.channel = channel; updateMessage();
  }

  @Override protected void updateMessage() { setMessage(Component.literal(new String[] {"Tono", "Intensidad", "Claridad"}[channel])); }

  @Override protected void applyValue() {
    if (channel == 0) state.h = (float) value; else if (channel == 1) state.s = (float) value; else state.v = (float) value;
    // Color.HSBtoRGB returns the color with a fully opaque alpha byte.
    state.change.accept(Color.HSBtoRGB(state.h, state.s, state.v));
  }

  public void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
    for (int i = 0; i < getWidth(); i++) {
      // t runs from 0 at the left column to 1 at the right; only this channel varies, and the hue
      // track uses full saturation and value so it shows pure hues.
      float t = (float) i / (getWidth() - 1);
      int color = Color.HSBtoRGB(channel == 0 ? t : state.h, channel == 0 ? 1 : channel == 1 ? t : state.s, channel == 0 ? 1 : channel == 2 ? t : state.v);
      g.fill(getX() + i, getY(), getX() + i + 1, getY() + 20, color);
    }
    // Keeps the handle 4 pixels inside each end: on a 100-wide track, value 0 puts it at x+4, 1 at
    // x+96 and 0.5 at x+50.
    int handle = getX() + 4 + (int) (value * (getWidth() - 8));
    g.fill(handle - 2, getY(), handle + 2, getY() + 20, 0xffffffff);
    g.fill(handle - 1, getY() + 1, handle + 1, getY() + 19, 0xff171c22);
    g.centeredText(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2, getY() + 6, 0xffffffff);
    handleCursor(g);
  }
}
