// Stand-in for Minecraft's KeyMapping (NGL stand-in game): a named binding that counts the clicks of its key.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

public class KeyMapping {
	/** The game's controls: every registered mapping, in order. */
	public static final List<KeyMapping> ALL = new ArrayList<>();
	private final String name;
	private final Category category;
	private InputConstants.Key key;
	private int clickCount;

	public record Category(Identifier id) {
		public static Category register(Identifier id) {
			return new Category(id);
		}

		public String translationKey() {
			return "key.category." + id.getNamespace() + "." + id.getPath();
		}
	}

	public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
		this.name = name;
		this.category = category;
		this.key = type.getOrCreate(code);
	}

	public String getName() { return name; }
	public Category getCategory() { return category; }
	public InputConstants.Key getKey() { return key; }
	public void setKey(InputConstants.Key key) { this.key = key; }

	public boolean consumeClick() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	public boolean matches(KeyEvent event) {
		return key.getValue() != InputConstants.UNKNOWN.getValue() && event.key() == key.getValue();
	}

	/** Clicks every mapping bound to that key. */
	public static void click(InputConstants.Key key) {
		for (KeyMapping mapping : ALL) if (mapping.key.equals(key) && key.getValue() != InputConstants.UNKNOWN.getValue()) mapping.clickCount++;
	}
}
