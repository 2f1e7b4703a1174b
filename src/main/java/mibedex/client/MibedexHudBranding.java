package mibedex.client;

import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;

/**
 * Reads {@code hud_branding.properties} from the client resources and builds the watermark line
 * once, caching it afterwards.
 */
public final class MibedexHudBranding {
  private static final Logger LOGGER = LogUtils.getLogger();

  /**
   * Null until the first call; after that the line is never reloaded for the rest of the session.
   */
  private static String watermarkLine;

  private MibedexHudBranding() {}

  /**
   * @return watermark text, e.g. {@code Mibedex - 1.0.0 (release)} or {@code Mibedex - 0.9.1}
   */
  public static String getWatermarkLine() {
    if (watermarkLine == null) {
      watermarkLine = load();
    }
    return watermarkLine;
  }

  /**
   * Any exception while opening or reading the resource falls back to the mod metadata version.
   */
  private static String load() {
    try {
      class_310 mc = class_310.method_1551();
      class_2960 id = class_2960.method_60655("mibedex", "hud_branding.properties");
      try (InputStream in = mc.method_1478().open(id)) {
        Properties p = new Properties();
        p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        // A missing version shows as "?", and a blank channel drops the suffix, e.g. version=1.0.0
        // alone gives "Mibedex - 1.0.0".
        String version = p.getProperty("version", "?").trim();
        String channel = p.getProperty("channel", "").trim();
        if (!channel.isEmpty()) {
          return "Mibedex - " + version + " (" + channel + ")";
        }
        return "Mibedex - " + version;
      }
    } catch (Exception e) {
      LOGGER.debug("Could not load HUD branding resource, using mod list fallback", e);
      return fallbackVersionLine();
    }
  }

  /**
   * Without a mod container for "mibedex" the line is just "Mibedex" with no version.
   */
  private static String fallbackVersionLine() {
    return FabricLoader.getInstance()
        .getModContainer("mibedex")
        .map(c -> "Mibedex - " + c.getMetadata().getVersion().getFriendlyString())
        .orElse("Mibedex");
  }
}
