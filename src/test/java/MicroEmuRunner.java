import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.midlet.MIDlet;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.j2se.J2SEDevice;

/** Boots MicroEmulator headless (like org.microemu.app.Headless, RMS in memory) and loads the test class
 *  through its instrumenting MIDletClassLoader, so tests and game code run as inside the emulator. */
public class MicroEmuRunner extends BlockJUnit4ClassRunner {
    /**
     * One loader shared by every test class in the JVM, built on first use, so all tests and the
     * game share one instrumented class space.
     */
    private static Loader loader;

    public MicroEmuRunner(Class<?> test) throws Exception {
        // JUnit runs the reloaded class, not the one passed in, so test code and game code resolve
        // each other inside the emulator's loader.
        super(reload(test));
    }

    /** Current MIDlet of each test class until it constructs its own (Image.createImage needs one). */
    public static class Stub extends MIDlet {
        public static Stub instance;
        /**
         * Set while initMIDlet starts Stub; run() reads it, so reload must have finished before
         * any test runs.
         */
        public Stub() { instance = this; }
        protected void startApp() {}
        protected void pauseApp() {}
        protected void destroyApp(boolean unconditional) {}
    }

    /** Instruments only classes found in the app class path; everything else comes from the parent. */
    static class Loader extends MIDletClassLoader {
        Loader(ClassLoader parent) { super(parent); }

        public boolean classLoadByParent(String name) {
            // Runner classes, including Stub by name prefix, come from the parent, so the emulator
            // and the tests see one Stub.instance; classes absent from the added directories also
            // stay with the parent.
            return super.classLoadByParent(name) || name.startsWith(MicroEmuRunner.class.getName())
                    || findResource(name.replace('.', '/') + ".class") == null;
        }
    }

    public void run(RunNotifier notifier) {
        // Tests run with Stub's context on this thread, so code that needs a current MIDlet works
        // before a test starts its own.
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(Stub.instance));
        super.run(notifier);
    }

    /**
     * Synchronized so the emulator and loader are set up only once, even if runners are built
     * concurrently.
     */
    private static synchronized Class<?> reload(Class<?> test) throws Exception {
        if (loader == null) {
            Field f = Headless.class.getDeclaredField("emulator"); // Common with a no-UI context
            f.setAccessible(true);
            Common emu = (Common) f.get(new Headless());
            List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory", "--usesystemclassloader"));
            String jad = System.getProperty("microemu.jad");
            if (jad != null) args.addAll(Arrays.asList("--propertiesjad", jad));
            // An unset property splits to one element and leaves the device size alone; "640x360"
            // gives two parts.
            String[] size = System.getProperty("microemu.screen", "").split("x"); // e.g. 640x360
            if (size.length == 2) args.addAll(Arrays.asList("--resizableDevice", size[0], size[1]));
            args.add(Stub.class.getName());
            emu.initParams(args, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            emu.initMIDlet(true); // loads the jad into getAppProperty, starts Stub
            loader = new Loader(MicroEmuRunner.class.getClassLoader());
            String cp = System.getProperty("microemu.appclasspath",
                    "target/test-classes" + File.pathSeparator + "target/classes");
            for (String dir : cp.split(File.pathSeparator)) loader.addURL(new File(dir).toURI().toURL());
            // Instrumented resource lookups then search the same directories as the classes.
            MIDletResourceLoader.classLoader = loader; // used by instrumented getResourceAsStream
        }
        return loader.loadClass(test.getName());
    }
}
