package app.text;

import engine.EngineFlags;

/**
 * Shared helpers that the shrinker moved out of the app's classes (string building, value names).
 */
public final class ValueTextHelper {

    /** Names of the stored web clip states, by value: 1 with an abstract, 2 without, 3 failed. */
    private static final String[] CLIP_STATES = {"AUTO_ABSTRACT", "AUTO_ABSTRACT_DISABLED", "FAILED"};

    private ValueTextHelper() {
    }

    /** Values of the collect activity mode. */
    public static int[] collectActivityModes() {
        return EngineFlags.getLayerTypes(2);
    }

    public static String appendThrowable(Throwable e, StringBuilder sb) {
        return sb.append(e).toString();
    }

    public static void appendThree(StringBuilder sb, Object a, Object b, Object c) {
        sb.append(a).append(b).append(c);
    }

    /** The stored name of a clip state. */
    public static String clipStateName(int state) {
        return CLIP_STATES[EngineFlags.ordinal(state)];
    }

    /** The clip state of a stored name; an unknown name throws IllegalArgumentException. */
    public static int clipStateOf(String name) {
        for (int i = 0; i < CLIP_STATES.length; i++) {
            if (CLIP_STATES[i].equals(name)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("No clip state " + name);
    }

    /** The engine flags as text, for the sync reason. */
    public static String syncReasonText(int flags) {
        return String.valueOf(flags);
    }
}
