package enml;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Leaves out of a note's HTML the elements that would run or load anything in the page. */
public class HtmlFilter {
    private static final Set<String> DROPPED = new HashSet<>(Arrays.asList(
            "script", "style", "iframe", "object", "embed", "applet", "form", "input", "link", "meta"));

    public boolean accept(String element) {
        return !DROPPED.contains(element);
    }
}
