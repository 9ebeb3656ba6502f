// Stand-in for Fabric Loader's launcher (NGL stand-in game): boots Mixin, applies the mod's mixin configs and starts the driver.
package standin.boot;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
	/** Creates the game class loader over the class path folders (game, stand-in and mod classes), with the mixins applied. */
	public static ClassLoader boot() throws Exception {
		List<URL> urls = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator))
			if (!entry.endsWith(".jar")) urls.add(Path.of(entry).toUri().toURL());
		GameClassLoader loader = new GameClassLoader(urls.toArray(URL[]::new), Launcher.class.getClassLoader());
		MixinService.loader = loader;
		MixinBootstrap.init();
		JsonObject mod;
		try (var in = loader.getResourceAsStream("fabric.mod.json")) {
			mod = JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
		}
		// Each entry must be a plain string here, and only the first fabric.mod.json found is
		// read. Fabric Loader reads every mod's file and also accepts an entry written as an
		// object with config and environment fields, which getAsString would reject.
		for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.addConfiguration(config.getAsString());
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		Thread.currentThread().setContextClassLoader(loader);
		return loader;
	}

	public static void main(String[] args) throws Throwable {
		if (System.getProperty("org.slf4j.simpleLogger.logFile") == null) System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
		Class<?> driver = Class.forName("standin.Driver", true, boot());
		try {
			driver.getMethod("main", String[].class).invoke(null, (Object) args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
