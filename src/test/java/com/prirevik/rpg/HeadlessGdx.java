/*
 * Gives tests a running libGDX without a display or GPU. start creates one HeadlessApplication for
 * the whole JVM on its first call and installs a proxy GL on every call. runOnGdxThread posts work
 * to that application's thread, blocks until it has run and rethrows its failure.
 * writeParticleFiles lays out particle files under the test class output so asset loading finds
 * them.
 */
package com.prirevik.rpg;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.prirevik.rpg.assets.RPGAssetManager;
import com.prirevik.rpg.assets.RPGFileHandleResolver;
import com.prirevik.rpg.g2d.ParticleType;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test support: starts libGDX's HeadlessApplication once and gives it a GL20 stand-in that reports
 * shaders compiled and linked, hands out increasing object names and does nothing else, so Stages,
 * SpriteBatches and ShaderPrograms can be built without a GPU.
 */
public final class HeadlessGdx {
    private static HeadlessApplication app;

    private HeadlessGdx() {
    }

    /** Starts the headless application (once) and installs the GL stand-in. */
    public static synchronized void start() {
        // Only the first call builds the application, with an empty listener; later calls reuse
        // it.
        if (app == null) {
            HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
            app = new HeadlessApplication(new ApplicationAdapter() { }, config);
        }
        // Reinstalled on each call, so every start gets a GL whose object names count from 1
        // again.
        installGL();
    }

    /** Writes one .pb per ParticleType (two of them external) and the two particle atlases next to the test classes. */
    public static void writeParticleFiles(RPGFileHandleResolver resolver) throws Exception {
        // The directory two levels above template.pb is the root that the resolver's paths are
        // taken against.
        File root = new File(HeadlessGdx.class.getResource("/particles/template.pb").toURI()).getParentFile().getParentFile();
        byte[] pb = Files.readAllBytes(new File(root, "particles/template.pb").toPath());
        for (ParticleType type : ParticleType.values()) {
            File file = new File(root, resolver.resolveToString(RPGAssetManager.PARTICLES_PREFIX + type.getName() + ".pb"));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pb);
        }
        // Both .atlas files are copies of misc/Placeholder.atlas; Placeholder.etc1 is copied from
        // the file of the same name in misc.
        for (String atlas : new String[] {"HeroShadowOfSven.atlas", "HeroSunSeeker.atlas", "Placeholder.etc1"}) {
            Files.write(new File(root, "ETC1/MDPI/world/particles/" + atlas).toPath(), Gdx.files.classpath("ETC1/MDPI/world/misc/"
                    + (atlas.endsWith(".atlas") ? "Placeholder.atlas" : atlas)).readBytes());
        }
    }

    /** Runs the task on libGDX's thread and waits for it. */
    public static void runOnGdxThread(Runnable task) {
        start();
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        Gdx.app.postRunnable(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            // Waits at most 30 seconds, so a stalled libGDX thread fails the test instead of
            // hanging it.
            if (!done.await(30, TimeUnit.SECONDS)) {
                throw new AssertionError("libGDX thread did not run the task");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Unchecked failures are rethrown as they are, so a test sees the original assertion
        // error; a checked one is wrapped in RuntimeException.
        if (failure[0] instanceof RuntimeException) {
            throw (RuntimeException) failure[0];
        } else if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
    }

    public static void installGL() {
        // One counter serves every int-returning glCreate and glGen call of this GL, starting at
        // 1: for example, glCreateProgram then glCreateShader give 1 and 2. glGen methods
        // returning void get null and use no name.
        AtomicInteger names = new AtomicInteger(1);
        Object gl = Proxy.newProxyInstance(HeadlessGdx.class.getClassLoader(), new Class<?>[] {GL30.class}, (proxy, method, args) -> {
            String name = method.getName();
            // Shader and program queries report 1 for every parameter except the active uniform
            // and attribute counts, which are 0. ShaderProgram therefore sees compile and link
            // succeed and finds nothing to look up. The value is written at the buffer's position
            // without moving it.
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && args[2] instanceof IntBuffer) {
                IntBuffer out = (IntBuffer) args[2];
                out.put(out.position(), args[1].equals(GL20.GL_ACTIVE_UNIFORMS) || args[1].equals(GL20.GL_ACTIVE_ATTRIBUTES) ? 0 : 1);
                return null;
            }
            if (name.startsWith("glCreate") || name.startsWith("glGen")) {
                return method.getReturnType() == int.class ? names.getAndIncrement() : null;
            }
            // Every glGetIntegerv query writes 1024.
            if (name.equals("glGetIntegerv") && args[1] instanceof IntBuffer) {
                IntBuffer out = (IntBuffer) args[1];
                out.put(out.position(), 1024);
                return null;
            }
            if (name.equals("glGetString")) {
                return "2.0 stand-in";
            }
            // All other calls do nothing and return false, 0, 0f, an empty string or null
            // according to the return type.
            Class<?> type = method.getReturnType();
            if (type == boolean.class) {
                return false;
            } else if (type == int.class) {
                return 0;
            } else if (type == float.class) {
                return 0f;
            }
            return type == String.class ? "" : null;
        });
        Gdx.gl = (GL20) gl;
        Gdx.gl20 = (GL20) gl;
        // Gdx.gl30 stays null although the proxy implements GL30, so code that checks it takes the
        // GL20 path.
        Gdx.gl30 = null;
    }
}
