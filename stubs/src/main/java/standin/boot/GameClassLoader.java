// Stand-in for Fabric Loader's class loader (NGL stand-in game): defines game, stand-in and mod classes through Mixin's transformer.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends URLClassLoader {
	static { registerAsParallelCapable(); }
	static IMixinTransformer transformer;
	private final ClassLoader parent;

	public GameClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
		this.parent = parent;
	}

	/** Libraries and this boot package come from the parent; everything else found here is defined here. */
	static boolean fromParent(String name) {
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.") || name.startsWith("sun.")
				|| name.startsWith("org.spongepowered.") || name.startsWith("org.objectweb.") || name.startsWith("com.google.")
				|| name.startsWith("org.slf4j.") || name.startsWith("org.joml.") || name.startsWith("org.lwjgl.")
				|| name.startsWith("org.junit.") || name.startsWith("standin.boot.");
	}

	/** The class file as compiled, before any transformation. */
	public byte[] original(String name) throws IOException {
		URL url = findResource(name.replace('.', '/') + ".class");
		if (url == null) return null;
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		}
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (fromParent(name)) return parent.loadClass(name);
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				byte[] bytes;
				try {
					bytes = original(name);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
				if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
				if (bytes == null) return parent.loadClass(name);
				c = defineClass(name, bytes, 0, bytes.length);
			}
			if (resolve) resolveClass(c);
			return c;
		}
	}
}
