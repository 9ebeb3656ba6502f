/*
 * Wraps the vanilla slider around two callbacks: one turns the current value into the caption, and
 * the other receives the value each time the slider applies it.
 */
package ngl.client;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

final class AdjustmentSlider extends AbstractSliderButton
{
    private final DoubleConsumer apply;
    private final DoubleFunction<String> label;
    AdjustmentSlider(int x, int y, int width, double initial, DoubleConsumer apply, DoubleFunction<String> label)
    {
        super(x, y, width, 20, Component.empty(), initial);
        this.apply = apply;
        this.label = label;
        // The superclass was given an empty caption, so the first caption is built here.
        updateMessage();
    }
    @Override protected void updateMessage()
    {
        setMessage(Component.literal(label.apply(value)));
    }
    @Override protected void applyValue()
    {
        apply.accept(value);
    }
}
