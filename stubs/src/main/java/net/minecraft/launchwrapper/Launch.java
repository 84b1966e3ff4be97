// Stand-in for launchwrapper and FML's coremod loading: takes the coremods named by the jars in
// mods/ and by fml.coreMods.load, and defines the game's classes through their transformers.
package net.minecraft.launchwrapper;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class Launch extends URLClassLoader
{
	private final List<IClassTransformer> transformers = new ArrayList<>();
	
	private Launch(List<URL> urls)
	{
		super(urls.toArray(new URL[0]));
	}
	
	public static void main(String[] args) throws Exception
	{
		List<URL> urls = new ArrayList<>();
		List<String> coreMods = new ArrayList<>(Arrays.asList(System.getProperty("fml.coreMods.load", "").split(",")));
		for (File jar : new File("mods").listFiles((dir, name) -> name.endsWith(".jar")))
		{
			urls.add(jar.toURI().toURL());
			try (JarFile jarFile = new JarFile(jar))
			{
				Manifest manifest = jarFile.getManifest();
				String coreMod = manifest == null ? null : manifest.getMainAttributes().getValue("FMLCorePlugin");
				if (coreMod != null)
					coreMods.add(coreMod);
			}
		}
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(path).toURI().toURL());
		urls.add(new File("resources").toURI().toURL());
		
		Launch loader = new Launch(urls);
		Thread.currentThread().setContextClassLoader(loader);
		for (String coreMod : coreMods)
			if (!coreMod.isEmpty())
			{
				Object plugin = loader.loadClass(coreMod).newInstance();
				plugin.getClass().getMethod("injectData", Map.class).invoke(plugin, Collections.singletonMap("runtimeDeobfuscationEnabled", true));
				// Unlike FML, nothing here uses the plugin's access transformer, setup class or
				// mod container class.
				for (String transformer : (String[]) plugin.getClass().getMethod("getASMTransformerClass").invoke(plugin))
					loader.transformers.add((IClassTransformer) loader.loadClass(transformer).newInstance());
			}
		loader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) args);
	}
	
	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		synchronized (getClassLoadingLock(name))
		{
			Class<?> loaded = findLoadedClass(name);
			if (loaded != null)
				return loaded;
			if (name.matches("(java|javax|net\\.minecraft\\.launchwrapper)\\..*"))
				return super.loadClass(name, resolve);
			// Class bytes come from this loader's own URLs only, so the JDK's stay with the parent.
			URL url = findResource(name.replace('.', '/') + ".class");
			if (url == null)
				return super.loadClass(name, resolve);
			try (InputStream stream = url.openStream())
			{
				byte[] basicClass = ByteStreams.toByteArray(stream);
				// Both names are the same here; launchwrapper passes the untransformed and the
				// transformed class name, which can differ.
				for (IClassTransformer transformer : transformers)
					basicClass = transformer.transform(name, name, basicClass);
				return defineClass(name, basicClass, 0, basicClass.length);
			}
			catch (IOException ex)
			{
				throw new ClassNotFoundException(name, ex);
			}
		}
	}
}
