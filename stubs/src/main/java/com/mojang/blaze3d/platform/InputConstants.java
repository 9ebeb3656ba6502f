// Stand-in for Minecraft's InputConstants (NGL stand-in game): key codes are GLFW's, named as GLFW names them.
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;

public final class InputConstants {
	public static final Key UNKNOWN = new Key(Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN);

	public enum Type {
		KEYSYM, MOUSE;

		public Key getOrCreate(int code) {
			return new Key(this, code);
		}
	}

	public record Key(Type type, int getValue) {
		/** The GLFW name without its prefix, e.g. "M", "F5", "ESCAPE". */
		public String getName() {
			for (var e : NAMES.entrySet()) if (e.getValue() == getValue) return e.getKey();
			return "KEY_" + getValue;
		}
	}

	/** GLFW's key constants by name, read from its class file so that its native library is never loaded. */
	private static final Map<String, Integer> NAMES = new LinkedHashMap<>();

	static {
		try (InputStream in = GLFW.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
			ClassNode node = new ClassNode();
			new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
			for (FieldNode f : node.fields)
				if (f.name.startsWith("GLFW_KEY_") && !f.name.equals("GLFW_KEY_LAST") && f.value instanceof Integer v) NAMES.put(f.name.substring(9), v);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Looks a key up by its GLFW name ("M", "F5", "ESCAPE"). */
	public static Key byName(String name) {
		Integer code = NAMES.get(name.toUpperCase(Locale.ROOT));
		if (code == null) throw new IllegalArgumentException("Unknown key " + name);
		return Type.KEYSYM.getOrCreate(code);
	}
}
