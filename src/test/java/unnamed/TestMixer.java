package unnamed;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A stand-in sound device for the tests (this machine has none): Java Sound finds it through
 * META-INF/services, and it hands out clips that only count how often they were started.
 */
public class TestMixer extends MixerProvider {
  static final Vector started = new Vector();
  /**
   * The empty braces are needed because the Mixer.Info constructor is protected.
   */
  private static final Mixer.Info INFO = new Mixer.Info("test", "unnamed", "test sound device", "1") {
  };

  public Mixer.Info[] getMixerInfo() {
    return new Mixer.Info[] {INFO};
  }

  public Mixer getMixer(Mixer.Info info) {
    return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] {Mixer.class}, (mixer, method, args) -> {
      // Methods not listed here, open and close among them, fall through to plain answers.
      switch (method.getName()) {
        case "getMixerInfo": return INFO;
        case "isLineSupported": return ((Line.Info) args[0]).getLineClass() == Clip.class;
        // Every call yields a new clip, whatever line was asked for; isLineSupported only lets
        // Clip requests through.
        case "getLine": return clip();
        case "getSourceLineInfo": case "getTargetLineInfo": return new Line.Info[0];
        case "getLineInfo": return new Line.Info(Mixer.class);
      }
      return plain(method.getReturnType());
    });
  }

  private static Clip clip() {
    return (Clip) Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class[] {Clip.class}, (clip, method, args) -> {
      if (method.getName().equals("start")) {
        // The proxy itself is recorded, so a clip started twice appears twice.
        started.addElement(clip);
      }
      return plain(method.getReturnType());
    });
  }

  // what the stand-in answers where it has nothing to tell: no, not specified, nothing
  private static Object plain(Class type) {
    if (type == boolean.class) {
      return Boolean.FALSE;
    }
    if (type == int.class) {
      return Integer.valueOf(-1);
    }
    return type == long.class ? (Object) Long.valueOf(-1) : type == float.class ? (Object) Float.valueOf(0) : null;
  }
}
