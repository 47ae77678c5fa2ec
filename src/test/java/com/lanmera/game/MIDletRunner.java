package com.lanmera.game;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless host, then runs each test class as
 * loaded through the MIDlet's own class loader, so the game finds its resources as on the phone.
 * This class itself stays MicroEmulator's side of that loader.
 */
public final class MIDletRunner extends BlockJUnit4ClassRunner {

    private static MIDletClassLoader loader;

    /** The simple name of the scene the canvas showed once the MIDlet had started. */
    public static String sceneAtStart;

    public MIDletRunner(Class<?> testClass) throws InitializationError {
        super(throughMIDletLoader(testClass));
    }

    private static synchronized Class<?> throughMIDletLoader(Class<?> testClass) throws InitializationError {
        try {
            if (loader == null) {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "relaxed",
                        "--appclasspath", new File("target/classes").getAbsolutePath(), MyMIDlet.class.getName()});
                long end = System.currentTimeMillis() + 20000;
                MIDlet midlet;
                while (((midlet = MIDletBridge.getCurrentMIDlet()) == null || Display.getDisplay(midlet).getCurrent() == null)
                        && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
                loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
                Object canvas = Display.getDisplay(midlet).getCurrent();
                sceneAtStart = canvas.getClass().getField("currentScene").get(canvas).getClass().getSimpleName();
                loader.disableClassPreporcessing(Test.class);
                loader.disableClassPreporcessing(Before.class);
                loader.disableClassPreporcessing(After.class);
                loader.disableClassPreporcessing(RunWith.class);
                loader.disableClassPreporcessing(MIDletRunner.class);
                loader.addURL(new File("target/test-classes").toURI().toURL());
            }
            return loader.loadClass(testClass.getName());
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    /**
     * Runs the action on a thread of its own with the host's notifyDestroyed and platformRequest
     * recorded rather than carried out, so the MIDlet goes on running; returns the calls, each as
     * the method name and its argument.
     */
    public static Vector hostCallsDuring(final Runnable action) throws InterruptedException {
        final Vector calls = new Vector();
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String name = method.getName();
                        if (name.equals("platformRequest")) {
                            calls.addElement(name + " " + args[0]);
                            return Boolean.FALSE;
                        }
                        if (name.equals("notifyDestroyed")) {
                            calls.addElement(name);
                            return null;
                        }
                        return method.invoke(host, args);
                    }
                }));
        MIDletBridge.setCurrentMIDlet(null);
        try {
            Thread thread = new Thread() {
                public void run() {
                    // With no MIDlet context here, notifyDestroyed leaves the MIDlet's context alone.
                    MIDletBridge.setThreadMIDletContext(null);
                    action.run();
                }
            };
            thread.start();
            thread.join();
        } finally {
            MIDletBridge.setCurrentMIDlet(midlet);
            MIDletBridge.setMicroEmulator(host);
        }
        return calls;
    }
}
