/*
 * Runs a JUnit test class on MicroEmulator by loading the class through one shared MIDlet class
 * loader, which is built lazily on first use. That loader's rewriting drops annotations, so the
 * compiled class is kept alongside the loaded one. Test methods are found on the compiled class
 * and then resolved by name on the loaded class. The emulator is started headless with in-memory
 * record storage before the loader is configured.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs a test class on MicroEmulator's MIDP implementation, headless, on the 240x320 device.
 * The test and the game's classes are loaded through MicroEmulator's MIDlet class loader, so
 * that resource reads go through the host as they do when the MIDlet runs.
 */
public class Host extends BlockJUnit4ClassRunner {

	/**
	 * Created once by loader() and shared by every runner and test class.
	 */
	private static MIDletClassLoader loader;

	/**
	 * The compiled test classes' location; its parent's "classes" directory is the second app
	 * class path.
	 */
	public static final File testClasses = new File(Host.class.getProtectionDomain().getCodeSource().getLocation().getPath());

	// The loader's rewriting drops annotations: the tests are found on the class as compiled.
	private static final Map originals = new HashMap();

	public Host(Class test) throws Exception {
		this(test, loader());
	}

	protected Host(Class test, ClassLoader from) throws Exception {
		super(load(test, from));
	}

	/**
	 * Synchronized because originals is a shared HashMap, keyed by the loaded class with the
	 * compiled class as its value.
	 */
	private static synchronized Class load(Class test, ClassLoader from) throws Exception {
		Class loaded = from.loadClass(test.getName());
		originals.put(loaded, test);
		return loaded;
	}

	protected List computeTestMethods() {
		List methods = new ArrayList();
		Method[] declared = ((Class) originals.get(getTestClass().getJavaClass())).getMethods();
		for (int i = 0; i < declared.length; i++) {
			if (declared[i].isAnnotationPresent(Test.class)) {
				try {
					// Resolved without parameter types, so only no-argument test methods are
					// found; a missing match throws IllegalStateException.
					methods.add(new FrameworkMethod(getTestClass().getJavaClass().getMethod(declared[i].getName())));
				} catch (NoSuchMethodException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return methods;
	}

	// Starts the host on the 240x320 device with an in-memory record store.
	static Common emulator(List params) throws Exception {
		final DisplayComponent display = new NoUiDisplayComponent();
		final InputMethod input = new J2SEInputMethod();
		final FontManager fonts = new J2SEFontManager();
		EmulatorContext context = new EmulatorContext() {
			private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

			public DisplayComponent getDisplayComponent() {
				return display;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				// A leading slash is added because Class.getResourceAsStream resolves names
				// without one relative to this package.
				return Host.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		// Prepending "--rms memory" keeps the record store in memory, so runs do not share saved
		// data.
		params.add(0, "--rms");
		params.add(1, "memory");
		Common emulator = new Common(context);
		emulator.initParams(params, new DeviceEntry("Large", null, "org/microemu/device/large/device.xml", true, false), J2SEDevice.class);
		return emulator;
	}

	public static synchronized ClassLoader loader() throws Exception {
		if (loader == null) {
			// The emulator must be set up before the loader is built; the returned instance itself
			// is not kept.
			emulator(new ArrayList());
			MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
			config.setDelegationType("relaxed");
			config.addAppClassPath(testClasses.getPath());
			config.addAppClassPath(new File(testClasses.getParentFile(), "classes").getPath());
			loader = new MIDletClassLoader(Host.class.getClassLoader());
			loader.configure(config, true);
			// These classes are excluded from the loader's class preprocessing, so they are loaded
			// as compiled.
			loader.disableClassPreporcessing(Host.class);
			loader.disableClassPreporcessing(org.microemu.Injected.class);
			loader.disableClassPreporcessing(org.microemu.app.util.MIDletThread.class);
			loader.disableClassPreporcessing(org.microemu.app.util.MIDletTimer.class);
			loader.disableClassPreporcessing(org.microemu.app.util.MIDletTimerTask.class);
			// Routes MIDlet resource reads through this loader.
			MIDletResourceLoader.classLoader = loader;
		}
		return loader;
	}
}
