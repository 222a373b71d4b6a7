package app.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/** Reads a list of strings kept one to a line; blank lines are skipped. */
public class StringSetReader {

    public List<String> read(Reader reader) throws IOException {
        List<String> entries = new ArrayList<>();
        BufferedReader lines = new BufferedReader(reader);
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            if (!line.trim().isEmpty()) {
                entries.add(line.trim());
            }
        }
        return entries;
    }
}
