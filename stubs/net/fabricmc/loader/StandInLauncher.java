/*
 * Stand-in for Fabric Loader's launch: reads fabric.mod.json from the classpath, applies the mixins its
 * config lists (only @Inject at HEAD, handlers called by reflection with a CallbackInfo), then calls
 * every main entrypoint and then every client entrypoint.
 */
package net.fabricmc.loader;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.json.JsonFormat;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class StandInLauncher {
    /** Handlers by the intermediary name of the method they are injected into. */
    private static final Map<String, List<Injection>> INJECTIONS = new HashMap<>();
    private static boolean launched;

    private StandInLauncher() {
    }

    /** Launches once per JVM; later calls do nothing. */
    public static synchronized void launch(Path gameDir) throws Exception {
        if (launched) {
            return;
        }
        launched = true;
        Config mod = read("fabric.mod.json");
        FabricLoader.init(gameDir, mod.get("id"), mod.get("version"));
        for (String mixinConfig : mod.<List<String>>getOrElse("mixins", List.of())) {
            Config mixins = read(mixinConfig);
            for (String side : List.of("mixins", "client")) {
                for (String name : mixins.<List<String>>getOrElse(side, List.of())) {
                    apply(Class.forName(mixins.get("package") + "." + name));
                }
            }
        }
        // Entrypoints and mixin configs must be plain strings here, while Fabric Loader also
        // accepts objects with an adapter or environment and Class::member references.
        for (String name : mod.<List<String>>getOrElse("entrypoints.main", List.of())) {
            ((ModInitializer) create(Class.forName(name))).onInitialize();
        }
        for (String name : mod.<List<String>>getOrElse("entrypoints.client", List.of())) {
            ((ClientModInitializer) create(Class.forName(name))).onInitializeClient();
        }
    }

    /** Runs the handlers injected at the head of the method; true when one of them cancelled it. */
    public static boolean runInjections(String method, Object... args) {
        for (Injection injection : INJECTIONS.getOrDefault(method, List.of())) {
            CallbackInfo info = new CallbackInfo(method, injection.cancellable);
            Object[] full = Arrays.copyOf(args, args.length + 1);
            full[args.length] = info;
            try {
                injection.handler.invoke(injection.target, full);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin handler failed: " + injection.handler, e);
            }
            if (info.isCancelled()) {
                return true;
            }
        }
        return false;
    }

    private static void apply(Class<?> mixin) throws ReflectiveOperationException {
        for (Method handler : mixin.getDeclaredMethods()) {
            Inject inject = handler.getAnnotation(Inject.class);
            if (inject == null) {
                continue;
            }
            if (inject.at().length != 1 || !inject.at()[0].value().equals("HEAD")) {
                throw new UnsupportedOperationException("The stand-in applies @Inject at HEAD only: " + handler);
            }
            handler.setAccessible(true);
            // A non-static handler runs on a new instance of the mixin class made by its
            // no-argument constructor, whereas Mixin merges the handler into the target class so
            // it runs on the target object.
            Object target = Modifier.isStatic(handler.getModifiers()) ? null : create(mixin);
            // Handlers are keyed by method name alone across every class, unlike Mixin, which
            // resolves the name within the mixin's target classes.
            for (String method : inject.method()) {
                INJECTIONS.computeIfAbsent(method, m -> new ArrayList<>())
                        .add(new Injection(handler, target, inject.cancellable()));
            }
        }
    }

    private static Object create(Class<?> type) throws ReflectiveOperationException {
        var constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Config read(String resource) throws Exception {
        try (InputStream in = StandInLauncher.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Missing " + resource + " on the classpath");
            }
            return JsonFormat.minimalInstance().createParser().parse(in);
        }
    }

    private record Injection(Method handler, Object target, boolean cancellable) {
    }
}
